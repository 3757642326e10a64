/*
 * Turns a list of education titles into RecyclerView rows, either as one flat list or as two
 * sections with header rows. setTitles stores the list, rebuilds the private items list through
 * populateItems and notifies the view; the other adapter callbacks read only items. Each row's
 * TitleItemType value is its view type, so onCreateViewHolder maps it back with fromInt.
 * onBindViewHolder then casts the holder to the class that onCreateViewHolder built for that type.
 * Within each group, titles are ordered newest first by sort date.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EducationTitlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTitleClickListener {
        void onTitleClicked(EducationTitle title);
    }

    /**
     * The int values are the RecyclerView view types, and fromInt must stay in step with them; any
     * unmatched number becomes UNKNOWN.
     */
    enum TitleItemType {
        INCOMPLETE_TITLES_HEADER(0),
        INCOMPLETE_TITLE(1),
        COMPLETE_TITLES_HEADER(2),
        COMPLETE_TITLE(3),
        UNKNOWN(-1);

        private final int value;

        TitleItemType(int value) {
            this.value = value;
        }

        static TitleItemType fromInt(int value) {
            switch(value){
                case 0:
                    return INCOMPLETE_TITLES_HEADER;
                case 1:
                    return INCOMPLETE_TITLE;
                case 2:
                    return COMPLETE_TITLES_HEADER;
                case 3:
                    return COMPLETE_TITLE;
                default:
                    return UNKNOWN;
            }
        }
    }

    private List<TitleListItem> items = new ArrayList<>();
    private List<EducationTitle> titles;
    private final OnTitleClickListener clickListener;
    private final IPETheme theme;

    EducationTitlesAdapter(OnTitleClickListener clickListener, IPETheme theme) {
        super();
        this.clickListener = clickListener;
        this.theme = theme;
    }

    /**
     * Rebuilds items from titles, and a null or empty list leaves no rows. With
     * displayCompletedTitles set, titles are split by isComplete into an in-progress section
     * followed by a complete section. Each section is sorted and gets a header only when it has
     * titles: for example, 2 incomplete and 1 complete title give 5 rows (header, 2 titles,
     * header, 1 title).
     */
    private void populateItems(boolean displayCompletedTitles) {
        items.clear();
        if (titles == null || titles.size() == 0) {
            return;
        }
        if (displayCompletedTitles) {
            List<EducationTitle> incompleteTitles = new ArrayList<>();
            List<EducationTitle> completeTitles = new ArrayList<>();
            for (EducationTitle title : titles) {
                if (title.isComplete()) {
                    completeTitles.add(title);
                } else {
                    incompleteTitles.add(title);
                }
            }
            Comparator<EducationTitle> comparator = new DateDescendingComparator();
            Collections.sort(completeTitles, comparator);
            Collections.sort(incompleteTitles, comparator);
            if (incompleteTitles.size() > 0) {
                items.add(new TitleListItem(TitleItemType.INCOMPLETE_TITLES_HEADER, null));
                for (EducationTitle title : incompleteTitles) {
                    items.add(new TitleListItem(TitleItemType.INCOMPLETE_TITLE, title));
                }
            }
            if (completeTitles.size() > 0) {
                items.add(new TitleListItem(TitleItemType.COMPLETE_TITLES_HEADER, null));
                for (EducationTitle title : completeTitles) {
                    items.add(new TitleListItem(TitleItemType.COMPLETE_TITLE, title));
                }
            }
        } else {
            Comparator<EducationTitle> comparator = new DateDescendingComparator();
            // This sorts the list handed to setTitles itself, not a copy; every title, complete or
            // not, becomes an incomplete-title row with no headers.
            Collections.sort(titles, comparator);
            for (EducationTitle title : titles) {
                items.add(new TitleListItem(TitleItemType.INCOMPLETE_TITLE, title));
            }
        }
    }

    void setTitles(List<EducationTitle> titles, boolean displayCompletedTitles) {
        this.titles = titles;
        populateItems(displayCompletedTitles);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gives -1, which fromInt maps to UNKNOWN and onCreateViewHolder
        // inflates as an incomplete title.
        if (items == null || items.size() <= position) {
            return -1;
        }
        return items.get(position).getType().value;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null || items.size() <= position) {
            return;
        }
        TitleListItem item = items.get(position);
        // The casts hold because onCreateViewHolder builds the matching holder class for each
        // type; an UNKNOWN row is left unbound.
        switch (item.getType()) {
            case INCOMPLETE_TITLES_HEADER:
                ((SectionHeaderViewHolder)holder).setHeaderText(R.string.wp_education_titles_section_header_InProgress);
                break;
            case COMPLETE_TITLES_HEADER:
                ((SectionHeaderViewHolder)holder).setHeaderText(R.string.wp_education_titles_section_header_Complete);
                break;
            case INCOMPLETE_TITLE:
                ((IncompleteTitleViewHolder)holder).bind(item.getTitle(), clickListener);
                break;
            case COMPLETE_TITLE:
                ((CompleteTitleViewHolder)holder).bind(item.getTitle(), clickListener);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TitleItemType itemType = TitleItemType.fromInt(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (itemType) {
            case INCOMPLETE_TITLES_HEADER:
            case COMPLETE_TITLES_HEADER:
                // Both header types share this layout, whose root must be a TextView for the cast;
                // its text is set later in onBindViewHolder.
                TextView headerView = (TextView)inflater.inflate(R.layout.wp_education_titles_sectionheader, parent, false);
                return new SectionHeaderViewHolder(headerView, theme);
            case COMPLETE_TITLE:
                View view = inflater.inflate(R.layout.wp_education_titles_completetitle, parent, false);
                return new CompleteTitleViewHolder(view, theme);
            // Covers INCOMPLETE_TITLE and UNKNOWN; unlike the other holders, this one takes no
            // theme.
            default:
                view = inflater.inflate(R.layout.wp_education_titles_incompletetitle, parent, false);
                return new IncompleteTitleViewHolder(view);
        }
    }

    private class TitleListItem {
        private TitleItemType type;
        private EducationTitle title;

        TitleListItem(TitleItemType type, EducationTitle title) {
            this.type = type;
            this.title = title;
        }

        EducationTitle getTitle() {
            return title;
        }
        TitleItemType getType() { return type; }
    }

    /**
     * Orders titles by getSortDate, latest first. A null date becomes the earliest possible Date,
     * so it sorts after every dated title: sort dates of day 5, null and day 2 end up as day 5,
     * day 2, null.
     */
    private class DateDescendingComparator implements Comparator<EducationTitle> {
        @Override
        public int compare(EducationTitle title1, EducationTitle title2) {
            Date date1 = title1.getSortDate();
            Date date2 = title2.getSortDate();
            date1 = date1 == null ? new Date(Long.MIN_VALUE) : date1;
            date2 = date2 == null ? new Date(Long.MIN_VALUE) : date2;
            return date2.compareTo(date1);
        }
    }
}
