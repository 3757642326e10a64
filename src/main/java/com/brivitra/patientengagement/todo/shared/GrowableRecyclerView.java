/*
 * RecyclerView that, in every constructor, installs its own vertical LinearLayoutManager and a
 * GrowableScrollListener given this view. The remaining package-private fields (counts, threshold,
 * growCount, canGrow, listener) are left for code in the package, such as that scroll listener, to
 * read and update.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GrowableRecyclerView extends RecyclerView {

    LinearLayoutManager layoutManager;
    GrowListener listener;
    int totalCount;
    int firstVisibleCount;
    int lastVisibleCount;

    private final int threshold = 5;
    int growCount = 0;
    boolean canGrow = true;

    private Context context;

    /**
     * Callbacks for the start, end and cancellation of a grow; the listener field holds the
     * receiver.
     */
    interface GrowListener {
        public void onGrowStart();
        public void onGrowEnd();
        public void onGrowCancel();
    }

    public GrowableRecyclerView(Context context) {
        super(context);

        this.context = context;

        initialize();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initialize();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initialize();
    }

    /**
     * Runs last in every constructor, so a layout manager named in XML attributes and set up by
     * the superclass is replaced by this one.
     */
    private void initialize() {
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        addOnScrollListener(new GrowableScrollListener(this));
    }
}
