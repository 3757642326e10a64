/*
 * Collects a name and returns it to the calling screen as the selectedUsername extra with
 * RESULT_OK, then closes. The text field switches between two states. An editor action puts it in
 * a display state: unfocusable, with a tinted edit icon. A click puts it in an editing state:
 * focusable, with the soft keyboard forced open.
 */
package com.evmetia.medinav3.meetme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;

import java.util.Objects;

public class MeetMeUsernameFragment extends BaseAppFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_meetme_username, container,false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        final EditText editTxtUsername = view.findViewById(R.id.editTxtUsername);
        editTxtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only Done, locks the field and shows the edit icon on its
                // right; returning false lets the default action handling still run.
                editTxtUsername.setFocusable(false);

                Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_edit, null));
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.app_color_btn_permissions));
                editTxtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
                        null);

                return false;
            }
        });
        editTxtUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusability must be restored before requestFocus below, or the request fails on
                // a field that the editor action made unfocusable.
                editTxtUsername.setFocusable(true);
                editTxtUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                InputMethodManager manager = (InputMethodManager) Objects.requireNonNull(getActivity())
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                // getSystemService can return null; in that case the keyboard toggle is skipped
                // but focus is still requested.
                if (manager != null) {
                    manager.toggleSoftInputFromWindow(editTxtUsername.getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);
                }

                editTxtUsername.requestFocus();
            }
        });
        Button btnMeetMeContinue = view.findViewById(R.id.btnMeetMeContinue);
        btnMeetMeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is returned as typed, even when empty; the caller supplies a
                // default name and trims it.
                String selectedUsername = editTxtUsername.getText().toString();
                Intent data = new Intent();
                data.putExtra("selectedUsername", selectedUsername);
                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
    }
}
