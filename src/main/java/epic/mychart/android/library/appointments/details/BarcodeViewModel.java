package epic.mychart.android.library.appointments.details;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The check-in barcode of a visit: the image the server renders for it (base64), the key printed
 * under it, and the prompt above it. Nothing shows for a visit without a barcode.
 */
public class BarcodeViewModel implements AppointmentStatusListener {

    public final PEChangeObservable<DisplayableText> headerText = new PEChangeObservable<>(null);
    public final PEChangeObservable<Bitmap> barcodeBitmap = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> keyText = new PEChangeObservable<>(null);

    public BarcodeViewModel(Appointment appointment) {
        update(appointment);
    }

    private void update(Appointment appointment) {
        Bitmap bitmap = appointment == null ? null : decode(appointment.getCheckInBarcode());
        barcodeBitmap.setValue(bitmap);
        if (bitmap == null) {
            headerText.setValue(null);
            keyText.setValue(null);
            return;
        }
        final String key = appointment.getCheckInBarcodeKey();
        headerText.setValue(new DisplayableText.Dynamic(context ->
                context.getString(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message)));
        keyText.setValue(key == null ? null : new DisplayableText.Dynamic(context -> key));
    }

    private static Bitmap decode(String base64) {
        if (base64 == null || base64.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64.trim(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        update(appointmentConfigCallback.appointment);
    }

    @Override
    public void setListener(Object source) {
    }
}
