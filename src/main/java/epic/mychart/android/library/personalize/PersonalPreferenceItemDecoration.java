package epic.mychart.android.library.personalize;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * Spaces the personalize rows evenly on every side.
 */
class PersonalPreferenceItemDecoration extends RecyclerView.ItemDecoration {
    final PersonalizeFragment fragment;

    PersonalPreferenceItemDecoration(PersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spacing = view.getResources().getDimensionPixelSize(R.dimen.wp_personalize_item_spacing);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
