/*
 * Handles the push notification details reply. It stores any deep-link URL from the payload with
 * the push notification manager, registers the token, then passes the URL on to an optional
 * PushTokenListener.
 */
package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.pushnotifications.PushDeepLinks;
import epic.mychart.android.library.pushnotifications.PushNotificationManager;
import epic.mychart.android.library.pushnotifications.PushNotificationPayload;
import epic.mychart.android.library.utilities.Logger;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Handles the result of the push notification details request.
 */
final class PushNotificationDetailsCallback implements PushDeepLinks.DeepLinkCallback
{
	final LoginStatus.PushTokenListener callback;

	PushNotificationDetailsCallback(LoginStatus.PushTokenListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public void onResult(PushNotificationPayload pushPayload)
	{
		Logger.getInstance().info("getPushNotificationDetails OK!");
		// A null payload is treated as an empty URL, so nothing is saved, but registration and the
		// listener callback still happen with an empty string.
		String deepLinkUrl = pushPayload == null ? "" : pushPayload.getDeepLinkUrl();
		// Save the value, if we have one.
		if (!StringUtil.isNullOrEmpty(deepLinkUrl))
		{
			PushNotificationManager.getInstance().saveToken(deepLinkUrl);
		}
		// Register the token.
		PushNotificationManager.getInstance().registerToken();

		if (callback != null)
			callback.onReceived(deepLinkUrl);
	}
}
