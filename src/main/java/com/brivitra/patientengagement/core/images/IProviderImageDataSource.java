package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * A provider's photo: given by URL, or kept on the organisation's blob store under the provider's
 * ID (which may be encrypted).
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {

    IOrganizationInfo getOrganization();

    String getProviderID();

    boolean hasImageOnBlob();

    boolean isProviderIdEncrypted();
}
