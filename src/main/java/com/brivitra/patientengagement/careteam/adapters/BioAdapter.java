package com.brivitra.patientengagement.careteam.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.members.CareTeamMemberBio;
import com.brivitra.patientengagement.core.session.EncounterContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a provider bio: a header with the provider's name and roles first, then one row per
 * profile detail (about me, role description, questions and answers).
 */
public class BioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DETAIL = 1;

    private final EncounterContext encounterContext;
    private CareTeamMemberBio provider;
    private String rolesText;
    private List<Pair<String, String>> details = new ArrayList<>();

    public BioAdapter(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    public void bind(Context context, CareTeamMemberBio provider, boolean isFeatured) {
        this.provider = provider;
        this.rolesText = provider != null ? provider.getRolesText(context) : null;
        this.details = provider != null ? provider.getProfileDetails(context, encounterContext) : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return provider == null ? 0 : 1 + details.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_DETAIL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new TextPairViewHolder(inflater.inflate(R.layout.wp_careteam_bio_header_item, parent, false));
        }
        return new TextPairViewHolder(inflater.inflate(R.layout.wp_careteam_bio_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextPairViewHolder pairHolder = (TextPairViewHolder) holder;
        if (position == 0) {
            pairHolder.bind(provider.getName(), rolesText);
        } else {
            Pair<String, String> detail = details.get(position - 1);
            pairHolder.bind(detail.first, detail.second);
        }
    }

    private static class TextPairViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView textView;

        TextPairViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.wp_careteam_bio_title);
            textView = view.findViewById(R.id.wp_careteam_bio_text);
        }

        void bind(String title, String text) {
            titleView.setText(title);
            textView.setText(text);
            textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
