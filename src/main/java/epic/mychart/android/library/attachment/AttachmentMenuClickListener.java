/*
 * Turns a tap on a row of the attachment menu into a permission request for the matching
 * attachment action. The tapped index is looked up in the fragment's options array, which
 * onCreateDialog fills in the same order as the list items. Each case passes PermissionUtil the
 * host activity, the permissions that action needs, error title and message strings, and a state
 * object from the fragment's listener.
 */
package epic.mychart.android.library.attachment;

import android.Manifest;
import android.content.DialogInterface;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.PermissionUtil;

class AttachmentMenuClickListener implements DialogInterface.OnClickListener {
    /**
     * The fragment is the source of both the options array and the listener, which onAttach sets
     * and onDetach clears.
     */
    final AttachmentMenuDialogFragment dialog;
    AttachmentMenuClickListener(AttachmentMenuDialogFragment dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Request the permissions needed for the chosen option
        switch (dialog.options[i]) {
            case ImagePick:
                // The cast throws ClassCastException if the hosting activity is not a
                // MyChartActivity.
                PermissionUtil.requestPermissions((MyChartActivity) dialog.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
                        R.string.wp_permissions_photo_select_error_title,
                        R.string.wp_permissions_photo_select_error_message, dialog.listener.imagePickState());
                break;
            case ImageTake:
                // Taking a photo asks for camera and storage together, while picking one asks only
                // for storage.
                PermissionUtil.requestPermissions((MyChartActivity) dialog.getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
                        R.string.wp_permissions_photo_error_title,
                        R.string.wp_permissions_photo_take_error_message, dialog.listener.imageTakeState());
                break;
            case VideoPick:
                PermissionUtil.requestPermissions((MyChartActivity) dialog.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
                        R.string.wp_permissions_video_select_error_title,
                        R.string.wp_permissions_video_select_error_message, dialog.listener.videoPickState());
                break;
            case VideoTake:
                PermissionUtil.requestPermissions((MyChartActivity) dialog.getActivity(),
                        new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
                        R.string.wp_permissions_video_error_title,
                        R.string.wp_permissions_video_error_message, dialog.listener.videoTakeState());
                break;
            case FilePick:
                PermissionUtil.requestPermissions((MyChartActivity) dialog.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
                        R.string.wp_permissions_file_select_error_title,
                        R.string.wp_permissions_file_select_error_message, dialog.listener.filePickState());
                break;
        }
    }

}
