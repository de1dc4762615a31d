// Stands in for the maker's native crypto library (the .so behind the JNA interface AZTMobileSSL,
// not available here): the same calls done in Java with BouncyCastle.
package azt.com.aztmobilesslsdk;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key types: 1 RSA-2048, 2 SM2. Hash types: 1 MD5, 2 SHA1, 3 SHA256, 4 SM3. A created private key
 * comes back split in two Base64 halves (a random mask and the PKCS#8 key xor the mask); every call
 * that takes two halves merges them, and one half alone (the other null) is a whole key. Signatures
 * are detached PKCS#7 (CMS) carrying the certificate; SM2 ciphertext is C1C3C2.
 */
public class AZTMobileSSLNative implements AZTMobileSSL {
    static final int OK = 0, FAIL = 1, KEY_MISMATCH = 2, BAD_SIGNATURE = 3;
    static final int BUFFER_TOO_SMALL = 13, SIGN_BUFFER_TOO_SMALL = 26;
    private static final String[] HASHES = {null, "MD5", "SHA1", "SHA256", "SM3"};
    private static final byte[] SM2_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    private static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public int initKey(String imei) {
        // the device library binds its key store to the IMEI; here the halves travel with the caller
        return OK;
    }

    @Override
    public int UKCreateKey(int type, Pointer priKey, IntByReference priKeyLength, Pointer pin, IntByReference pinLength,
                           Pointer pubKey, IntByReference pubKeyLength) {
        try {
            KeyPairGenerator generator;
            if (type == 1) {
                generator = KeyPairGenerator.getInstance("RSA", BC);
                generator.initialize(2048, RANDOM);
            } else if (type == 2) {
                generator = KeyPairGenerator.getInstance("EC", BC);
                generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            } else {
                return FAIL;
            }
            KeyPair pair = generator.generateKeyPair();
            byte[] key = pair.getPrivate().getEncoded();
            byte[] mask = new byte[key.length];
            RANDOM.nextBytes(mask);
            int result = put(priKey, priKeyLength, Base64.encode(mask), BUFFER_TOO_SMALL);
            if (result == OK) {
                result = put(pin, pinLength, Base64.encode(xor(key, mask)), BUFFER_TOO_SMALL);
            }
            if (result == OK) {
                result = put(pubKey, pubKeyLength, Base64.encode(pair.getPublic().getEncoded()), BUFFER_TOO_SMALL);
            }
            return result;
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetPKCS10Ex(String pin1, String pin2, Pointer pubKey, int pubKeyLength, int type, String hashAlg,
                             Pointer out, IntByReference outLength) {
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN")
                .addRDN(BCStyle.O, "AZT").addRDN(BCStyle.CN, "AZT").build();
        return pkcs10(pin1, pin2, pubKey, pubKeyLength, hashAlg, subject, out, outLength);
    }

    @Override
    public int UKGetPKCS10(String pin1, String pin2, Pointer pubKey, int pubKeyLength, int type, String province,
                           String country, String organization, String commonName, Pointer out,
                           IntByReference outLength) {
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, country)
                .addRDN(BCStyle.ST, province).addRDN(BCStyle.O, organization).addRDN(BCStyle.CN, commonName).build();
        return pkcs10(pin1, pin2, pubKey, pubKeyLength, null, subject, out, outLength);
    }

    private int pkcs10(String pin1, String pin2, Pointer pubKey, int pubKeyLength, String hashAlg, X500Name subject,
                       Pointer out, IntByReference outLength) {
        try {
            PrivateKey key = privateKey(pin1, pin2);
            String algorithm = signatureName(hashAlg == null || hashAlg.isEmpty() ? defaultHash(key)
                    : hashAlg.toUpperCase().replace("-", ""), key);
            if (algorithm == null) {
                return FAIL;
            }
            PublicKey publicKey = new JcaPEMKeyConverter().setProvider(BC)
                    .getPublicKey(publicKeyInfo(pubKey.getByteArray(0, pubKeyLength)));
            byte[] request = new JcaPKCS10CertificationRequestBuilder(subject, publicKey)
                    .build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(key)).getEncoded();
            return put(out, outLength, Base64.encode(request), BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKVerifyData(Pointer data, int dataLength, Pointer signData, int signLength) {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data.getByteArray(0, dataLength)),
                    signData.getByteArray(0, signLength));
            int verified = 0;
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates()
                        .getMatches(signer.getSID()).iterator().next();
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
                    return BAD_SIGNATURE;
                }
                verified++;
            }
            return verified > 0 ? OK : BAD_SIGNATURE;
        } catch (Exception e) {
            return BAD_SIGNATURE;
        }
    }

    @Override
    public int UKSignData(Pointer keyID, int keyIDLength, Pointer data, int dataLength, String algSign, String pin,
                          Pointer out, IntByReference outLength) {
        return sign(keyID, keyIDLength, data.getByteArray(0, dataLength), 0, algSign, pin, out, outLength);
    }

    @Override
    public int UKSignHash(Pointer keyID, int keyIDLength, Pointer data, int dataLength, int hashType, String algSign,
                          String pin, Pointer out, IntByReference outLength) {
        if (hashType < 1 || hashType >= HASHES.length) {
            return FAIL;
        }
        return sign(keyID, keyIDLength, data.getByteArray(0, dataLength), hashType, algSign, pin, out, outLength);
    }

    /** keyID is the signer's certificate; hashType 0 signs content, otherwise content is that hash. */
    private int sign(Pointer keyID, int keyIDLength, byte[] content, int hashType, String half1, String half2,
                     Pointer out, IntByReference outLength) {
        X509CertificateHolder cert;
        PrivateKey key;
        try {
            cert = new X509CertificateHolder(der(keyID.getByteArray(0, keyIDLength)));
        } catch (Exception e) {
            return FAIL;
        }
        try {
            key = privateKey(half1, half2);
            if (!matches(key, cert)) {
                return KEY_MISMATCH;
            }
        } catch (Exception e) {
            return KEY_MISMATCH;
        }
        try {
            String algorithm = signatureName(hashType == 0 ? defaultHash(key) : HASHES[hashType], key);
            if (algorithm == null) {
                return FAIL;
            }
            DigestCalculatorProvider digests = hashType == 0
                    ? new JcaDigestCalculatorProviderBuilder().setProvider(BC).build() : givenDigest(content);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests)
                    .build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(key), cert));
            generator.addCertificate(cert);
            byte[] p7 = generator.generate(hashType == 0 ? new CMSProcessableByteArray(content)
                    : new CMSAbsentContent(), false).getEncoded();
            return put(out, outLength, p7, SIGN_BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetHashData(Pointer data, int dataLength, int type, Pointer out, IntByReference outLength) {
        if (type < 1 || type >= HASHES.length) {
            return FAIL;
        }
        try {
            byte[] hash = MessageDigest.getInstance(HASHES[type], BC).digest(data.getByteArray(0, dataLength));
            return put(out, outLength, hash, BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetZSM3Data(Pointer data, int dataLength, Pointer keyID, int keyIDLength, Pointer out,
                             IntByReference outLength) {
        try {
            X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
            ECPoint q = curve.getCurve().decodePoint(publicKeyInfo(keyID.getByteArray(0, keyIDLength))
                    .getPublicKeyData().getBytes()).normalize();
            ECPoint g = curve.getG().normalize();
            SM3Digest digest = new SM3Digest();
            digest.update((byte) (SM2_ID.length * 8 >> 8));
            digest.update((byte) (SM2_ID.length * 8));
            digest.update(SM2_ID, 0, SM2_ID.length);
            for (byte[] field : new byte[][]{curve.getCurve().getA().getEncoded(), curve.getCurve().getB().getEncoded(),
                    g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
                    q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()}) {
                digest.update(field, 0, field.length);
            }
            byte[] z = new byte[32];
            digest.doFinal(z, 0);
            byte[] message = data.getByteArray(0, dataLength);
            digest.update(z, 0, z.length);
            digest.update(message, 0, message.length);
            byte[] e = new byte[32];
            digest.doFinal(e, 0);
            // the library answers a short buffer with 0 and the length needed
            return put(out, outLength, e, OK);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKSignValue(Pointer digest, int digestLength, String digestAlg, String pin, int type, int uiType,
                           Pointer out, IntByReference outLength) {
        // type and uiType choose the device library's PIN prompt; there is none here
        try {
            byte[] hash = digest.getByteArray(0, digestLength);
            PrivateKey key = privateKey(pin, null);
            byte[] value;
            if (key instanceof RSAPrivateKey) {
                AlgorithmIdentifier hashId = new AlgorithmIdentifier(new DefaultDigestAlgorithmIdentifierFinder()
                        .find(digestAlg.toUpperCase()).getAlgorithm(), DERNull.INSTANCE);
                Signature signature = Signature.getInstance("NONEwithRSA", BC);
                signature.initSign(key, RANDOM);
                signature.update(new DigestInfo(hashId, hash).getEncoded());
                value = signature.sign();
            } else {
                value = sm2SignDigest((ECPrivateKeyParameters) PrivateKeyFactory.createKey(key.getEncoded()), hash);
            }
            return put(out, outLength, value, OK);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** SM2 signature of a digest e that already includes Z (GB/T 32918.2 steps A3-A7). */
    private static byte[] sm2SignDigest(ECPrivateKeyParameters key, byte[] hash) throws Exception {
        BigInteger n = key.getParameters().getN();
        BigInteger d = key.getD();
        BigInteger e = new BigInteger(1, hash);
        while (true) {
            BigInteger k = new BigInteger(n.bitLength(), RANDOM);
            if (k.signum() == 0 || k.compareTo(n) >= 0) {
                continue;
            }
            BigInteger x1 = key.getParameters().getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return StandardDSAEncoding.INSTANCE.encode(n, r, s);
            }
        }
    }

    @Override
    public int UKDecryptDataRSA(String pin1, String pin2, Pointer data, int dataLength, Pointer out,
                                IntByReference outLength) {
        return decryptWithHalves(pin1, pin2, data, dataLength, out, outLength);
    }

    @Override
    public int UKDecryptDataSM2(String pin1, String pin2, Pointer data, int dataLength, Pointer out,
                                IntByReference outLength) {
        return decryptWithHalves(pin1, pin2, data, dataLength, out, outLength);
    }

    private int decryptWithHalves(String pin1, String pin2, Pointer data, int dataLength, Pointer out,
                                  IntByReference outLength) {
        try {
            return decrypt(privateKey(pin1, pin2).getEncoded(), data.getByteArray(0, dataLength), out, outLength);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKDecryptDataRSAKey(Pointer key, Pointer data, int dataLength, Pointer out, IntByReference outLength) {
        try {
            return decrypt(der(key.getByteArray(0, size(key, 4096))), data.getByteArray(0, dataLength), out, outLength);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKDecryptDataSM2Key(Pointer key, Pointer data, int dataLength, Pointer out, IntByReference outLength) {
        return UKDecryptDataRSAKey(key, data, dataLength, out, outLength);
    }

    /** key is a PKCS#8 private key, RSA (PKCS#1 v1.5 padding) or SM2. */
    private static int decrypt(byte[] key, byte[] data, Pointer out, IntByReference outLength) throws Exception {
        AsymmetricKeyParameter keyParameter = PrivateKeyFactory.createKey(key);
        AsymmetricBlockCipher cipher = keyParameter instanceof RSAKeyParameters
                ? new PKCS1Encoding(new RSAEngine()) : null;
        byte[] plain;
        if (cipher != null) {
            cipher.init(false, keyParameter);
            plain = cipher.processBlock(data, 0, data.length);
        } else {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, keyParameter);
            plain = engine.processBlock(data, 0, data.length);
        }
        return put(out, outLength, plain, BUFFER_TOO_SMALL);
    }

    @Override
    public int UKEncryptDataRSA(Pointer cert, int certLength, Pointer data, int dataLength, Pointer out,
                                IntByReference outLength) {
        try {
            AsymmetricKeyParameter key = PublicKeyFactory.createKey(publicKeyInfo(cert.getByteArray(0, certLength)));
            AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
            cipher.init(true, new ParametersWithRandom(key, RANDOM));
            return put(out, outLength, cipher.processBlock(data.getByteArray(0, dataLength), 0, dataLength),
                    BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKEncryptDataSM2(Pointer cert, int certLength, Pointer data, int dataLength, Pointer out,
                                IntByReference outLength) {
        try {
            AsymmetricKeyParameter key = PublicKeyFactory.createKey(publicKeyInfo(cert.getByteArray(0, certLength)));
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, RANDOM));
            return put(out, outLength, engine.processBlock(data.getByteArray(0, dataLength), 0, dataLength),
                    BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKDecryptDataSM2KeyTest() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            KeyPair pair = generator.generateKeyPair();
            byte[] sample = "SM2".getBytes(StandardCharsets.US_ASCII);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(pair.getPublic().getEncoded()), RANDOM));
            byte[] secret = engine.processBlock(sample, 0, sample.length);
            engine.init(false, PrivateKeyFactory.createKey(pair.getPrivate().getEncoded()));
            return java.util.Arrays.equals(sample, engine.processBlock(secret, 0, secret.length)) ? OK : FAIL;
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int UKGetCertInfo(Pointer cert, int certLength, int type, Pointer out, IntByReference outLength) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(der(cert.getByteArray(0, certLength)));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String[] fields = {holder.getSerialNumber().toString(16).toUpperCase(), name(holder.getIssuer()),
                    name(holder.getSubject()), format.format(holder.getNotBefore()), format.format(holder.getNotAfter()),
                    PKCSObjectIdentifiers.rsaEncryption.equals(
                            holder.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm()) ? "1" : "2"};
            // type 0: all fields joined by "||"; 1 to 6: serial, issuer, subject, from, to, algorithm
            String info;
            if (type == 0) {
                info = String.join("||", fields);
            } else if (type >= 1 && type <= fields.length) {
                info = fields[type - 1];
            } else {
                return FAIL;
            }
            return put(out, outLength, info.getBytes(StandardCharsets.UTF_8), BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    private static String name(X500Name name) {
        RDN[] cn = name.getRDNs(BCStyle.CN);
        return cn.length > 0 ? IETFUtils.valueToString(cn[0].getFirst().getValue()) : name.toString();
    }

    @Override
    public int UKEncryptAES(Pointer key, Pointer iv, Pointer data, int dataLength, Pointer out,
                            IntByReference outLength) {
        return symmetric(Cipher.ENCRYPT_MODE, "AES", key.getByteArray(0, size(key, 32)),
                iv.getByteArray(0, size(iv, 16)), data, dataLength, out, outLength);
    }

    @Override
    public int UKDecryptAES(Pointer key, Pointer iv, Pointer data, int dataLength, Pointer out,
                            IntByReference outLength) {
        return symmetric(Cipher.DECRYPT_MODE, "AES", key.getByteArray(0, size(key, 32)),
                iv.getByteArray(0, size(iv, 16)), data, dataLength, out, outLength);
    }

    @Override
    public int UKEncrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer data, int dataLength,
                             Pointer out, IntByReference outLength) {
        return symmetric(Cipher.ENCRYPT_MODE, "DESede", desKey(key1, key2, key3), iv.getByteArray(0, size(iv, 8)),
                data, dataLength, out, outLength);
    }

    @Override
    public int UKDecrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer data, int dataLength,
                             Pointer out, IntByReference outLength) {
        return symmetric(Cipher.DECRYPT_MODE, "DESede", desKey(key1, key2, key3), iv.getByteArray(0, size(iv, 8)),
                data, dataLength, out, outLength);
    }

    private static byte[] desKey(Pointer key1, Pointer key2, Pointer key3) {
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        for (Pointer part : new Pointer[]{key1, key2, key3}) {
            key.write(part.getByteArray(0, size(part, 8)), 0, size(part, 8));
        }
        return key.toByteArray();
    }

    /** CBC with PKCS#5 padding. */
    private static int symmetric(int mode, String algorithm, byte[] key, byte[] iv, Pointer data, int dataLength,
                                 Pointer out, IntByReference outLength) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", BC);
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return put(out, outLength, cipher.doFinal(data.getByteArray(0, dataLength)), BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public int mergePrivateKey(String pin1, String pin2, Pointer out, IntByReference outLength) {
        try {
            return put(out, outLength, Base64.encode(privateKey(pin1, pin2).getEncoded()), BUFFER_TOO_SMALL);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** Writes value when it fits, else answers with the length needed and tooSmall. */
    private static int put(Pointer out, IntByReference length, byte[] value, int tooSmall) {
        if (value.length > length.getValue()) {
            length.setValue(value.length);
            return tooSmall;
        }
        out.write(0, value, 0, value.length);
        length.setValue(value.length);
        return OK;
    }

    private static PrivateKey privateKey(String half1, String half2) throws Exception {
        byte[] key = Base64.decode(half1);
        if (half2 != null && !half2.isEmpty()) {
            byte[] other = Base64.decode(half2);
            if (other.length != key.length) {
                throw new IllegalArgumentException("halves of different keys");
            }
            key = xor(key, other);
        }
        return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(PrivateKeyInfo.getInstance(key));
    }

    private static boolean matches(PrivateKey key, X509CertificateHolder cert) throws Exception {
        String algorithm = signatureName(defaultHash(key), key);
        Signature signature = Signature.getInstance(algorithm, BC);
        signature.initSign(key, RANDOM);
        signature.update(SM2_ID);
        byte[] value = signature.sign();
        signature.initVerify(new JcaPEMKeyConverter().setProvider(BC).getPublicKey(cert.getSubjectPublicKeyInfo()));
        signature.update(SM2_ID);
        return signature.verify(value);
    }

    private static String defaultHash(PrivateKey key) {
        return key instanceof RSAPrivateKey ? "SHA256" : "SM3";
    }

    /** The signature algorithms this library offers: RSA with MD5, SHA1, SHA256; SM2 with SM3, SHA256. */
    private static String signatureName(String hash, PrivateKey key) {
        if (key instanceof RSAPrivateKey) {
            return "SM3".equals(hash) ? null : hash + "withRSA";
        }
        return "SM3".equals(hash) || "SHA256".equals(hash) ? hash + "withSM2" : null;
    }

    /** A digest calculator that hands back a digest computed by the caller. */
    private static DigestCalculatorProvider givenDigest(final byte[] digest) {
        return algorithm -> new DigestCalculator() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithm;
            }

            @Override
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            @Override
            public byte[] getDigest() {
                return digest;
            }
        };
    }

    /** A certificate or public key as DER, Base64 or PEM text. */
    private static SubjectPublicKeyInfo publicKeyInfo(byte[] data) throws Exception {
        byte[] der = der(data);
        try {
            return new X509CertificateHolder(der).getSubjectPublicKeyInfo();
        } catch (Exception notCertificate) {
            return SubjectPublicKeyInfo.getInstance(der);
        }
    }

    /** The first DER object of data, which may also be Base64 or PEM text. */
    private static byte[] der(byte[] data) throws Exception {
        if (data.length > 0 && data[0] != 0x30) {
            String text = new String(data, StandardCharsets.US_ASCII)
                    .replaceAll("-----[^-]*-----", "").replaceAll("[^A-Za-z0-9+/=]", "");
            data = Base64.decode(text);
        }
        return new ASN1InputStream(data).readObject().getEncoded();
    }

    private static int size(Pointer pointer, int otherwise) {
        return pointer instanceof Memory ? (int) ((Memory) pointer).size() : otherwise;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i]);
        }
        return result;
    }
}
