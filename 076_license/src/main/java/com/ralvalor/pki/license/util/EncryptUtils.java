/*
 * Builds a signed, encrypted license file. generateLicense joins the count, the start date, the
 * end date moved one day later and the device serials with "|", Base64-encodes that text and signs
 * it with a private key read from a PKCS12 keystore under the working directory, appending the
 * signature as a fifth field. The whole string is then SM4-encrypted under a key cut from the
 * Base64 SM3 digest of a fixed string, and the ciphertext bytes are written to the target path.
 */
package com.ralvalor.pki.license.util;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Base64;

public class EncryptUtils {
    public static void generateLicense(String certNum, String beginTime, String endTime, String deviceSn, String licensePath) throws Exception {
        StringBuffer licenseStr = new StringBuffer();
        long beginTimeL = DateTimeUtil.ymdDateTimeStrToLong(beginTime);
        long endTimeL = DateTimeUtil.ymdDateTimeStrToLong(endTime);

        // Equal dates pass; an end before the start exits the JVM with status -1, so no file is
        // written.
        if( endTimeL < beginTimeL) {
            System.err.println("Params Error： " + beginTime + " is not earlier than " + endTime);
            System.exit(-1);
        }

        // 结束时间自加一天
        endTimeL += 24 * 60 * 60 * 1000;
        // Adding 86,400,000 ms and reformatting means an end date of 2022-03-01 is stored as
        // 2022-03-02.
        endTime = DateTimeUtil.longToDateStr(endTimeL,"yyyy-MM-dd");

        licenseStr.append(certNum);
        licenseStr.append("|");
        licenseStr.append(beginTime);
        licenseStr.append("|");
        licenseStr.append(endTime);
        licenseStr.append("|");
        licenseStr.append(deviceSn);

        // The signature covers the Base64 of the four fields in the platform default charset, not
        // the raw text, so a verifier must rebuild and encode them the same way.
        String content = GMSSLByteArrayUtils.base64Encode(licenseStr.toString().getBytes());
        String jksPath = getJksPath();
        String signature = GMSSLSM2SignUtils.signByBC(readCaServerPrivateKey(jksPath) ,content);
        licenseStr.append("|");
        licenseStr.append(signature);

        System.out.println("before encrypt: " + licenseStr.toString());
        String licStr = encryptWithSM4ToString(licenseStr.toString());
        System.out.println("after encrypt: " + licStr);

        // licStr is Base64 text, so decoding it stores the raw SM4 ciphertext bytes in the file
        // rather than text.
        saveFile(GMSSLByteArrayUtils.base64Decode(licStr), licensePath);
    }

    /**
     * Resolved from user.dir, so the tool must be started from the directory that holds
     * lib/caServerSignCert.jks.
     */
    private static String getJksPath() {
        StringBuffer pathSb = new StringBuffer();
        String projectPath = System.getProperty("user.dir");
        System.out.println("user.dir : " + projectPath);
        pathSb.append(projectPath).append(File.separator).append("lib").append(File.separator).append("caServerSignCert.jks");

        return pathSb.toString();
    }

    private static PrivateKey readCaServerPrivateKey(String jksPath)throws Exception{
        String password;{
            password = getCertJKSPassword();
        }
        String aliasName = "server_sign";
        return getPriKeyByAliasFromP12(aliasName, jksPath, password);
    }

    private static String getCertJKSPassword() throws Exception {
        byte [] b = GMSSLSM3DigestUtils.digest("CHANGE_ME_SECRET".getBytes());
        String jksPWD = GMSSLByteArrayUtils.base64Encode(b);
        // Keeps the first 2 and the last 8 characters of the Base64 digest, giving a 10-character
        // keystore password.
        return jksPWD.substring(0, 2) + jksPWD.substring(jksPWD.length() - 8);
    }

    private static PrivateKey getPriKeyByAliasFromP12(String alias, String saveFilePath,
                                         String keyStorePwd) throws Exception {
        // The .jks file is read as PKCS12 through the provider named BC, which must be registered
        // or getInstance throws.
        KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
        keyStore.load(
                new FileInputStream(saveFilePath),
                keyStorePwd.toCharArray());
        String lastAlias = null;
        Enumeration<String> aliases = keyStore.aliases();
        // The key comes from whichever alias the enumeration yields last, read with the keystore
        // password as the key password.
        while (aliases.hasMoreElements()) {
            lastAlias = aliases.nextElement();
        }
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(
                lastAlias, keyStorePwd.toCharArray());
        return privateKey;
    }

    private static String encryptWithSM4ToString(String sourceData) throws Exception{
        String SAFE_SECRET_STRING = "CHANGE_ME_SECRET";
        String PADDING_NAME = "SM4/ECB/PKCS5Padding";
        String SM4_ALGORITHM = "SM4";

        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(SAFE_SECRET_STRING.getBytes(), 0, SAFE_SECRET_STRING.getBytes().length);
        byte[] out = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(out, 0);
        String digestBase64 =  Base64.toBase64String(out);

        // The 32-byte SM3 digest gives 44 Base64 characters; 6 from the front and 10 from the end
        // make 16 ASCII characters, the 16-byte key SM4 requires.
        String password = digestBase64.substring(0, 6) + digestBase64.substring(digestBase64.length()-10);

        // ECB needs no IV, and PKCS5 padding rounds the input up to the next 16-byte block, so 40
        // bytes of input become 48.
        Cipher cipher = Cipher.getInstance(PADDING_NAME, "BC");

        Key keySpec = new SecretKeySpec(password.getBytes(), SM4_ALGORITHM);
        byte[] srcData = sourceData.getBytes();

        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encryptDataBytes = cipher.doFinal(srcData);
        String encryptData = Base64.toBase64String(encryptDataBytes);

        return encryptData;
    }

    /**
     * Replaces any existing file: creates missing parents, deletes an old file, creates an empty
     * one, then copies the bytes in 1024-byte chunks. Any exception inside, including those
     * checks, is replaced by one generic exception with a fixed message.
     */
    private static void saveFile(byte[] content, String path) throws Exception {
        OutputStream out = null;
        InputStream is = null;
        try {
            //设置文件路径
            File file = new File(path);
            //如果父目录不存在，则先创建
            File fileParent = file.getParentFile();
            if (fileParent != null && !fileParent.exists() && !fileParent.mkdirs()) {
                System.err.println("创建父文件异常");
                throw new Exception("创建父文件异常");
            }
            //如果文件已经存在，则先删除
            if (file.exists()) {
                if (!file.delete()) {
                    System.err.println("删除文件异常");
                    throw new Exception("删除文件异常");
                }
            }
            if (!file.createNewFile()) {
                System.err.println("创建文件异常");
                throw new Exception("创建文件异常");
            }

            synchronized (FileUtils.class) {
                out = new FileOutputStream(new File(path), false);
                is = new ByteArrayInputStream(content);
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = is.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                is.close();
                out.close();
            }
        } catch (Exception e) {
            System.err.println("写入配置文件异常");
            throw new Exception("写入配置文件异常");
        } finally {
            // Covers a copy that threw before its own close; closing a FileOutputStream again
            // after success has no effect.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    System.err.println("关闭文件写入流异常");
                }
            }
        }
    }
}
