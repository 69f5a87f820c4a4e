/*
 * Holds static helpers for OER certificates and secured messages: signature checks, a validity
 * start-time clamp, a fixed-point string formatter, SM2 public key parsing from hex, and a byte
 * array comparison. Each verification builds its input as hash(to-be-signed bytes) followed by a
 * second hash, using SM3 when the key's curve is SM2P256V1Curve and SHA-256 otherwise. The second
 * hash covers the signer certificate, or empty input when nothing signs from outside, and the
 * concatenation goes to SignatureVerify.verify. All hashing goes through one shared
 * CalculateService.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.oer.core.ByteArrayUtils;
import com.ralvalor.pki.oer.core.TimeUtils;
import com.ralvalor.pki.oer.core.calculate.CalculateFactory;
import com.ralvalor.pki.oer.core.calculate.CalculateService;
import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.PublicVerifyKey;
import com.ralvalor.pki.oer.gbt.asn1.SecuredMessage;
import com.ralvalor.pki.oer.gbt.asn1.SignedData;
import com.ralvalor.pki.oer.gbt.asn1.ValidityPeriod;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OERCertificate;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OEREccPoint;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * OER 工具类
 */
public class OERUtils {

    /**
     * Obtained once from the factory's default instance and shared by every static method, rather
     * than requested by calculation type.
     */
    private static CalculateService calculateService = CalculateFactory.getInstance();

    /**
     * 判断公钥是否有效
     * @param key 公钥（点坐标）
     * @return 是否有效
     */
    public static boolean checkPublicKey(String key) {
        // Any parse failure, such as input shorter than 64 characters or non-hex text, is printed
        // and reported as false rather than thrown.
        try {
            getPublicKeyFromStr(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 使用签名证书的公钥来验证证书签名，支持国密/NIST。
     *
     * @param verifyCertData   被验证签名的证书序列值
     * @param signCertData     进行签名的证书，与被验证证书相同时表示自签名
     * @return 验签结果
     * @throws Exception
     */
    public static boolean verifyOerSignature(byte[] verifyCertData, byte[] signCertData) throws Exception {
        // Only the signer certificate decides the algorithm. Its signing key must be a
        // BCECPublicKey, or the cast throws ClassCastException.
        OERCertificate oerSignCert = CertificateHolder.build(signCertData);
        if (((BCECPublicKey) oerSignCert.getSignPublicKey()).getParameters().getCurve() instanceof SM2P256V1Curve) {
            return verifySM2(verifyCertData, signCertData, oerSignCert.getSignPublicKey());
        } else {
            return verifyECDSA(verifyCertData, signCertData, oerSignCert.getSignPublicKey());
        }
    }

    /**
     * 验证安全消息签名是否通过，使用外面的证书
     * @param cert      证书
     * @param securedMessage    安全消息
     * @return 验签结果
     * @throws Exception
     */
    public static boolean verifySecuredMessageSignatureByCert(Certificate cert, SecuredMessage securedMessage) throws Exception {
        SignedData signedData = securedMessage.getPayload().getSignedData();
        byte[] encode = signedData.getTbs().getEncode();
        PublicVerifyKey verifyKey = cert.getTbsCert().getSubjectAttribute().getVerifyKey();
        // This verify key only selects SM3 or SHA-256. The key used for the final check is the
        // signing key parsed from the same certificate through CertificateHolder below.
        OEREccPoint oerSignEccPoint = EccPointHolder.build(verifyKey.getEccPoint().getEncode(),
                verifyKey.getEccCurve());
        PublicKey publicKey = oerSignEccPoint.getPublicKey();
        byte[] tbsHash = null;
        byte[] certHash = null;
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            tbsHash = calculateService.sm3Hash(encode);
            certHash = calculateService.sm3Hash(cert.getEncode());
        } else {
            tbsHash = calculateService.sha256Hash(encode);
            certHash = calculateService.sha256Hash(cert.getEncode());
        }
        // The verified input is hash(tbs) followed by hash(whole certificate encoding), for
        // example 32 + 32 = 64 bytes with SM3 or SHA-256.
        byte[] hash = ByteArrayUtils.buildUpByte(tbsHash, certHash);
        OERCertificate build = CertificateHolder.build(cert.getEncode());
        return SignatureVerify.verify(build.getSignPublicKey(), hash, signedData.getSign());
    }

    /**
     * 验证安全消息签名是否通过，使用自身的证书
     *
     * @param publicKey 自身证书的验签公钥
     * @param securedMessage    安全消息
     * @return 验签结果
     */
    public static boolean verifySecuredMessageSignatureBySelf(PublicKey publicKey, SecuredMessage securedMessage) throws Exception {
        SignedData signedData = securedMessage.getPayload().getSignedData();
        byte[] encode = signedData.getTbs().getEncode();
        byte[] tbsHash = null;
        byte[] nullHash = null;
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            tbsHash = calculateService.sm3Hash(encode);
            // With no external certificate, the hash of an empty byte array fills the second half,
            // so the layout matches certificate-signed messages.
            nullHash = calculateService.sm3Hash("".getBytes());
        } else {
            tbsHash = calculateService.sha256Hash(encode);
            nullHash = calculateService.sha256Hash("".getBytes());
        }
        byte[] hash = ByteArrayUtils.buildUpByte(tbsHash, nullHash);
        return SignatureVerify.verify(publicKey, hash, signedData.getSign());
    }

    /**
     * 使用SM2验证证书签名
     * @param verifyCertData 被验证签名的证书序列值
     * @param signCertData 进行签名的证书，与被验证证书相同时表示自签名
     * @param publicKey 验签公钥
     * @return 验签结果
     * @throws Exception
     */
    private static boolean verifySM2(byte[] verifyCertData, byte[] signCertData,
                                    PublicKey publicKey) throws Exception{
        Certificate cert = Certificate.getInstance(verifyCertData);
        byte[] encode = cert.getTbsCert().getEncode();
        byte[] tbsHash = calculateService.sm3Hash(encode);
        // 自签名
        if (Arrays.equals(verifyCertData, signCertData)) {
            byte[] nullHash = calculateService.sm3Hash("".getBytes());
            byte[] hash = ByteArrayUtils.buildUpByte(tbsHash, nullHash);
            return SignatureVerify
                    .verify(publicKey, hash, Certificate.getInstance(verifyCertData).getSignature());
        } else {
            // The issuer branch hashes the signer certificate's full encoding, not just its
            // to-be-signed part.
            byte[] signCertHash = calculateService.sm3Hash(signCertData);
            byte[] hash = ByteArrayUtils.buildUpByte(tbsHash, signCertHash);
            return SignatureVerify
                    .verify(publicKey, hash, Certificate.getInstance(verifyCertData).getSignature());
        }
    }

    /**
     * 使用ECDSA验证证书签名
     */
    private static boolean verifyECDSA(byte[] verifyCertData, byte[] signCertData,
                                       PublicKey publicKey) throws Exception{
        // Follows verifySM2 step for step, with SHA-256 in place of SM3.
        Certificate cert = Certificate.getInstance(verifyCertData);
        byte[] encode = cert.getTbsCert().getEncode();
        byte[] tbsHash = calculateService.sha256Hash(encode);
        // 自签名
        if (Arrays.equals(verifyCertData, signCertData)) {
            byte[] nullHash = calculateService.sha256Hash("".getBytes());
            byte[] hash = ByteArrayUtils.buildUpByte(tbsHash, nullHash);
            return SignatureVerify
                    .verify(publicKey, hash, Certificate.getInstance(verifyCertData).getSignature());
        } else {
            byte[] signCertHash = calculateService.sha256Hash(signCertData);
            byte[] hash = ByteArrayUtils.buildUpByte(tbsHash, signCertHash);
            return SignatureVerify
                    .verify(publicKey, hash, Certificate.getInstance(verifyCertData).getSignature());
        }
    }

    /**
     * 判断公钥证书 开始时间
     * @param validityPeriod  公钥证书 有效期
     * @param caStartDate  CA 生效 起始时间
     * @param caEndDate  CA 生效 结束时间
     * @return 起始时间，未设置起止时间时返回 null
     * @throws Exception
     */
    public static Date getStartTime(ValidityPeriod validityPeriod, Date caStartDate, Date caEndDate) throws Exception {
        if (null != validityPeriod.getTimeStartAndEnd()) {
            // The encoded start validity is read as an unsigned big-endian number and handed to
            // TimeUtils for conversion to a Date.
            BigInteger startTime =  BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeStartAndEnd().getStartValidity().getEncode());
            Date reqStartTime = TimeUtils.getTimeFromNumber(startTime.longValue());
            // A start at or after the CA end is rejected. Otherwise the later of the CA start and
            // the requested start is returned: with CA start 10, a request of 5 gives 10 and a
            // request of 15 gives 15.
            if (reqStartTime.getTime() >= caEndDate.getTime()) {
                throw new Exception("设置的起始时间不能超过CA证书有效期");
            }
            return caStartDate.getTime() > reqStartTime.getTime() ? caStartDate : reqStartTime;
        }
        // Without an explicit start and end, null is returned and the choice is left to the
        // caller.
        return null;
    }

    /**
     * 在倒数第7位前插入小数点，转换为0.0000000格式，不足8位时在前面补0
     */
    public static String pointTo(String point) {
        // Pads with zeros until the string has at least 8 characters, so at least one integer
        // digit remains. For example, "1234" becomes "00001234" and then "0.0001234", while
        // "123456789" becomes "12.3456789".
        while (point.length() <= 7) {
            point = "0" + point;
        }
        int i = point.length() - 7;
        String decimal = point.substring(i);
        String integer = point.substring(0, i);
        point = integer + "." + decimal;
        return point;
    }

    /**
     * 从字符串形式的公钥获取公钥对象(原始公钥点)
     * @param publicKeyStr 十六进制的 x、y 坐标拼接
     * @return 公钥
     * @throws Exception
     */
    public static PublicKey getPublicKeyFromStr(String publicKeyStr) throws Exception {
        // The first 64 hex characters are x and the remainder is y. The point is always converted
        // as an SM2 key.
        String x = publicKeyStr.substring(0, 64);
        String y = publicKeyStr.substring(64);
        byte[] xCrood = Hex.decode(x);
        byte[] yCrood = Hex.decode(y);
        return GMSSLX509Utils.convertSM2PublicKey(xCrood, yCrood);
    }

    // 两数组相同或互为逆序时视为相等
    public static boolean isEqual(byte[] arr1,byte[] arr2){
        // Arrays of different lengths are never equal, and two empty arrays count as equal.
        if (arr1.length != arr2.length){
            return false;
        }

        boolean equalInOrder = true;
        boolean equalReversed = true;

        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]){
                equalInOrder = false;
            }
        }
        // The reversed check runs only when the in-order check failed. For example, {1,2,3} and
        // {3,2,1} pass here, while {1,2,3} and {2,1,3} fail both checks.
        if (!equalInOrder) {
            for (int i = 0; i < arr1.length; i++) {
                if (arr1[i] != arr2[arr1.length -1 -i]){
                    equalReversed = false;
                }
            }
        }

        return equalInOrder || equalReversed;
    }

}
