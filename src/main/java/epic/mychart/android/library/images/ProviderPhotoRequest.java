/*
 * Builds the XML body of a provider photo blob request. The body is a GetProviderPhotoBlobRequest
 * element carrying the provider ID as SerID and, when an organization is given, the organization's
 * ID and external flag.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;

public class ProviderPhotoRequest {
    private String providerId;
    private OrganizationInfo organization;

    public ProviderPhotoRequest(String providerId, OrganizationInfo organization) {
        this.providerId = providerId;
        this.organization = organization;
    }

    public String buildRequest() throws IOException {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2016_Service);
        request.startDocument();
        request.startTag("GetProviderPhotoBlobRequest");
        request.addElement("SerID", providerId);

        // Without an organization the request carries only SerID. The external flag is written as
        // the text true or false.
        if (organization != null) {
            request.addElement("OrganizationID", organization.getOrganizationId());
            request.addElement("IsExternal", String.valueOf(organization.isExternal()));
        }

        request.endTag("GetProviderPhotoBlobRequest");
        request.endDocument();

        return request.toString();
    }
}
