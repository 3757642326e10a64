package epic.mychart.android.library.images;

/**
 * A ProviderImageSource with an associated image ID
 */
public interface ImageWithId extends ProviderImageSource {

    /**
     * An ID to associate with the image
     * @return the image ID string
     */
    String getImageId();

}
