/*
 * Sets up an in-process CXF service whose inbound WSS4J interceptor requires a signature, and
 * checks that OutInterceptor signs client calls with a Crypto found through its configuration.
 * Before the tests, a fresh key pair gets a certificate from TestAuthority, which is saved under
 * alias client in a PKCS#12 file. The file signing.properties is loaded into a Properties object
 * shared by server and clients. Each call builds a new client proxy over the local transport, so
 * every scenario passes the server's signature check or fails it. The server is destroyed once
 * after all tests.
 */
package pl.ixranix.empatia.interceptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.x500.X500Principal;

import org.apache.cxf.binding.soap.SoapFault;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.frontend.ServerFactoryBean;
import org.apache.cxf.transport.local.LocalConduit;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.components.crypto.CryptoFactory;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.ixranix.empatia.utils.CSRUtils;
import pl.ixranix.empatia.utils.PKCS12Utils;
import pl.ixranix.empatia.utils.TestAuthority;

class OutInterceptorTest {

    private static final String address = "local://greeter";
    /**
     * Shared by the server's signature check and by the first client scenario, so both resolve the
     * same signing.properties settings.
     */
    private static Properties merlin = new Properties();
    private static Server server;

    public interface Greeter {
        String greet(String name);
    }

    public static class CountingGreeter implements Greeter {
        /**
         * Static and never reset, so the test compares it before and after a call instead of
         * against a fixed number.
         */
        static int calls;

        public String greet(String name) {
            calls++;
            return "Hello " + name;
        }
    }

    @BeforeAll
    static void publish() throws Exception {
        KeyPair keyPair = CSRUtils.generateKeyPair();
        byte[] request = CSRUtils.buildCertificationRequest(new X500Principal("CN=Client"), keyPair);
        Path path = Path.of("target/signing.p12");
        KeyStore keystore = PKCS12Utils.load(path, "secret");
        // Alias client and password secret must match the signing user and the password callback
        // used in call.
        PKCS12Utils.setKeyEntry(keystore, "client", keyPair.getPrivate(), "secret",
                List.of(CSRUtils.generateCertificate(TestAuthority.issue(request))));
        PKCS12Utils.store(keystore, path, "secret");
        merlin.load(OutInterceptorTest.class.getResourceAsStream("/signing.properties"));

        Map<String, Object> checks = new HashMap<>();
        checks.put(WSHandlerConstants.ACTION, WSHandlerConstants.SIGNATURE);
        checks.put(WSHandlerConstants.SIG_PROP_REF_ID, "serviceCrypto");
        checks.put("serviceCrypto", merlin);
        ServerFactoryBean factory = new ServerFactoryBean();
        factory.setServiceClass(Greeter.class);
        factory.setServiceBean(new CountingGreeter());
        factory.setAddress(address);
        // Incoming requests must carry a signature that verifies against the Crypto built from
        // merlin, registered under the serviceCrypto reference id.
        factory.getInInterceptors().add(new WSS4JInInterceptor(checks));
        server = factory.create();
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    /**
     * Signs one greet call with the given crypto reference and properties file; either may be null
     * or unusable, depending on which lookup the scenario exercises.
     */
    private static String call(Object referenced, String propertiesFile) {
        Map<String, Object> props = new HashMap<>();
        props.put(WSHandlerConstants.ACTION, WSHandlerConstants.SIGNATURE);
        props.put(WSHandlerConstants.USER, "client");
        props.put(WSHandlerConstants.PW_CALLBACK_REF,
                (CallbackHandler) callbacks -> ((WSPasswordCallback) callbacks[0]).setPassword("secret"));
        props.put(WSHandlerConstants.SIG_PROP_REF_ID, "clientCrypto");
        props.put("clientCrypto", referenced);
        props.put(WSHandlerConstants.SIG_PROP_FILE, propertiesFile);
        ClientProxyFactoryBean factory = new ClientProxyFactoryBean();
        factory.setServiceClass(Greeter.class);
        factory.setAddress(address);
        factory.getOutInterceptors().add(new OutInterceptor(props));
        Greeter greeter = (Greeter) factory.create();
        // Makes the local transport hand the request straight to the server on the calling thread.
        ClientProxy.getClient(greeter).getRequestContext().put(LocalConduit.DIRECT_DISPATCH, Boolean.TRUE);
        return greeter.greet("caller");
    }

    @Test
    void signsWithCryptoFoundByReferenceThenFile() throws Exception {
        // A reference that yields a Crypto is used, and the properties file is then not looked up.
        assertEquals("Hello caller", call(merlin, "missing.properties"));
        assertEquals("Hello caller", call(CryptoFactory.getInstance(merlin), null));
        assertEquals("Hello caller", call(null, "signing.properties"));

        int calls = CountingGreeter.calls;
        // Neither the reference nor a file yields a Crypto, so the call fails with a fault and the
        // unchanged counter shows the greeter was never reached.
        assertThrows(SoapFault.class, () -> call("no crypto", null));
        assertEquals(calls, CountingGreeter.calls);
    }

}
