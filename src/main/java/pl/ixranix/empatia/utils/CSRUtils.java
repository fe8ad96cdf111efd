/*
 * Generates RSA key pairs, builds DER-encoded PKCS#10 certification requests and parses
 * certificate bytes into Certificate objects. The usual flow calls generateKeyPair first, then
 * passes that pair with a subject name to buildCertificationRequest; generateCertificate stands on
 * its own for reading the certificate that comes back. All three methods rethrow any exception as
 * an unchecked RuntimeException wrapping the cause. The static SecureRandom is shared by every key
 * generation.
 */
package pl.ixranix.empatia.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CSRUtils {

    private static final SecureRandom secureRandom = new SecureRandom();
    private static final String keyAlgorithm = "RSA";
    private static final int keySize = 2048;
    private static final String signerAlgorithm = "SHA256withRSA";
    private static final String certificateType = "X.509";

    public static final KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
            // Sets a 2048-bit RSA modulus and the shared random source before the pair is
            // generated.
            generator.initialize(keySize, secureRandom);
            return generator.generateKeyPair();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static byte[] buildCertificationRequest(X500Principal x500Principal, KeyPair keyPair) {
        try {

            PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(x500Principal, keyPair.getPublic());
            JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(signerAlgorithm);
            // The signer uses the private half; SHA256withRSA needs an RSA private key, which a
            // pair from generateKeyPair provides.
            ContentSigner contentSigner = signerBuilder.build(keyPair.getPrivate());
            // Signing the request with the private key that matches the embedded public key proves
            // possession of that key.
            PKCS10CertificationRequest request = requestBuilder.build(contentSigner);

            // Returns the DER encoding of the signed request.
            return request.getEncoded();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public static final Certificate generateCertificate(byte[] bytes) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance(certificateType);
            InputStream stream = new ByteArrayInputStream(bytes);
            // CertificateFactory accepts DER or PEM-armoured X.509 bytes and reads only the first
            // certificate in the stream.
            return factory.generateCertificate(stream);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
