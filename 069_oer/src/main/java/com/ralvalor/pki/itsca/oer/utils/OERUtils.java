/*
 * Static helpers for OER-encoded certificates and secured messages: reading bytes from streams,
 * the classpath or files, parsing them into certificate objects, checking signatures, working out
 * validity dates and converting EC public keys. Signature checks choose the digest from the key's
 * curve: SM3 when the curve is SM2P256V1Curve, SHA-256 otherwise. They then join the digest of the
 * signed TBS encoding with the digest of the signer certificate, or with the digest of an empty
 * input for self-signing. That joined value goes to SignatureVerify.verify. The date helpers are
 * meant to be called in order, since getEndTime needs the start date that getStartTime produces.
 */
package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.itsca.oer.app.SignatureVerify;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.PublicVerifyKey;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;
import com.ralvalor.pki.itsca.oer.asn1.SignedData;
import com.ralvalor.pki.itsca.oer.asn1.ValidityPeriod;
import com.ralvalor.pki.itsca.oer.cert.CertificateHolder;
import com.ralvalor.pki.itsca.oer.cert.EccPointHolder;
import com.ralvalor.pki.itsca.oer.cert.bean.OERCertificate;
import com.ralvalor.pki.itsca.oer.cert.bean.OEREccPoint;
import com.ralvalor.pki.itsca.oer.enums.EccPointTypeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OER编码格式 工具类
 */
public class OERUtils {
    private static Logger logger = LoggerFactory.getLogger(OERUtils.class);
    /**
     * Curve names for ECNamedCurveTable; decodePoint(type, data) uses the same SM2 name as its
     * default.
     */
    public static final String ECC_SM2_NAME = "sm2p256v1";
    public static final String BRAINPOOL_P_256_R1 = "brainpoolP256r1";
    public static final String NIST_P_256 = "secp256r1";

    public static boolean checkPublicKey(String key) {
        // The key is x as the first 64 hex characters (32 bytes), then y as the rest. The
        // substring and hex decoding run inside the try. A key shorter than 64 characters or with
        // an odd hex length returns false.
        try {
            // A null key also fails inside the try, so it returns false too.
            String x = key.substring(0, 64);
            String y = key.substring(64);
            byte[] xCrood = Hex.decode(x), yCrood = Hex.decode(y);
            // A malformed key or a failed SM2 point conversion turns into a false result.
            GMSSLX509Utils.convertSM2PublicKey(xCrood, yCrood);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Puts a decimal point seven digits from the right. Zeros are added on the left until the
     * string has at least eight characters, so the integer part is never empty.
     */
    public static String pointTo(String point) {
        // Example: "1234567" has seven characters, so it becomes "01234567" and the result is
        // "0.1234567"; "123456789" needs no padding and gives "12.3456789".
        while (point.length() <= 7) {
            point = "0" + point;
        }
        int length = point.length() - 7;
        String decimal = point.substring(length);
        String integer = point.substring(0, length);
        point = integer + "." + decimal;
        return point;
    }

    /**
     * 输入流转byte[]
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] readByteArray(InputStream inputStream) throws IOException {
        // The stream is read to its end but not closed here; the caller still owns it and must
        // close it.
        if (inputStream == null) {
            throw new IOException("Input stream is null");
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        IOUtils.copy(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 输入流转OERCertificate
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static OERCertificate convertOERCertificate(InputStream inputStream) throws Exception {
        // Same copy as readByteArray, but it throws a plain Exception, then parses the bytes
        // through the byte[] overload.
        if (inputStream == null) {
            throw new Exception("Input stream is null");
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        IOUtils.copy(inputStream, byteArrayOutputStream);
        return convertOERCertificate(byteArrayOutputStream.toByteArray());
    }

    /**
     * byte[]转OERCertificate
     *
     * @param encode
     * @return
     * @throws Exception
     */
    public static OERCertificate convertOERCertificate(byte[] encode) throws Exception {
        return CertificateHolder.build(encode);
    }

    /**
     * 验证签名
     */
    public static boolean verifyOerSignature(byte[] verifyCertData, byte[] signCertData) throws Exception {

        // Only the signer certificate's key is used, and its curve picks the branch. Passing the
        // same array twice takes the self-signed path in either branch.
        OERCertificate signCert = CertificateHolder.build(signCertData);
        // The cast requires a Bouncy Castle EC key; any other key class throws ClassCastException.
        if (((BCECPublicKey) signCert.getSignPublicKey()).getParameters().getCurve() instanceof SM2P256V1Curve) {
            return verifySM2(verifyCertData, signCertData, signCert.getSignPublicKey());
        } else {
            return verifyECDSA(verifyCertData, signCertData, signCert.getSignPublicKey());
        }
    }


    /**
     * ECDSA算法摘要
     *
     * @param verifyCertData
     * @param signCertData
     * @param publicKey
     * @return
     * @throws Exception
     */
    private static boolean verifyECDSA(byte[] verifyCertData, byte[] signCertData, PublicKey publicKey) throws Exception {
        // Only the TBS part of the certificate under check is hashed, while the signer hash below
        // covers the whole signer encoding. With SHA-256 both halves are 32 bytes, so verify
        // receives 64 bytes.
        byte[] bytes = Certificate.getInstance(verifyCertData).getTbsCert().getEncode();
        byte[] tbsHash = GMSSLSHA256DigestUtils.digestByBC(bytes);
        // When both encodings match, the signer is the certificate itself, so the SHA-256 of an
        // empty input stands in for the signer hash. The signed value is then SHA-256(tbs) ||
        // SHA-256(empty).
        if (Arrays.equals(verifyCertData, signCertData)) {
            byte[] nullHash = GMSSLSHA256DigestUtils.digestByBC("".getBytes());
            byte[] hash = buildUpByte(tbsHash, nullHash);
            return SignatureVerify.verify(publicKey,hash,Certificate.getInstance(verifyCertData).getSignature());
        }
        byte[] signCertHash = GMSSLSHA256DigestUtils.digestByBC(signCertData);
        byte[] hash = buildUpByte(tbsHash, signCertHash);
        return SignatureVerify.verify(publicKey,hash,Certificate.getInstance(verifyCertData).getSignature());
    }

    /**
     * SM2算法摘要
     * @param verifyCertData
     * @param signCertData
     * @param publicKey
     * @return
     * @throws Exception
     */
    private static boolean verifySM2(byte[] verifyCertData, byte[] signCertData, PublicKey publicKey) throws Exception {
        // Same layout as verifyECDSA, but both halves are SM3 digests taken through
        // digestByYunhsm.
        byte[] bytes = Certificate.getInstance(verifyCertData).getTbsCert().getEncode();
        byte[] tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(bytes);
        // For a self-signed certificate, the second half is the SM3 digest of an empty input.
        if (Arrays.equals(verifyCertData, signCertData)) {
            byte[] nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
            byte[] hash = buildUpByte(tbsHash, nullHash);
            return SignatureVerify.verify(publicKey,hash,Certificate.getInstance(verifyCertData).getSignature());
        }
        byte[] signCertHash = GMSSLSM3DigestUtils.digestByYunhsm(signCertData);
        byte[] hash = buildUpByte(tbsHash, signCertHash);
        return SignatureVerify.verify(publicKey,hash,Certificate.getInstance(verifyCertData).getSignature());
    }

    /**
     * 将两个byte[]合并成一个byte[]
     * @param first
     * @param second
     * @return
     */
    public static byte[] buildUpByte(byte[] first, byte[] second) {
        // Result is first followed by second, e.g. {1,2} and {3} give {1,2,3}; a null argument
        // throws NullPointerException.
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }

    /**
     * 随机获取 public key
     *
     * @return
     * @throws Exception
     */
    public static String generatePublicKey() throws Exception {
        // The result uses the same x-then-y hex layout that checkPublicKey splits apart.
        ECPublicKey ecPublicKey = (ECPublicKey) BCUtils.generateSM2KeyPairByBC().getPublic();
        return convertPublicKey(ecPublicKey);
    }

    /**
     * 公钥转换
     *
     * @param publicKey
     * @return
     */
    public static String convertPublicKey(PublicKey publicKey) {
        if (publicKey == null) {
            return null;
        }
        // Non-EC keys throw ClassCastException here. checkPublicKey expects the x part to be
        // exactly 64 hex characters.
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        byte[] x = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineX());
        byte[] y = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineY());
        String xx = Hex.toHexString(x);
        String yy = Hex.toHexString(y);
        return xx + yy;
    }

    /**
     * 获取byte[] sm3计算后的摘要，截取位数指定的子集
     *
     * @param data
     * @param len
     * @return
     * @throws Exception
     */
    public static String getHashIdString(byte[] data, int len) throws Exception {
        byte[] hash = getHashId(data, len);
        return Hex.toHexString(hash);
    }

    /**
     * 获取byte[] sm3计算后的摘要，截取位数指定的子集
     *
     * @param data
     * @param len
     * @return
     * @throws Exception
     */
    public static byte[] getHashId(byte[] data, int len) throws Exception {
        // Keeps the last len bytes of the SM3 digest. With a 32-byte digest and len 8, it copies
        // bytes 24 to 31. A len bigger than the digest makes the source index negative and throws;
        // len 0 gives an empty array.
        byte[] hash = GMSSLSM3DigestUtils.digestByYunhsm(data);
        byte[] bytes = new byte[len];
        System.arraycopy(hash, hash.length - len, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * 截取byte[]子集
     *
     * @param data
     * @param len
     * @return
     * @throws Exception
     */
    public static byte[] subByteHashId(byte[] data, int len) throws Exception {
        // Same trailing-bytes rule as getHashId, without hashing. For 32 bytes of data and len 10,
        // it copies bytes 22 to 31; len bigger than the data throws.
        byte[] bytes = new byte[len];
        System.arraycopy(data, data.length - len, bytes, 0, bytes.length);
        return bytes;

    }

    /**
     * 获取byte[] sm3计算后的摘要，截取8位的子集
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static String getHashId8String(byte[] data) throws Exception {
        // Eight bytes give a 16-character hex string.
        byte[] hashId = getHashId(data, 8);
        return Hex.toHexString(hashId);
    }

    /**
     * 获取byte[] sm3计算后的摘要，截取10位的子集
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static String getHashId10String(byte[] data) throws Exception {
        // Ten bytes give a 20-character hex string.
        byte[] hashId = getHashId(data, 10);
        return Hex.toHexString(hashId);
    }

    /**
     * 获取byte[] sm3计算后的摘要，截取8位的子集
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] getHashId8(byte[] data) throws Exception {
        return getHashId(data, 8);

    }

    /**
     * 获取byte[] sm3计算后的摘要，截取10位的子集
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static byte[] getHashId10(byte[] data) throws Exception {
        return getHashId(data, 10);

    }

    /**
     * 验证两个byte[]是否相等或逆序相等
     *
     * @param arr1
     * @param arr2
     * @return
     */
    public static boolean isEqual(byte[] arr1, byte[] arr2) {
        // Null arrays throw NullPointerException; two empty arrays count as equal.
        if (arr1.length != arr2.length) {
            return false;
        }
        boolean flag1 = true;
        boolean flag2 = true;
        // Each loop scans every index without stopping early.
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) {
                flag1 = false;
            }
        }
        // The reversed check runs only when the arrays are not identical. Example: {1,2,3} and
        // {3,2,1} fail the first loop, pass this one, and the method returns true.
        if (!flag1) {
            for (int i = 0; i < arr1.length; i++) {
                if (arr1[i] != arr2[arr1.length - 1 - i]) {
                    flag2 = false;
                }
            }
        }
        return flag1 || flag2;
    }

    /**
     * 获取OER 证书信息
     *
     * @param path
     * @return
     * @throws Exception
     */
    public static Certificate getCertificate(String path) throws Exception {
        // The path is looked up on the system classpath first, then on the file system, by
        // readFile.
        byte[] bytes = readFile(path);
        return Certificate.getInstance(bytes);
    }

    /**
     * 使用证书验证签名
     *
     * @param cert
     * @param securedMessage
     * @return
     * @throws Exception
     */
    public static boolean verifySecuredMessageSignatureByCert(Certificate cert, SecuredMessage securedMessage) throws Exception {
        // The signed value is the digest of the message's TBS encoding followed by the digest of
        // the whole certificate encoding.
        SignedData signedData = securedMessage.getPayload().getSignedData();
        byte[] encode = signedData.getTbs().getEncode();
        PublicVerifyKey verifyKey = cert.getTbsCert().getSubjectAttribute().getVerifyKey();
        // This subject verify key only decides which digest is used. The key actually passed to
        // verify is the sign public key that CertificateHolder builds from the same certificate.
        OEREccPoint oerSignEccPoint = EccPointHolder.build(verifyKey.getEccPoint().getEncode(), verifyKey.getEccCurve());
        PublicKey publicKey = oerSignEccPoint.getPublicKey();
        byte[] tbsHash = null;
        byte[] certHash = null;
        // The cast requires a Bouncy Castle EC key, or it throws ClassCastException.
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(encode);
            certHash = GMSSLSM3DigestUtils.digestByYunhsm(cert.getEncode());
        } else {
            tbsHash = GMSSLSHA256DigestUtils.digestByBC(encode);
            certHash = GMSSLSHA256DigestUtils.digestByBC(cert.getEncode());
        }

        byte[] hash = buildUpByte(tbsHash, certHash);
        OERCertificate build = CertificateHolder.build(cert.getEncode());
        return SignatureVerify.verify(build.getSignPublicKey(),hash,signedData.getSign());

    }

    /**
     * 验证 自身签名
     *
     * @param publicKey
     * @param securedMessage
     * @return
     * @throws Exception
     */
    public static boolean verifySecuredMessageSignatureBySelf(PublicKey publicKey, SecuredMessage securedMessage) throws Exception {
        // Used when the message is signed without a certificate: the second half of the signed
        // value is the digest of an empty input, and the caller supplies the key.
        SignedData signedData = securedMessage.getPayload().getSignedData();
        byte[] encode = signedData.getTbs().getEncode();
        byte[] tbsHash = null;
        byte[] nullHash = null;
        // The curve choice works as in the certificate variant; a key that is not a BCECPublicKey
        // throws at the cast.
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(encode);
            nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
        } else {
            tbsHash = GMSSLSHA256DigestUtils.digestByBC(encode);
            nullHash = GMSSLSHA256DigestUtils.digestByBC("".getBytes());
        }

        byte[] hash = buildUpByte(tbsHash, nullHash);
        return SignatureVerify.verify(publicKey,hash,signedData.getSign());
    }

    /**
     * 设置证书开始时间
     *
     * @param validityPeriod
     * @param caStartDate
     * @param caEndDate
     * @return
     * @throws Exception
     */
    public static Date getStartTime(ValidityPeriod validityPeriod, Date caStartDate, Date caEndDate) throws Exception {
        // Only the start-and-end form gives a start date; any other form returns null, which the
        // caller must replace before calling getEndTime.
        if (null != validityPeriod.getTimeStartAndEnd()) {
            // The raw encoding is read as an unsigned big-endian integer, then TimeUtils turns it
            // into a Date.
            BigInteger startTime = BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeStartAndEnd().getStartValidity().getEncode());
            Date reqStartTime = TimeUtils.getTimeFromNumber(startTime.longValue());
            // A requested start at or after the CA's end is rejected outright rather than clamped.
            if (reqStartTime.getTime() >= caEndDate.getTime()) {
                throw new Exception("设置的起始时间不能超过CA证书有效期");
            }
            // Returns the later of the two starts: with a CA start of 100 and a request of 80 the
            // result is 100; a request of 120 gives 120.
            return caStartDate.getTime() > reqStartTime.getTime() ? caStartDate : reqStartTime;
        }
        return null;
    }

    /**
     * 设置证书结束时间
     *
     * @param validityPeriod
     * @param caEndDate
     * @param startTime
     * @param days
     * @return
     * @throws Exception
     */
    public static Date getEndTime(ValidityPeriod validityPeriod, Date caEndDate, Date startTime, int days) throws Exception {
        BigInteger endTime;
        // An end-only value takes precedence over the end of a start-and-end value.
        if (null != validityPeriod.getTimeEnd()) {
            endTime = BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeEnd().getEncode());
        } else if (null != validityPeriod.getTimeStartAndEnd()) {
            endTime = BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeStartAndEnd().getEndValidity().getEncode());
        } else {
            throw new Exception("未配置时间限定");
        }
        Date reqEndTime = TimeUtils.getTimeFromNumber(endTime.longValue());
        // startTime must not be null, and the requested end must be strictly after it. This check
        // runs before any clamping.
        if (reqEndTime.getTime() <= startTime.getTime()) {
            throw new Exception("设置的失效时间不能小于设置的起始时间 结束时间" + reqEndTime + " 起始时间 {}" + startTime);
        }
        // First clamp: the end never goes past the CA certificate's end.
        if (caEndDate.getTime() < reqEndTime.getTime()) {
            reqEndTime = caEndDate;
        }
        // Casting to long before multiplying avoids int overflow: 86,400,000 ms a day times 30
        // days is 2,592,000,000, which is above the int range.
        long validTime = (long) 24 * 60 * 60 * 1000 * days;
        // Second clamp limits the length to days. Example: start on day 0, days 365, CA end on day
        // 500, request ending on day 400 gives an end on day 365. The result is the earliest of
        // the requested end, the CA end and the length cap.
        if (reqEndTime.getTime() - startTime.getTime() > validTime) {
            reqEndTime = new Date(startTime.getTime() + validTime);
        }
        return reqEndTime;
    }

    /**
     * 读取文件夹中证书文件
     *
     * @param path
     * @param certFileName
     * @return
     * @throws Exception
     */
    public static byte[] readCertFileByteArray(String path, String certFileName) throws Exception {
        // The folder and file name are joined with the platform separator, then readFile tries the
        // classpath before the file system.
        String certFilePath = path + File.separator + certFileName;
        return readFile(certFilePath);
    }

    /**
     * 读取文件夹中证书文件
     *
     * @param path
     * @param certFileName
     * @return
     * @throws Exception
     */
    public static OERCertificate readCertFile(String path, String certFileName) throws Exception {
        // Reads the file the same way as readCertFileByteArray, then parses the bytes into an
        // OERCertificate.
        String certFilePath = path + File.separator + certFileName;
        byte[] file = readFile(certFilePath);
        return CertificateHolder.build(file);
    }


    /**
     * 获取类路径中文件（找不到时从文件系统读取） 整个文件的内容
     *
     * @param fileName
     * @return
     */
    public static byte[] readFile(String fileName) throws IOException {
        // The system class loader is checked first. If it has no such resource, the name is opened
        // as a file path, which throws FileNotFoundException when the file is missing as well.
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(fileName);
        if (inputStream == null) {
            inputStream = new FileInputStream(fileName);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            IOUtils.copy(inputStream, byteArrayOutputStream);
        } finally {
            inputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 解析点
     *
     * @param type
     * @param data
     * @return
     * @throws Exception
     */
    public static ECPublicKey decodePoint(EccPointTypeEnum type, byte[] data) throws Exception {
        String eccSm2Name = "sm2p256v1";
        return decodePoint(type, data, eccSm2Name);
    }

    /**
     * 解析点
     *
     * @param type
     * @param data
     * @param stdName
     * @return
     * @throws Exception
     */
    public static ECPublicKey decodePoint(EccPointTypeEnum type, byte[] data, String stdName) throws Exception {
        // An unknown curve name makes getParameterSpec return null, so the next line throws
        // NullPointerException.
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECCurve curve = ecParameterSpec.getCurve();
        byte[] encode;
        // Adds the SEC 1 prefix byte: 0x04 for an uncompressed x||y, 0x02 or 0x03 for a compressed
        // x with even or odd y. On a 256-bit curve, 64 uncompressed bytes give a 65-byte encoding
        // and 32 compressed bytes give 33.
        switch (type) {
            case UNCOMPRESSED:
                byte[] bytes = {4};
                encode = ByteArrayUtils.buildUpByte(bytes, data);
                break;
            case COMPRESSED_Y0:
                byte[] bytes2 = {2};
                encode = ByteArrayUtils.buildUpByte(bytes2, data);
                break;
            case COMPRESSED_Y1:
                byte[] bytes3 = {3};
                encode = ByteArrayUtils.buildUpByte(bytes3, data);
                break;
            // Any other point type throws.
            default:
                throw new Exception("eccPoint type is error " + type.value);
        }
        // Bouncy Castle throws IllegalArgumentException if the encoding's length is wrong or the
        // point is not on the curve.
        ECPoint ecPoint = curve.decodePoint(encode);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        // The key is built with Bouncy Castle's provider configuration, so the curve checks above,
        // which cast to BCECPublicKey, can use it.
        return new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }


}
