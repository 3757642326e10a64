/*
 * Loads the UI definition JSON and turns it into one UiConfig per campus, then copies the sections
 * of the config that matches the current campus into this instance. initLocalUi calls
 * getCampusUIParsedJson, which reads the text once through getUiJsonFromCacheOrAssets (files
 * directory first, then assets), parses it with parseJsonUI and parseJsonCampus, and keeps the
 * list in uiJsonSaved. getSelectedCampusConfig then picks a config by name, and loadConfig copies
 * its sections across. resetLocalUi drops the kept list so the next call reads the JSON again.
 * Listeners are registered and told of changes on their own, through notifyUiChangedListeners.
 */
package com.evmetia.medinav3.ui.config;

import android.text.TextUtils;
import android.util.Log;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.ui.config.landmark.UiArrowImage;
import com.evmetia.medinav3.ui.config.landmark.UiConfigLandmark;
import com.evmetia.medinav3.ui.config.landmark.UiLandmark;
import com.evmetia.medinav3.ui.config.walkthrough.UiConfigWalkthrough;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used in two ways: as the parsed config of one campus, and as the live instance whose sections
 * loadConfig overwrites with the chosen campus's sections.
 */
public class UiConfig {
  /**
   * Preference key that getUiJsonFromCacheOrAssets writes whenever it falls back to the bundled
   * assets.
   */
  public static final String UI_UPDATE_TIMESTAMP = "ui_update_timestamp";

  /**
   * Top-level JSON section keys. CAMPUS and DIRECTORY also decide which layout parseJsonUI reads.
   */
  public static final String UI_JSON_MENU_KEY = "menu";
  public static final String UI_JSON_GENERAL_KEY = "general";
  public static final String UI_JSON_TARGETS_KEY = "targets";
  public static final String UI_JSON_CAMPUS_KEY = "campus";
  public static final String UI_JSON_PROFILE_KEY = "profile";
  public static final String UI_JSON_DIRECTORY_KEY = "directory";
  public static final String UI_JSON_NAVIGATION_KEY = "navigation";
  public static final String UI_JSON_STAFF_PROFILE_KEY = "staffProfile";

  private static final String TAG = UiConfig.class.getSimpleName();
  /**
   * Read first from the API-key folder inside the files directory, then from assets.
   * UI_ASSETS_FILE is the last fallback.
   */
  private static final String UI_FILE = "firebase.json";
  private static final String UI_ASSETS_FILE = "ui-def-firebase.json";
  private static final String UI_CACHE_FILE = "ui-def-firebase-cache.json";

  @Expose private String name;
  @Expose private UiConfigMenu menu;
  @Expose private UiConfigMap map;
  @Expose private UiConfigGeneral general;
  @Expose private UiConfigTargets targets;
  @Expose private UiConfigNavigation navigation;
  @Expose private UiConfigProfile profile;
  @Expose private UiConfigProfile staffProfile;
  @Expose private UiConfigDirectory directory;
  @Expose private UiConfigQueries queries;
  @Expose private UiConfigWalkthrough walkthrough;
  /**
   * Not exposed, so Gson never fills or writes it. parseJsonCampus builds it by hand from the
   * "landmarks" object.
   */
  private UiConfigLandmark landmark;
  /**
   * Created on the first add. Until then, notify and remove do nothing.
   */
  private List<UiChangedListener> onUiChangedListeners;
  /**
   * Parsed campus list kept by getCampusUIParsedJson. Null means it has not been read yet, or was
   * reset.
   */
  private List<UiConfig> uiJsonSaved = null;

  public String getName() {
    return name;
  }

  private void setName(String name) {
    this.name = name;
  }

  public UiConfigDirectory getDirectory() {
    return directory;
  }

  private void setDirectory(UiConfigDirectory directory) {
    this.directory = directory;
  }

  public UiConfigGeneral getGeneral() {
    return general;
  }

  private void setGeneral(UiConfigGeneral general) {
    this.general = general;
  }

  public UiConfigMenu getMenu() {
    return menu;
  }

  private void setMenu(UiConfigMenu menu) {
    this.menu = menu;
  }

  public UiConfigNavigation getNavigation() {
    return navigation;
  }

  private void setNavigation(UiConfigNavigation navigation) {
    this.navigation = navigation;
  }

  public UiConfigProfile getProfile() {
    return profile;
  }

  private void setProfile(UiConfigProfile profile) {
    this.profile = profile;
  }

  public UiConfigQueries getQueries() {
    return queries;
  }

  private void setQueries(UiConfigQueries queries) {
    this.queries = queries;
  }

  public UiConfigProfile getStaffProfile() {
    return staffProfile;
  }

  private void setStaffProfile(UiConfigProfile staffProfile) {
    this.staffProfile = staffProfile;
  }

  private UiConfigTargets getTargets() {
    return targets;
  }

  private void setTargets(UiConfigTargets targets) {
    this.targets = targets;
  }

  public UiConfigMap getMap() {
    return map;
  }

  public void setMap(UiConfigMap map) {
    this.map = map;
  }

  public UiConfigWalkthrough getWalkthrough() {
    return walkthrough;
  }

  private void setWalkthrough(UiConfigWalkthrough walkthrough) {
    this.walkthrough = walkthrough;
  }

  public UiConfigLandmark getLandmark() {
    return landmark;
  }

  public void setLandmark(UiConfigLandmark landmark) {
    this.landmark = landmark;
  }

  public interface UiChangedListener {
    void onUiChanged(String campus);
  }

  /**
   * Duplicates are kept, so a listener added twice is called twice. List.remove drops only one of
   * those entries.
   */
  public void addOnUiChangedListener(UiChangedListener listener) {
    if (onUiChangedListeners == null) {
      onUiChangedListeners = new ArrayList<>();
    }
    onUiChangedListeners.add(listener);
  }

  public void removeOnUiChangedListener(UiChangedListener listener) {
    if (onUiChangedListeners != null) {
      onUiChangedListeners.remove(listener);
    }
  }

  /**
   * Calls the listeners in the order they were added and passes the key through unchanged.
   */
  public void notifyUiChangedListeners(String key) {
    if (onUiChangedListeners != null) {
      for (UiChangedListener listener : onUiChangedListeners) {
        listener.onUiChanged(key);
      }
    }
  }

  /**
   * Supports two layouts. A "campus" object holds named campus configs. Otherwise the whole object
   * is one config when it has a "directory" key. If neither key is present, the list is empty.
   */
  private List<UiConfig> parseJsonUI(JSONObject json) {
    UiConfig config;
    List<UiConfig> uiConfigs = new ArrayList<>();
    try {
      // "campus" is checked first, so when both keys exist the "directory" key at the top level is
      // ignored.
      if (json.has(UI_JSON_CAMPUS_KEY)) {
        JSONObject jsonObject = json.getJSONObject(UI_JSON_CAMPUS_KEY);
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          // optJSONObject returns null when the value is not an object, so a non-object campus
          // is skipped.
          if (jsonObject.optJSONObject(key) != null) {
            config = parseJsonCampus(jsonObject.getJSONObject(key));
            if (config != null) {
              // Runs after parsing, so the campus key replaces any "name" inside the campus. For
              // example, {"campus":{"A":{...},"B":{...}}} gives two configs named A and B.
              config.setName(key);
              uiConfigs.add(config);
            }
          }
        }
      } else if (json.has(UI_JSON_DIRECTORY_KEY)) {
        // In the single-config layout a parse failure returns null, and that null is not added
        // to the list.
        config = parseJsonCampus(json);
        if (config != null) {
          uiConfigs.add(config);
        }
      }
    } catch (JSONException e) {
      Log.e(TAG, "parseJsonUI: Couldn't parse JSON UI data", e);
    }
    return uiConfigs;
  }

  /**
   * Builds a fresh Gson with the label and queries deserializers. Each section is optional, and an
   * absent key leaves its field null. A JSONException anywhere returns null, and parseJsonUI then
   * drops that campus.
   */
  private UiConfig parseJsonCampus(JSONObject jsonObject) {
    UiConfig config = new UiConfig();
    final Gson gson =
        new GsonBuilder()
            .registerTypeAdapter(
                UiConfigLocalizedLabel.class,
                UiConfigLocalizedLabel.getLocalizedLabelJsonDeserializer())
            .registerTypeAdapter(
                UiConfigQueries.class, UiConfigQueries.getQueriesJsonDeserializer())
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    try {
      // The has() checks only test that a key is present. getJSONObject still throws when the
      // value is not an object, and that discards the whole campus.
      if (jsonObject.has(UI_JSON_DIRECTORY_KEY)) {
        config.setDirectory(
            gson.fromJson(jsonObject.getJSONObject(UI_JSON_DIRECTORY_KEY).toString(),
                UiConfigDirectory.class));
      }
      if (jsonObject.has(UI_JSON_PROFILE_KEY)) {
        config.setProfile(
            gson.fromJson(
                jsonObject.getJSONObject(UI_JSON_PROFILE_KEY).toString(), UiConfigProfile.class));
      }
      if (jsonObject.has("queries")) {
        config.setQueries(
            gson.fromJson(
                jsonObject.getJSONObject("queries").toString(),
                UiConfigQueries.class));
      }
      if (jsonObject.has(UI_JSON_TARGETS_KEY)) {
        config.setTargets(
            gson.fromJson(
                jsonObject.getJSONObject(UI_JSON_TARGETS_KEY).toString(), UiConfigTargets.class));
      }
      if (jsonObject.has(UI_JSON_GENERAL_KEY)) {
        config.setGeneral(
            gson.fromJson(
                jsonObject.getJSONObject(UI_JSON_GENERAL_KEY).toString(), UiConfigGeneral.class));
      }
      if (jsonObject.has(UI_JSON_MENU_KEY)) {
        config.setMenu(
            gson.fromJson(
                jsonObject.getJSONObject(UI_JSON_MENU_KEY).toString(), UiConfigMenu.class));
      }
      if (jsonObject.has("name")) {
        config.setName(jsonObject.getString("name"));
      }
      if (jsonObject.has(UI_JSON_NAVIGATION_KEY)) {
        config.setNavigation(
            gson.fromJson(
                jsonObject.getJSONObject(UI_JSON_NAVIGATION_KEY).toString(),
                UiConfigNavigation.class));
      }
      if (jsonObject.has(UI_JSON_STAFF_PROFILE_KEY)) {
        config.setStaffProfile(
            gson.fromJson(
                jsonObject.getJSONObject(UI_JSON_STAFF_PROFILE_KEY).toString(),
                UiConfigProfile.class));
      }
      if (jsonObject.has("walkthrough")) {
        config.setWalkthrough(
            gson.fromJson(jsonObject.getJSONObject("walkthrough").toString(),
                UiConfigWalkthrough.class));
      }
      if (jsonObject.has("landmarks")) {
        // Uses LinkedHashMap so floors and their landmarks keep the key order they have in the
        // JSON.
        final Type type = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, UiLandmark>>>() {
        }.getType();
        // Landmarks are built only when "perFloor" is present. Without it, landmark stays null.
        if (jsonObject.getJSONObject("landmarks").has("perFloor")) {
          LinkedHashMap<String, LinkedHashMap<String, UiLandmark>> perFloor =
              gson.fromJson(jsonObject.getJSONObject("landmarks").get("perFloor").toString(), type);
          // get() throws when "arrowImages" is absent, so a "perFloor" without it makes the whole
          // campus null.
          String jsonObjectString = jsonObject.getJSONObject("landmarks").get("arrowImages").toString();
          UiArrowImage arrowImages = JsonUtils.jsonToObject(new TypeToken<UiArrowImage>() {
          }, jsonObjectString);
          config.setLandmark(
              new UiConfigLandmark(
                  arrowImages, perFloor));
        }
      }
    } catch (JSONException e) {
      Log.e(TAG, "parseJsonCampus: Error reading UI Json data", e);
      config = null;
    }
    return config;
  }

    /**
     * Reads only directory, profile, targets, general, menu, name, navigation and staffProfile,
     * with no queries deserializer registered. Queries, walkthrough and landmark stay null.
     */
    private UiConfig parseJsonCampus2(JSONObject jsonObject) {
        UiConfig config = new UiConfig();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(UiConfigLocalizedLabel.class, UiConfigLocalizedLabel.getLocalizedLabelJsonDeserializer())
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        try {
            if (jsonObject.has(UI_JSON_DIRECTORY_KEY)) {
                config.setDirectory(gson.fromJson(jsonObject.getJSONObject(UI_JSON_DIRECTORY_KEY).toString(), UiConfigDirectory.class));
            }
            if (jsonObject.has(UI_JSON_PROFILE_KEY)) {
                config.setProfile(gson.fromJson(jsonObject.getJSONObject(UI_JSON_PROFILE_KEY).toString(), UiConfigProfile.class));
            }
            if (jsonObject.has(UI_JSON_TARGETS_KEY)) {
                config.setTargets(gson.fromJson(jsonObject.getJSONObject(UI_JSON_TARGETS_KEY).toString(), UiConfigTargets.class));
            }
            if (jsonObject.has(UI_JSON_GENERAL_KEY)) {
                config.setGeneral(gson.fromJson(jsonObject.getJSONObject(UI_JSON_GENERAL_KEY).toString(), UiConfigGeneral.class));
            }
            if (jsonObject.has(UI_JSON_MENU_KEY)) {
                config.setMenu(gson.fromJson(jsonObject.getJSONObject(UI_JSON_MENU_KEY).toString(), UiConfigMenu.class));
            }
            if (jsonObject.has("name")) {
                config.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has(UI_JSON_NAVIGATION_KEY)) {
                config.setNavigation(gson.fromJson(jsonObject.getJSONObject(UI_JSON_NAVIGATION_KEY).toString(), UiConfigNavigation.class));
            }
            if (jsonObject.has(UI_JSON_STAFF_PROFILE_KEY)) {
                config.setStaffProfile(gson.fromJson(jsonObject.getJSONObject(UI_JSON_STAFF_PROFILE_KEY).toString(), UiConfigProfile.class));
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseJsonCampus: Error reading UI Json data", e);
            config = null;
        }
        return config;
    }

    /**
     * Serializes the configs with the serializer counterparts of the parse adapters. Landmark is
     * not exposed, so it is never written.
     */
    @Deprecated
    private void saveUiUpdateToCache(List<UiConfig> configList) {
        String uiToSaveInCache = null;
        try {
            if (configList.size() > 0) {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(UiConfigLocalizedLabel.class, UiConfigLocalizedLabel.getLocalizedLabelJsonSerializer())
                        .registerTypeAdapter(UiConfigQueries.class, UiConfigQueries.getQueriesJsonSerializer())
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();

                // Several configs are wrapped under "campus" and keyed by name, which is the
                // layout parseJsonUI reads. JSONObject.put replaces a value, so of two configs
                // with the same name only the later one is kept.
                if (configList.size() > 1) {
                    JSONObject campusJson = new JSONObject();
                    for (UiConfig config : configList) {
                        String configJson = gson.toJson(config);
                        JSONObject jsonObject = new JSONObject(configJson);
                        campusJson.put(config.getName(), jsonObject);
                    }
                    JSONObject resJson = new JSONObject();
                    resJson.put(UI_JSON_CAMPUS_KEY, campusJson);
                    uiToSaveInCache = resJson.toString();
                } else {
                    // A single config is written as a bare object. parseJsonUI reads it back only
                    // if it contains a "directory" section.
                    uiToSaveInCache = gson.toJson(configList.get(0));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list, or a JSONException while building, leaves the string null, so nothing is
        // written.
        if (!TextUtils.isEmpty(uiToSaveInCache)) {
            FileHelper.writeTextFile(FileHelper.getFilesDirectory(App.get()), UI_CACHE_FILE, uiToSaveInCache);
            Log.d(TAG, "Firebase UI Changes saved to cache");
        }
    }

    /**
     * With an empty or missing list nothing is loaded, and the current sections keep their earlier
     * values.
     */
    public void initLocalUi() {
        List<UiConfig> configList = getCampusUIParsedJson();
        if (configList != null && !configList.isEmpty()) {
            UiConfig uiConfig = getSelectedCampusConfig(configList);
            if (uiConfig == null) {
                Log.w(TAG, "Config with same name as selected map not found. Defaulting to first config.");
                // Covers a campus id with no matching name, and configs whose name is empty.
                uiConfig = configList.get(0);
            }
            loadConfig(uiConfig);
        }
    }

    /**
     * Call this only after the list has been loaded, because it clears uiJsonSaved before setting
     * it to null.
     */
    public void resetLocalUi() {
        uiJsonSaved.clear();
        uiJsonSaved = null;
    }

    /**
     * Reads and parses at most once per reset. When no JSON could be read, an empty list is
     * cached, and later calls return it without trying again. Callers share the same list
     * instance.
     */
    public List<UiConfig> getCampusUIParsedJson() {
        if (uiJsonSaved == null) {
            JSONObject json = getUiJsonFromCacheOrAssets();
            uiJsonSaved = json != null ? parseJsonUI(json) : new ArrayList<UiConfig>();
        }
        return uiJsonSaved;
    }

    /**
     * Copies the section references, not their contents. The name and map of this instance are
     * left unchanged.
     */
    private void loadConfig(UiConfig selectedConfig) {
        if (selectedConfig != null) {
            setDirectory(selectedConfig.getDirectory());
            setProfile(selectedConfig.getProfile());
            setMenu(selectedConfig.getMenu());
            setGeneral(selectedConfig.getGeneral());
            setTargets(selectedConfig.getTargets());
            setNavigation(selectedConfig.getNavigation());
            setQueries(selectedConfig.getQueries());
            setStaffProfile(selectedConfig.getStaffProfile());
            setWalkthrough(selectedConfig.getWalkthrough());
            setLandmark(selectedConfig.getLandmark());
        } else {
            Log.e(TAG, "Provided config to load was null.");
        }
    }

    /**
     * Returns the first config whose non-empty name equals the current campus id from
     * App.helper(). It returns null for a null list or when nothing matches.
     */
    private UiConfig getSelectedCampusConfig(List<UiConfig> uiConfigs) {
        if (uiConfigs != null) {
            String currentMapFirebaseId = App.helper().getCurrentCampusFirebaseId();
            for (UiConfig currentUiConfig : uiConfigs) {
                if (!TextUtils.isEmpty(currentUiConfig.getName())) {
                    if (currentUiConfig.getName().equals(currentMapFirebaseId)) {
                        return currentUiConfig;
                    }
                }
            }
        }
        return null;
    }

  /**
   * Looks in the API-key folder inside the files directory, then the UI_FILE asset, then the
   * UI_ASSETS_FILE asset. It returns the parsed object, or null.
   */
  private JSONObject getUiJsonFromCacheOrAssets() {
    String uiConfigDirectory =
        FileHelper.getFilesDirectory(App.get()).getPath()
            + File.separator
            + EvmetiaSdk.getInstance().getSdkApiKey();
    File uiConfigFile = new File(uiConfigDirectory);
    String ui = FileHelper.readTextFile(uiConfigFile, UI_FILE);
    if (TextUtils.isEmpty(ui)) {
      ui = FileHelper.readTextFileFromAssets(App.get(), UI_FILE);
      if (TextUtils.isEmpty(ui)) {
        ui = FileHelper.readTextFileFromAssets(App.get(), UI_ASSETS_FILE);
      }
      // Stores a fixed timestamp every time the assets are used, including when both assets are
      // empty.
      SharedPreferencesUtils.saveToPreferences(App.get(), UI_UPDATE_TIMESTAMP, 1595877608822L);
      Log.i(TAG, "UI loaded from assets");
    } else {
      Log.i(TAG, "UI loaded from cache");
    }

    JSONObject json = null;
    // Null means no source was found. An empty string still reaches the parser, fails, and returns
    // null.
    if (ui != null) {
      try {
        Log.i(TAG, "UI config size: " + ui.length());
        Log.i(TAG, "UI parsing started");
        json = new JSONObject(ui);
        Log.i(TAG, "UI parsing finished");
      } catch (JSONException e) {
        Log.e(TAG, "parseJsonCampus: Error reading UI Json data from directory: "
            + uiConfigDirectory, e);
      }
    }
    return json;
  }
}
