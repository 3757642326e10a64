package epic.mychart.android.library.images;

/**
 * Represents a generic source for a provider image
 */
public interface ProviderImageSource {

    /**
     * Return the source key for the provider image.
     * @return The source key for the provider image.
     */
    String getSourceKey();

}
