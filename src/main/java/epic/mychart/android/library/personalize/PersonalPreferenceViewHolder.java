package epic.mychart.android.library.personalize;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * One person on the personalize screen: the photo, which opens the photo options, and the
 * nickname, edited in place.
 */
class PersonalPreferenceViewHolder extends RecyclerView.ViewHolder {
    final PersonalizeFragment fragment;
    private final ImageView photoView;
    private final EditText nicknameEditText;
    private PersonalPreference preference;

    PersonalPreferenceViewHolder(@NonNull View itemView, PersonalizeFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        photoView = itemView.findViewById(R.id.wp_personalize_person_photo);
        nicknameEditText = itemView.findViewById(R.id.wp_personalize_person_nickname);

        photoView.setOnClickListener(v -> {
            if (preference != null) {
                fragment.showPhotoOptions(preference);
            }
        });
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Binding sets the text too; only a real edit counts as a change.
                if (preference != null && !s.toString().equals(preference.getNickname())) {
                    preference.setNickname(s.toString());
                    fragment.photoListener.onPreferenceChanged();
                }
            }
        });
    }

    void bind(PersonalPreference preference) {
        this.preference = preference;
        nicknameEditText.setText(preference.getNickname());
        photoView.setImageBitmap(preference.getPhoto(itemView.getContext()));
    }
}
