package epic.mychart.android.library.utilities;

import java.io.IOException;

/**
 * The request writer under the name the screens use: elements go in the builder's service version.
 */
public class RequestBuilder extends XmlRequestBuilder {

    public RequestBuilder(ServiceRequest.ServiceType serviceType) {
        super(serviceType);
    }

    public void startElement(String name) throws IOException {
        startTag(name);
    }

    public void endElement(String name) throws IOException {
        endTag(name);
    }
}
