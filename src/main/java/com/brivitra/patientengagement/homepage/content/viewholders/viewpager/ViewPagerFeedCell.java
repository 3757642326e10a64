package com.brivitra.patientengagement.homepage.content.viewholders.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed cell whose item holds a group of pages, one for each of its child items: a header (icon
 * and title) over a pager. The cell names the page layout, makes the holder of each page and binds
 * a child item to it; the header and the pages come from the bound item.
 */
public abstract class ViewPagerFeedCell extends BaseViewHolder {

    /**
     * One page of the group.
     */
    public interface PagerItem {
    }

    /**
     * Holds the views of one page.
     */
    public abstract static class ViewPagerViewHolder extends RecyclerView.ViewHolder {
        public ViewPagerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private ImageLoaderImageView mHeaderIcon;
    private TextView mHeaderText;
    private final PagerAdapter mAdapter = new PagerAdapter();

    public ViewPagerFeedCell(Context context) {
        super(context);
    }

    public ViewPagerFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    public abstract int getItemLayoutId();

    public abstract ViewPagerViewHolder createViewHolder(View view);

    public abstract void bindItem(ViewPagerViewHolder viewHolder, PagerItem pagerItem);

    public abstract int getItemCount(BaseFeedItem item);

    public abstract List<? extends PagerItem> getPagerItems(BaseFeedItem item);

    public abstract IImageDataSource getImageDataSource(BaseFeedItem item);

    public abstract String getTitle(BaseFeedItem item);

    @Override
    public void findViews() {
        mHeaderIcon = findViewById(R.id.wp_view_pager_header_icon);
        mHeaderText = findViewById(R.id.wp_view_pager_header_text);
        ViewPager2 pager = findViewById(R.id.wp_view_pager);
        pager.setAdapter(mAdapter);
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);
        mHeaderIcon.setImage(getImageDataSource(baseFeedItem), null, null, null, null);
        mHeaderText.setText(getTitle(baseFeedItem));
        // The pager shows as many pages as the cell counts, never more than the item has.
        List<? extends PagerItem> items = getPagerItems(baseFeedItem);
        int count = Math.min(getItemCount(baseFeedItem), items.size());
        mAdapter.setItems(new ArrayList<>(items.subList(0, count)));
    }

    private class PagerAdapter extends RecyclerView.Adapter<ViewPagerViewHolder> {
        private List<PagerItem> mItems = new ArrayList<>();

        void setItems(List<PagerItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewPagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            // ViewPager2 needs each page to fill the pager.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return ViewPagerFeedCell.this.createViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewPagerViewHolder holder, int position) {
            bindItem(holder, mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
