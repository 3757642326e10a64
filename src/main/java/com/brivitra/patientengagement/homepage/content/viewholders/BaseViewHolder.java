package com.brivitra.patientengagement.homepage.content.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.FeedImageHelper;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem;

/**
 * Root view of a feed cell layout. Its views are looked up by findViews once the layout is
 * inflated; bind then fills them from an item. The row that holds the cell gives it the person,
 * the feature listener, the invisible post handler and the listener of offer answers.
 */
public abstract class BaseViewHolder extends FrameLayout {
    private ContainerViewHolder containerViewHolder;

    public BaseViewHolder(Context context) {
        super(context);
    }

    public BaseViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    public abstract void findViews();

    public void bind(BaseFeedItem baseFeedItem) {
    }

    public ContainerViewHolder getContainerViewHolder() {
        return containerViewHolder;
    }

    /**
     * Sends an action's post without showing anything to the patient.
     */
    public interface InvisiblePostHandler {
        void performInvisiblePost(FeedItem feedItem, String launchUri);
    }

    /**
     * The feed row that holds a cell.
     */
    public static class ContainerViewHolder extends RecyclerView.ViewHolder {
        private static final FeedImageHelper IMAGE_HELPER = new FeedImageHelper();
        private final IPEPerson person;
        private final FeatureSelectionListener featureSelectionListener;
        private final InvisiblePostHandler invisiblePostHandler;
        private final FastPassFeedItem.IFeedCellPostResponseListener responseListener;

        public ContainerViewHolder(@NonNull View itemView, BaseViewHolder cell, IPEPerson person,
                                   FeatureSelectionListener featureSelectionListener, InvisiblePostHandler invisiblePostHandler,
                                   FastPassFeedItem.IFeedCellPostResponseListener responseListener) {
            super(itemView);
            this.person = person;
            this.featureSelectionListener = featureSelectionListener;
            this.invisiblePostHandler = invisiblePostHandler;
            this.responseListener = responseListener;
            cell.containerViewHolder = this;
        }

        public IPEPerson getPerson() {
            return person;
        }

        /** Turns the icon keys of the row's cells into images. */
        public FeedImageHelper getImageHelper() {
            return IMAGE_HELPER;
        }

        public FeatureSelectionListener getFeatureSelectionListener() {
            return featureSelectionListener;
        }

        public InvisiblePostHandler getInvisiblePostHandler() {
            return invisiblePostHandler;
        }

        /** Told how the server answered an offer taken or declined on a cell. */
        public FastPassFeedItem.IFeedCellPostResponseListener getResponseListener() {
            return responseListener;
        }
    }
}
