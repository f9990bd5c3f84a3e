/*
 * Builds the JAX-WS client for the scanning service and hands out typed IScanningService proxies.
 * The static block parses the built-in WSDL location once, when the class loads. A parse failure
 * is stored as a WebServiceException instead of being thrown, so loading the class still succeeds.
 * Only the constructors that take no URL read that stored state, through __getWsdlLocation, which
 * throws the stored exception at that point. Constructors that take a caller's URL skip it
 * entirely. The port getters then create proxies bound to the single BasicHttpsBinding port.
 */
package com.ibm.appscan.saas.external.agentapi;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ScanningService", targetNamespace = "http://pss.appscan.ibmcloud.com/", wsdlLocation = "file:/C:/workspace/mobile/AppScanSaaS/AgentServiceJava/ExternalScanningServices.wsdl")
public class ScanningService
    extends Service
{

    private final static URL SCANNINGSERVICE_WSDL_LOCATION;
    /**
     * Null when the built-in URL parsed, otherwise the wrapped parse error. Exactly one of this
     * and the URL field is non-null.
     */
    private final static WebServiceException SCANNINGSERVICE_EXCEPTION;
    private final static QName SCANNINGSERVICE_QNAME = new QName("http://pss.appscan.ibmcloud.com/", "ScanningService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/C:/workspace/mobile/AppScanSaaS/AgentServiceJava/ExternalScanningServices.wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping and keeping the error defers the failure to construction time, instead of
            // breaking class initialization for every user of the class.
            e = new WebServiceException(ex);
        }
        SCANNINGSERVICE_WSDL_LOCATION = url;
        SCANNINGSERVICE_EXCEPTION = e;
    }

    public ScanningService() {
        super(__getWsdlLocation(), SCANNINGSERVICE_QNAME);
    }

    public ScanningService(WebServiceFeature... features) {
        super(__getWsdlLocation(), SCANNINGSERVICE_QNAME, features);
    }

    /**
     * The caller's URL is used as given, so a bad built-in location never affects this path.
     */
    public ScanningService(URL wsdlLocation) {
        super(wsdlLocation, SCANNINGSERVICE_QNAME);
    }

    public ScanningService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SCANNINGSERVICE_QNAME, features);
    }

    public ScanningService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ScanningService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns IScanningService
     */
    @WebEndpoint(name = "BasicHttpsBinding_IScanningService")
    public IScanningService getBasicHttpsBindingIScanningService() {
        // A new proxy is requested on each call, and the port QName must match a port declared in
        // the loaded WSDL.
        return super.getPort(new QName("http://pss.appscan.ibmcloud.com/", "BasicHttpsBinding_IScanningService"), IScanningService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IScanningService
     */
    @WebEndpoint(name = "BasicHttpsBinding_IScanningService")
    public IScanningService getBasicHttpsBindingIScanningService(WebServiceFeature... features) {
        return super.getPort(new QName("http://pss.appscan.ibmcloud.com/", "BasicHttpsBinding_IScanningService"), IScanningService.class, features);
    }

    private static URL __getWsdlLocation() {
        // The same stored exception instance is rethrown on every call that needs the built-in
        // location.
        if (SCANNINGSERVICE_EXCEPTION!= null) {
            throw SCANNINGSERVICE_EXCEPTION;
        }
        return SCANNINGSERVICE_WSDL_LOCATION;
    }

}
