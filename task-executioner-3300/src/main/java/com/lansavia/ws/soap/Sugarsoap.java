/*
 * A JAX-WS client service that fixes its WSDL location once, when the class loads, and hands out
 * typed proxies for the sugarsoapPort endpoint. The no-argument constructor pairs that static URL
 * with a fixed service QName, while the two-argument constructor takes both from the caller. Both
 * getSugarsoapPort variants ask Service.getPort for a SugarsoapPortType proxy, and one of them
 * also passes WebServiceFeature settings. The handler chain named in the annotation applies to the
 * service's proxies.
 */
package com.lansavia.ws.soap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.jws.HandlerChain;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "sugarsoap", 
                  wsdlLocation = "file:/Users/devuser/git/metamodel/target/checkout/lansavia/src/wsdl/lansavia.wsdl",
                  targetNamespace = "http://www.lansavia.com/lansavia") 
@HandlerChain(file="Sugarsoap_handler.xml")
public class Sugarsoap extends Service {

    /**
     * Set once in the static block. It stays null if building the URL throws
     * MalformedURLException, and the no-argument constructor passes it on unchanged.
     */
    private final static URL SUGARSOAP_WSDL_LOCATION;
    
    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = Sugarsoap.class.getResource(".");
            // The spec is an absolute file: URL, so new URL(base, spec) ignores baseUrl and
            // returns that file URL as written.
            url = new URL(baseUrl, "file:/Users/devuser/git/metamodel/target/checkout/lansavia/src/wsdl/lansavia.wsdl");
        } catch (MalformedURLException e) {
            Logger logger = Logger.getLogger(Sugarsoap.class.getName());
            logger.warning("Failed to create URL for the wsdl Location: 'file:/Users/devuser/git/metamodel/target/checkout/lansavia/src/wsdl/lansavia.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        SUGARSOAP_WSDL_LOCATION = url;
    }

    /**
     * Lets callers point at another WSDL copy or service name in place of the built-in ones.
     */
    public Sugarsoap(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public Sugarsoap() {
        super(SUGARSOAP_WSDL_LOCATION, new QName("http://www.lansavia.com/lansavia", "sugarsoap"));
    }

    /**
     * 
     * @return
     *     returns SugarsoapPortType
     */
    @WebEndpoint(name = "sugarsoapPort")
    public SugarsoapPortType getSugarsoapPort() {
        // The port QName must name a port in the loaded WSDL, or getPort fails with a
        // WebServiceException.
        return super.getPort(new QName("http://www.lansavia.com/lansavia", "sugarsoapPort"), SugarsoapPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns SugarsoapPortType
     */
    @WebEndpoint(name = "sugarsoapPort")
    public SugarsoapPortType getSugarsoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.lansavia.com/lansavia", "sugarsoapPort"), SugarsoapPortType.class, features);
    }

}
