/*
 * Wraps java.security.KeyStore operations so that file paths and passwords can be given as strings
 * and checked exceptions come back unchecked. The usual order is load, then add or read entries,
 * then store to persist the changes to disk.
 */
package pl.ixranix.empatia.utils;

import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;

public final class KeyStoreUtils {

    private KeyStoreUtils() {
    }

    public static final KeyStore load(String path, String password) {
        // When the file is missing the stream is null, so load below creates an empty keystore.
        // Try-with-resources skips closing a null resource.
        try (
                InputStream stream = Files.exists(Paths.get(path)) ? Files.newInputStream(Paths.get(path)) : null
        ) {
            // The type comes from the keystore.type security property, so the same type is used
            // for reading and writing.
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(stream, password.toCharArray());
            return keystore;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    public static final void setKeyEntry(KeyStore keystore, String alias, Key key, String password, List<Certificate> chain) {
        try {
            // The list order becomes the chain order, and its first certificate must match the
            // key.
            keystore.setKeyEntry(alias, key, password.toCharArray(), Iterables.toArray(chain, Certificate.class));
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    public static final Key getKey(KeyStore keystore, String alias, String password) {
        try {
            // Returns null when the alias is absent.
            return keystore.getKey(alias, password.toCharArray());
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    public static final Certificate getCertificate(KeyStore keystore, String alias) {
        try {
            // Returns null when no certificate is stored under the alias.
            return keystore.getCertificate(alias);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    public static final void store(KeyStore keystore, String path, String password) {
        try (
                OutputStream stream = Files.newOutputStream(Paths.get(path))
        ) {
            keystore.store(stream, password.toCharArray());
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }
}
