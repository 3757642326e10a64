/*
 * Logs landmark-routing messages to Logcat and records which route nodes and candidate landmarks
 * were shown, then saves both lists to shared preferences. Each message is prefixed with the name
 * of the current Method. The Method's priority from the map picks the log level: MEDIUM gives
 * debug, LOW gives info, and HIGH or ZERO give error. The constructor sets every Method to HIGH,
 * so everything logs at error level until setMethodPriority changes one. Callers add nodes and
 * candidates during a route, may later update nodes by id, and call save to write them out.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class LandmarkLogger {

    public static final String LANDMARK_ROUTE_NODES = "landmark_route_nodes";
    public static final String LANDMARK_ROUTE_CANDIDATES = "landmark_route_candidates";
    /**
     * Appended without any duplicate check, so one id can appear more than once; the by-id
     * updaters touch only the first match.
     */
    private List<NodeInfo> displayedNodes;
    /**
     * Holds at most one entry per id, because addCandidateLandmark rejects repeats.
     */
    private List<LandmarkInfo> candidateLandmarks;
    /**
     * Prefix for every log line; stays undefined until setMethod is called, so lines start with ":
     * " since undefined's name is empty.
     */
    private Method method;
    private HashMap<Method, Priority> methodPriorityHashMap;
    private String TAG;

    public LandmarkLogger(String TAG) {
        this.TAG = TAG;
        displayedNodes = new ArrayList<>();
        candidateLandmarks = new ArrayList<>();
        methodPriorityHashMap = new HashMap<>();
        methodPriorityHashMap.put(Method.findLandmarksInStep, Priority.HIGH);
        methodPriorityHashMap.put(Method.isNodeOnThreshold, Priority.HIGH);
        methodPriorityHashMap.put(Method.isNodeOnDirection, Priority.HIGH);
        methodPriorityHashMap.put(Method.isLandmarkInTheMiddle, Priority.HIGH);
        methodPriorityHashMap.put(Method.landmarkDisplayIfNeeded2, Priority.HIGH);
        methodPriorityHashMap.put(Method.landmarkSetUpArrow, Priority.HIGH);
        methodPriorityHashMap.put(Method.landmarkShow2, Priority.HIGH);
        methodPriorityHashMap.put(Method.landmarkHide2, Priority.HIGH);
        methodPriorityHashMap.put(Method.undefined, Priority.HIGH);
        method = Method.undefined;
    }

    /**
     * Replaces the HIGH default for one Method. Setting ZERO still logs at error level, because
     * ZERO reaches the default branch of log.
     */
    public void setMethodPriority(Method method, Priority priority) {
        this.methodPriorityHashMap.put(method, priority);
    }

    public void setMethod(Method m) {
        this.method = m;
    }

    public void log(String msg) {
        // Every Method, undefined included, is mapped in the constructor; requireNonNull only
        // throws if a null priority was set for the current method.
        switch (Objects.requireNonNull(methodPriorityHashMap.get(this.method))) {
            // Listed first but only taken when the priority is neither MEDIUM nor LOW, that is for
            // HIGH and ZERO.
            default:
                Log.e(TAG, this.method.name + ": " + msg);
                break;
            case MEDIUM:
                Log.d(TAG, this.method.name + ": " + msg);
                break;
            case LOW:
                Log.i(TAG, this.method.name + ": " + msg);
                break;
        }

    }

    /**
     * Uses the given priority for this one message instead of the map; the prefix still comes from
     * the current Method. Switching on a null enum throws NullPointerException.
     */
    public void log(String msg, Priority priority) {
        switch (priority) {
            default:
                Log.e(TAG, this.method.name + ": " + msg);
                break;
            case MEDIUM:
                Log.d(TAG, this.method.name + ": " + msg);
                break;
            case LOW:
                Log.i(TAG, this.method.name + ": " + msg);
                break;
        }
    }

    /**
     * The Boolean is unboxed into NodeInfo's boolean parameter, so passing null throws
     * NullPointerException.
     */
    public void addDisplayedNode(String nodeId, Boolean isSubOrigin) {
        NodeInfo nodeInfo = new NodeInfo(nodeId, isSubOrigin);
        displayedNodes.add(nodeInfo);
    }

    /**
     * A node id that was never added is ignored silently.
     */
    public void markNodeAsVoiced(String nodeId) {
        for (NodeInfo nr : displayedNodes) {
            if (nr.id.equals(nodeId)) {
                nr.isVoiced = true;
                break;
            }
        }
    }

    public void setNodeInstruction(String nodeId, String instruction) {
        for (NodeInfo nr : displayedNodes) {
            if (nr.id.equals(nodeId)) {
                nr.setInstruction(instruction);
                break;
            }
        }
    }

    public void setNodeThumbnail(String nodeId, String thumbnail) {
        for (NodeInfo nr : displayedNodes) {
            if (nr.id.equals(nodeId)) {
                nr.setThumbnail(thumbnail);
                break;
            }
        }
    }

    /**
     * A repeated id keeps the first distance. For example, adding A at 5.0 and then A at 2.0
     * leaves A at 5.0. The scan is linear in the number of candidates.
     */
    public void addCandidateLandmark(String landmarkId, double distance) {

        for (LandmarkInfo lr : candidateLandmarks) {
            if (lr.getId().equals(landmarkId)) {
                return;
            }
        }
        LandmarkInfo li = new LandmarkInfo(landmarkId, distance);
        candidateLandmarks.add(li);
    }

    public void save(Context context) {
        SharedPreferencesUtils.saveToPreferences(context, LANDMARK_ROUTE_NODES, displayedNodes);
        // Sorts the in-memory list in place, so it stays in distance order after saving.
        // Collections.sort is stable, so equal distances keep the order they were added in. Nodes
        // are saved unsorted, in the order they were added.
        Collections.sort(candidateLandmarks);
        SharedPreferencesUtils.saveToPreferences(context, LANDMARK_ROUTE_CANDIDATES, candidateLandmarks);
    }

    public void clear(Context context) {
        // Passes null only for the nodes key. The candidates key and both in-memory lists are left
        // as they are.
        SharedPreferencesUtils.saveToPreferences(context, LANDMARK_ROUTE_NODES, null);
    }

    public boolean isLaunchValid() {
        // True once at least one node has been added; nothing in this class removes nodes.
        return !displayedNodes.isEmpty();
    }

    public enum Priority {
        HIGH,
        MEDIUM,
        LOW,
        ZERO
    }

    public enum Method {

        findLandmarksInStep("findLandmarksInStep"),
        isNodeOnThreshold("isNodeOnThreshold"),
        isNodeOnDirection("isNodeOnDirection"),
        isLandmarkInTheMiddle("isLandmarkInTheMiddle"),
        landmarkDisplayIfNeeded2("landmarkDisplayIfNeeded2"),
        landmarkSetUpArrow("landmarkSetUpArrow"),
        landmarkShow2("landmarkShow2"),
        landmarkHide2("landmarkHide2"),
        /**
         * Empty name, so log lines made before setMethod carry no method label.
         */
        undefined("");

        String name;

        Method(String m) {
            this.name = m;
        }
    }

    /**
     * Record for one displayed node. isVoiced starts false, and instruction and thumbnail stay
     * null until their setters run.
     */
    public class NodeInfo {

        String id;
        boolean isVoiced;
        boolean isSubOrigin;
        String instruction;
        String thumbnail;

        NodeInfo(String id, boolean isSubOrigin) {
            this.id = id;
            this.isSubOrigin = isSubOrigin;
            this.isVoiced = false;
        }

        public String getId() {
            return id;
        }

        public boolean isVoiced() {
            return isVoiced;
        }

        public boolean isSubOrigin() {
            return isSubOrigin;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

    }

    public class LandmarkInfo implements Comparable<LandmarkInfo> {

        String id;
        double distance;

        LandmarkInfo(String id, double distance) {
            this.id = id;
            this.distance = distance;
        }

        public String getId() {
            return id;
        }

        // Sorted by ascending distance
        @Override
        public int compareTo(LandmarkInfo lr) {

            // Compares distance only, so two different ids at equal distance compare as 0. For
            // example, 3.0 against 5.5 gives a negative value, which puts 3.0 first.
            return Double.compare(this.distance, lr.distance);

        }

    }

}
