// Stands in for the remote signing server (a test/example stand-in, not product code): its certificate authority.
package com.brivodor.stub.server;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Two issuer key pairs made at start: SM2 (curve sm2p256v1, signs with SM3withSM2) and RSA-2048
 * (signs with SHA256withRSA). Issues end-entity certificates for public keys sent as
 * X.509 SubjectPublicKeyInfo DER and verifies signatures with such certificates. Algorithms are
 * named "SM2" or "RSA".
 */
final class ServerCa {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final SecureRandom random;
    private final KeyPair sm2Ca;
    private final KeyPair rsaCa;
    private final X500Name sm2CaName = name("Stub Signing Server SM2 CA");
    private final X500Name rsaCaName = name("Stub Signing Server RSA CA");

    ServerCa(SecureRandom random) throws GeneralSecurityException {
        this.random = random;
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", "BC");
        ec.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        sm2Ca = ec.generateKeyPair();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "BC");
        rsa.initialize(2048, random);
        rsaCa = rsa.generateKeyPair();
    }

    /** "SM3withSM2" for SM2, "SHA256withRSA" for RSA. */
    static String signatureAlgorithm(String algo) {
        return "SM2".equals(algo) ? "SM3withSM2" : "SHA256withRSA";
    }

    /**
     * Issues a certificate with subject CN = commonName for the given SubjectPublicKeyInfo DER.
     * Throws IllegalArgumentException when the key is unreadable or does not fit the algorithm.
     */
    X509Certificate issue(String algo, String commonName, byte[] spkiDer) throws GeneralSecurityException, IOException {
        SubjectPublicKeyInfo spki;
        try {
            spki = SubjectPublicKeyInfo.getInstance(spkiDer);
            checkKeyType(algo, spki);
            // make sure the key really parses
            KeyFactory.getInstance("SM2".equals(algo) ? "EC" : "RSA", "BC").generatePublic(new X509EncodedKeySpec(spkiDer));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IllegalArgumentException("unreadable " + algo + " public key: " + e.getMessage(), e);
        }
        return build(algo, name(commonName), spki);
    }

    /** Verifies signature over data with the certificate's public key. False on any failure. */
    boolean verify(String algo, X509Certificate cert, byte[] data, byte[] signature) {
        try {
            PublicKey key = cert.getPublicKey();
            Signature s = Signature.getInstance(signatureAlgorithm(algo), "BC");
            s.initVerify(key);
            s.update(data);
            return s.verify(signature);
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static void checkKeyType(String algo, SubjectPublicKeyInfo spki) {
        ASN1ObjectIdentifier keyAlg = spki.getAlgorithm().getAlgorithm();
        if ("SM2".equals(algo)) {
            if (!X9ObjectIdentifiers.id_ecPublicKey.equals(keyAlg)) {
                throw new IllegalArgumentException("not an EC key");
            }
            ASN1Encodable params = spki.getAlgorithm().getParameters();
            if (params instanceof ASN1ObjectIdentifier && !GMObjectIdentifiers.sm2p256v1.equals(params)) {
                throw new IllegalArgumentException("EC key is not on curve sm2p256v1");
            }
        } else if (!PKCSObjectIdentifiers.rsaEncryption.equals(keyAlg)) {
            throw new IllegalArgumentException("not an RSA key");
        }
    }

    private X509Certificate build(String algo, X500Name subject, SubjectPublicKeyInfo spki)
            throws GeneralSecurityException, IOException {
        boolean sm2 = "SM2".equals(algo);
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(
                sm2 ? sm2CaName : rsaCaName,
                new BigInteger(63, random).add(BigInteger.ONE),
                new Date(now - DAY_MS), new Date(now + 365 * DAY_MS),
                subject, spki);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        try {
            JcaContentSignerBuilder signer = new JcaContentSignerBuilder(signatureAlgorithm(algo)).setProvider("BC");
            return new JcaX509CertificateConverter().setProvider("BC")
                    .getCertificate(b.build(signer.build((sm2 ? sm2Ca : rsaCa).getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static X500Name name(String cn) {
        return new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, cn == null || cn.isEmpty() ? "unknown" : cn).build();
    }
}
