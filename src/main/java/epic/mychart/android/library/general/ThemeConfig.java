package epic.mychart.android.library.general;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The theme part of the server's branding settings JSON: CSS colour values by key.
 */
public class ThemeConfig {

    @SerializedName(value = "theme", alternate = {"Theme"})
    private Theme theme;

    public static ThemeConfig parse(String json) {
        return new Gson().fromJson(json, ThemeConfig.class);
    }

    public Theme getTheme() {
        return theme;
    }

    public static class Theme {
        @SerializedName(value = "colors", alternate = {"Colors"})
        private Map<String, String> colors;

        public Map<String, String> getColors() {
            return colors;
        }
    }
}
