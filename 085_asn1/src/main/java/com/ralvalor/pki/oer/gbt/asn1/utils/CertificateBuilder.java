/*
 * Assembles a signed certificate in two stages. The setters store optional validity times, ITS-AID
 * lists, a region, key point formats and the curve on the builder. A build call then copies
 * whichever of these are non-null into a fresh TbsCertBuilder, which produces the to-be-signed
 * part from the subject's verification and encryption keys. The last overload adds an issuer
 * identifier, combines a digest of the encoded to-be-signed part with the issuer hash and signs
 * the result with the issuer's private key. Builder state persists across calls, so one instance
 * reuses the same settings for every certificate it builds, and no method synchronizes on it.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.base.Null;
import com.ralvalor.pki.oer.core.ByteArrayUtils;
import com.ralvalor.pki.oer.core.calculate.CalculateFactory;
import com.ralvalor.pki.oer.core.calculate.CalculateService;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.CertificateDigest;
import com.ralvalor.pki.oer.gbt.asn1.GeographicRegion;
import com.ralvalor.pki.oer.gbt.asn1.HashAlgorithm;
import com.ralvalor.pki.oer.gbt.asn1.HashedId8;
import com.ralvalor.pki.oer.gbt.asn1.IssuerId;
import com.ralvalor.pki.oer.gbt.asn1.RectangularRegion;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfItsAidList;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfItsAidSspList;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfRectangularRegion;
import com.ralvalor.pki.oer.gbt.asn1.Signature;
import com.ralvalor.pki.oer.gbt.asn1.TbsCert;
import com.ralvalor.pki.oer.gbt.asn1.Time32;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.CertHashTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.SubjectTypeEnum;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateBuilder {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Obtained once per builder from the factory; it supplies the SM3 and SHA-256 digests used to
     * compute the data to sign.
     */
    private CalculateService calculateService = CalculateFactory.getInstance();

    private SequenceOfItsAidList itsAidList;
    private SequenceOfItsAidSspList itsAidSspList;
    private GeographicRegion geographicRegion;
    private Time32 startTime;
    private Time32 endTime;
    /**
     * Both point formats default to uncompressed, so a caller who sets neither gets uncompressed
     * keys in the to-be-signed part.
     */
    private EccPointTypeEnum signKeyEccPointType = EccPointTypeEnum.UNCOMPRESSED;
    private EccPointTypeEnum encKeyEccPointType = EccPointTypeEnum.UNCOMPRESSED;

    /**
     * This stays null unless set. It is passed both to TbsCertBuilder and to SignatureBuilder, so
     * one curve choice governs both key encoding and signing.
     */
    private EccCurveTypeEnum eccCurveTypeEnum;

    public void setSignKeyEccPointType(EccPointTypeEnum signKeyEccPointType) {
        this.signKeyEccPointType = signKeyEccPointType;
    }

    public void setEncKeyEccPointType(EccPointTypeEnum encKeyEccPointType) {
        this.encKeyEccPointType = encKeyEccPointType;
    }

    public void setEccCurveTypeEnum(EccCurveTypeEnum eccCurveTypeEnum) {
        this.eccCurveTypeEnum = eccCurveTypeEnum;
    }

    public void setStartTime(Time32 startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Time32 endTime) {
        this.endTime = endTime;
    }

    public void setItsAidList(SequenceOfItsAidList itsAidList) {
        this.itsAidList = itsAidList;
    }

    public void setItsAidSspList(SequenceOfItsAidSspList itsAidSspList) {
        this.itsAidSspList = itsAidSspList;
    }

    public void setGeographicRegion(GeographicRegion geographicRegion) {
        this.geographicRegion = geographicRegion;
    }

    public SequenceOfItsAidList getItsAidList() {
        return itsAidList;
    }

    public SequenceOfItsAidSspList getItsAidSspList() {
        return itsAidSspList;
    }

    public GeographicRegion getGeographicRegion() {
        return geographicRegion;
    }

    public Time32 getStartTime() {
        return startTime;
    }

    public Time32 getEndTime() {
        return endTime;
    }

    public EccPointTypeEnum getSignKeyEccPointType() {
        return signKeyEccPointType;
    }

    public EccPointTypeEnum getEncKeyEccPointType() {
        return encKeyEccPointType;
    }

    public EccCurveTypeEnum getEccCurveTypeEnum() {
        return eccCurveTypeEnum;
    }

    /**
     * 设置Region。
     *
     * @param northWestLatitude  北纬上界
     * @param northWestLongitude 东经下界
     * @param southEastLatitude  北纬下界
     * @param southEastLongitude 东经上界
     */
    public void setGeographicRegion(int northWestLatitude, int northWestLongitude, int southEastLatitude, int southEastLongitude) {
        // Replaces any region set earlier with a new one holding exactly one rectangle, so calling
        // this again discards the previous rectangle rather than adding to it.
        this.geographicRegion = new GeographicRegion();
        SequenceOfRectangularRegion sequenceOfRectangularRegion = new SequenceOfRectangularRegion();
        RectangularRegionBuilder rectangularRegionBuilder = new RectangularRegionBuilder();
        RectangularRegion rectangularRegion = rectangularRegionBuilder.build(
                northWestLatitude,
                northWestLongitude,
                southEastLatitude,
                southEastLongitude);
        sequenceOfRectangularRegion.addRectangularRegion(rectangularRegion);
        this.geographicRegion.setRectangularRegion(sequenceOfRectangularRegion);
    }

    public Certificate build(PrivateKey privateKey,
                             PublicKey verifyPublicKey,
                             PublicKey encPublicKey,
                             String subjectName,
                             byte[] issuedHashId,
                             SubjectTypeEnum subjectType) throws Exception {
        // Defaults the hash type to SM3. The name is turned into bytes with the platform default
        // charset, so the same string can give different subject bytes on machines with different
        // defaults.
        return build(privateKey, verifyPublicKey, encPublicKey, subjectName.getBytes(), CertHashTypeEnum.SGD_SM3, issuedHashId, subjectType);
    }

    public Certificate build(PrivateKey privateKey,
                             PublicKey verifyPublicKey,
                             PublicKey encPublicKey,
                             byte[] subjectName,
                             byte[] issuedHashId,
                             SubjectTypeEnum subjectType) throws Exception {
        // Uses the same SM3 default as the String overload, with the subject name already given as
        // bytes.
        return build(privateKey, verifyPublicKey, encPublicKey, subjectName, CertHashTypeEnum.SGD_SM3, issuedHashId, subjectType);
    }

    public Certificate build(PrivateKey privateKey,
                             PublicKey verifyPublicKey,
                             PublicKey encPublicKey,
                             String subjectName,
                             CertHashTypeEnum hashType,
                             byte[] issuedHashId,
                             SubjectTypeEnum subjectType) throws Exception {
        return build(privateKey, verifyPublicKey, encPublicKey, subjectName.getBytes(), hashType, issuedHashId, subjectType);
    }

    /**
     * @param privateKey       签发者的私钥
     * @param verifyPublicKey  签名公钥
     * @param encPublicKey     加密公钥
     * @param subjectName      证书主体名字
     * @param hashType         如果是根证书就是自己的类型
     * @param issuedHashId     如果是根证书，这为空，否则为不是自身的特征
     * @param subjectTypeEnum  证书类型
     * @throws Exception
     */
    public Certificate build(PrivateKey privateKey,
                             PublicKey verifyPublicKey,
                             PublicKey encPublicKey,
                             byte[] subjectName,
                             CertHashTypeEnum hashType,
                             byte[] issuedHashId,
                             SubjectTypeEnum subjectTypeEnum) throws Exception {
        //tbs
        TbsCertBuilder tbsCertBuilder = new TbsCertBuilder();
        // Each optional field is forwarded only when set, so TbsCertBuilder keeps its own values
        // for anything left null here.
        if (null != this.endTime) {
            tbsCertBuilder.setEndTime(this.endTime);
        }
        if (null != this.startTime) {
            tbsCertBuilder.setStartTime(this.startTime);
        }
        if (this.itsAidList != null) {
            tbsCertBuilder.setItsAidList(this.itsAidList);
        }
        if (this.itsAidSspList != null) {
            tbsCertBuilder.setItsAidSspList(this.itsAidSspList);
        }
        if (this.geographicRegion != null) {
            tbsCertBuilder.setGeographicRegion(this.geographicRegion);
        }
        // Point types and curve are forwarded unconditionally, so a null curve reaches
        // TbsCertBuilder unchanged.
        tbsCertBuilder.setSignKeyEccPointType(this.signKeyEccPointType);
        tbsCertBuilder.setEncKeyEccPointType(this.encKeyEccPointType);
        tbsCertBuilder.setEccCurveTypeEnum(this.eccCurveTypeEnum);
        TbsCert tbsCert = tbsCertBuilder.build(verifyPublicKey, encPublicKey, subjectName, subjectTypeEnum);
        // The hash type and issuer hash play no part in the to-be-signed part; they only shape the
        // issuer identifier and the signed data in the next overload.
        return build(privateKey, hashType, issuedHashId, tbsCert);
    }

    /**
     * A non-null issueHash gives a digest-style issuer identifier and is appended to the signed
     * data. A null issueHash gives the self choice and an empty-input digest in its place.
     */
    public Certificate build(PrivateKey privateKey,
                             CertHashTypeEnum hashType,
                             byte[] issueHash,
                             TbsCert tbsCert) throws Exception {
        Certificate certificate = new Certificate();
        IssuerId issuerId = new IssuerId();
        if (issueHash != null) {
            CertificateDigest certificateDigest = new CertificateDigest();
            HashAlgorithm hashAlgorithm;
            // Any hash type other than SM3 is recorded as SHA-256; for example, a third enum
            // constant would still be labelled SHA-256.
            if (hashType.id == CertHashTypeEnum.SGD_SM3.id) {
                hashAlgorithm = new HashAlgorithm(HashAlgorithm.SGD_SM3);
            } else {
                hashAlgorithm = new HashAlgorithm(HashAlgorithm.SHA_256);
            }
            certificateDigest.setHashAlgorithm(hashAlgorithm);
            byte[] hashId;
            try {
                // If the 8-byte id cannot be taken, the exception is logged and passed on to the
                // caller.
                hashId = ByteArrayUtils.subByteHashId(issueHash, 8);
            } catch (Exception e) {
                logger.error("Failed to take the 8-byte hash id from the issuer hash", e);
                throw e;
            }
            // Only the 8-byte id taken from issueHash goes into the issuer identifier; the full
            // issueHash is used later for the signed data.
            HashedId8 hashedId8 = new HashedId8(hashId);
            certificateDigest.setHashedId8(hashedId8);
            issuerId.setCertificateDigest(certificateDigest);
        } else {
            Null aNull = new Null();
            issuerId.setSelf(aNull);
        }

        certificate.setIssuerId(issuerId);
        certificate.setTbsCert(tbsCert);

        // The data to sign passes the digest of the encoded to-be-signed part to buildUpByte
        // together with a second value. That value is the issuer hash as given, or, for a
        // self-issued certificate, the same digest applied to an empty byte array.
        byte[] data;
        byte[] tbsEncode = tbsCert.getEncode();
        if (issueHash != null) {
            // Here the whole issueHash is used, not the 8-byte id placed in the issuer identifier.
            if (hashType == CertHashTypeEnum.SGD_SM3) {
                data = ByteArrayUtils.buildUpByte(calculateService.sm3Hash(tbsEncode), issueHash);
            } else {
                data = ByteArrayUtils.buildUpByte(calculateService.sha256Hash(tbsEncode), issueHash);
            }
        } else {
            // For a self-issued certificate, both values are computed with the algorithm chosen by
            // hashType.
            if (hashType == CertHashTypeEnum.SGD_SM3) {
                data = ByteArrayUtils.buildUpByte(calculateService.sm3Hash(tbsEncode),calculateService.sm3Hash("".getBytes()));
            } else {
                data = ByteArrayUtils.buildUpByte(calculateService.sha256Hash(tbsEncode),calculateService.sha256Hash("".getBytes()));
            }
        }

        // The curve comes from builder state, not from this call, so whatever curve was set last
        // is what SignatureBuilder receives for this certificate and for every later one.
        Signature signature = SignatureBuilder.build(privateKey, data, this.eccCurveTypeEnum);
        certificate.setSignature(signature);
        return certificate;
    }

}
