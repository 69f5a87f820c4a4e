/*
 * Builds an OER certificate request and wraps data in an encrypted secured message for one
 * recipient. buildCertRequest fills a TbsCert with a fixed ITS-AID list and one fixed rectangular
 * region. It then attaches the current time, the ITS id bytes and the temporary public key as an
 * uncompressed SM2 encryption point. The buildSecuredMessage overloads narrow their input step by
 * step: a request or certificate becomes its encoded bytes plus an EccPoint, then the point
 * becomes a PublicKey. The last overload hashes those bytes for the recipient id, wraps the
 * symmetric key with ECIES and encrypts the data with SM4-ECB under that same key.
 */
package com.ralvalor.pki.itsca.oer.app.data;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSymmetricEncryptUtils;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.itsca.oer.app.bean.PKRecipientInfoType;
import com.ralvalor.pki.itsca.oer.asn1.CertRequest;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.CipherText;
import com.ralvalor.pki.itsca.oer.asn1.EccCurve;
import com.ralvalor.pki.itsca.oer.asn1.EccPoint;
import com.ralvalor.pki.itsca.oer.asn1.EciesEncryptedKey;
import com.ralvalor.pki.itsca.oer.asn1.EncryptedData;
import com.ralvalor.pki.itsca.oer.asn1.GeographicRegion;
import com.ralvalor.pki.itsca.oer.asn1.HashAlgorithm;
import com.ralvalor.pki.itsca.oer.asn1.HashedId8;
import com.ralvalor.pki.itsca.oer.asn1.ItsAid;
import com.ralvalor.pki.itsca.oer.asn1.Latitude;
import com.ralvalor.pki.itsca.oer.asn1.Longitude;
import com.ralvalor.pki.itsca.oer.asn1.PKRecipientInfo;
import com.ralvalor.pki.itsca.oer.asn1.Payload;
import com.ralvalor.pki.itsca.oer.asn1.PublicEncryptionKey;
import com.ralvalor.pki.itsca.oer.asn1.RecipientInfo;
import com.ralvalor.pki.itsca.oer.asn1.RectangularRegion;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfItsAidList;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfRecipientInfo;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfRectangularRegion;
import com.ralvalor.pki.itsca.oer.asn1.SymmetricAlgorithm;
import com.ralvalor.pki.itsca.oer.asn1.SymmetricCipherText;
import com.ralvalor.pki.itsca.oer.asn1.TbsCert;
import com.ralvalor.pki.itsca.oer.asn1.Time32;
import com.ralvalor.pki.itsca.oer.asn1.TwoDLocation;
import com.ralvalor.pki.itsca.oer.asn1.Uncompressed;
import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.cert.EccPointHolder;
import com.ralvalor.pki.itsca.oer.cert.TbsCertBuilder;
import com.ralvalor.pki.itsca.oer.cert.bean.OEREccPoint;
import com.ralvalor.pki.itsca.oer.enums.SubjectTypeEnum;
import com.ralvalor.pki.itsca.oer.utils.TimeUtils;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertDataBuilder {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Passes certPublicKey to the TbsCert builder in both key positions and maps subjectTypeValue
     * to a SubjectTypeEnum through its index; temporaryPublic must be an ECPublicKey, otherwise
     * the cast further down throws ClassCastException before any request is returned.
     */
    CertRequest buildCertRequest(PublicKey certPublicKey,
                                 PublicKey temporaryPublic,
                                 String itsId,
                                 String subjectName,
                                 Enumerated.Value subjectTypeValue) throws Exception{
        // 1. 构建tbsCertData.
        TbsCertBuilder tbsCertBuilder = new TbsCertBuilder();
        // The permission list always holds these three AIDs, in this order, whatever the caller
        // passes.
        SequenceOfItsAidList sequenceOfItsAidList = new SequenceOfItsAidList();
        sequenceOfItsAidList.addItsAid(ItsAid.TRAFFIC_LIGHT_APPLICATION);
        sequenceOfItsAidList.addItsAid(ItsAid.NON_REGISTRATION_CERTIFICATE_REQUEST);
        sequenceOfItsAidList.addItsAid(ItsAid.REGISTRATION_CERTIFICATE_RESPONSE);
        tbsCertBuilder.setItsAidList(sequenceOfItsAidList);
        // The region is a single rectangle with fixed corner coordinates; callers cannot change it
        // through this method.
        GeographicRegion geographicRegion = new GeographicRegion();
        SequenceOfRectangularRegion sequenceOfRectangularRegion = new SequenceOfRectangularRegion();
        RectangularRegion rectangularRegion = new RectangularRegion();
        TwoDLocation twoDLocation = new TwoDLocation();
        twoDLocation.setLongitude(new Longitude(547834));
        twoDLocation.setLatitude(new Latitude(985434));
        rectangularRegion.setSouthEast(twoDLocation);
        // A fresh TwoDLocation is made for the north-west corner instead of changing the object
        // already handed to setSouthEast.
        twoDLocation = new TwoDLocation();
        twoDLocation.setLongitude(new Longitude(57834));
        twoDLocation.setLatitude(new Latitude(4897202));
        rectangularRegion.setNorthWest(twoDLocation);
        sequenceOfRectangularRegion.addRectangularRegion(rectangularRegion);
        geographicRegion.setRectangularRegion(sequenceOfRectangularRegion);
        tbsCertBuilder.setGeographicRegion(geographicRegion);
        TbsCert tbsCert = tbsCertBuilder.build(certPublicKey, certPublicKey, subjectName, SubjectTypeEnum.getSubjectTypeEnum(subjectTypeValue.getIndex()));


        // 3. 设置 CertRequest
        CertRequest certRequest = new CertRequest();

        OctetString id = new OctetString();
        // getBytes() uses the platform default charset, so a non-ASCII itsId can encode
        // differently across machines.
        id.setString(itsId.getBytes());
        byte[] decode = Hex.decode("33303832303331313330383230314639");
        OctetString octetString = new OctetString();
        octetString.setString(decode);
        certRequest.setItsId(id);
        // The request time is taken when the request is built, not when it is later encoded or
        // sent.
        long nowTime = TimeUtils.getNowTime();
        Time32 currentTime = new Time32(nowTime);
        certRequest.setCurrentTime(currentTime);
        // 3.1 设置 tbsCertdata
        certRequest.setTbsCertData(tbsCert);
        PublicEncryptionKey publicEncryptionKey = new PublicEncryptionKey();
        // Declares the SM2 curve and SM4-ECB as the symmetric algorithm, matching the cipher used
        // by the last buildSecuredMessage overload.
        publicEncryptionKey.setEccCurve(new EccCurve(EccCurve.SGD_SM2));
        publicEncryptionKey.setSupportedSymmAlg(new SymmetricAlgorithm(SymmetricAlgorithm.SGD_SM4_ECB));
        Uncompressed uncompressed = new Uncompressed();
        ECPublicKey ecPublicKey = (ECPublicKey) temporaryPublic;
        // asUnsignedByteArray drops the sign byte and any leading zero bytes, so a coordinate
        // whose top byte is zero comes out one byte shorter than the curve size.
        byte[] x = BigIntegers.asUnsignedByteArray(ecPublicKey.getW().getAffineX());
        byte[] y = BigIntegers.asUnsignedByteArray(ecPublicKey.getW().getAffineY());
        uncompressed.setX(x);
        uncompressed.setY(y);
        EccPoint eccPoint = new EccPoint();
        eccPoint.setUncompressed(uncompressed);
        publicEncryptionKey.setPublicKey(eccPoint);

        certRequest.setEncryptionKey(publicEncryptionKey);
        // 4. 返回 CertRequest
        return certRequest;
    }

    /**
     * 加密数据报文
     *   本方法用于生成加密数据报文，使用证书请求中的加密公钥保护对称密钥
     * @param certRequest 证书请求数据
     * @param isSignedDataRecip 为true时使用SIGNEDDATA_RECIPINFO类型，否则使用CERT_RECIPINFO类型
     * @param key 对称密钥
     * @param data 待加密数据
     * @return 加密数据报文
     * @throws Exception
     */
    SecuredMessage buildSecuredMessage(
            CertRequest certRequest,
            boolean isSignedDataRecip,
            byte[] key,
            byte[] data
    ) throws Exception {
        // Uses the request's full encoding as the hashed data and its own encryption point as the
        // recipient key; a request without an encryption key makes getEncryptionKey() return null
        // and this call throws NullPointerException.
        return buildSecuredMessage(certRequest.getEncode(), certRequest.getEncryptionKey().getPublicKey(), isSignedDataRecip, key, data);
    }

    /**
     * 加密数据报文
     *    接收者标识根据 pca 证书计算
     */
    SecuredMessage buildSecuredMessage(
            Certificate pcaCert,
            EccPoint publicKey,
            boolean isSignedDataRecip,
            byte[] key,
            byte[] data
    ) throws Exception {
        // The recipient id is derived from the PCA certificate encoding, while the key that
        // protects the symmetric key is supplied separately.
        return buildSecuredMessage(pcaCert.getEncode(), publicKey, isSignedDataRecip, key, data);
    }

    SecuredMessage buildSecuredMessage(
            byte[] signData,
            EccPoint eccPoint,
            boolean isSignedDataRecip,
            byte[] key,
            byte[] data
    ) throws Exception {
        // Turns the OER point into a Java PublicKey by re-encoding it and parsing it with
        // EccPointHolder, so the final overload can hand it to KekBuilder.
        OEREccPoint oerEccPoint = EccPointHolder.build(eccPoint.getEncode());
        PublicKey publicKey = oerEccPoint.getPublicKey();
        return buildSecuredMessage(signData, publicKey, isSignedDataRecip, key, data);
    }


    /**
     * Does the actual work: it builds the recipient info (hash algorithm, recipient id, wrapped
     * key), then the ciphertext, and places both in an EncryptedData payload.
     */
    SecuredMessage buildSecuredMessage(
            byte[] signData,
            PublicKey publicKey,
            boolean isSignedDataRecip,
            byte[] key,
            byte[] data
    ) throws Exception {
        SecuredMessage securedMessage = new SecuredMessage();
        // 1. 生成 PKRecipientInfo
        PKRecipientInfo pkRecipientInfo = new PKRecipientInfo();
        // 1.1 构建 hashAlg
        HashAlgorithm hashAlg = new HashAlgorithm(HashAlgorithm.SGD_SM3);
        pkRecipientInfo.setHashAlg(hashAlg);

        // 1.2 构建 recipientId，根据签名数据的HASH值计算
        byte[] certReqHash = GMSSLSM3DigestUtils.digestByYunhsm(signData);
        byte[] certHashId8 = new byte[8];
        System.arraycopy(certReqHash, certReqHash.length - certHashId8.length, certHashId8, 0, certHashId8.length);
        HashedId8 recipientId = new HashedId8(certHashId8);
        pkRecipientInfo.setRecipientId(recipientId);

        // 1.3 构建 kek,利用 ECIES 方法使用公钥提供对对称密钥的加密保护
        EciesEncryptedKey kek = KekBuilder.build(publicKey, key);
        pkRecipientInfo.setKek(kek);

        // 2. 生成 EncryptedData
        EncryptedData encData = new EncryptedData();
        SequenceOfRecipientInfo recipients = new SequenceOfRecipientInfo();
        RecipientInfo recipientInfo;
        // The flag only chooses the recipient-info type tag; the recipient id and kek are built
        // the same way in both cases.
        if (isSignedDataRecip) {
            recipientInfo = new RecipientInfo(pkRecipientInfo, PKRecipientInfoType.SIGNEDDATA_RECIPINFO);
        }else {
            recipientInfo = new RecipientInfo(pkRecipientInfo, PKRecipientInfoType.CERT_RECIPINFO);
        }

        // Exactly one recipient is added to the sequence.
        recipients.addRecipientInfo(recipientInfo);
        encData.setRecipients(recipients);


        // SM4-ECB with PKCS7 padding always adds 1 to 16 bytes to reach a multiple of 16. For
        // example, 20 data bytes give 32 cipher bytes, and 16 data bytes also give 32.
        byte[] bytes = GMSSLSymmetricEncryptUtils.symmetricECBEncryptBySdf(true, SdfCryptoType.YUNHSM,
                SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, key,
                SdfAlgIdSymmetric.SGD_SM4_ECB, data);
        CipherText cipherData = new CipherText();
        cipherData.setString(bytes);
        SymmetricCipherText cipherText = new SymmetricCipherText(cipherData);

        encData.setCipherText(cipherText);


        // The returned message carries only the payload.
        Payload payload = new Payload(encData);
        securedMessage.setPayload(payload);
        return securedMessage;
    }

}
