/*
 * Checks that both certificate helper classes build a valid PKCS#10 request for a generated RSA
 * key pair and read back a certificate that TestAuthority issued for it. The same two checks serve
 * both classes, which differ in subject type and signature algorithm: CSRUtils takes an
 * X500Principal and signs with SHA-256, CertificateUtils takes an X500Name and signs with SHA-1.
 */
package pl.ixranix.empatia.utils;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.function.Function;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;

class CertificateTest {

    @Test
    void csrUtilsRequestsAndReadsCertificate() throws Exception {
        KeyPair keyPair = CSRUtils.generateKeyPair();
        X500Principal subject = new X500Principal("CN=Client, O=Empatia");

        byte[] request = CSRUtils.buildCertificationRequest(subject, keyPair);

        // The principal's DER encoding is turned into an X500Name so it compares equal with the
        // subject parsed from the request.
        checkRequest(request, keyPair, X500Name.getInstance(subject.getEncoded()), PKCSObjectIdentifiers.sha256WithRSAEncryption);
        checkIssued(request, keyPair, CSRUtils::generateCertificate);
    }

    @Test
    void certificateUtilsRequestsAndReadsCertificate() throws Exception {
        KeyPair keyPair = CertificateUtils.generateKeyPair();
        X500Name subject = new X500Name("CN=Client, O=Empatia");

        byte[] request = CertificateUtils.buildCertificationRequest(subject, keyPair);

        checkRequest(request, keyPair, subject, PKCSObjectIdentifiers.sha1WithRSAEncryption);
        checkIssued(request, keyPair, CertificateUtils::generateCertificate);
    }

    /**
     * Verifies key size, subject, public key and algorithm, then the request's self-signature
     * using the public key carried inside the request.
     */
    private static void checkRequest(byte[] der, KeyPair keyPair, X500Name subject, ASN1ObjectIdentifier algorithm) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(der);
        assertEquals(2048, ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength());
        assertEquals(subject, request.getSubject());
        assertArrayEquals(keyPair.getPublic().getEncoded(), request.getSubjectPublicKeyInfo().getEncoded());
        assertEquals(algorithm, request.getSignatureAlgorithm().getAlgorithm());
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
    }

    /**
     * Used as a Function, each reader can only throw unchecked exceptions, which is why garbage
     * input is expected as a RuntimeException.
     */
    private static void checkIssued(byte[] request, KeyPair keyPair, Function<byte[], Certificate> reader) throws Exception {
        byte[] der = TestAuthority.issue(request);
        // The MIME encoder breaks the Base64 text into 76-character lines, so the reader must
        // accept PEM with line breaks as well as raw DER.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----\n";

        assertEquals(keyPair.getPublic(), reader.apply(der).getPublicKey());
        // DER and PEM input must decode to equal certificates.
        assertEquals(reader.apply(der), reader.apply(pem.getBytes(US_ASCII)));
        assertThrows(RuntimeException.class, () -> reader.apply("no certificate".getBytes(US_ASCII)));
    }

}
