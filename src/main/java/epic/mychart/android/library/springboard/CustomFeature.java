package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.Map;

/**
 * A feature the organisation adds to the app, opened outside the library's own screens.
 */
public class CustomFeature {

    /**
     * What a launched feature opens.
     */
    public enum LaunchFeatureType {
        UNKNOWN,
        APP,
        WEB
    }

    private final String mName;
    private final String mUrl;
    private final String mApplicationId;

    public CustomFeature(String name, String url, String applicationId) {
        mName = name;
        mUrl = url;
        mApplicationId = applicationId;
    }

    public String getName() {
        return mName;
    }

    public LaunchFeatureType getLaunchType() {
        if (!TextUtils.isEmpty(mApplicationId)) {
            return LaunchFeatureType.APP;
        }
        return TextUtils.isEmpty(mUrl) ? LaunchFeatureType.UNKNOWN : LaunchFeatureType.WEB;
    }

    /**
     * @return The intent that opens the feature's app when it is installed on the device, or null.
     */
    public Intent getLaunchIntent(Context context) {
        if (TextUtils.isEmpty(mApplicationId)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(mApplicationId);
    }

    public void launchIntent(Activity activity, Intent intent) {
        ViewTextUtil.launchIntent(activity, intent, mName, false, 0, getLaunchType());
    }

    /**
     * Opens the feature's web page with the parameters added to its query; a feature that is an
     * app not installed opens its store page, with extraQuery added to the store's query.
     */
    public void launch(Activity activity, Map<String, String> parameters, String extraQuery) {
        Intent intent;
        if (!TextUtils.isEmpty(mUrl)) {
            Uri.Builder builder = Uri.parse(mUrl).buildUpon();
            if (parameters != null) {
                for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                    builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
            intent = new Intent(Intent.ACTION_VIEW, builder.build());
        } else if (!TextUtils.isEmpty(mApplicationId)) {
            intent = ViewTextUtil.createPlayStoreIntent(activity, mApplicationId, extraQuery);
        } else {
            return;
        }
        launchIntent(activity, intent);
    }
}
