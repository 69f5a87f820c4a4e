/*
 * Assembles two kinds of SecuredMessage around a CA certificate. In the signed kind, the payload
 * carries the data under a header that holds only the ITS AID, names the certificate as signer,
 * and adds a signature made with the CA private key. In the encrypted kind, a fresh random SM4 key
 * encrypts the data, and that key is wrapped for the certificate's encryption public key.
 * buildEncryptedDataSecuredMessage gets the wrapped key from buildSequenceOfRecipientInfo. The
 * three static methods share only the logger.
 */
package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.itsca.oer.app.bean.PKRecipientInfoType;
import com.ralvalor.pki.itsca.oer.app.data.KekBuilder;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.CipherText;
import com.ralvalor.pki.itsca.oer.asn1.EccPoint;
import com.ralvalor.pki.itsca.oer.asn1.EciesEncryptedKey;
import com.ralvalor.pki.itsca.oer.asn1.EncryptedData;
import com.ralvalor.pki.itsca.oer.asn1.HashAlgorithm;
import com.ralvalor.pki.itsca.oer.asn1.HashedId8;
import com.ralvalor.pki.itsca.oer.asn1.HeaderInfo;
import com.ralvalor.pki.itsca.oer.asn1.ItsAidInt;
import com.ralvalor.pki.itsca.oer.asn1.PKRecipientInfo;
import com.ralvalor.pki.itsca.oer.asn1.Payload;
import com.ralvalor.pki.itsca.oer.asn1.RecipientInfo;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfCertificate;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfRecipientInfo;
import com.ralvalor.pki.itsca.oer.asn1.Signature;
import com.ralvalor.pki.itsca.oer.asn1.SignedData;
import com.ralvalor.pki.itsca.oer.asn1.SignerInfo;
import com.ralvalor.pki.itsca.oer.asn1.SymmetricCipherText;
import com.ralvalor.pki.itsca.oer.asn1.TBSData;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecuredMessageBuilder {

    /**
     * buildEncryptedDataSecuredMessage writes the ciphertext and the encoded payload to this
     * logger as hex.
     */
    private static Logger logger = LoggerFactory.getLogger(SecuredMessageBuilder.class);

    /**
     * 组装SecuredMessage -- 签名类型
     *
     * @param itsAidInt     业务类型
     * @param caPrivateKey  ca私钥
     * @param caCertificate ca证书
     * @param data          需要签名的数据
     * @return SecuredMessage
     * @throws Exception
     */
    public static SecuredMessage buildSignedDataSecuredMessage(ItsAidInt itsAidInt, PrivateKey caPrivateKey,
                                                               Certificate caCertificate, byte[] data) throws Exception {
        //SecuredMessage
        SecuredMessage sign = new SecuredMessage();

        // The signer is given as the full certificate, carried in a one-element certificate
        // sequence, rather than as a digest.
        SignedData signedData = new SignedData();

        SequenceOfCertificate sequenceOfCertificate = new SequenceOfCertificate();
        sequenceOfCertificate.addCertificate(caCertificate);
        SignerInfo signerInfo = new SignerInfo(sequenceOfCertificate);
        signedData.setSignerInfo(signerInfo);

        // The header carries only the ITS AID, and the data bytes go into the TBS structure
        // unchanged.
        TBSData tbsData = new TBSData();
        HeaderInfo headerInfo = new HeaderInfo();
        headerInfo.setItsAid(itsAidInt);
        tbsData.setHeaderInfo(headerInfo);

        tbsData.setData(data);
        signedData.setTbs(tbsData);

        // The signed input is 64 bytes: SM3 of the encoded TBS followed by SM3 of the encoded
        // certificate. SM3 digests are 32 bytes, so tbsHash fills bytes 0-31 and ecaHash fills
        // bytes 32-63. Swapping the two writes changes the signed input, so a verifier must
        // rebuild it in the same order.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] ecaEncode = caCertificate.getEncode();
        byte[] ecaHash = GMSSLSM3DigestUtils.digestByYunhsm(ecaEncode);

        // The TBS encoding is taken here, after its header and data are set, so later edits to
        // tbsData would not be covered by the signature.
        byte[] tbsDataEncode = tbsData.getEncode();
        byte[] tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(tbsDataEncode);

        bos.write(tbsHash);
        bos.write(ecaHash);

        // The CA key signs the digest pair, not the raw data, and the signature is attached only
        // after the TBS is final.
        Signature signature = SignatureBuild.build(caPrivateKey, bos.toByteArray());

        signedData.setSign(signature);

        Payload payload = new Payload(signedData);
        sign.setPayload(payload);

        return sign;
    }

    /**
     * 构建加密类型的SecuredMessage
     *
     * @param caCertificate 证书
     * @param data          加密数据
     * @return SecuredMessage
     * @throws Exception
     */
    public static SecuredMessage buildEncryptedDataSecuredMessage(Certificate caCertificate, byte[] data) throws Exception {
        SecuredMessage enc = new SecuredMessage();
        // The random generator's output is base64-decoded to get the raw SM4 key. This one key
        // must feed both the recipient wrap and the encryption below; otherwise the receiver would
        // unwrap a key that cannot decrypt the ciphertext.
        byte[] key = GMSSLByteArrayUtils.base64Decode(GMSSLRandomUtils.generateRandomByYunhsm(16));

        EncryptedData encryptedData = new EncryptedData();

        // Exactly one recipient is added: the holder of caCertificate.
        SequenceOfRecipientInfo sequenceOfRecipientInfo = buildSequenceOfRecipientInfo(caCertificate, key);
        encryptedData.setRecipients(sequenceOfRecipientInfo);

        CipherText cipherText = new CipherText();
        // The data is encrypted with PKCS7 padding over 16-byte SM4 blocks, so the ciphertext
        // length always rounds up and grows. For example, 20 bytes of data give 32 bytes, and 32
        // bytes give 48.
        byte[] cipher = GMSSLSM4ECBEncryptUtils.sm4SymmetricWithPaddingByYunHsm(true,
                SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, key, data);
        ByteArrayUtils.printHexBinary(logger, "cipher", cipher);
        cipherText.setString(cipher);

        SymmetricCipherText symmetricCipherText = new SymmetricCipherText(cipherText);
        encryptedData.setCipherText(symmetricCipherText);

        Payload payload = new Payload(encryptedData);
        enc.setPayload(payload);
        ByteArrayUtils.printHexBinary(logger, "payload", payload.getEncode());

        logger.info("加密数据加密完成");
        return enc;
    }

    /**
     * 构建seqRecipien
     *
     * @param caCertificate ca证书
     * @param key           sm4密钥
     * @return
     * @throws Exception
     */
    public static SequenceOfRecipientInfo buildSequenceOfRecipientInfo(Certificate caCertificate, byte[] key) throws Exception {
        // The recipient id is a HashedId8, the last 8 bytes of the SM3 digest of the encoded
        // certificate. With a 32-byte digest, the copy starts at offset 24 and takes bytes 24
        // through 31.
        SequenceOfRecipientInfo sequenceOfRecipientInfo = new SequenceOfRecipientInfo();

        PKRecipientInfo certRecipInfo = new PKRecipientInfo();

        HashAlgorithm hashAlg = new HashAlgorithm(HashAlgorithm.SGD_SM3);
        certRecipInfo.setHashAlg(hashAlg);

        byte[] certHash = GMSSLSM3DigestUtils.digestByYunhsm(caCertificate.getEncode());
        byte[] certHashId8 = new byte[8];
        System.arraycopy(certHash, certHash.length - certHashId8.length, certHashId8, 0, certHashId8.length);
        HashedId8 recipientId = new HashedId8(certHashId8);
        certRecipInfo.setRecipientId(recipientId);

        // The SM4 key is wrapped under the encryption key in the certificate's subject attributes.
        // If any getter in this chain returns null, the call throws NullPointerException before
        // anything is returned.
        EccPoint publicKey = caCertificate.getTbsCert().getSubjectAttribute().getEncryptionKey().getPublicKey();
        EciesEncryptedKey kek = KekBuilder.build(publicKey, key);
        certRecipInfo.setKek(kek);

        // The recipient is tagged as a certificate recipient (id 0), which matches the
        // certificate-based id computed above.
        RecipientInfo recipientInfo = new RecipientInfo(certRecipInfo, PKRecipientInfoType.CERT_RECIPINFO);
        sequenceOfRecipientInfo.addRecipientInfo(recipientInfo);

        logger.info("构建sequenceOfRecipientInfo完成");
        return sequenceOfRecipientInfo;
    }
}
