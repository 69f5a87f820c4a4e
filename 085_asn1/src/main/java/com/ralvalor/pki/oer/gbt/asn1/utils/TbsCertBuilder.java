/*
 * Assembles the to-be-signed body of a certificate (TbsCert) from a verification public key, an
 * optional encryption public key, a subject name and a subject type. Optional settings are set
 * through the setters first: the AID and SSP lists, the geographic region, the validity times, the
 * point encoding of each key and the curve. Each build overload turns the name into bytes and the
 * subject type into SubjectTypeEnum. It then fills a fresh TbsCert through buildSubjectInfo,
 * buildSubjectAttribute and buildValidityRestriction, in that order. The fields are never reset,
 * so one instance keeps its settings across builds.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.base.Enumerated;
import com.ralvalor.pki.oer.core.TimeUtils;
import com.ralvalor.pki.oer.gbt.asn1.EccCurve;
import com.ralvalor.pki.oer.gbt.asn1.EccPoint;
import com.ralvalor.pki.oer.gbt.asn1.GeographicRegion;
import com.ralvalor.pki.oer.gbt.asn1.PublicEncryptionKey;
import com.ralvalor.pki.oer.gbt.asn1.PublicVerifyKey;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfItsAidList;
import com.ralvalor.pki.oer.gbt.asn1.SequenceOfItsAidSspList;
import com.ralvalor.pki.oer.gbt.asn1.SubjectAttribute;
import com.ralvalor.pki.oer.gbt.asn1.SubjectInfo;
import com.ralvalor.pki.oer.gbt.asn1.SubjectType;
import com.ralvalor.pki.oer.gbt.asn1.SymmetricAlgorithm;
import com.ralvalor.pki.oer.gbt.asn1.TbsCert;
import com.ralvalor.pki.oer.gbt.asn1.Time32;
import com.ralvalor.pki.oer.gbt.asn1.TimeStartAndEnd;
import com.ralvalor.pki.oer.gbt.asn1.ValidityPeriod;
import com.ralvalor.pki.oer.gbt.asn1.ValidityRestriction;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.BATCSubjectTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccPointTypeEnum;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.SubjectTypeEnum;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Curve;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TbsCertBuilder {


    private Logger logger= LoggerFactory.getLogger(getClass());

    private SequenceOfItsAidList itsAidList;

    private SequenceOfItsAidSspList itsAidSspList;

    private GeographicRegion geographicRegion;

    /**
     * Read only by buildValidityRestriction, and only when endTime is also set; otherwise it is
     * ignored.
     */
    private Time32 startTime;

    /**
     * Picks the validity case: null gives a one-year window starting now, non-null gives an
     * end-only or a start-and-end period depending on startTime.
     */
    private Time32 endTime;

    // 默认为非压缩公钥,  0x02/0x03 压缩公钥, 0x04 非压缩公钥
    private EccPointTypeEnum signKeyEccPointType = EccPointTypeEnum.UNCOMPRESSED;

    // 默认为非压缩公钥, 0x04
    private EccPointTypeEnum encKeyEccPointType = EccPointTypeEnum.UNCOMPRESSED;

    /**
     * When null, buildSubjectAttribute fills this from the verify key's curve and keeps it, so
     * later builds on the same instance reuse that curve even for a key on another curve.
     */
    private EccCurveTypeEnum eccCurveTypeEnum;

    /**
     * The encoding is passed to EccPointBuilder.build when the verification key's point is
     * written.
     */
    public void setSignKeyEccPointType(EccPointTypeEnum signKeyEccPointType) {
        this.signKeyEccPointType = signKeyEccPointType;
    }

    public void setEncKeyEccPointType(EccPointTypeEnum encKeyEccPointType) {
        this.encKeyEccPointType = encKeyEccPointType;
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

    /**
     * Setting this skips curve detection from the key, and the same curve is written for both the
     * verification key and the encryption key.
     */
    public void setEccCurveTypeEnum(EccCurveTypeEnum eccCurveTypeEnum) {
        this.eccCurveTypeEnum = eccCurveTypeEnum;
    }

    /**
     * The name is turned into bytes with getBytes(), so the platform's default charset decides the
     * bytes stored in the certificate.
     */
    public TbsCert build(PublicKey verifyPublicKey, PublicKey encPublicKey,
                         String subjectName, BATCSubjectTypeEnum subjectType) throws Exception {
        return build(verifyPublicKey, encPublicKey, subjectName.getBytes(), subjectType);
    }


    /**
     * Maps the BATC subject types onto SubjectTypeEnum; PSEUDONYM_AUTHORITY becomes
     * AUTHORIZATION_AUTHORITY and PSEUDONYM_CERTIFICATE becomes AUTHORIZATION_TICKET, and the
     * other listed types map to the value of the same name.
     */
    public TbsCert build(PublicKey verifyPublicKey, PublicKey encPublicKey,
                         byte[] subjectName, BATCSubjectTypeEnum subjectType) throws Exception {
        SubjectTypeEnum subjectTypeEnum;
        switch (subjectType) {
            case ROOT_CA:
                subjectTypeEnum = SubjectTypeEnum.ROOT_CA;
                break;
            case CRL_SIGNER:
                subjectTypeEnum = SubjectTypeEnum.CRL_SIGNER;
                break;
            case PSEUDONYM_AUTHORITY:
                subjectTypeEnum = SubjectTypeEnum.AUTHORIZATION_AUTHORITY;
                break;
            case ENROLLMENT_AUTHORITY:
                subjectTypeEnum = SubjectTypeEnum.ENROLLMENT_AUTHORITY;
                break;
            case ENROLLMENT_CREDENTIAL:
                subjectTypeEnum = SubjectTypeEnum.ENROLLMENT_CREDENTIAL;
                break;
            case PSEUDONYM_CERTIFICATE:
                subjectTypeEnum = SubjectTypeEnum.AUTHORIZATION_TICKET;
                break;
            case INTERMEDIATE_AUTHORITY:
                subjectTypeEnum = SubjectTypeEnum.INTERMEDIATE_AUTHORITY;
                break;
            case POLICE_GENERATOR_AUTHORITY:
                subjectTypeEnum = SubjectTypeEnum.POLICE_GENERATOR_AUTHORITY;
                break;
            // Any BATC type without a case above fails here, with its desc in the message, before
            // any part of the certificate is built.
            default:
                throw new Exception("不支持的主体类型: " + subjectType.desc);
        }
        return build(verifyPublicKey, encPublicKey, subjectName, subjectTypeEnum);
    }

    public TbsCert build(PublicKey verifyPublicKey, PublicKey encPublicKey, String subjectName,
                         SubjectTypeEnum subjectType) throws Exception {
        return build(verifyPublicKey, encPublicKey, subjectName.getBytes(), subjectType);
    }

    /**
     * The subject info is built first. The curve that buildSubjectAttribute may detect is not
     * needed by the validity step.
     */
    public TbsCert build(PublicKey verifyPublicKey, PublicKey encPublicKey,
                         byte[] subjectName, SubjectTypeEnum subjectType) throws Exception {
        TbsCert tbsCert = new TbsCert();
        buildSubjectInfo(tbsCert, subjectName, subjectType);
        buildSubjectAttribute(tbsCert, verifyPublicKey, encPublicKey);
        buildValidityRestriction(tbsCert);
        return tbsCert;
    }


    public void buildSubjectInfo(TbsCert tbsCert, String subjectName, SubjectTypeEnum subjectType) throws IOException {
        buildSubjectInfo(tbsCert, subjectName.getBytes(), subjectType);
    }

    /**
     * The enum's id and value are wrapped into the ASN.1 enumerated type, and the name bytes are
     * stored as given, with no length check here.
     */
    public void buildSubjectInfo(TbsCert tbsCert, byte[] subjectName, SubjectTypeEnum subjectType) throws IOException {

        SubjectInfo subjectInfo = new SubjectInfo();
        SubjectType certType = new SubjectType(new Enumerated.Value(subjectType.id, subjectType.value));
        subjectInfo.setSubjectType(certType);
        subjectInfo.setSubjectName(subjectName);
        tbsCert.setSubjectInfo(subjectInfo);
    }

    /**
     * Writes the verification key and, if one is given, the encryption key, both on the curve held
     * in eccCurveTypeEnum. The AID lists are copied in only when they are non-null.
     */
    public void buildSubjectAttribute(TbsCert tbsCert, PublicKey verifyPublicKey, PublicKey encPublicKey) throws Exception {
        SubjectAttribute subjectAttribute = new SubjectAttribute();

        PublicVerifyKey verifyKey = new PublicVerifyKey();
        // Detection casts to BCECPublicKey, so a key from another provider fails with
        // ClassCastException when no curve was set. Any curve other than SM2 or P-256 is labelled
        // BRAINPOOL_P_256_R1.
        if (null == eccCurveTypeEnum) {
            BCECPublicKey signKey = ((BCECPublicKey) verifyPublicKey);
            if (signKey.getParameters().getCurve() instanceof SM2P256V1Curve) {
                eccCurveTypeEnum = EccCurveTypeEnum.SGD_SM2;
            } else if (signKey.getParameters().getCurve() instanceof SecP256R1Curve) {
                eccCurveTypeEnum = EccCurveTypeEnum.NIST_P_256;
            } else {
                eccCurveTypeEnum = EccCurveTypeEnum.BRAINPOOL_P_256_R1;
            }
        }
        EccCurve eccCurve = new EccCurve(new Enumerated.Value(eccCurveTypeEnum.id, eccCurveTypeEnum.value));
        verifyKey.setEccCurve(eccCurve);
        EccPoint signEcc = EccPointBuilder.build(verifyPublicKey, signKeyEccPointType);
        verifyKey.setEccPoint(signEcc);
        subjectAttribute.setVerifyKey(verifyKey);

        // With a null encryption key the attribute carries only the verification key.
        if (null != encPublicKey) {
            PublicEncryptionKey encryptionKey = new PublicEncryptionKey();
            // The symmetric algorithm follows the curve: SM2 gives SM4-ECB, and every other curve
            // gives AES-128-CCM.
            if (eccCurveTypeEnum == EccCurveTypeEnum.SGD_SM2) {
                encryptionKey.setSupportedSymmAlg(new SymmetricAlgorithm(SymmetricAlgorithm.SGD_SM4_ECB));
            } else {
                encryptionKey.setSupportedSymmAlg(new SymmetricAlgorithm(SymmetricAlgorithm.AES_128_CCM));
            }
            encryptionKey.setEccCurve(new EccCurve(new Enumerated.Value(eccCurveTypeEnum.id, eccCurveTypeEnum.value)));
            EccPoint encEcc = EccPointBuilder.build(encPublicKey, encKeyEccPointType);
            encryptionKey.setPublicKey(encEcc);
            subjectAttribute.setEncryptionKey(encryptionKey);
        }

        if (itsAidList != null) {
            subjectAttribute.setItsAidList(itsAidList);
        }

        if (itsAidSspList != null) {
            subjectAttribute.setItsSspList(itsAidSspList);
        }

        tbsCert.setSubjectAttribute(subjectAttribute);
    }

    /**
     * Example: with endTime null, the period runs from TimeUtils' current time to one year later.
     * With only endTime set, a timeEnd period is written. With both set, they are written as start
     * and end, and the region is added only if it was set.
     */
    public void buildValidityRestriction(TbsCert tbsCert) throws Exception {
        ValidityRestriction validityRestriction = new ValidityRestriction();
        ValidityPeriod validityPeriod = new ValidityPeriod();
        TimeStartAndEnd startAndEnd = new TimeStartAndEnd();
        if (null == endTime) {

            long nowTime = TimeUtils.getNowTime();
            Time32 time32 = new Time32(nowTime);
            startAndEnd.setStartValidity(time32);
            long timeEnd = TimeUtils.getTimeAfterYear(1);
            time32 = new Time32(timeEnd);
            startAndEnd.setEndValidity(time32);
            validityPeriod.setTimeStartAndEnd(startAndEnd);

        } else if (null == startTime) {
            validityPeriod.setTimeEnd(endTime);
        } else {
            startAndEnd = new TimeStartAndEnd();
            startAndEnd.setStartValidity(startTime);
            startAndEnd.setEndValidity(endTime);
            validityPeriod.setTimeStartAndEnd(startAndEnd);
        }
        validityRestriction.setValidityPeriod(validityPeriod);

        if (geographicRegion != null) {
            validityRestriction.setGeographicRegion(geographicRegion);
        }


        tbsCert.setValidityRestriction(validityRestriction);
    }

}
