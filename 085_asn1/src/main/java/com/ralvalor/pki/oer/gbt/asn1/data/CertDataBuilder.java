/*
 * Builds the asymmetric-encryption messages used in certificate exchanges. buildCertRequest
 * assembles a CertRequest from the applicant key, a temporary encryption key, the ITS id, the
 * subject name and the subject type; EnrollmentCertReqData extends this class to call it. The
 * buildSecuredMessage overloads all narrow to the byte-array/PublicKey form. That form identifies
 * the recipient by an SM3-derived HashedId8, wraps the SM4 key with the recipient's public key and
 * encrypts the message with the same SM4 key. It packs the result into a single-recipient
 * SecuredMessage.
 */
package com.ralvalor.pki.oer.gbt.asn1.data;

import com.ralvalor.pki.oer.base.Enumerated;
import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.core.TimeUtils;
import com.ralvalor.pki.oer.core.calculate.CalculateFactory;
import com.ralvalor.pki.oer.core.calculate.CalculateService;
import com.ralvalor.pki.oer.gbt.asn1.CertRequest;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.CipherText;
import com.ralvalor.pki.oer.gbt.asn1.EccCurve;
import com.ralvalor.pki.oer.gbt.asn1.EccPoint;
import com.ralvalor.pki.oer.gbt.asn1.EciesEncryptedKey;
import com.ralvalor.pki.oer.gbt.asn1.EncryptedData;
import com.ralvalor.pki.oer.gbt.asn1.GeographicRegion;
import com.ralvalor.pki.oer.gbt.asn1.HashAlgorithm;
import com.ralvalor.pki.oer.gbt.asn1.HashedId8;
import com.ralvalor.pki.oer.gbt.asn1.ItsAid;
import com.ralvalor.pki.oer.gbt.asn1.Latitude;
import com.ralvalor.pki.oer.gbt.asn1.Longitude;
import com.ralvalor.pki.oer.gbt.asn1.PKRecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.Payload;
import com.ralvalor.pki.oer.gbt.asn1.PublicEncryptionKey;
import com.ralvalor.pki.oer.gbt.asn1.RecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.RectangularRegion;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfItsAidList;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfRecipientInfo;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfRectangularRegion;
import com.ralvalor.pki.oer.gbt.asn1.SymmetricAlgorithm;
import com.ralvalor.pki.oer.gbt.asn1.SymmetricCipherText;
import com.ralvalor.pki.oer.gbt.asn1.TbsCert;
import com.ralvalor.pki.oer.gbt.asn1.Time32;
import com.ralvalor.pki.oer.gbt.asn1.TwoDLocation;
import com.ralvalor.pki.oer.gbt.asn1.Uncompressed;
import com.ralvalor.pki.oer.gbt.asn1.bean.PKRecipientInfoType;
import com.ralvalor.pki.oer.gbt.asn1.utils.EccPointHolder;
import com.ralvalor.pki.oer.gbt.asn1.utils.KekBuilder;
import com.ralvalor.pki.oer.gbt.asn1.utils.TbsCertBuilder;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OEREccPoint;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.SubjectTypeEnum;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: 证书相关的非对称加密的报文构建类
 */
public class CertDataBuilder {

    /**
     * One static service, shared by all instances, supplies the SM3 hash and SM4 encryption.
     */
    private static CalculateService calculateService = CalculateFactory.getInstance();

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 构建CertRequest
     *
     * @param certPublicKey 证书申请者的公钥
     * @param temporaryPublic 临时公钥
     * @param itsService    itsID
     * @param subjectName   证书主体名称
     * @param certSubjectType 证书页用途类型
     * @return CertRequest
     */
    CertRequest buildCertRequest(PublicKey certPublicKey, PublicKey temporaryPublic, String itsService, String subjectName, Enumerated.Value certSubjectType) throws Exception {

        // TBS
        TbsCertBuilder builder = new TbsCertBuilder();

        // SequenceOfItsAidList_全部类型
        SequenceOfItsAidList itsAidList = new SequenceOfItsAidList();
        // The requested ITS AID list is the same three entries whatever itsService is passed.
        itsAidList.addItsAid(ItsAid.TRAFFIC_LIGHT_APPLICATION);
        itsAidList.addItsAid(ItsAid.NON_REGISTRATION_CERTIFICATE_REQUEST);
        itsAidList.addItsAid(ItsAid.REGISTRATION_CERTIFICATE_RESPONSE);
        builder.setItsAidList(itsAidList);

        //GeographicRegion
        GeographicRegion geographicRegion = new GeographicRegion();
        SequenceOfRectangularRegion rectangularRegions = new SequenceOfRectangularRegion();
        RectangularRegion rectangularRegion = new RectangularRegion();
        TwoDLocation twoDLocationSouthEast = new TwoDLocation();
        //模式东南角
        twoDLocationSouthEast.setLongitude(new Longitude(547834));
        twoDLocationSouthEast.setLatitude(new Latitude(985434));
        rectangularRegion.setSouthEast(twoDLocationSouthEast);
        //模式西北角
        TwoDLocation twoDLocationNorthWest = new TwoDLocation();
        twoDLocationNorthWest.setLongitude(new Longitude(57834));
        twoDLocationNorthWest.setLatitude(new Latitude(4897202));
        rectangularRegion.setNorthWest(twoDLocationNorthWest);
        rectangularRegions.addRectangularRegion(rectangularRegion);
        geographicRegion.setRectangularRegion(rectangularRegions);
        builder.setGeographicRegion(geographicRegion);

        // TBS
        TbsCert tbsData = builder.build(certPublicKey, certPublicKey, subjectName, SubjectTypeEnum.getSubjectTypeEnum(certSubjectType.getIndex()));
        //CertRequest
        CertRequest certRequest = new CertRequest();

        //itsID
        OctetString itsIdOctetString = new OctetString();
        // The ITS id is itsService encoded with the platform default charset, so non-ASCII ids
        // depend on the JVM's charset.
        itsIdOctetString.setString(itsService.getBytes());
        byte[] itsId = Hex.decode("33303832303331313330383230314639");
        OctetString itsOcString = new OctetString();
        itsOcString.setString(itsId);
        certRequest.setItsId(itsIdOctetString);

        //当前时间
        long last5Time = TimeUtils.getNowTime();
        Time32 time32 = new Time32(last5Time);

        certRequest.setCurrentTime(time32);
        certRequest.setTbsCertData(tbsData);
        //encryptionKey//临时公钥信息
        PublicEncryptionKey publicEncryptionKey = new PublicEncryptionKey();
        //验证密钥使用椭圆曲线类型
        publicEncryptionKey.setEccCurve(new EccCurve(EccCurve.SGD_SM2));
        //支持的对称密钥密码算法
        publicEncryptionKey.setSupportedSymmAlg(new SymmetricAlgorithm(SymmetricAlgorithm.SGD_SM4_ECB));
        //证书申请者临时公钥信息
        //公钥
        Uncompressed uncompressed = new Uncompressed();
        // temporaryPublic must be an ECPublicKey or this cast throws ClassCastException.
        ECPublicKey ecPublicKey = (ECPublicKey) temporaryPublic;
        // Affine coordinates are turned into unsigned big-endian bytes without a sign byte or
        // padding, so their length follows each value's magnitude.
        byte[] bx = BigIntegers.asUnsignedByteArray(ecPublicKey.getW().getAffineX());
        byte[] by = BigIntegers.asUnsignedByteArray(ecPublicKey.getW().getAffineY());
        uncompressed.setX(bx);
        uncompressed.setY(by);
        EccPoint eccPoint = new EccPoint();
        eccPoint.setUncompressed(uncompressed);
        // The temporary key becomes the request's encryption key, declared as SM2 curve with SM4
        // ECB as the supported symmetric algorithm.
        publicEncryptionKey.setPublicKey(eccPoint);

        certRequest.setEncryptionKey(publicEncryptionKey);

        return certRequest;
    }

    /**
     * 构建SecuredMessage(加解密)
     * @param certRequest  CertRequest
     * @param isSignedDataRecip 是否签名数据
     * @param sm4Key  SM4的key
     * @param message 需要加密的消息
     * @return SecuredMessage
     */
    SecuredMessage buildSecuredMessage(CertRequest certRequest, boolean isSignedDataRecip, byte[] sm4Key, byte[] message) throws Exception {
    // The encoded CertRequest identifies the recipient, and its own encryption public key wraps
    // the SM4 key.
    return buildSecuredMessage(certRequest.getEncode(),certRequest.getEncryptionKey().getPublicKey(),isSignedDataRecip,sm4Key,message);
    }

    /**
     * 构建SecuredMessage(加解密)
     * @param pcaCert pcaCert
     * @param publicKey 公钥
     * @param isSignedDataRecip 是否签名数据
     * @param sm4Key sm4Key
     * @param message 需要加密的消息
     * @return SecuredMessage
     */
    SecuredMessage buildSecuredMessage(Certificate pcaCert, EccPoint publicKey, boolean isSignedDataRecip, byte[] sm4Key, byte[] message) throws Exception {
        // The encoded certificate identifies the recipient, while the separately supplied point
        // wraps the SM4 key.
        return buildSecuredMessage(pcaCert.getEncode(),publicKey,isSignedDataRecip,sm4Key,message);
    }

    /**
     * 构建SecuredMessage(加解密)
     *
     * @param signData          签名数据
     * @param publicKey         对方的公钥
     * @param isSignedDataRecip       是否签名数据
     * @param sm4Key            生成的SM4 key
     * @param message           需要加密的消息
     * @return SecuredMessage
     */
    SecuredMessage buildSecuredMessage(byte[] signData, EccPoint publicKey, boolean isSignedDataRecip, byte[] sm4Key, byte[] message) throws Exception {
        // The OER point encoding is converted to a JCA PublicKey so KekBuilder can use it.
        OEREccPoint oerEccPoint = EccPointHolder.build(publicKey.getEncode());
        PublicKey jcaPublicKey = oerEccPoint.getPublicKey();
        return buildSecuredMessage(signData,jcaPublicKey,isSignedDataRecip,sm4Key,message);

    }

    /**
     * 构建SecuredMessage(加解密)
     *
     * @param signData          签名数据
     * @param publicKey         对方的公钥
     * @param isSignedDataRecip       是否签名数据
     * @param sm4Key            生成的SM4 key
     * @param message           需要加密的消息
     * @return SecuredMessage
     */
    SecuredMessage buildSecuredMessage(byte[] signData, PublicKey publicKey, boolean isSignedDataRecip, byte[] sm4Key, byte[] message) throws Exception {
        // Builds a SecuredMessage with one recipient whose payload is the SM4-encrypted message.
        SecuredMessage securedMessage = new SecuredMessage();
        PKRecipientInfo pkRecipientInfo = new PKRecipientInfo();
        HashAlgorithm hashAlgorithm = new HashAlgorithm(HashAlgorithm.SGD_SM3);
        pkRecipientInfo.setHashAlg(hashAlgorithm);
        // The recipient id is derived from the SM3 hash of signData, so the same bytes always
        // yield the same id.
        byte[] certReqHash = calculateService.sm3Hash(signData);
        byte[] hashId8 = new byte[8];
        // The last 8 bytes of the hash form the HashedId8; a 32-byte SM3 digest contributes bytes
        // 24 to 31.
        System.arraycopy(certReqHash, certReqHash.length - hashId8.length, hashId8, 0, hashId8.length);
        HashedId8 hashedId8 = new HashedId8(hashId8);
        pkRecipientInfo.setRecipientId(hashedId8);
        //公钥加密sm4key
        EciesEncryptedKey kek = KekBuilder.build(publicKey, sm4Key);

        // The recipient entry carries sm4Key encrypted under publicKey, so only that key's holder
        // can recover the content key.
        pkRecipientInfo.setKek(kek);
        EncryptedData encryptedData = new EncryptedData();
        SequenceOfRecipientInfo recipients = new SequenceOfRecipientInfo();
        //加密后的数据
        RecipientInfo recipientInfo ;
        // The flag only chooses the recipient kind tag; the key, hash and cipher text are built
        // the same either way.
        if(isSignedDataRecip){
            recipientInfo = new RecipientInfo(pkRecipientInfo, PKRecipientInfoType.SIGNEDDATA_RECIPINFO);
        }else {
            recipientInfo = new RecipientInfo(pkRecipientInfo,PKRecipientInfoType.CERT_RECIPINFO);
        }

        // A single recipient is added, so only the holder of publicKey's private key can unwrap
        // the content key.
        recipients.addRecipientInfo(recipientInfo);
        encryptedData.setRecipients(recipients);

        // The message is encrypted with the same sm4Key that was wrapped above, which is what lets
        // the recipient decrypt it after unwrapping.
        byte[] certRequestEncryptCer = calculateService.sm4Encrypt(sm4Key, message);

        CipherText tc = new CipherText();
        tc.setString(certRequestEncryptCer);
        SymmetricCipherText symmetricCipherText = new SymmetricCipherText(tc);
        encryptedData.setCipherText(symmetricCipherText);
        // Nesting goes cipher text, then encrypted data, then payload, then secured message.
        Payload payload = new Payload(encryptedData);
        securedMessage.setPayload(payload);
        return securedMessage;
    }
}
