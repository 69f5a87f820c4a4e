/*
 * Assembles the to-be-signed certificate body, TbsCert, in three fixed steps: subject info,
 * subject attributes holding the public keys, and validity restriction. Optional parts and point
 * formats sit in mutable fields that the build steps read, so the setters must be called before
 * build. Values stay in place across later builds on the same instance. Keys are encoded through
 * EccPointBuilder, and the curve is always labelled SGD_SM2. Each step writes hex dumps through
 * ByteArrayUtils.printHexBinary, with the first argument giving the nesting depth.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.EccCurve;
import com.ralvalor.pki.itsca.oer.asn1.EccPoint;
import com.ralvalor.pki.itsca.oer.asn1.GeographicRegion;
import com.ralvalor.pki.itsca.oer.asn1.PublicEncryptionKey;
import com.ralvalor.pki.itsca.oer.asn1.PublicVerifyKey;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfItsAidList;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfItsAidSspList;
import com.ralvalor.pki.itsca.oer.asn1.SubjectAttribute;
import com.ralvalor.pki.itsca.oer.asn1.SubjectInfo;
import com.ralvalor.pki.itsca.oer.asn1.SubjectType;
import com.ralvalor.pki.itsca.oer.asn1.SymmetricAlgorithm;
import com.ralvalor.pki.itsca.oer.asn1.TbsCert;
import com.ralvalor.pki.itsca.oer.asn1.Time32;
import com.ralvalor.pki.itsca.oer.asn1.TimeStartAndEnd;
import com.ralvalor.pki.itsca.oer.asn1.ValidityPeriod;
import com.ralvalor.pki.itsca.oer.asn1.ValidityRestriction;
import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;
import com.ralvalor.pki.itsca.oer.cert.bean.EccPointType;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;
import com.ralvalor.pki.itsca.oer.utils.TimeUtils;

import java.io.IOException;
import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 构造 TbSCert 数据结构
 */
public class TbsCertBuilder {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Optional. When null, the list is left out of SubjectAttribute.
     */
    private SequenceOfItsAidList itsAidList;

    private SequenceOfItsAidSspList itsAidSspList;

    /**
     * Optional. When null, the ValidityRestriction carries no region.
     */
    private GeographicRegion geographicRegion;

    /**
     * Read only when endTime is set. Alone, it has no effect.
     */
    private Time32 startTime;

    /**
     * When null, validity defaults to now through one year from now, and startTime is ignored.
     */
    private Time32 endTime;

    /*
     * 构建证书公钥时的点格式，证书的签名公钥点(signKeyEccPointType)、加密公钥点(encKeyEccPointType)
     * 可选：1. 非压缩形式EccPointType.UNCOMPRESSED；
     * 2. 压缩形式 EccPointType.COMPRESSED_Y、EccPointType.COMPRESSED_Y0、EccPointType.COMPRESSED_Y1，
     * 压缩时按 Y 的最低位生成 compressedY0 或 compressedY1。
     */
    private EccPointType signKeyEccPointType = EccPointType.UNCOMPRESSED;

    /**
     * Used only when build receives a non-null encryption key.
     */
    private EccPointType encKeyEccPointType = EccPointType.UNCOMPRESSED;

    public void setSignKeyEccPointType(EccPointType signKeyEccPointType) {
        this.signKeyEccPointType = signKeyEccPointType;
    }

    public void setEncKeyEccPointType(EccPointType encKeyEccPointType) {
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

    public TbsCert build(PublicKey verifyPublicKey, PublicKey encPublicKey,
                         String subjectName, Enumerated.Value subjectTypeValue) throws Exception {
        // Uses String.getBytes() with no charset argument, so the platform default encoding sets
        // the subject name bytes.
        return build(verifyPublicKey, encPublicKey, subjectName.getBytes(), subjectTypeValue);
    }

    /**
     * 构造 TbsCert 数据结构
     * 加密公钥为 null 时不构造 PublicEncryptionKey
     */
    public TbsCert build(PublicKey verifyPublicKey, PublicKey encPublicKey,
                          byte[] subjectName, Enumerated.Value subjectTypeValue) throws Exception {
        // 构造 TbsCert 数据结构
        TbsCert tbsCert = new TbsCert();

        // 1. SubjectInfo
        buildSubjectInfo(tbsCert, subjectName, subjectTypeValue);

        // 2. SubjectAttribute
        buildSubjectAttribute(tbsCert, verifyPublicKey, encPublicKey);

        // 3. ValidityRestriction
        buildValidityRestriction(tbsCert);

        // The three steps fill separate fields of tbsCert, and each reads the builder's fields at
        // the moment it runs.
        return tbsCert;
    }

    public void buildSubjectInfo(TbsCert tbsCert, String subjectName, Enumerated.Value subjectTypeValue) throws IOException {
        buildSubjectInfo(tbsCert, subjectName.getBytes(), subjectTypeValue);
    }

    /**
     * 1. SubjectInfo 结构构造
     * 按层级打印各字段的十六进制数据
     */
    public void buildSubjectInfo(TbsCert tbsCert, byte[] subjectName, Enumerated.Value subjectTypeValue) throws IOException {

        ByteArrayUtils.printHexBinary(2, "SubjectInfo SEQUENCE", null);
        // SubjectInfo
        SubjectInfo subjectInfo = new SubjectInfo();

        // subjectTypeValue 主体类型
        ByteArrayUtils.printHexBinary(3, "SubjectType ENUMERATED [" + subjectTypeValue.getIndex() + " " + subjectTypeValue.getDesc() + "]", null);
        // The chosen enum value is wrapped before it is set, and the SubjectType dump that follows
        // shows the subjectInfo encoding with only the type filled in.
        SubjectType subjectType = new SubjectType(subjectTypeValue);
        subjectInfo.setSubjectType(subjectType);

        ByteArrayUtils.printHexBinary(3, "SubjectType", subjectInfo.getEncode());

        // subjectName 主体名称
        ByteArrayUtils.printHexBinary(3, "SubjectName OCTET STRING [" + subjectName + "]", null);
        ByteArrayUtils.printHexBinary(3, "SubjectName", subjectName);
        // The name bytes are stored as given, with no length or content check in this method.
        subjectInfo.setSubjectName(subjectName);

        ByteArrayUtils.printHexBinary(2, "SubjectInfo", subjectInfo.getEncode());

        tbsCert.setSubjectInfo(subjectInfo);
    }

    /**
     * 2. SubjectAttribute 结构构造
     * 按层级打印各字段的十六进制数据
     */
    public void buildSubjectAttribute(TbsCert tbsCert, PublicKey verifyPublicKey, PublicKey encPublicKey) throws Exception {
        ByteArrayUtils.printHexBinary(2, "SubjectAttribute SEQUENCE", null);
        SubjectAttribute subjectAttribute = new SubjectAttribute();

        // ===== 构造两组公钥  PublicVerifyKey =====
        ByteArrayUtils.printHexBinary(3, "PublicVerifyKey SEQUENCE", null);
        PublicVerifyKey verifyKey = new PublicVerifyKey();
        // EccCurve 椭圆曲线算法类型
        // SGD_SM2
        Enumerated.Value verifyV = EccCurve.SGD_SM2;
        ByteArrayUtils.printHexBinary(4, "EccCurve ENUMERATED [" + verifyV.getIndex() + " " + verifyV.getDesc() + "]", null);
        EccCurve eccCurve = new EccCurve(verifyV);
        verifyKey.setEccCurve(eccCurve);
        ByteArrayUtils.printHexBinary(4, "EccCurve", eccCurve.getEncode());

        // EccPoint 点（公钥）
        ByteArrayUtils.printHexBinary(4, "EccPoint CHOICE [index = 4] ", null);
        ByteArrayUtils.printHexBinary(5, "Uncompressed SEQUENCE", null);
        // Uses signKeyEccPointType, which is UNCOMPRESSED unless setSignKeyEccPointType was called
        // earlier.
        EccPoint signEcc = EccPointBuilder.build(verifyPublicKey, signKeyEccPointType);
        verifyKey.setEccPoint(signEcc);
        ByteArrayUtils.printHexBinary(4, "EccPoint", signEcc.getEncode());
        subjectAttribute.setVerifyKey(verifyKey);

        ByteArrayUtils.printHexBinary(3, "PublicVerifyKey", verifyKey.getEncode());

        // ===== 构造两组公钥  PublicEncryptionKey =====
        if (null != encPublicKey) {
            // The encryption key is built with no hex dumps, unlike the verify key above.
            PublicEncryptionKey encryptionKey = new PublicEncryptionKey();
            // SupportedSymmAlg 加密证书支持的对称加密
            encryptionKey.setSupportedSymmAlg(new SymmetricAlgorithm(SymmetricAlgorithm.SGD_SM4_ECB));
            // 椭圆曲线算法类型
            encryptionKey.setEccCurve(new EccCurve(EccCurve.SGD_SM2));

            // EccPoint 点（公钥）
            EccPoint encEcc = EccPointBuilder.build(encPublicKey, encKeyEccPointType);
            // Uses encKeyEccPointType, so the sign and encryption points can take different forms.
            encryptionKey.setPublicKey(encEcc);
            subjectAttribute.setEncryptionKey(encryptionKey);
        }

        // SequenceOfItsAidList

        if (itsAidList != null) {
            ByteArrayUtils.printHexBinary(3, "SequenceOfItsAidList SEQUENCE OF ItsAid", null);
            // The caller's list object is set as given.
            subjectAttribute.setItsAidList(itsAidList);
            ByteArrayUtils.printHexBinary(3, "SequenceOfItsAidList", itsAidList.getEncode());
        }

        // SequenceOfItsAidSspList

        if (itsAidSspList != null) {
            ByteArrayUtils.printHexBinary(3, "SequenceOfItsAidSspList SEQUENCE OF ItsAidSsp", null);
            // The SSP list goes into the itsSspList field of SubjectAttribute.
            subjectAttribute.setItsSspList(itsAidSspList);
            ByteArrayUtils.printHexBinary(3, "SequenceOfItsAidSspList", itsAidSspList.getEncode());
        }

        tbsCert.setSubjectAttribute(subjectAttribute);
        // The final dump runs after the attribute is attached, so it shows every part set above.
        ByteArrayUtils.printHexBinary(2, "SubjectAttribute", subjectAttribute.getEncode());
    }


    /**
     * 3. ValidityRestriction 结构构造
     * 按层级打印各字段的十六进制数据
     */
    public void buildValidityRestriction(TbsCert tbsCert) throws IOException {
        ByteArrayUtils.printHexBinary(2, "ValidityRestriction SEQUENCE", null);
        ValidityRestriction validityRestriction = new ValidityRestriction();

        // Time32 时间定义

        // 有效期：起始时间和结束时间，或仅结束时间
        ByteArrayUtils.printHexBinary(3, "ValidityPeriod CHOICE [index=0]", null);
        ValidityPeriod validityPeriod = new ValidityPeriod();
        ByteArrayUtils.printHexBinary(4, "Time32 INTEGER", null);
        TimeStartAndEnd startAndEnd = new TimeStartAndEnd();
        // A missing endTime selects the default window even if startTime was set.
        if (null == endTime) {
            // 未设置结束时间时，起始时间为当前时间
            long nowTime = TimeUtils.getNowTime();
            // TimeUtils.getNowTime gives the value that Time32 wraps.
            Time32 time32 = new Time32(nowTime);
            startAndEnd.setStartValidity(time32);
            ByteArrayUtils.printHexBinary(4, "Time32 start", time32.getEncode());

            // 默认结束时间为当前时间往后一年
            long timeEnd = TimeUtils.getTimeAfterYear(1);
            // The end is taken from TimeUtils.getTimeAfterYear(1), separate from the earlier now
            // reading.
            time32 = new Time32(timeEnd);
            startAndEnd.setEndValidity(time32);
            validityPeriod.setTimeStartAndEnd(startAndEnd);
            ByteArrayUtils.printHexBinary(4, "Time32 end ", time32.getEncode());
        } else if (null == startTime) {
            // 只有结束 没有起始
            validityPeriod.setTimeEnd(endTime);
        } else {
            // A fresh TimeStartAndEnd replaces the empty one made above, which this branch never
            // uses.
            startAndEnd = new TimeStartAndEnd();
            startAndEnd.setStartValidity(startTime);
            startAndEnd.setEndValidity(endTime);
            validityPeriod.setTimeStartAndEnd(startAndEnd);
        }
        ByteArrayUtils.printHexBinary(3, "ValidityPeriod", validityPeriod.getEncode());

        validityRestriction.setValidityPeriod(validityPeriod);

        // =====GeographicRegion 区域定义 =====
        if (geographicRegion != null) {
            ByteArrayUtils.printHexBinary(3, "GeographicRegion CHOICE [index=]", null);
            // The region is attached as set through setGeographicRegion, with any CHOICE form the
            // caller built.
            validityRestriction.setGeographicRegion(geographicRegion);
            ByteArrayUtils.printHexBinary(3, "GeographicRegion", geographicRegion.getEncode());
        }
        // The restriction is attached only after the period and the optional region are set.
        tbsCert.setValidityRestriction(validityRestriction);
        ByteArrayUtils.printHexBinary(2, "ValidityRestriction", validityRestriction.getEncode());

    }
}
