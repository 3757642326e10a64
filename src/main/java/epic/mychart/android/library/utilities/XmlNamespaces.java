package epic.mychart.android.library.utilities;

/**
 * The XML namespaces of the organisation's web services, one for each service version.
 */
public final class XmlNamespaces {

    private XmlNamespaces() {
    }

    public enum Namespace {
        MyChart_2010_Service(ServiceRequest.ServiceType.MyChart_2010_Service),
        MyChart_2011_Service(ServiceRequest.ServiceType.MyChart_2011_Service),
        MyChart_2012_Service(ServiceRequest.ServiceType.MyChart_2012_Service),
        MyChart_2016_Service(ServiceRequest.ServiceType.MyChart_2016_Service),
        MyChart_2017_Service(ServiceRequest.ServiceType.MyChart_2017_Service),
        MyChart_2018_Service(ServiceRequest.ServiceType.MyChart_2018_Service);

        private final ServiceRequest.ServiceType mServiceType;

        Namespace(ServiceRequest.ServiceType serviceType) {
            mServiceType = serviceType;
        }

        public String getUri() {
            return mServiceType.getNamespace();
        }
    }
}
