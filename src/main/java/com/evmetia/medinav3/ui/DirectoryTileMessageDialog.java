package com.evmetia.medinav3.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.UiConfigMessage;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Shows the message of a directory tile (argument "directory_tile_message", the UiConfigMessage
 * as JSON) in the device language, with one button that closes it. The listener hears of every
 * dismissal, so the tile's target runs afterwards.
 */
public class DirectoryTileMessageDialog extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_directory_tile_message, container, false);
        TextView txtMessage = view.findViewById(R.id.txtDirectoryTileMessage);
        Button btnClose = view.findViewById(R.id.btnDirectoryTileMessage);

        UiConfigMessage message = null;
        if (getArguments() != null) {
            message = new Gson().fromJson(getArguments().getString("directory_tile_message"), UiConfigMessage.class);
        }
        if (message != null) {
            txtMessage.setText(localized(message.getLocalizedMessage()));
            String label = localized(message.getLocalizedButtonLabel());
            if (!TextUtils.isEmpty(label)) {
                btnClose.setText(label);
            }
            if (!TextUtils.isEmpty(message.getBackgroundColor())) {
                view.setBackgroundColor(Color.parseColor(message.getBackgroundColor()));
            }
            if (!TextUtils.isEmpty(message.getTextColor())) {
                txtMessage.setTextColor(Color.parseColor(message.getTextColor()));
            }
            if (!TextUtils.isEmpty(message.getButtonBackgroundColor())) {
                btnClose.setBackgroundColor(Color.parseColor(message.getButtonBackgroundColor()));
            }
            if (!TextUtils.isEmpty(message.getButtonTextColor())) {
                btnClose.setTextColor(Color.parseColor(message.getButtonTextColor()));
            }
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The text in the device language, English when that language has none.
     */
    private static String localized(UiConfigMessage.LocalizedText text) {
        if (text == null) {
            return null;
        }
        String result;
        switch (Locale.getDefault().getLanguage()) {
            case "es":
                result = text.getSpanish();
                break;
            case "ru":
                result = text.getRussian();
                break;
            case "zh":
                result = text.getChinese();
                break;
            default:
                result = text.getEnglish();
        }
        return TextUtils.isEmpty(result) ? text.getEnglish() : result;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
