package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public interface ProviderImage extends ImageWithId {

    /**
     * If this should return true, we will use this object's provider ID in order to retrieve the provider image
     * instead of the source key.
     * @return true if we should load the provider image via the provider ID, false otherwise
     */
    boolean usesProviderId();

    /**
     * Return the provider ID for the provider image.
     * @return The provider ID for the provider image.
     */
    String getProviderId();

    /**
     * @return OrganizationInfo related to the provider photo.
     */
    OrganizationInfo getOrganization();

}
