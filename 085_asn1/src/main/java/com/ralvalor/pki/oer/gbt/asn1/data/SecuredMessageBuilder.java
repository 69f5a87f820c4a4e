/*
 * Builds and opens OER-encoded secured messages from static helpers, either signed (by a
 * certificate holder or self-signed) or encrypted (to a certificate's encryption key or under a
 * pre-shared key). Each builder fills a SignedData or EncryptedData structure, wraps it in a
 * Payload and sets that on a new SecuredMessage, so callers get an in-memory object, not bytes.
 * Signing hashes the encoded TBSData and a signer component separately and signs their
 * concatenation. Encryption picks SM3/SM4 or SHA-256/AES-CCM by the curve enum, and
 * resolveEncSecuredMessage reverses the certificate-recipient form using a device-held private
 * key.
 */
package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCAeadUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.oer.base.Null;
import com.ralvalor.pki.oer.core.TimeUtils;
import com.ralvalor.pki.oer.core.calculate.CalculateFactory;
import com.ralvalor.pki.oer.core.calculate.CalculateService;
import com.ralvalor.pki.oer.gbt.asn1.AesCcmCipherText;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.CipherText;
import com.ralvalor.pki.oer.gbt.asn1.EccPoint;
import com.ralvalor.pki.oer.gbt.asn1.EciesEncryptedKey;
import com.ralvalor.pki.oer.gbt.asn1.EncryptedData;
import com.ralvalor.pki.oer.gbt.asn1.HashAlgorithm;
import com.ralvalor.pki.oer.gbt.asn1.HashedId8;
import com.ralvalor.pki.oer.gbt.asn1.HeaderInfo;
import com.ralvalor.pki.oer.gbt.asn1.ItsAidInt;
import com.ralvalor.pki.oer.gbt.asn1.PKRecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.Payload;
import com.ralvalor.pki.oer.gbt.asn1.PreSharedKeyRecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.PublicVerifyKey;
import com.ralvalor.pki.oer.gbt.asn1.RecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfCertificate;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfRecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.Signature;
import com.ralvalor.pki.oer.gbt.asn1.SignedData;
import com.ralvalor.pki.oer.gbt.asn1.SignerInfo;
import com.ralvalor.pki.oer.gbt.asn1.SymmetricCipherText;
import com.ralvalor.pki.oer.gbt.asn1.TBSData;
import com.ralvalor.pki.oer.gbt.asn1.Time64;
import com.ralvalor.pki.oer.gbt.asn1.bean.PKRecipientInfoType;
import com.ralvalor.pki.oer.gbt.asn1.utils.EccPointHolder;
import com.ralvalor.pki.oer.gbt.asn1.utils.KekBuilder;
import com.ralvalor.pki.oer.gbt.asn1.utils.KekResolveUtils;
import com.ralvalor.pki.oer.gbt.asn1.utils.SignatureBuilder;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OEREccPoint;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuredMessageBuilder {
    private static Logger logger = LoggerFactory.getLogger(SecuredMessageBuilder.class);
    /**
     * Shared hashing service from the factory, used only by the CA-signed builder; the other
     * methods call the digest utility classes directly.
     */
    private static CalculateService calculateService = CalculateFactory.getInstance();

    /**
     * Signs data on behalf of the holder of caCertificate, whose certificate is embedded in
     * SignerInfo so a verifier can find the key. The header carries only the AID, with no
     * generation time. The private key must match the certificate's verify key, because the hash
     * algorithm comes from that certificate and not from the key.
     */
    public static SecuredMessage buildSignedDataSecuredMessage(ItsAidInt itsAidInt, PrivateKey caPrivateKey, Certificate caCertificate, byte[] data) throws Exception {
        SecuredMessage sign = new SecuredMessage();
        SignedData signedData = new SignedData();
        SequenceOfCertificate sequenceOfCertificate = new SequenceOfCertificate();
        sequenceOfCertificate.addCertificate(caCertificate);
        SignerInfo signerInfo = new SignerInfo(sequenceOfCertificate);
        signedData.setSignerInfo(signerInfo);

        TBSData tbsData = new TBSData();
        HeaderInfo headerInfo = new HeaderInfo();
        headerInfo.setItsAid(itsAidInt);
        tbsData.setHeaderInfo(headerInfo);
        tbsData.setData(data);
        signedData.setTbs(tbsData);

        // The signed input is hash(TBSData encoding) followed by hash(certificate encoding), in
        // that order; with 32-byte SM3 or SHA-256 digests the buffer is 64 bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ecaEncode = caCertificate.getEncode();
        byte[] tbsDataEncode = tbsData.getEncode();

        // The certificate's verify key is rebuilt as a PublicKey only to inspect its curve; the
        // cast below assumes the holder returns a Bouncy Castle EC key.
        PublicVerifyKey verifyKey = caCertificate.getTbsCert().getSubjectAttribute().getVerifyKey();
        OEREccPoint oerSignEccPoint = EccPointHolder.build(verifyKey.getEccPoint().getEncode(), verifyKey.getEccCurve());
        PublicKey publicKey = oerSignEccPoint.getPublicKey();
        com.ralvalor.pki.oer.gbt.asn1.Signature signature = null;
        // An SM2 curve selects SM3 and the SGD_SM2 signature type; any other curve falls to
        // SHA-256 with NIST_P_256, so a non-P-256 certificate would still be signed as P-256.
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            //国密
            byte[] ecaHash = calculateService.sm3Hash(ecaEncode);
            byte[] tbsHash = calculateService.sm3Hash(tbsDataEncode);
            bos.write(tbsHash);
            bos.write(ecaHash);
            signature = SignatureBuilder.build(caPrivateKey, bos.toByteArray(), EccCurveTypeEnum.SGD_SM2);
        } else {
            //sha256
            byte[] ecaHash = calculateService.sha256Hash(ecaEncode);
            byte[] tbsHash = calculateService.sha256Hash(tbsDataEncode);
            bos.write(tbsHash);
            bos.write(ecaHash);
            signature = SignatureBuilder.build(caPrivateKey, bos.toByteArray(), EccCurveTypeEnum.NIST_P_256);
        }
        signedData.setSign(signature);

        Payload payload = new Payload(signedData);
        sign.setPayload(payload);
        return sign;
    }

    /**
     * Signs data with no certificate: SignerInfo holds an ASN.1 NULL, and the hash that a
     * certificate would supply is replaced by the hash of an empty byte array. Unlike the
     * CA-signed form, the header also carries a generation time.
     */
    public static SecuredMessage buildSelfSignedDataSecuredMessage(ItsAidInt itsAidInt, PrivateKey privateKey, byte[] data, EccCurveTypeEnum eccCurveTypeEnum) throws Exception {
        SecuredMessage securedMessage = new SecuredMessage();
        SignedData signedData = new SignedData();
        SignerInfo signerInfo = new SignerInfo(new Null());
        TBSData tbsData = new TBSData();
        HeaderInfo headerInfo = new HeaderInfo();
        headerInfo.setItsAid(itsAidInt);
        // TimeUtils.getNowTime() is multiplied by 1000 with a long literal, so the product is
        // computed in long arithmetic before it is wrapped in Time64.
        headerInfo.setGenTime(new Time64(TimeUtils.getNowTime() * 1000L));
        tbsData.setHeaderInfo(headerInfo);
        tbsData.setData(data);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] tbsDataEncode = tbsData.getEncode();
        byte[] nullHash = null;
        byte[] tbsHash = null;
        // A device-held SdfPrivateKey has no readable curve, so the caller's enum chooses the
        // hash. For any other enum value both hashes stay null, and bos.write then throws a
        // NullPointerException.
        if(privateKey instanceof SdfPrivateKey) {
            if(eccCurveTypeEnum == EccCurveTypeEnum.SGD_SM2) {
                nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
                tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(tbsDataEncode);
            } else if(eccCurveTypeEnum == EccCurveTypeEnum.NIST_P_256) {
                nullHash = GMSSLSHA256DigestUtils.digestByBC("".getBytes());
                tbsHash = GMSSLSHA256DigestUtils.digestByBC(tbsDataEncode);
            }
        } else {
            // Every non-device key must be a Bouncy Castle EC key, or the cast throws
            // ClassCastException. Its own curve chooses the hash, while the enum still chooses the
            // signature type below.
            BCECPrivateKey key = (BCECPrivateKey)privateKey;
            if (key.getParameters().getCurve() instanceof SM2P256V1Curve) {
                nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
                tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(tbsDataEncode);
            } else {
                //sha256
                nullHash = GMSSLSHA256DigestUtils.digestByBC("".getBytes());
                tbsHash = GMSSLSHA256DigestUtils.digestByBC(tbsDataEncode);
            }
        }
        // The order matches the CA-signed form: the TBSData hash first, then the hash standing in
        // for the signer.
        bos.write(tbsHash);
        bos.write(nullHash);
        com.ralvalor.pki.oer.gbt.asn1.Signature signature = SignatureBuilder.build(privateKey, bos.toByteArray(), eccCurveTypeEnum);
        signedData.setSignerInfo(signerInfo);
        signedData.setTbs(tbsData);
        signedData.setSign(signature);

        Payload payload = new Payload(signedData);
        securedMessage.setPayload(payload);
        return securedMessage;
    }

    /**
     * Convenience overload that always uses the SM2/SM3/SM4 suite.
     */
    public static SecuredMessage buildEncryptedDataSecuredMessage(Certificate caCertificate, byte[] data) throws Exception {
        return buildEncryptedDataSecuredMessage(caCertificate, data, EccCurveTypeEnum.SGD_SM2);
    }

    /**
     * Encrypts data for the single holder of caCertificate. A fresh 16-byte content key encrypts
     * data and is itself wrapped by KekBuilder under the certificate's encryption key, so only
     * that private key can recover it.
     */
    public static SecuredMessage buildEncryptedDataSecuredMessage(Certificate caCertificate, byte[] data, EccCurveTypeEnum eccCurveTypeEnum) throws Exception {
        SecuredMessage enc = new SecuredMessage();
        // The HSM random call returns Base64 text, which is decoded here to the 16 raw key bytes.
        byte[] key = GMSSLByteArrayUtils.base64Decode(GMSSLRandomUtils.generateRandomByYunhsm(16));

        EncryptedData encryptedData = new EncryptedData();
        SequenceOfRecipientInfo sequenceOfRecipientInfo = new SequenceOfRecipientInfo();
        PKRecipientInfo certRecipInfo = new PKRecipientInfo();
        EccPoint publicKey = caCertificate.getTbsCert().getSubjectAttribute().getEncryptionKey().getPublicKey();

        // certRecipInfo is registered before its fields are set; the branches below fill it in
        // afterwards through the same object.
        RecipientInfo recipientInfo = new RecipientInfo(certRecipInfo, PKRecipientInfoType.CERT_RECIPINFO);
        sequenceOfRecipientInfo.addRecipientInfo(recipientInfo);
        encryptedData.setRecipients(sequenceOfRecipientInfo);

        SymmetricCipherText symmetricCipherText = null;
        byte[] certHash = null;
        // The SM2 suite hashes with SM3 and encrypts with SM4 and PKCS7 padding, so a 20-byte
        // plaintext becomes 32 bytes of ciphertext.
        if (eccCurveTypeEnum == EccCurveTypeEnum.SGD_SM2) {
            certHash = GMSSLSM3DigestUtils.digestByYunhsm(caCertificate.getEncode());
            EciesEncryptedKey kek = KekBuilder.build(publicKey, key, EccCurveTypeEnum.SGD_SM2);
            certRecipInfo.setKek(kek);
            certRecipInfo.setHashAlg(new HashAlgorithm(HashAlgorithm.SGD_SM3));
            CipherText cipherText = new CipherText();
            byte[] cipher = GMSSLSM4ECBEncryptUtils.sm4SymmetricWithPaddingByYunHsm(true,
                    SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, key, data);
            cipherText.setString(cipher);
            symmetricCipherText = new SymmetricCipherText(cipherText);
        } else if(eccCurveTypeEnum == EccCurveTypeEnum.NIST_P_256) {
            certHash = GMSSLSHA256DigestUtils.digestByYunHsm(caCertificate.getEncode());
            EciesEncryptedKey kek = KekBuilder.build(publicKey, key, EccCurveTypeEnum.NIST_P_256);
            certRecipInfo.setKek(kek);
            certRecipInfo.setHashAlg(new HashAlgorithm(HashAlgorithm.SHA_256));

            AesCcmCipherText ccmCipherText = new AesCcmCipherText();
            byte[] nonce = com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(12);
            ccmCipherText.setNonce(nonce);

            byte[] cipher = GMSSLBCAeadUtils.encryptAESCCM(key, 16, nonce, null, data);
            CipherText cipherText = new CipherText();
            cipherText.setString(cipher);
            ccmCipherText.setCipher(cipherText);
            symmetricCipherText = new SymmetricCipherText(ccmCipherText);
        }
        // The recipient id is the last 8 bytes of the certificate hash, bytes 24 to 31 of a
        // 32-byte digest. If the enum matched neither branch, certHash is null and arraycopy
        // throws a NullPointerException.
        byte[] certHashId8 = new byte[8];
        System.arraycopy(certHash, certHash.length -certHashId8.length, certHashId8, 0, certHashId8.length);
        HashedId8 recipientId = new HashedId8(certHashId8);
        certRecipInfo.setRecipientId(recipientId);
        encryptedData.setCipherText(symmetricCipherText);

        Payload payload = new Payload(encryptedData);
        enc.setPayload(payload);
        return enc;
    }

    /**
     * Encrypts data directly under a key the receiver already holds. The recipient entry carries
     * only an 8-byte id taken from the key's hash, so no key material travels in the message.
     */
    public static SecuredMessage buildEncPskpiSecuredMessage(byte[] key, byte[] data, EccCurveTypeEnum eccCurveTypeEnum) throws Exception {
        SecuredMessage securedMessage = new SecuredMessage();
        EncryptedData encryptedData = new EncryptedData();
        SequenceOfRecipientInfo recipients = new SequenceOfRecipientInfo();
        PreSharedKeyRecipientInfo sharedKeyRecipientInfo = new PreSharedKeyRecipientInfo();
        RecipientInfo recipientInfo = new RecipientInfo(sharedKeyRecipientInfo);
        recipients.addRecipientInfo(recipientInfo);

        SymmetricCipherText symmetricCipherText = null;
        if (eccCurveTypeEnum == EccCurveTypeEnum.SGD_SM2) {
            // The key's id is the tail 8 bytes of its SM3 digest, computed here with Bouncy
            // Castle, while the P-256 branch uses the HSM for SHA-256.
            byte[] keyHash = GMSSLSM3DigestUtils.digestByBC(key);
            byte[] keyBytes = new byte[8];
            System.arraycopy(keyHash, keyHash.length - 8, keyBytes, 0, keyBytes.length);
            sharedKeyRecipientInfo.setSmyKeyHash(new HashedId8(keyBytes));
            sharedKeyRecipientInfo.setHashAlg(new HashAlgorithm(HashAlgorithm.SGD_SM3));
            // The HSM SM4 call takes and returns Base64 strings, so the key and data are encoded
            // on the way in and the result is decoded back to bytes.
            String cipher = GMSSLSM4ECBEncryptUtils.encryptByYumhsmWithPKCS7Padding(org.bouncycastle.util.encoders.Base64.toBase64String(key),
                    org.bouncycastle.util.encoders.Base64.toBase64String(data));
            CipherText sm4Ecb = new CipherText();
            sm4Ecb.setString(org.bouncycastle.util.encoders.Base64.decode(cipher));
            symmetricCipherText = new SymmetricCipherText(sm4Ecb);
        } else if(eccCurveTypeEnum == EccCurveTypeEnum.NIST_P_256) {

            byte[] keyHash = GMSSLSHA256DigestUtils.digestByYunHsm(key);
            byte[] keyBytes = new byte[8];
            System.arraycopy(keyHash, keyHash.length - 8, keyBytes, 0, keyBytes.length);
            sharedKeyRecipientInfo.setSmyKeyHash(new HashedId8(keyBytes));
            sharedKeyRecipientInfo.setHashAlg(new HashAlgorithm(HashAlgorithm.SHA_256));

            AesCcmCipherText ccmCipherText = new AesCcmCipherText();
            // Each call draws a new 12-byte nonce and stores it in the message, because the
            // receiver needs it to run AES-CCM with the same key.
            byte[] nonce = com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(12);
            ccmCipherText.setNonce(nonce);

            byte[] cipher = GMSSLBCAeadUtils.encryptAESCCM(key, 16, nonce, null, data);
            CipherText cipherText = new CipherText();
            cipherText.setString(cipher);
            ccmCipherText.setCipher(cipherText);
            symmetricCipherText = new SymmetricCipherText(ccmCipherText);
        }
        // For an enum value other than the two handled, symmetricCipherText stays null and the
        // message is built with no ciphertext.
        encryptedData.setCipherText(symmetricCipherText);
        encryptedData.setRecipients(recipients);
        Payload payload = new Payload(encryptedData);
        securedMessage.setPayload(payload);
        return securedMessage;
    }

    /**
     * Opens a message built by buildEncryptedDataSecuredMessage. The content key is unwrapped with
     * a device-held private key, chosen by index and password, and then decrypts the payload. Only
     * the first recipient entry is read.
     */
    public static byte[] resolveEncSecuredMessage(int privateKeyIndex, String privateKeyPassword, byte[] data) throws Exception {
        SecuredMessage securedMessage = SecuredMessage.getInstance(data);
        EncryptedData encData = securedMessage.getPayload().getEncData();
        // A certificate recipient is tried first; if it is absent, the signed-data recipient form
        // is used, since both carry a wrapped key.
        PKRecipientInfo pkRecipientInfo = ((RecipientInfo) encData.getRecipients().getRecipientInfos().get(0)).getCertRecipInfo();

        if (null == pkRecipientInfo) {
            pkRecipientInfo = ((RecipientInfo) encData.getRecipients().getRecipientInfos().get(0)).getSignedDataRecipInfo();
        }
        EciesEncryptedKey kek = pkRecipientInfo.getKek();

        // The password string is turned to bytes with the platform default charset before it opens
        // the device key.
        byte[] key = KekResolveUtils.getPlain(kek, new SdfPrivateKey(privateKeyIndex, privateKeyPassword.getBytes()));

        SymmetricCipherText symmetricCipherText = encData.getCipherText();
        byte[] plain = null;
        // The ciphertext choice decides the algorithm: SM4 if that arm is present, otherwise
        // AES-CCM. This uses the nonce carried in the message and the same 16 argument that the
        // builder passes.
        if(null != symmetricCipherText.getSm4Ecb()) {
            String decryptText = GMSSLSM4ECBEncryptUtils.decryptByYumhsmWithPKCS7Padding(Base64.toBase64String(key),
                    Base64.toBase64String(symmetricCipherText.getSm4Ecb().getString()));
            plain = org.bouncycastle.util.encoders.Base64.decode(decryptText);
        } else {
            plain = GMSSLBCAeadUtils.decryptAESCCM(key, 16, symmetricCipherText.getAesCcm().getNonce().getString(),
                    null, symmetricCipherText.getAesCcm().getCipher().getString());
        }
        return plain;
    }
}
