/*
 * Extends the CXF WSS4J outbound security interceptor so that the signing Crypto is resolved from
 * the message context in two stages. The first stage looks for a Crypto or Properties object
 * stored under the reference id named by the signature ref-id setting. If that yields nothing, the
 * second stage loads a properties file named by the signature property-file setting.
 * loadSignatureCrypto passes the two signature setting keys into loadCrypto, each failed stage
 * logs a warning, and null is returned when both stages fail.
 */
package pl.ixranix.empatia.interceptors;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandlerConstants;

public class OutInterceptor extends WSS4JOutInterceptor
{
    private static Log log = LogFactory.getLog(OutInterceptor.class);

    public OutInterceptor(Map<String, Object> props) {
        super(props);
        
    }
    
    @Override
    public Crypto loadSignatureCrypto(RequestData requestData) throws WSSecurityException 
    {
        return loadCrypto(
                WSHandlerConstants.SIG_PROP_FILE,
                WSHandlerConstants.SIG_PROP_REF_ID, 
                requestData);
    }
    
    /**
     * Both setting keys are read with getString against the message context. A Properties value
     * becomes a Crypto through CryptoFactory, while a value of any other type leaves crypto null
     * and falls through to the file stage.
     */
    protected Crypto loadCrypto(
            String cryptoPropertyFile,
            String cryptoPropertyRefId,        
            RequestData requestData
    ) throws WSSecurityException {
        Object mc = requestData.getMsgContext();
        
        Crypto crypto = null;
        String refId = getString(cryptoPropertyRefId, mc);
        if (refId != null) {
            if (crypto == null) {
                Object obj = getProperty(mc, refId);
                if (obj instanceof Properties) {
                    crypto = CryptoFactory.getInstance(
                        (Properties)obj
                    );
                } else if (obj instanceof Crypto) {
                    crypto = (Crypto)obj;
                }
            }
            
            if (crypto == null) {
                log.warn(
                       "The Crypto reference " + refId
                       + " specified by "
                       + cryptoPropertyRefId
                       + " could not be loaded"
                );
            }
        }

        // The file stage runs only when the reference stage produced nothing, so a stored
        // reference wins over a file name when both are set.
        if (crypto == null) {
            String propFilename = getString(cryptoPropertyFile, mc);
            if (propFilename != null) {
                if (crypto == null) {
                    crypto = loadCryptoFromPropertiesFile(
                            propFilename,
                            requestData
                    );
                }
                
                if (crypto == null) {
                    log.warn(
                       "The Crypto properties file " + propFilename
                       + " specified by "
                       + cryptoPropertyFile
                       + " could not be loaded or found"
                    );
                }
            }
        }

        return crypto;
    }
}
