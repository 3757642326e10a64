package epic.mychart.android.library.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows the library's alert, choice and confirmation dialogs. A resource id of 0 means
 * "none" for a title and "OK" for a button.
 */
public final class DialogHelper {

    /** A dialog with one button; reports the button and the dismissal. */
    public interface DialogEventListener {
        void onButtonClick(DialogInterface dialog, int buttonTag);

        void onDismiss(DialogInterface dialog);
    }

    /** A dialog with a positive and a negative button. */
    public interface DialogListener {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /** Two choices; positive and negative are the two options. */
    public interface ChoiceListener extends DialogListener {
    }

    /** A yes/no prompt on an action such as logging out. */
    public interface DialogActionListener extends DialogListener {
    }

    /** A confirmation prompt. */
    public interface DialogButtonListener {
        void onPositiveButtonClicked(DialogInterface dialog, int id);

        void onNegativeButtonClicked(DialogInterface dialog, int id);

        void onDismiss(DialogInterface dialog);
    }

    private DialogHelper() {
    }

    private static String text(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    private static String buttonText(Context context, int resId) {
        return resId == 0 ? context.getString(android.R.string.ok) : context.getString(resId);
    }

    private static AlertDialog.Builder builder(Context context, CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        return showAlert(context, title, message, context.getString(android.R.string.ok), null);
    }

    public static AlertDialog showAlert(Context context, int title, int message) {
        return showAlert(context, text(context, title), text(context, message));
    }

    public static AlertDialog showAlert(Context context, int title, int message, int button, DialogEventListener listener) {
        return showAlert(context, text(context, title), text(context, message), buttonText(context, button), listener);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String button, final DialogEventListener listener) {
        AlertDialog.Builder builder = builder(context, title, message);
        builder.setPositiveButton(button, (dialog, which) -> {
            if (listener != null) {
                listener.onButtonClick(dialog, which);
            }
        });
        if (listener != null) {
            builder.setOnDismissListener(listener::onDismiss);
        }
        return builder.show();
    }

    public static AlertDialog showDialog(Context context, int title, int message, int button, DialogEventListener listener) {
        return showAlert(context, title, message, button, listener);
    }

    public static AlertDialog showDialog(Context context, String title, String message, String positive, String negative, DialogListener listener) {
        return showTwoButtons(context, title, message, positive, negative, true, listener);
    }

    public static AlertDialog showChoice(Context context, String title, String message, String positive, String negative, boolean cancelable, ChoiceListener listener) {
        return showTwoButtons(context, title, message, positive, negative, cancelable, listener);
    }

    public static AlertDialog showAlertDialog(Context context, int title, int message, int positive, int negative, DialogActionListener listener) {
        return showTwoButtons(context, text(context, title), text(context, message), buttonText(context, positive),
                text(context, negative), true, listener);
    }

    public static AlertDialog showConfirmDialog(Context context, int title, int message, int positive, int negative, final DialogButtonListener listener) {
        AlertDialog.Builder builder = builder(context, text(context, title), text(context, message));
        builder.setPositiveButton(buttonText(context, positive), listener::onPositiveButtonClicked);
        builder.setNegativeButton(text(context, negative), listener::onNegativeButtonClicked);
        builder.setOnDismissListener(listener::onDismiss);
        return builder.show();
    }

    private static AlertDialog showTwoButtons(Context context, String title, String message, String positive, String negative,
                                              boolean cancelable, final DialogListener listener) {
        AlertDialog.Builder builder = builder(context, title, message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positive, listener::onPositiveClick);
        builder.setNegativeButton(negative, listener::onNegativeClick);
        builder.setOnDismissListener(listener::onDismiss);
        return builder.show();
    }
}
