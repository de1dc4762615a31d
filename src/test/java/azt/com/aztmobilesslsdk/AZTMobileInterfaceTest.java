/*
 * Runs the device key life cycle of AZTMobileInterface under Robolectric for both key types. Each
 * key comes in two halves; their PKCS#10 request is turned into a certificate by a local
 * BouncyCastle authority in issue. With the server half, that certificate and the algorithm name,
 * the tests sign data or a hash, seal data to the certificate and open it again, and check that an
 * unrelated device half is refused. Further checks cover the fixed-key AES and 3DES round trips
 * and a certificate longer than 2048 bytes.
 */
package azt.com.aztmobilesslsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

/** The device key life cycle of the crypto library: key pair, PKCS#10, certificate, sign, verify. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AZTMobileInterfaceTest {
    /**
     * One provider instance serves both the request verifier and the certificate signer; it is
     * passed in by object, never registered globally.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    @Test
    public void rsaKeySignsAndVerifies() throws Exception {
        // Key type 1 is paired with "RSA" here and key type 2 with "SM2" below; the third argument
        // is passed on as the hash type to getHashData and signHash.
        signAndVerify(1, "RSA", 3);
    }

    @Test
    public void sm2KeySignsAndVerifies() throws Exception {
        signAndVerify(2, "SM2", 4);
    }

    private void signAndVerify(int keyType, String algorithm, int hashType) throws Exception {
        // initKey runs first, with the Robolectric application, and the test stops at once if it
        // returns false.
        assertTrue(AZTMobileInterface.initKey(RuntimeEnvironment.getApplication()));
        // the device half stays on the phone, the other half and the request go to the server
        String[] keys = AZTMobileInterface.ukCreateKey(keyType);
        // The request comes back as Base64 DER and needs both halves; the third argument is left
        // null.
        String p10 = AZTMobileInterface.getPKCS10Ex(keys[0], keys[1], null);
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getDecoder().decode(p10));
        // A valid self-signature shows that the two halves together sign with the private key
        // matching the public key in the request.
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
                .build(request.getSubjectPublicKeyInfo())));
        // signData and signHash both take this list in this order: server half, Base64
        // certificate, algorithm name.
        ArrayList<String> serverHalfAndCert = new ArrayList<>(Arrays.asList(keys[1], issue(request), algorithm));

        // The text holds multibyte UTF-8 characters, so the length passed is the byte count, not
        // the character count.
        byte[] data = "合同摘要 123456".getBytes(StandardCharsets.UTF_8);
        // The first element is "0" on success; the second is the Base64 PKCS#7 signature.
        ArrayList<String> signed = AZTMobileInterface.signData(keys[0], data, data.length, 1, serverHalfAndCert);
        assertEquals("0", signed.get(0));
        byte[] p7 = Base64.getDecoder().decode(signed.get(1));
        assertTrue(AZTMobileInterface.verifyData(data, data.length, p7, p7.length));

        // signing the hash (as the seal screens do) gives a signature over the same data
        byte[] hash = Base64.getDecoder().decode(AZTMobileInterface.getHashData(data, data.length, hashType)[1]);
        ArrayList<String> hashSigned = AZTMobileInterface.signHash(keys[0], hash, hash.length, hashType, serverHalfAndCert);
        assertEquals("0", hashSigned.get(0));
        byte[] p7OfHash = Base64.getDecoder().decode(hashSigned.get(1));
        // The signature over the hash is verified against the original data, showing that both
        // paths sign the same content.
        assertTrue(AZTMobileInterface.verifyData(data, data.length, p7OfHash, p7OfHash.length));

        byte[] changed = data.clone();
        // Flipping the lowest bit of one byte must make both signatures fail.
        changed[3] ^= 1;
        assertFalse(AZTMobileInterface.verifyData(changed, changed.length, p7, p7.length));
        assertFalse(AZTMobileInterface.verifyData(changed, changed.length, p7OfHash, p7OfHash.length));

        // the device half of another key does not fit this certificate
        String otherHalf = AZTMobileInterface.ukCreateKey(keyType)[0];
        // A device half from a second key pair gets a status other than "0" with this certificate.
        assertNotEquals("0", AZTMobileInterface.signData(otherHalf, data, data.length, 1, serverHalfAndCert).get(0));
    }

    @Test
    public void dataSealedToTheCertificateOpensWithTheKeyHalvesOnly() throws Exception {
        byte[] secret = "文件密钥 0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        // The same round trip runs for key type 1 (RSA) and 2 (SM2).
        for (int keyType = 1; keyType <= 2; keyType++) {
            String algorithm = keyType == 1 ? "RSA" : "SM2";
            String[] keys = AZTMobileInterface.ukCreateKey(keyType);
            byte[] cert = Base64.getDecoder().decode(issue(new PKCS10CertificationRequest(
                    Base64.getDecoder().decode(AZTMobileInterface.getPKCS10Ex(keys[0], keys[1], null)))));
            // Sealing needs only the DER certificate; opening below needs both halves of the
            // matching key.
            String[] sealed = AZTMobileInterface.encryptData(cert, secret, secret.length, algorithm);
            assertEquals("0", sealed[0]);
            byte[] envelope = Base64.getDecoder().decode(sealed[1]);
            String[] opened = AZTMobileInterface.decryptData(keys[0], keys[1], envelope, envelope.length, algorithm);
            assertEquals("0", opened[0]);
            assertArrayEquals(secret, Base64.getDecoder().decode(opened[1]));
            String otherHalf = AZTMobileInterface.ukCreateKey(keyType)[0];
            // Swapping in an unrelated device half while keeping the right server half must not
            // open the envelope.
            assertNotEquals("0", AZTMobileInterface.decryptData(otherHalf, keys[1], envelope, envelope.length, algorithm)[0]);
        }
        // the fixed-key ciphers
        String[] aes = AZTMobileInterface.getAESEncrypt(secret, secret.length);
        byte[] aesData = Base64.getDecoder().decode(aes[1]);
        assertArrayEquals(secret, Base64.getDecoder().decode(AZTMobileInterface.getAESDecrypt(aesData, aesData.length)[1]));
        String[] des = AZTMobileInterface.get3DESEncrypt(secret, secret.length);
        byte[] desData = Base64.getDecoder().decode(des[1]);
        // This checks that the 3DES output differs from the secret, so the round trip cannot pass
        // by copying.
        assertFalse(Arrays.equals(secret, desData));
        assertArrayEquals(secret, Base64.getDecoder().decode(AZTMobileInterface.get3DESDecrypt(desData, desData.length)[1]));
    }

    @Test
    public void certificateOver2048BytesSealsAndSigns() throws Exception {
        byte[] secret = "文件密钥".getBytes(StandardCharsets.UTF_8);
        String[] keys = AZTMobileInterface.ukCreateKey(1);
        String cert = issue(new PKCS10CertificationRequest(
                Base64.getDecoder().decode(AZTMobileInterface.getPKCS10Ex(keys[0], keys[1], null))), 3000);
        byte[] certBytes = Base64.getDecoder().decode(cert);
        // 3000 zero bytes in an extra extension push the DER certificate past 2048 bytes before
        // sealing and signing are tried.
        assertTrue(certBytes.length > 2048);
        assertEquals("0", AZTMobileInterface.encryptData(certBytes, secret, secret.length, "RSA")[0]);
        ArrayList<String> serverHalfAndCert = new ArrayList<>(Arrays.asList(keys[1], cert, "RSA"));
        assertEquals("0", AZTMobileInterface.signData(keys[0], secret, secret.length, 1, serverHalfAndCert).get(0));
    }

    private static String issue(PKCS10CertificationRequest request) throws Exception {
        return issue(request, 0);
    }

    /** What the certificate authority behind the server does with the request: a Base64 certificate. */
    private static String issue(PKCS10CertificationRequest request, int extensionBytes) throws Exception {
        // A new 2048-bit RSA authority key is made on every call, so no two certificates share an
        // issuer key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        Date now = new Date();
        // The serial is the current time in milliseconds; validity runs for 86400000 ms, one day
        // from now.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(now.getTime()),
                now, new Date(now.getTime() + 86400000L), new X500Name("CN=张三@110101199001011234"),
                request.getSubjectPublicKeyInfo());
        // The one-argument overload passes 0, so the extra extension is added only for the
        // oversize test.
        if (extensionBytes > 0) {
            builder.addExtension(new ASN1ObjectIdentifier("1.2.3.4"), false, new DEROctetString(new byte[extensionBytes]));
        }
        byte[] cert = builder
                .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(ca.getPrivate()))
                .getEncoded();
        return Base64.getEncoder().encodeToString(cert);
    }
}
