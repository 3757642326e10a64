package org.gallelix.nyppatient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With full interception off, a push gets the library's own handling: a notification with the payload's title and alert. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationInterceptorServiceTest {

    @Test
    public void pushIsPostedByTheLibrary() {
        PushNotificationInterceptorService service = Robolectric.setupService(PushNotificationInterceptorService.class);
        service.onMessageReceived(new RemoteMessage.Builder(service.getPackageName() + "@fcm.googleapis.com")
                .addData("payload", "{\"notificationID\":\"N1\",\"messageTitle\":\"Lab\",\"alert\":\"New result\"}").build());
        Notification posted = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Lab", shadowOf(posted).getContentTitle());
        assertEquals("New result", shadowOf(posted).getContentText());
    }
}
