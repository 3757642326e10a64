package epic.mychart.android.library.personalize;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * Shows the personalize screen's preferences, one row a person, in the fragment's order.
 */
class PersonalPreferenceAdapter extends RecyclerView.Adapter<PersonalPreferenceViewHolder> {
    final PersonalizeFragment fragment;

    PersonalPreferenceAdapter(PersonalizeFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public PersonalPreferenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_personalize_person_item, parent, false);
        return new PersonalPreferenceViewHolder(view, fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalPreferenceViewHolder holder, int position) {
        holder.bind(fragment.preferences.get(position));
    }

    @Override
    public int getItemCount() {
        return fragment.preferences.size();
    }
}
