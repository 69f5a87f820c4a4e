/*
 * Helpers around OER-encoded certificates and secured messages. Certificates are read from
 * streams, the classpath or the file system and are turned into OERCertificate objects through
 * CertificateHolder. Signature checks hash the to-be-signed encoding and append a second hash,
 * either of the signer certificate or of empty input for self-signed data. The concatenation and
 * the signer key are then passed to SignatureVerify. Other helpers turn EC public keys into
 * 128-char hex strings, rebuild keys from OER point encodings, derive hash ids from digest tails,
 * and clamp requested validity periods to a CA certificate's window and a day limit.
 */
package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.itsca.oer.app.SignatureVerify;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.SecuredMessage;
import com.ralvalor.pki.itsca.oer.asn1.SignedData;
import com.ralvalor.pki.itsca.oer.asn1.ValidityPeriod;
import com.ralvalor.pki.itsca.oer.cert.CertificateHolder;
import com.ralvalor.pki.itsca.oer.cert.bean.EccPointType;
import com.ralvalor.pki.itsca.oer.cert.bean.OERCertificate;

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
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OERUtils {
    private static Logger logger = LoggerFactory.getLogger(OERUtils.class);
    /**
     * Curve names looked up through ECNamedCurveTable; decodePoint defaults to the SM2 name.
     */
    public static final String ECC_SM2_NAME = "sm2p256v1";
    public static final String BRAINPOOL_P_256_R1 = "brainpoolP256r1";
    public static final String NIST_P_256 = "secp256r1";


    public static boolean checkPublicKey(String key) {
        //公钥验证
        String x;
        String y;
        // The key is expected as x then y in hex, 64 chars each. A shorter string or bad hex
        // leads to false, as a failed SM2 key conversion does.
        try {
            x = key.substring(0, 64);
            y = key.substring(64);
            byte[] xCrood = Hex.decode(x);
            byte[] yCrood = Hex.decode(y);
            // Only whether this conversion throws matters; the key it returns is discarded.
            GMSSLX509Utils.convertSM2PublicKey(xCrood, yCrood);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String pointTo(String point) {
        // Left-pads with zeros to at least 8 digits so there is always one integer digit before
        // the 7 decimal places.
        while (point.length() <= 7) {
            point = "0" + point;
        }
        // Inserts a point before the last 7 digits: "1234" becomes "00001234" and then
        // "0.0001234", while "1234567890" gives "123.4567890".
        int length = point.length() - 7;
        String decimal = point.substring(length);
        String integer = point.substring(0, length);
        point = integer + "." + decimal;
        return point;
    }

    /**
     * Reads the stream to its end without closing it; the caller keeps ownership of the stream.
     */
    public static byte[] readByteArray(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                throw new IOException("Input stream is null");
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            IOUtils.copy(inputStream, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
    }

    /**
     * Buffers the whole stream in memory before parsing; like readByteArray, it leaves the stream
     * open.
     */
    public static OERCertificate convertOERCertificate(InputStream inputStream) throws Exception {
            if (inputStream == null) {
                throw new Exception("Input stream is null");
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            IOUtils.copy(inputStream, byteArrayOutputStream);
            return convertOERCertificate(byteArrayOutputStream.toByteArray());
    }

    public static OERCertificate convertOERCertificate(byte[] encode) throws Exception {
        return CertificateHolder.build(encode);
    }

    public static boolean verifyOerSignature(byte[] verifyCertData, byte[] signCertData) throws Exception {
        // Only the signer certificate's public key is used; the certificate being checked supplies
        // the to-be-signed encoding and the signature.
        OERCertificate signCert = CertificateHolder.build(signCertData);

        byte[] encode = Certificate.getInstance(verifyCertData).getTbsCert().getEncode();
        byte[] tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(encode);
        // Byte-identical inputs are treated as a self-signed certificate: the second half of the
        // hashed input is the digest of empty input rather than of a signer certificate.
        if (Arrays.equals(verifyCertData, signCertData)) {    //和自己验证
            byte[] nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
            byte[] hash = buildUpByte(tbsHash, nullHash);
            return SignatureVerify.verify(signCert.getSignPublicKey(), hash, Certificate.getInstance(verifyCertData).getSignature());
        } else {
            // For an issued certificate, the digest of the full signer certificate encoding is
            // appended to the tbs digest.
            byte[] signCertHash = GMSSLSM3DigestUtils.digestByYunhsm(signCertData);
            byte[] hash = buildUpByte(tbsHash, signCertHash);
            return SignatureVerify.verify(signCert.getSignPublicKey(), hash, Certificate.getInstance(verifyCertData).getSignature());
        }
    }

    /**
     * Same concatenation as ByteArrayUtils.buildUpByte: a new array holding first, then second.
     */
    public static byte[] buildUpByte(byte[] first, byte[] second) {
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }

    /**
     * 获取国密公钥点值的 String 表达
     */
    public static String generatePublicKey() throws Exception {
        // A fresh key pair is generated and its private key is dropped; only the public point is
        // returned as hex.
        ECPublicKey ecPublicKey = (ECPublicKey) BCUtils.generateSM2KeyPairByBC().getPublic();
        return convertPublicKey(ecPublicKey);
    }

    public static String convertPublicKey(PublicKey publicKey) {

        if (publicKey == null) {
            return null;
        }

        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
        // changeByteArrayLength pads or trims each coordinate to exactly 32 bytes, so the output
        // is always 64 hex chars of x followed by 64 of y. A key that is not an ECPublicKey fails
        // the cast.
        byte[] x = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineX());
        byte[] y = ByteArrayUtils.changeByteArrayLength(ecPublicKey.getW().getAffineY());

        String xHex = Hex.toHexString(x);

        String yHex = Hex.toHexString(y);
        return xHex + yHex;
    }

    /**
     * 公钥映射
     *
     * @param data 待映射数据
     * @param len 映射后长度 8/10
     * @throws Exception
     * @return String
     */
    public static String getHashIdString(byte[] data, int len) throws Exception {
        // Hex of the last len digest bytes, so len 8 gives 16 hex chars and len 10 gives 20.
        byte[] hash = getHashId(data, len);
        return Hex.toHexString(hash);
    }

    public static byte[] getHashId(byte[] data, int len) throws Exception {
        byte[] hash = GMSSLSM3DigestUtils.digestByYunhsm(data);
        byte[] bytes = new byte[len];
        // Takes the tail of the digest; len must be no larger than the digest length.
        System.arraycopy(hash, hash.length - len, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Tail cut for data that is already a digest; no hashing happens here.
     */
    public static byte[] subByteHashId(byte[] data, int len) throws Exception {
        byte[] bytes = new byte[len];
        System.arraycopy(data, data.length - len, bytes, 0, bytes.length);
        return bytes;
    }

    public static String getHashId8String(byte[] data) throws Exception {
        byte[] hashId = getHashId(data, 8);
        return Hex.toHexString(hashId);
    }

    public static String getHashId10String(byte[] data) throws Exception {
        byte[] hashId = getHashId(data, 10);
        return Hex.toHexString(hashId);
    }

    public static byte[] getHashId8(byte[] data) throws Exception {
        return getHashId(data, 8);
    }

    public static byte[] getHashId10(byte[] data) throws Exception {
        return getHashId(data, 10);
    }

    /**
     * Arrays of equal length count as equal when they match either in order or in exact reverse,
     * so {1,2,3} equals {3,2,1}; two empty arrays are equal.
     */
    public static boolean isEqual(byte[] arr1, byte[] arr2) {
        if (arr1.length != arr2.length) {
            return false;
        }

        boolean equalInOrder = true;
        boolean equalReversed = true;
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) {
                equalInOrder = false;
            }
        }

        // The reversed comparison runs only when the in-order check failed.
        if (!equalInOrder) {
            for (int i = 0; i < arr1.length; i++) {
                if (arr1[i] != arr2[arr1.length - 1 - i]) {
                    equalReversed = false;
                }
            }
        }

        if (equalInOrder || equalReversed) {
            return true;
        }

        return false;
    }

    /**
     * 从文件读取证书
     */
    public static Certificate getCertificate(String path) throws Exception {
        // readFile tries the classpath before the file system, so a classpath resource with the
        // same name wins.
        byte[] bytes = readFile(path);
        return Certificate.getInstance(bytes);
    }

    /**
     * 用证书的公钥验证一个secureMessage的签名
     */
    public static boolean verifySecuredMessageSignatureByCert(Certificate cert, SecuredMessage securedMessage) throws Exception {
        //获取signeData签名
        SignedData signedData = securedMessage.getPayload().getSignedData();

        //Hash signedData + Hash cert
        byte[] encode = signedData.getTbs().getEncode();
        // Hashes the tbs encoding of the signed data, then appends the digest of the signer
        // certificate's full encoding; the signature is checked against this two-hash input.
        byte[] tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(encode);
        byte[] certHash = GMSSLSM3DigestUtils.digestByYunhsm(cert.getEncode());
        byte[] hash = buildUpByte(tbsHash, certHash);

        //验签
        OERCertificate build = CertificateHolder.build(cert.getEncode());
        // The verifying key is taken from the certificate rebuilt through CertificateHolder from
        // its own encoding.
        return SignatureVerify.verify(build.getSignPublicKey(), hash, signedData.getSign());
    }

    /**
     * 用空数据的SM3 Hash自我验证secureMessage的签名
     */
    public static boolean verifySecuredMessageSignatureBySelf(PublicKey publicKey, SecuredMessage securedMessage) throws Exception {
        //获取signeData签名
        SignedData signedData = securedMessage.getPayload().getSignedData();

        //Hash signedData + Hash 空数据
        byte[] encode = signedData.getTbs().getEncode();
        byte[] tbsHash = GMSSLSM3DigestUtils.digestByYunhsm(encode);
        // The digest of empty input takes the place of the signer certificate digest used in
        // verifySecuredMessageSignatureByCert, so the caller must supply the key directly.
        byte[] nullHash = GMSSLSM3DigestUtils.digestByYunhsm("".getBytes());
        byte[] hash = buildUpByte(tbsHash, nullHash);

        //验签
        return SignatureVerify.verify(publicKey, hash, signedData.getSign());
    }


    /**
     * 获取内生应答信息中开始时间
     */
    public static Date getStartTime(ValidityPeriod validityPeriod, Date caStartDate, Date caEndDate) throws Exception {
        // Stays null when the period has no start-and-end form, for example when it holds only an
        // end time, and null is then returned.
        Date reqStartTime = null;
        if (null != validityPeriod.getTimeStartAndEnd()) {
            // The start field's encoding is read as an unsigned big-endian number and converted to
            // a Date by TimeUtils.
            BigInteger startTime = BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeStartAndEnd().getStartValidity().getEncode());

            // Take caStart at 1000 ms and caEnd at 5000 ms: a request of 500 returns 1000, a
            // request of 2000 returns 2000, and a request of 5000 throws.
            reqStartTime = TimeUtils.getTimeFromNumber(startTime.longValue());
            // 请求中的起始时间需要小于CA证书的有效期的结束时间
            if (reqStartTime.getTime() >= caEndDate.getTime()) {
                throw new Exception("设置的起始时间不能超过CA证书有效期");
            }
            // 取开始时间，如果请求的开始时间在CA证书的有效期范围内，那就取用户设置的时间，反之如果不在则取CA证书的开始时间
            return caStartDate.getTime() > reqStartTime.getTime() ? caStartDate : reqStartTime;
        }
        return reqStartTime;
    }

    /**
     * 获取内生应答信息中结束时间 有效时间不得高于起始时间加days天 同时也不得大于CA证书有效期
     */
    public static Date getEndTime(ValidityPeriod validityPeriod, Date caEndDate, Date startTime, int days) throws Exception {
        BigInteger endTime = null;
        // A bare end time is preferred over the end of a start-and-end pair; with neither form
        // present the method throws.
        if (null != validityPeriod.getTimeEnd()) {
            endTime = BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeEnd().getEncode());
        } else if (null != validityPeriod.getTimeStartAndEnd()) {
            endTime = BigIntegers.fromUnsignedByteArray(validityPeriod.getTimeStartAndEnd().getEndValidity().getEncode());
        } else {
            throw new Exception("未配置时间限定");
        }

        Date reqEndTime = TimeUtils.getTimeFromNumber(endTime.longValue());

        // startTime must be non-null and strictly before the requested end, or an exception is
        // thrown.
        if (reqEndTime.getTime() <= startTime.getTime()) {
            throw new Exception("设置的失效时间不能小于设置的起始时间 结束时间" + reqEndTime + " 起始时间 {}" + startTime);
        }

        // 对比 CA 证书有效期结束时间
        if (caEndDate.getTime() < reqEndTime.getTime()) {
            reqEndTime = caEndDate;
        }

        // 对比预期过期时间限制 取小者
        long validTime = 1000L * 60 * 60 * 24 * days;
        // days is converted to milliseconds in long arithmetic, so 30 days is 2,592,000,000 ms.
        // The end is cut to start plus that span, so the result is the earliest of the requested
        // end, the CA end and the day limit.
        if (reqEndTime.getTime() - startTime.getTime() > validTime) {
            reqEndTime = new Date(startTime.getTime() + validTime);
        }
        return reqEndTime;
    }

    /**
     * 读取证书文件, 返回二进制
     *
     * @return byte[]
     *
     * @throws Exception
     */
    public static byte[] readCertFileByteArray(String path, String certFileName) throws Exception {
        // The directory and file name are joined with the platform separator before readFile looks
        // them up.
        String certFilePath = path + File.separator + certFileName;
        return readFile(certFilePath);
    }

    /**
     * 读取证书文件, 返回读取后的对象
     *
     * @return OERCertificate
     *
     * @throws Exception
     */
    public static OERCertificate readCertFile(String path, String certFileName) throws Exception {
        String certFilePath = path + File.separator + certFileName;
        byte[] file = readFile(certFilePath);
        return CertificateHolder.build(file);
    }

    /**
     * 先从classpath读取资源，找不到时按文件路径读取
     */
    public static byte[] readFile(String fileName) throws IOException {
        // Looks the name up through the system class loader first; a null result falls back to
        // opening it as a file, which throws when no such file exists.
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(fileName);
        if (inputStream == null) {
            inputStream = new FileInputStream(fileName);
        }

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            IOUtils.copy(inputStream, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } finally {
            // The stream is closed in finally, whichever source it came from, even when copying
            // fails.
            inputStream.close();
        }
    }

    /**
     * 解析点
     *
     * @param type
     * @param data
     * @return
     * @throws Exception
     */
    public static ECPublicKey decodePoint(EccPointType type, byte[] data) throws Exception {
        // Uses the SM2 curve name as the default.
        return decodePoint(type, data, ECC_SM2_NAME);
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
    public static ECPublicKey decodePoint(EccPointType type, byte[] data, String stdName) throws Exception {
        // stdName must be a curve name known to ECNamedCurveTable, such as one of the three
        // constants above.
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(stdName);
        ECCurve curve = ecParameterSpec.getCurve();
        byte[] encode;
        // The OER point type selects the SEC 1 prefix byte: 0x04 for uncompressed x and y, or 0x02
        // and 0x03 for a compressed x whose y is even or odd. For a 256-bit curve, data is 64
        // bytes uncompressed or 32 bytes compressed.
        switch (type) {
            case UNCOMPRESSED:
                byte[] uncompressedPrefix = {4};
                encode = ByteArrayUtils.buildUpByte(uncompressedPrefix, data);
                break;
            case COMPRESSED_Y0:
                byte[] compressedY0Prefix = {2};
                encode = ByteArrayUtils.buildUpByte(compressedY0Prefix, data);
                break;
            case COMPRESSED_Y1:
                byte[] compressedY1Prefix = {3};
                encode = ByteArrayUtils.buildUpByte(compressedY1Prefix, data);
                break;
            default:
                // Any other point type is rejected, with its value in the message.
                throw new Exception("eccPoint type is error " + type.value);
        }
        // BouncyCastle rebuilds the point from the prefixed encoding and recovers y for the
        // compressed forms; an encoding of the wrong length fails here.
        ECPoint ecPoint = curve.decodePoint(encode);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);
        // Wraps the point and curve parameters as a BouncyCastle EC public key.
        return new BCECPublicKey("EC", ecPublicKeySpec, BouncyCastleProvider.CONFIGURATION);
    }

}
