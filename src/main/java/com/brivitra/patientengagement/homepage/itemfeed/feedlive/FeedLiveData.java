package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LiveData of the feed that tells its listener when it gains an active observer, and keeps the
 * observers that want to hear of removed items.
 */
public class FeedLiveData<T> extends MutableLiveData<T> {

    public interface Listener {
        void onRefresh();
    }

    private final Listener listener;
    private final List<WeakReference<FeedLiveModel.FeedObserver>> feedObservers = new ArrayList<>();

    public FeedLiveData(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, observer);
        if (observer instanceof FeedLiveModel.FeedObserver) {
            feedObservers.add(new WeakReference<>((FeedLiveModel.FeedObserver) observer));
        }
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        super.removeObserver(observer);
        Iterator<WeakReference<FeedLiveModel.FeedObserver>> iterator = feedObservers.iterator();
        while (iterator.hasNext()) {
            FeedLiveModel.FeedObserver feedObserver = iterator.next().get();
            if (feedObserver == null || feedObserver == observer) {
                iterator.remove();
            }
        }
    }

    public List<WeakReference<FeedLiveModel.FeedObserver>> getObservers() {
        return new ArrayList<>(feedObservers);
    }

    @Override
    protected void onActive() {
        super.onActive();
        listener.onRefresh();
    }
}
