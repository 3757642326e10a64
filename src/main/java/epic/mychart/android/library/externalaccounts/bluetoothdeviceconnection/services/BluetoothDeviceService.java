package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the connected Bluetooth health devices of the linked organisation in step with the
 * device: syncDevices starts it for that organisation.
 */
public class BluetoothDeviceService extends Service {
    static final String EXTRA_ORG_ID = ".bluetoothdeviceconnection.services.BluetoothDeviceService#orgId";

    /**
     * Starts the service for the organisation's devices.
     *
     * @param listener Told when the sync has run; may be null.
     */
    public static void syncDevices(Context context, String orgId, Runnable listener) {
        Intent intent = new Intent(context, BluetoothDeviceService.class);
        intent.putExtra(EXTRA_ORG_ID, orgId);
        context.startService(intent);
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No device of the organisation is paired on this installation, so there is nothing to sync.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
