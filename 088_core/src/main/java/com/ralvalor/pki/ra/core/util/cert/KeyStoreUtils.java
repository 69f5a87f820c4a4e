/*
 * Creates, reads and converts the keystores that hold the RA server's keys and the certificates
 * issued to users. The server-key methods pick one of two passwords: a fixed literal, or a rule
 * password built from an SM3 digest. They read and write SignPriKey.p12 or EncPriKey.p12 under
 * pkiKeyPath. When a file does not open with the chosen password, the readers retry it with the
 * rule password. generateDoubleCertByKeyStore writes trust, sign, encryption and combined
 * keystores, plus a PKCS#7 chain, into a per-alias directory. It returns their bytes and random
 * passwords in a map, and getStringRandom supplies those passwords.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.JCEECPrivateKey;
import org.bouncycastle.jce.provider.JCEECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class KeyStoreUtils {

    static {
        // 添加provider
        if(Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Shared generator behind getStringRandom, whose output becomes keystore passwords and file
     * names.
     */
    private static Random random = new SecureRandom();

    public static String getCertJKSPassword() throws Exception {
        // The input is a fixed string, so the digest, and therefore the password, is the same on
        // every call and on every machine.
        byte[] digest = GMSSLSM3DigestUtils.digest("ACME-PKI".getBytes());
        String jksPWD = GMSSLByteArrayUtils.base64Encode(digest);
        // Keeps the first 2 and the last 8 characters of the Base64 text, giving a 10-character
        // password.
        return jksPWD.substring(0, 2) + jksPWD.substring(jksPWD.length() - 8);
    }

    /**
     * 设置服务端jks文件路存储路径与密码
     *
     * @param isSign
     * @param pkiKeyPath
     */
    public static void saveServerPrivateKey(boolean isSign, String pkiKeyPath, PrivateKey privateKey, X509Certificate[] certChain,
                                            boolean isEncPwd) throws Exception {
        String password = "";

        // 如果没有配置服务端私钥密码，则使用规则生成规则密码
        if(isEncPwd || Constants.DATA_IS_ENCRYPTION_1.equals(CommonVariable.getIsEncrypt())){
            password = getCertJKSPassword();
        }else{
            // 如果没有配置服务端私钥，则使用 ACME1234 作为密码
            password = "ACME1234";
        }

        String privateFileName = isSign ? "SignPriKey.p12" : "EncPriKey.p12";
        // pkiKeyPath is joined without a separator, so it must already end with one.
        String encPriKeyName = pkiKeyPath + privateFileName;
        String aliasName = isSign ? "raSignPriKey" : "raEncPriKey";

        // 将私钥存入p12文件
        KeyStoreUtils.storePriKeyToPKCS12(aliasName, privateKey, certChain, password, encPriKeyName);
    }

    /**
     * 获取服务端jks文件路存储路径与密码
     *
     * @param isSign
     * @param pkiKeyPath
     * @return
     */
    public static PrivateKey readServerPrivateKey(boolean isSign, String pkiKeyPath, boolean isEncPwd) throws Exception {
        String password = "";

        // 如果没有配置服务端私钥密码，则使用规则生成规则密码
        // 如果没有配置服务端私钥，则使用 ACME1234 作为密码
        if(isEncPwd || Constants.DATA_IS_ENCRYPTION_1.equals(CommonVariable.getIsEncrypt())){
            password = getCertJKSPassword();
        }else{
            password = "ACME1234";
        }

        String privateFileName = isSign ? "SignPriKey.p12" : "EncPriKey.p12";
        String aliasName = isSign ? "raSignPriKey" : "raEncPriKey";

        // 从p12 证书中获取私钥
        return readWithRulePassword(password,
                pwd -> KeyStoreUtils.getPrivateKeyFromP12(aliasName, pkiKeyPath + privateFileName, pwd));
    }

    /**
     * 获取服务端jks文件路存储路径与密码
     *
     * @param isSign
     * @param pkiKeyPath
     * @return
     */
    public static PublicKey readServerPublicKey(boolean isSign, String pkiKeyPath) throws Exception {
        String password = "";
        // isEncPwd is not known here, so the password for isEncPwd false is tried first and the
        // rule password second. It still has to match whichever password saveServerPrivateKey
        // used for the file.
        if(Constants.DATA_IS_ENCRYPTION_1.equals(CommonVariable.getIsEncrypt())){
            password = getCertJKSPassword();
        } else{
            password = "ACME1234";
        }
        String privateFileName = isSign ? "SignPriKey.p12" : "EncPriKey.p12";
        String aliasName = isSign ? "raSignPriKey" : "raEncPriKey";

        // 从p12 证书中获取公钥
        return readWithRulePassword(password,
                pwd -> KeyStoreUtils.getPublicKeyFromP12(aliasName, pkiKeyPath + privateFileName, pwd));
    }

    /**
     * Lets readWithRulePassword retry either the private-key or the public-key read with another
     * password.
     */
    private interface P12Reader<T> {
        T read(String password) throws Exception;
    }

    /**
     * Reads with the given password and, where the file does not open with it, with the rule
     * password, since saveServerPrivateKey may have used either.
     */
    private static <T> T readWithRulePassword(String password, P12Reader<T> reader) throws Exception {
        // Only an IOException triggers the retry; that is what KeyStore.load throws on a wrong
        // password or a missing file. Other exceptions pass straight out.
        try {
            return reader.read(password);
        } catch (IOException e) {
            String encPassword = getCertJKSPassword();
            // When the first attempt already used the rule password, a second try could not
            // differ, so the original error is rethrown.
            if (encPassword.equals(password)) {
                throw e;
            }
            return reader.read(encPassword);
        }
    }

    /**
     * 获取keystore中指定别名的公钥
     * @param alias
     * @param priKeyPath
     * @param keyStorePwd
     * @return
     * @throws Exception
     */
    public static PublicKey getPublicKeyFromP12(String alias, String priKeyPath, String keyStorePwd) throws Exception {
        // Loads with a fresh Bouncy Castle provider instance, independent of the registered one.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        try (InputStream in = new FileInputStream(priKeyPath)) {
            keyStore.load(in, keyStorePwd.toCharArray());
        }
        // getCertificate returns null for an unknown alias, so the next line then fails with a
        // NullPointerException.
        Certificate certificate = keyStore.getCertificate(alias);
        PublicKey publicKey = certificate.getPublicKey();
        return publicKey;
    }

    /**
     * 把私钥 存放到指定Keystore文件中
     * <p>
     * 存放内容：别名，私钥，keystore密码，证书链
     *
     * @param alias
     * @param privateKey
     * @param keyStorePwd
     * @param certChain
     * @param saveFilePath
     * @throws Exception
     */
    public static void storePriKeyToPKCS12(String alias, PrivateKey privateKey, X509Certificate[] certChain, String keyStorePwd, String saveFilePath) throws Exception {
        // Uses the default provider, while the P12 readers use Bouncy Castle. load(null, null)
        // creates an empty store, which is required before setKeyEntry.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // The key entry is protected with the store password itself, which is why the readers pass
        // one password for both load and getKey.
        keyStore.setKeyEntry(alias, privateKey, keyStorePwd.toCharArray(), certChain);
        try (OutputStream out = new FileOutputStream(saveFilePath)) {
            keyStore.store(out, keyStorePwd.toCharArray());
        }
    }

    /**
     * 获取keystore中指定别名的私钥
     *
     * @param alias
     * @param pkiKeyPath
     * @param keyStorePwd
     * @return
     * @throws Exception
     */
    public static PrivateKey getPrivateKeyFromP12(String alias, String pkiKeyPath, String keyStorePwd) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        try (InputStream in = new FileInputStream(pkiKeyPath)) {
            keyStore.load(in, keyStorePwd.toCharArray());
        }
        // Returns null when the alias has no key entry; the cast is on the key returned by getKey.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, keyStorePwd.toCharArray());
        return privateKey;
    }

    /**
     * 把私钥 存放到指定Keystore文件中
     * <p>
     * 存放内容：别名，私钥，keystore密码，证书链
     *
     * @param alias
     * @param privateKey
     * @param keyStorePwd
     * @param certChain
     * @param saveFilePath
     * @throws Exception
     */
    public static void storePriKeyToJKS(String alias, PrivateKey privateKey, X509Certificate[] certChain, String keyStorePwd, String saveFilePath) throws Exception {
        // Same layout as storePriKeyToPKCS12, but in JKS format: one entry whose password equals
        // the store password.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null, null);
        keyStore.setKeyEntry(alias, privateKey, keyStorePwd.toCharArray(), certChain);
        try (OutputStream out = new FileOutputStream(saveFilePath)) {
            keyStore.store(out, keyStorePwd.toCharArray());
        }
    }

    /**
     * 获取keystore中指定别名的私钥
     *
     * @param alias
     * @param saveFilePath
     * @param keyStorePwd
     * @return
     * @throws Exception
     */
    public static PrivateKey getPriKeyByAliasFromJKS(String alias, String saveFilePath, String keyStorePwd) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(saveFilePath)) {
            keyStore.load(in, keyStorePwd.toCharArray());
        }
        // Expects the entry password to equal the store password, as storePriKeyToJKS writes it.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, keyStorePwd.toCharArray());
        return privateKey;
    }

    /**
     * 将JDK 原生私钥 转换为 bc jceec 转型私钥
     *
     * @param privateKey
     * @param publicKey
     * @return
     */
    public static JCEECPrivateKey convertJCEECPrivateKey(ECPrivateKey privateKey, ECPublicKey publicKey) {
        // 把java.security.inteface.ECPrivateKey privateKey
        // 强制转换为 org.bouncycastle.jce.provider.JCEECPrivateKey
        JCEECPrivateKey jceecPrivateKey = new JCEECPrivateKey(privateKey);

        // The curve parameters of the wrapped key supply the domain for the low-level parameter
        // object built next.
        ECParameterSpec localECParametrSpec = jceecPrivateKey.getParameters();

        // SM2_ZZ的私钥信息里缺少bc 的 ECPrivatekeyParamters 信息，需要根据对方证书相关信息 自行构造并设置
        ECDomainParameters localEcDomainParameters = new ECDomainParameters(localECParametrSpec.getCurve(),
                localECParametrSpec.getG(), localECParametrSpec.getN());

        // Pairs the private scalar D with a domain built from the curve, generator G and order N.
        ECPrivateKeyParameters parameters = new ECPrivateKeyParameters(jceecPrivateKey.getD(), localEcDomainParameters);

        // 构造新的密钥对
        jceecPrivateKey = new JCEECPrivateKey(privateKey.getAlgorithm(), parameters,
                (JCEECPublicKey) publicKey, privateKey.getParams());

        return jceecPrivateKey;
    }

    /**
     * 把sm2公钥 转换为 jceec公钥
     *
     * @param x
     * @param y
     * @param curveName
     * @return
     */
    public static JCEECPublicKey convertSM2PublicKey(BigInteger x, BigInteger y,
                                                     String curveName) {
        // The curve is looked up by name, so curveName must be one that Bouncy Castle's
        // named-curve table knows.
        ECParameterSpec ecParameterSpec = ECNamedCurveTable.getParameterSpec(curveName);
        ECCurve curve = ecParameterSpec.getCurve();

        // Builds an uncompressed point from the affine coordinates x and y.
        ECPoint ecPoint = curve.createPoint(x, y, false);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecPoint, ecParameterSpec);

        return new JCEECPublicKey(curveName, ecPublicKeySpec);
    }

    /**
     * 云更 P12 证书形式KeyStore 格式
     * <p>
     * 根据传入的 keyStoreType 确定keyStore 类型。
     *
     * @param isCustomerSys 是否为第三方业务系统调用
     * @param signCert      签名证书链
     * @param encCert       加密证书链
     * @param signPriKey    签名私钥
     * @param encPriKey     加密私钥
     * @param keyStoreType  keyStore 类型，1 为P12，2 为JKS，3 为BKS ；默认JKS（后缀 .p12）
     * @param alias         keyStore  文件存放目录，文件名
     * @param saveFilePath  keyStore  文件存放目录
     * @param caCerts       信任链证书
     * @return
     * @throws Exception
     */
    public static Map<String, byte[]> generateDoubleCertByKeyStore(boolean isCustomerSys, X509Certificate[] signCert, X509Certificate[] encCert, PrivateKey signPriKey, PrivateKey encPriKey, int keyStoreType, String alias, String saveFilePath, X509Certificate[] caCerts) throws Exception {
        PrivateKey encKey = encPriKey;
        String keyStore = "JKS";
        String suffix = ".p12";
        Map<String, byte[]> keyStores = new HashMap<>();
        // Type 1 gives PKCS12 with .p12, type 2 JKS with .jks and type 3 BKS with .bks. Any other
        // value keeps JKS but with the .p12 suffix.
        if (keyStoreType == 1) {
            keyStore = "PKCS12";
            suffix = ".p12";
        } else if (keyStoreType == 2) {
            keyStore = "JKS";
            suffix = ".jks";
        } else if (keyStoreType == 3) {
            keyStore = "BKS";
            suffix = ".bks";
        }
        //目录已存在则先删除，再新建。

        File file = new File(saveFilePath + "/" + alias);
        // Deletes any earlier output for this alias and then recreates the directory. When mkdirs
        // fails, nothing is written.
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
        if (!file.mkdirs()) {
            throw new Exception("创建文件目录失败");
        }

        //生成信任链keystore文件
        X509Certificate[] rootCACerts = caCerts;
        KeyStore keyStoreCA = KeyStore.getInstance(keyStore);
        keyStoreCA.load(null, null);
        // Each CA certificate becomes a trusted entry named trust-0, trust-1 and so on, in the
        // order given.
        for (int i = 0; i < rootCACerts.length; i++) {
            keyStoreCA.setCertificateEntry("trust-" + i, rootCACerts[i]);
        }
        // Each store gets its own 8-character random password, and that password is also part of
        // the file name, such as ca_<password>.p12.
        String caPwd = getStringRandom(8);
        OutputStream caOS = new FileOutputStream(saveFilePath + "/" + alias + "/ca_" + caPwd + suffix);
        keyStoreCA.store(caOS, caPwd.toCharArray());
        caOS.close();
        keyStores.put("caPwd", caPwd.getBytes());
        // The file is read back so the caller receives the bytes even when the directory is
        // removed at the end.
        keyStores.put("keyStoreCA", FileUtils.readByBinary(saveFilePath + "/" + alias + "/ca_" + caPwd + suffix));


        KeyStore signStore = KeyStore.getInstance(keyStore);
        KeyStore encStore = KeyStore.getInstance(keyStore);
        KeyStore signAndEncStore = KeyStore.getInstance(keyStore);

        //生成签名证书keystore文件
        signStore.load(null, null);
        String signPwd = getStringRandom(8);
        // The sign entry is named alias plus "_sign" and uses the same password as its store.
        signStore.setKeyEntry(alias + "_sign", signPriKey, signPwd.toCharArray(), signCert);
        OutputStream signOS = new FileOutputStream(saveFilePath + "/" + alias + "/SignCert_" + signPwd + suffix);
        signStore.store(signOS, signPwd.toCharArray());
        signOS.close();
        keyStores.put("signStorePwd", signPwd.getBytes());
        keyStores.put("signStore", FileUtils.readByBinary(saveFilePath + "/" + alias + "/SignCert_" + signPwd + suffix));

        // The encryption, combined and related map entries exist only when both an encryption
        // chain and an encryption key are given. Otherwise the map lacks encStorePwd, encStore,
        // signAndEncPwd and signAndEncStore.
        if (null != encCert && null != encKey) {
            // 如果CA证书签名算法为SM2，则需要转型加密私钥
            if (caCerts[0].getSigAlgName().equalsIgnoreCase("SM2")) {
                // 对于国密加密密钥的转型处理
                ECPrivateKey ecPrivateKey = (ECPrivateKey) encKey;
                ECPublicKey ecPublicKey = (ECPublicKey) encCert[0].getPublicKey();

                // KeyUsage加密密钥
                JCEECPublicKey publicKey = KeyStoreUtils.convertSM2PublicKey(ecPublicKey.getW().getAffineX(), ecPublicKey.getW().getAffineY(),
                        GMSSLECUtils.SM2p256);

                // 私钥不是bc转型私钥
                JCEECPrivateKey jceecPrivateKey = KeyStoreUtils.convertJCEECPrivateKey(ecPrivateKey, publicKey);

                // From here on the converted key replaces the original in both the encryption
                // store and the combined store.
                encKey = jceecPrivateKey;
            }

            //加密证书keystore
            encStore.load(null, null);
            String encPwd = getStringRandom(8);
            // The encryption entry is named alias plus "_enc", matching the entry with the same
            // name in the combined store.
            encStore.setKeyEntry(alias + "_enc", encKey, encPwd.toCharArray(), encCert);
            OutputStream encOS = new FileOutputStream(saveFilePath + "/" + alias + "/EncCert_" + encPwd + suffix);
            encStore.store(encOS, encPwd.toCharArray());
            encOS.close();
            keyStores.put("encStorePwd", encPwd.getBytes());
            keyStores.put("encStore", FileUtils.readByBinary(saveFilePath + "/" + alias + "/EncCert_" + encPwd + suffix));

            //双证书keystore
            signAndEncStore.load(null, null);
            String signAndEncPwd = getStringRandom(8);
            // Both entries in the combined store share one password with the store.
            signAndEncStore.setKeyEntry(alias + "_enc", encKey, signAndEncPwd.toCharArray(), encCert);
            signAndEncStore.setKeyEntry(alias + "_sign", signPriKey, signAndEncPwd.toCharArray(), signCert);
            OutputStream signAndEncOS = new FileOutputStream(saveFilePath + "/" + alias + "/signAndEncCert_" + signAndEncPwd + suffix);
            signAndEncStore.store(signAndEncOS, signAndEncPwd.toCharArray());
            signAndEncOS.close();
            keyStores.put("signAndEncPwd", signAndEncPwd.getBytes());
            keyStores.put("signAndEncStore", FileUtils.readByBinary(saveFilePath + "/" + alias + "/signAndEncCert_" + signAndEncPwd + suffix));
        }

        //生成ca证书链，文件名为 CACert.p7b
        List<X509Certificate> caTrust = new ArrayList<>(Arrays.asList(caCerts));
        // The chain is sorted before encoding, so the order of caCerts does not determine the
        // order inside CACert.p7b.
        caTrust = CertUtils.sortCerts(caTrust);
        String trustCert = SignedDataUtils.createCertChainByCerts(caTrust);
        FileUtils.saveFile(trustCert, saveFilePath + "/" + alias + "/CACert.p7b");
        keyStores.put("caCert", trustCert.getBytes());

        // Unless the caller is a third-party system, the whole alias directory is deleted and the
        // returned map is the only copy of the output.
        if (!isCustomerSys) {
            FileUtils.deleteFile(file);
        }

        return keyStores;
    }

    /**
     * 生成P12软证书文件，文件名为 前缀_口令.p12（口令为8位随机数字和小写字母）
     *
     * @param saveFilePath 文件存放目录（以分隔符结尾）
     * @param fileNamePrefix 文件名前缀，也作为私钥条目别名
     * @param privateKey 私钥
     * @param certChain 证书链
     * @return 文件名
     * @throws Exception
     */
    public static String genP12CertFile(String saveFilePath, String fileNamePrefix, PrivateKey privateKey, X509Certificate[] certChain) throws Exception {
        // The password is embedded in the returned file name, for example prefix_a3k9x0bq.p12.
        String pwd = getStringRandom(8);
        String fileName = fileNamePrefix + "_" + pwd + ".p12";
        File dir = new File(saveFilePath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new Exception("创建文件目录失败");
        }
        // saveFilePath is joined directly to the file name, so it must end with a separator. The
        // prefix also becomes the key alias.
        storePriKeyToPKCS12(fileNamePrefix, privateKey, certChain, pwd, saveFilePath + fileName);
        return fileName;
    }

    /**
     * 获取随机数；包含数字、小写字母
     *
     * @param length
     * @return
     */
    public static String getStringRandom(int length) {
        String val = "";
        int flag;
        for (int i = 0; i < length; i++) {
            // nextInt(2) is 0 or 1, so each character is a lowercase letter or a digit with equal
            // chance.
            flag = random.nextInt(2) % 2 == 0 ? 0 : 1;
            if (0 == flag) {
                // Adds 97 to a value in 0–25, giving the characters 'a' through 'z'.
                val += (char) (random.nextInt(26) + 97);
            } else if (1 == flag) {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    /**
     * 获取随机数
     *
     * @return
     */
    public static String getThreeRandom() {
        int sum = 0;
        int weight = 1;
        for (int i = 0; i < 3; i++) {
            // Adds three random digits at weights 1, 10 and 100, giving 0 to 999. Leading zeros
            // disappear: digits 4, 0, 0 give sum 4 and return "4", so the string can be one to
            // three characters long.
            sum = sum + ThreadLocalRandom.current().nextInt(10) * weight;
            weight = weight * 10;
        }
        return String.valueOf(sum);
    }

    /**
     * Reads the certificate public key stored under alias raEncPriKey from a fixed P12 path with a
     * fixed password and prints it.
     */
    public static void main(String[] args) throws Exception {
        PublicKey raEncPriKey = KeyStoreUtils.getPublicKeyFromP12("raEncPriKey", "C:\\Users\\admin\\Desktop\\DeviceCert_system0724\\SignCert_dowmcpcs.p12", "acme1234");
        System.out.println(raEncPriKey);
    }
}
