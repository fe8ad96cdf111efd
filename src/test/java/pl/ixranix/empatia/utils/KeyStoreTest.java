/*
 * Round-trips a private key and its certificate through KeyStoreUtils, which takes paths as
 * strings, and PKCS12Utils, which takes Path objects. One certificate, issued once by
 * TestAuthority for a fresh key pair, is shared by both tests, and each test writes to its own
 * temporary directory.
 */
package pl.ixranix.empatia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreTest {

    private static KeyPair keyPair;
    private static Certificate certificate;

    @BeforeAll
    static void issueCertificate() throws Exception {
        keyPair = CSRUtils.generateKeyPair();
        byte[] request = CSRUtils.buildCertificationRequest(new X500Principal("CN=Client"), keyPair);
        certificate = CSRUtils.generateCertificate(TestAuthority.issue(request));
    }

    @Test
    void keyStoreUtilsStoresAndLoadsEntry(@TempDir Path directory) throws Exception {
        String path = directory.resolve("client.ks").toString();
        KeyStore keystore = KeyStoreUtils.load(path, "secret");
        // Loading a path with no file yet yields an empty store rather than an error, so the test
        // starts from nothing.
        assertEquals(0, keystore.size());

        KeyStoreUtils.setKeyEntry(keystore, "client", keyPair.getPrivate(), "secret", List.of(certificate));
        KeyStoreUtils.store(keystore, path, "secret");
        // Reloading from disk rather than reusing keystore shows the entry survives store and
        // load.
        KeyStore loaded = KeyStoreUtils.load(path, "secret");

        assertEquals(keyPair.getPrivate(), KeyStoreUtils.getKey(loaded, "client", "secret"));
        assertEquals(certificate, KeyStoreUtils.getCertificate(loaded, "client"));
        // Unknown aliases give null rather than an exception, for both key and certificate.
        assertNull(KeyStoreUtils.getKey(loaded, "unknown", "secret"));
        assertNull(KeyStoreUtils.getCertificate(loaded, "unknown"));
        // The file exists now, so a wrong password fails the load instead of producing an empty
        // store.
        assertThrows(RuntimeException.class, () -> KeyStoreUtils.load(path, "wrong"));
    }

    @Test
    void pkcs12UtilsStoresAndLoadsEntry(@TempDir Path directory) throws Exception {
        Path path = directory.resolve("client.p12");
        KeyStore keystore = PKCS12Utils.load(path, "secret");
        assertEquals(0, keystore.size());

        // Same steps as above, checking that the PKCS#12 variant behaves identically on empty,
        // known, unknown and wrong-password cases.
        PKCS12Utils.setKeyEntry(keystore, "client", keyPair.getPrivate(), "secret", List.of(certificate));
        PKCS12Utils.store(keystore, path, "secret");
        KeyStore loaded = PKCS12Utils.load(path, "secret");

        assertEquals(keyPair.getPrivate(), PKCS12Utils.getKey(loaded, "client", "secret"));
        assertEquals(certificate, PKCS12Utils.getCertificate(loaded, "client"));
        assertNull(PKCS12Utils.getKey(loaded, "unknown", "secret"));
        assertNull(PKCS12Utils.getCertificate(loaded, "unknown"));
        assertThrows(RuntimeException.class, () -> PKCS12Utils.load(path, "wrong"));
    }

}
