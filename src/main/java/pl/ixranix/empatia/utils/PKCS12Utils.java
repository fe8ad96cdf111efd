/*
 * Wraps KeyStore calls for a PKCS#12 file on disk: load opens the file or creates an empty
 * keystore, the entry methods read and change it in memory, and store writes it back. Changes made
 * through setKeyEntry stay in memory until store is called. The file password guards the whole
 * store, while each key entry has its own password. Checked exceptions become RuntimeException
 * wrapping the cause.
 */
package pl.ixranix.empatia.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

public final class PKCS12Utils {

    private static final String keystoreType = "pkcs12";

    private PKCS12Utils() {
    }

    public static final KeyStore load(Path filePath, String filePassword) {
        try {
            // A missing file yields a null stream, which makes KeyStore.load create an empty keystore
            try (InputStream inputStream = Files.exists(filePath) ? Files.newInputStream(filePath) : null) {
                KeyStore keystore = KeyStore.getInstance(keystoreType);
                // A null filePassword throws from toCharArray before loading, and that exception
                // is wrapped too.
                keystore.load(inputStream, filePassword.toCharArray());

                return keystore;
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static final void setKeyEntry(KeyStore keystore, String alias, Key key, String password, List<Certificate> certificateChain) {
        try {
            // An existing entry under the same alias is replaced. The chain should start with the
            // certificate for the key's public key.
            keystore.setKeyEntry(alias, key, password.toCharArray(), certificateChain.toArray(new Certificate[0]));
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static final Key getKey(KeyStore keystore, String alias, String password) {
        try {
            // Returns null when the alias does not exist; a wrong password raises an exception
            // that is wrapped.
            return keystore.getKey(alias, password.toCharArray());
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static final Certificate getCertificate(KeyStore keystore, String alias) {
        try {
            // Returns null for an unknown alias; for a key entry, this is the first certificate of
            // its chain.
            return keystore.getCertificate(alias);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static final void store(KeyStore keystore, Path filePath, String password) {
        try {
            // With default options the file is created or truncated, so the whole previous content
            // is replaced.
            try (OutputStream outputStream = Files.newOutputStream(filePath)) {
                keystore.store(outputStream, password.toCharArray());
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
