package epic.mychart.android.library.utilities;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes the XML body of a web service request; elements are in the namespace of the service
 * version given, or of another version where one is named.
 */
public class XmlRequestBuilder {

    private final ServiceRequest.ServiceType mServiceType;
    private final StringWriter mWriter = new StringWriter();
    private final XmlSerializer mSerializer = Xml.newSerializer();

    public XmlRequestBuilder(ServiceRequest.ServiceType serviceType) {
        mServiceType = serviceType;
    }

    public ServiceRequest.ServiceType getServiceType() {
        return mServiceType;
    }

    public void startDocument() throws IOException {
        mSerializer.setOutput(mWriter);
        mSerializer.startDocument("UTF-8", null);
        mSerializer.setPrefix("", mServiceType.getNamespace());
    }

    public void endDocument() throws IOException {
        mSerializer.endDocument();
    }

    public void startTag(String name) throws IOException {
        startElement(name, mServiceType);
    }

    public void endTag(String name) throws IOException {
        endElement(name, mServiceType);
    }

    public void addElement(String name, String value) throws IOException {
        addElement(name, value, mServiceType);
    }

    public void startElement(String name) throws IOException {
        startTag(name);
    }

    public void endElement(String name) throws IOException {
        endTag(name);
    }

    public void startElement(String name, ServiceRequest.ServiceType serviceType) throws IOException {
        mSerializer.startTag(serviceType.getNamespace(), name);
    }

    public void endElement(String name, ServiceRequest.ServiceType serviceType) throws IOException {
        mSerializer.endTag(serviceType.getNamespace(), name);
    }

    /**
     * Writes a whole element; a null value gives an empty element.
     */
    public void addElement(String name, String value, ServiceRequest.ServiceType serviceType) throws IOException {
        startElement(name, serviceType);
        if (value != null) {
            mSerializer.text(value);
        }
        endElement(name, serviceType);
    }

    @Override
    public String toString() {
        try {
            mSerializer.flush();
        } catch (IOException ignored) {
        }
        return mWriter.toString();
    }
}
