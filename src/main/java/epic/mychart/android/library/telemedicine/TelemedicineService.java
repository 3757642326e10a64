package epic.mychart.android.library.telemedicine;

import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * The answers of the video-visit web services (TelemedicineRequests) reach their callers through
 * these listeners, on the main thread.
 */
public final class TelemedicineService {

    private TelemedicineService() {
    }

    /**
     * Receives the answer to a request to open a video session for a visit.
     */
    public interface InitVideoListener {
        void onVideoInitialized(InitVideoResponse response);

        void onFailure(ErrorResult error);
    }

    /**
     * Receives whether the provider has joined a visit that has a waiting room.
     */
    public interface ProviderStatusListener {
        void onProviderStatusReceived(GetProviderStatusResponse response);

        void onFailure(ErrorResult error);
    }

    /**
     * Receives the text answer of a request that returns nothing else.
     */
    public interface TextResponseListener {
        void onResponse(String response);

        void onFailure(ErrorResult error);
    }
}
