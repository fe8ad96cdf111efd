/*
 * Signs every certificate with one key pair created when the class loads, so all certificates in a
 * run share an issuer key and the issuer name CN=Test CA.
 */
package pl.ixranix.empatia.utils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Plays the certificate authority in tests: issues a DER certificate for a PKCS#10 request.
 */
public final class TestAuthority {

    private static final KeyPair keyPair = CSRUtils.generateKeyPair();

    private TestAuthority() {
    }

    public static byte[] issue(byte[] certificationRequest) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(certificationRequest);
        // The current time in milliseconds is both the serial number and the validity anchor:
        // valid from one minute earlier (60,000 ms) until 24 hours later (86,400,000 ms).
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 86_400_000), request.getSubject(), request.getSubjectPublicKeyInfo());
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
    }

}
