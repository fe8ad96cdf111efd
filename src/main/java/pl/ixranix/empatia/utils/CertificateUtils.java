/*
 * Helpers for a key and certificate flow. generateKeyPair makes a 2048-bit RSA pair,
 * buildCertificationRequest turns a subject name and that pair into an encoded PKCS#10 request
 * signed with SHA1withRSA, and generateCertificate parses X.509 certificate bytes. Each method
 * rethrows any failure unchecked through Guava's Throwables.propagate, which wraps checked
 * exceptions in a RuntimeException and passes runtime ones through as they are.
 */
package pl.ixranix.empatia.utils;

import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CertificateUtils {
    /**
     * One SecureRandom instance is shared by every key generation call.
     */
    private final static SecureRandom secureRandom = new SecureRandom();
    private final static String keyAlgorithm = "RSA";
    private final static int keySize = 2048;
    private final static String signerAlgorithm = "SHA1withRSA";
    private final static String certificateType = "X.509";

    public final static KeyPair generateKeyPair() {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
            generator.initialize(keySize, secureRandom);
            return generator.generateKeyPair();
        } catch (Exception exception) {
            throw Throwables.propagate(exception);
        }
    }

    public static byte[] buildCertificationRequest(final X500Name x500Name, final KeyPair keyPair) {
        try {
            // The public key goes into the request body while the private key of the same pair
            // signs it, so the request proves possession of that key; a mismatched pair would give
            // a signature that does not verify against the enclosed key.
            final PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(x500Name, keyPair.getPublic());

            final JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(signerAlgorithm);
            final ContentSigner contentSigner = signerBuilder.build(keyPair.getPrivate());

            final PKCS10CertificationRequest request = requestBuilder.build(contentSigner);
            return request.getEncoded();
        } catch (Exception exception) {
            throw Throwables.propagate(exception);
        }
    }

    public final static Certificate generateCertificate(final byte[] bytes) {
        try {
            final CertificateFactory factory = CertificateFactory.getInstance(certificateType);
            final InputStream stream = new ByteArrayInputStream(bytes);
            // Only the first certificate in the stream is read, and malformed bytes end in a
            // CertificateException that reaches the caller unchecked.
            return factory.generateCertificate(stream);
        } catch (Exception exception) {
            throw Throwables.propagate(exception);
        }
    }
}
