package epic.mychart.android.library.personalize;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * One person on the personalize screen: the photo, which opens the photo options, the nickname,
 * edited in place, and the colors the person may take, the chosen one marked.
 */
class PersonalPreferenceViewHolder extends RecyclerView.ViewHolder {
    final PersonalizeFragment fragment;
    private final ImageView photoView;
    private final EditText nicknameEditText;
    private final LinearLayout colorsView;
    private PersonalPreference preference;

    PersonalPreferenceViewHolder(@NonNull View itemView, PersonalizeFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        photoView = itemView.findViewById(R.id.wp_personalize_person_photo);
        nicknameEditText = itemView.findViewById(R.id.wp_personalize_person_nickname);
        colorsView = itemView.findViewById(R.id.wp_personalize_person_colors);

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
        bindColors();
    }

    /**
     * One swatch a color; the chosen one is drawn full and the others faded. A tap chooses the
     * color, stored as its position (1 - 7).
     */
    private void bindColors() {
        colorsView.removeAllViews();
        int[] colors = new WebServer.ColorSource().getAvailableColors(itemView.getContext());
        for (int i = 0; i < colors.length; i++) {
            final int colorValue = i + 1;
            View swatch = new View(itemView.getContext());
            swatch.setBackgroundColor(colors[i]);
            swatch.setAlpha(colorValue == preference.getColorValue() ? 1f : 0.35f);
            swatch.setOnClickListener(v -> {
                preference.setColor(colorValue);
                bindColors();
                fragment.photoListener.onPreferenceChanged();
            });
            colorsView.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
