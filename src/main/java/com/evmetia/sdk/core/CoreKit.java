package com.evmetia.sdk.core;

import android.util.Log;

import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.SpeechHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles our global SDK configuration
 */
public class CoreKit {
    public static final String TAG = CoreKit.class.getSimpleName();

    // Maximum usage on large core machines
    private static final int MAX_CORES_USAGE = 8;

    private static ExecutorService threadPool;

    private static IEvmetiaSdk evmetiaSdk;
    private static Config configInstance;

    private static SpeechHelper speechHelper;

    /**
     * Lazily created without synchronization, so racing first calls from two threads could each
     * build their own Config.
     */
    public static Config config() {
        if (configInstance == null)
            configInstance = new Config();
        return configInstance;
    }


    public static IEvmetiaSdk getEvmetiaSdk() {
        return evmetiaSdk;
    }

    private CoreKit() {

    }

    /**
     * Init CoreKit. Call it early, before any use
     */
    public static void init(IEvmetiaSdk sdk) {
        // Must run before getPool or getSpeechHelper are used; both return null until this has
        // run.
        Log.d(Config.TAG, "com.evmetia.sdk.core.CoreKit.init()");

        evmetiaSdk = sdk;

        // Setup thread pool
        createThreadPool();

        initTextToSpeech();
    }

    private static void initTextToSpeech() {

        boolean isTTSEnabled = false;

        // Needs the sdk passed to init; the first map's "text_to_speech" entry must be a Boolean,
        // since a missing value fails the unboxing cast with NullPointerException.
        List<MapInfo> mapList = CoreKit.getEvmetiaSdk().getMapList();

        if (!mapList.isEmpty()) {
            isTTSEnabled = (boolean) mapList.get(0).getConfig().get("text_to_speech");
        }

        speechHelper = new SpeechHelper(CoreKit.getEvmetiaSdk().getContext(), isTTSEnabled);

    }

    public static void shutdown() {
        // Safe to call repeatedly; after it runs getSpeechHelper and getPool return null until
        // init runs again.
        if (speechHelper != null) {
            speechHelper.shutdown();
            speechHelper = null;
        }
        if (threadPool != null) {
            threadPool.shutdown();
            threadPool = null;
        }
    }

    /**
     * Setup our thread pool to allow for concurrency
     */
    private static void createThreadPool() {
        // Setup thread pool for use
        int cores = Runtime.getRuntime().availableProcessors();
        Log.d(TAG, "cores: " + cores);
        // Example: 12 cores use 8 threads, 6 cores use 4, and 1 or 2 cores use a single thread.
        if (cores > MAX_CORES_USAGE)
            cores = MAX_CORES_USAGE;
        else if (cores > 2)
            cores -= 2; // leave two cores free
        else
            cores = 1;

        threadPool = Executors.newFixedThreadPool(cores);
    }

    public static ExecutorService getPool() {
        return threadPool;
    }

    public static SpeechHelper getSpeechHelper() {
        return speechHelper;
    }
}
