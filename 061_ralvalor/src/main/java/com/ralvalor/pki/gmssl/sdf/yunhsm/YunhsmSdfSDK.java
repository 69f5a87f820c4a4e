/*
 * Runs SDF operations on the YunHSM device, one pooled connection at a time. borrow takes a
 * connection from HsmConnectionProviderImpl into the connection field, the native SdfApi call runs
 * on its session, and checkRet turns the return code into an exception and returns the connection
 * when release is true. Calls that return a key handle or start a hash keep the connection on
 * success, so encrypt, decrypt, the AEAD calls, hashUpdate and hashFinal must run afterwards on
 * the same instance, and destroyKey or hashFinal hands the connection back. A failing return
 * always releases the connection before the exception is thrown.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

import com.ralvalor.hsm.api.SdfApi;
import com.ralvalor.hsm.api.alg.AlgId;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPrivateKeyEx;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.EccPublicKeyEx;
import com.ralvalor.hsm.api.bean.EccSignature;
import com.ralvalor.hsm.api.bean.RsaPrivateKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.AbstractSdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdAead;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPrivateKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPrivateKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRsaKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmConnection;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmConnectionProviderImpl;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 云端密码机（YunHSM）SdfSDK，经 JNI SdfApi（本地库 yunhsmsdf）调用设备。
 *
 * Each operation borrows a pooled connection into the field connection. A call that passes
 * release=false to checkRet keeps it, so a chain (hashInit, hashUpdate, hashFinal; or a key import
 * or generation, encrypt/decrypt, destroyKey) runs on one session. One instance carries one chain
 * at a time.
 */
public class YunhsmSdfSDK extends AbstractSdfSDK {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final int ECC_KEY_BITS = 256;

    private static final int SESSION_KEY_BITS = 128;

    private static final int RSA_MAX_LEN = 512;

    private static final int SM4_BLOCK = 16;

    private HsmConnection connection;

    @Override
    protected void checkRet(String method, int ret, boolean release) throws SdfSDKException {
        long ses = connection.getSes();
        if (release) {
            releaseConnection();
        }
        YunhsmSdfSDKUtils.checkRet(method, ret, 0, ses);
    }

    /**
     * 归还连接，可重复调用
     */
    public void releaseConnection() {
        // The null check makes a second call, or a call after checkRet already released the
        // connection, do nothing.
        if (connection != null) {
            HsmConnectionProviderImpl.getInstance().releaseConnection(connection);
            connection = null;
        }
    }

    /**
     * Any connection already held in the field is overwritten without being returned, so a kept
     * chain must be ended first.
     */
    private SdfApi borrow() {
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        return connection.getSdfApi();
    }

    /**
     * 使用默认配置（YUNHSMSDK_CONF）测试连接
     */
    public void testConnect() throws SdfSDKException {
        YunhsmSdfSDKUtils.testConnection(null);
    }

    /**
     * 使用指定配置文件测试连接
     */
    public void testConnect(String configPath) throws SdfSDKException {
        YunhsmSdfSDKUtils.testConnection(configPath);
    }

    /**
     * 连接在每次运算时从连接池获取
     */
    @Override
    public void init() throws SdfSDKException {
    }

    @Override
    public void release() throws SdfSDKException {
    }

    @Override
    public byte[] generateRandom(int length) throws SdfSDKException {
        // The random buffer is sized by the caller; length 0 asks the device for an empty array.
        SdfApi sdfApi = borrow();
        byte[] random = new byte[length];
        int ret = sdfApi.generateRandom(connection.getSes(), length, random);
        checkRet("generateRandom", ret, true);
        return random;
    }

    @Override
    public SdfECCKeyPair generateKeyPairEcc() throws SdfSDKException {
        return generateKeyPairEcc(AlgId.SGD_SM2);
    }

    @Override
    public SdfECCKeyPair generateKeyPairEcc(int algId) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccPublicKey publicKey = new EccPublicKey();
        EccPrivateKey privateKey = new EccPrivateKey();
        // The default key size is fixed at 256 bits; SdfECCPublicKey.getInstanceFilterHead then
        // takes the values out of the fixed 64-byte buffers.
        int ret = sdfApi.generateKeyPairEcc(connection.getSes(), algId, ECC_KEY_BITS, publicKey, privateKey);
        checkRet("generateKeyPairEcc", ret, true);
        return new SdfECCKeyPair(SdfECCPublicKey.getInstanceFilterHead(publicKey.getX(), publicKey.getY()),
                SdfECCPrivateKey.getInstanceFilterHead(privateKey.getK()));
    }

    @Override
    public SdfECCKeyPair generateKeyPairEccEx(int algId, int bits) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccPublicKeyEx publicKey = new EccPublicKeyEx();
        EccPrivateKeyEx privateKey = new EccPrivateKeyEx();
        int ret = sdfApi.generateKeyPairEccEx(connection.getSes(), algId, bits, publicKey, privateKey);
        checkRet("generateKeyPairEccEx", ret, true);
        // The byte length is rounded up from the bit count, for example 256 bits gives 32 bytes
        // and 521 bits gives 66, and it is the length handed to filterByteArrayZeroInHead for x, y
        // and k.
        int length = (bits + 7) / 8;
        return new SdfECCKeyPair(new SdfECCPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getX(), length),
                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), length)),
                new SdfECCPrivateKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(privateKey.getK(), length)));
    }

    @Override
    public boolean checkPrivateKeyAccessRight(int keyIndex, byte[] password) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // The return code is checked directly and not through checkRet, so a wrong password gives
        // false instead of an exception, and the connection is always returned.
        int ret = sdfApi.getPrivateKeyAccessRight(connection.getSes(), keyIndex, password, password.length);
        releaseConnection();
        return ret == 0;
    }

    /**
     * 在当前会话上获取私钥使用权限，连接不归还
     */
    private void getPrivateKeyAccessRight(SdfApi sdfApi, int keyIndex, byte[] password) throws SdfSDKException {
        int ret = sdfApi.getPrivateKeyAccessRight(connection.getSes(), keyIndex, password, password.length);
        // On success the connection is kept, because the access right is granted on this session
        // and the following private-key operation must run on the same session. On failure it is
        // released and checkRet throws.
        checkRet("getPrivateKeyAccessRight index " + keyIndex, ret, ret != 0);
    }

    @Override
    public SdfECCSignature internalSignECC(int keyIndex, byte[] password, byte[] data) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // The access right must be granted before the sign call on the same borrowed session; the
        // signature's r and s are then taken from their 64-byte buffers.
        getPrivateKeyAccessRight(sdfApi, keyIndex, password);
        EccSignature signature = new EccSignature();
        int ret = sdfApi.internalSignEcc(connection.getSes(), keyIndex, data, data.length, signature);
        checkRet("internalSignECC index " + keyIndex, ret, true);
        return new SdfECCSignature(GMSSLByteArrayUtils.filterByteArrayZeroInHead(signature.getR()),
                GMSSLByteArrayUtils.filterByteArrayZeroInHead(signature.getS()));
    }

    @Override
    public SdfECCPublicKey exportSignPublicKeyEcc(int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccPublicKey publicKey = new EccPublicKey();
        int ret = sdfApi.exportSignPublicKeyEcc(connection.getSes(), keyIndex, publicKey);
        checkRet("exportSignPublicKeyEcc index " + keyIndex, ret, true);
        return SdfECCPublicKey.getInstanceFilterHead(publicKey.getX(), publicKey.getY());
    }

    @Override
    public SdfECCPublicKey exportSignPublicKeyEccEx(int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccPublicKeyEx publicKey = new EccPublicKeyEx();
        int ret = sdfApi.exportSignPublicKeyEccEx(connection.getSes(), keyIndex, publicKey);
        checkRet("exportSignPublicKeyEccEx index " + keyIndex, ret, true);
        return filterHead(publicKey);
    }

    @Override
    public SdfECCPublicKey exportEncPublicKeyEcc(int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccPublicKey publicKey = new EccPublicKey();
        int ret = sdfApi.exportEncPublicKeyEcc(connection.getSes(), keyIndex, publicKey);
        checkRet("exportEncPublicKeyEcc index " + keyIndex, ret, true);
        return SdfECCPublicKey.getInstanceFilterHead(publicKey.getX(), publicKey.getY());
    }

    @Override
    public SdfECCPublicKey exportEncPublicKeyEccEx(int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccPublicKeyEx publicKey = new EccPublicKeyEx();
        int ret = sdfApi.exportEncPublicKeyEccEx(connection.getSes(), keyIndex, publicKey);
        checkRet("exportEncPublicKeyEccEx index " + keyIndex, ret, true);
        return filterHead(publicKey);
    }

    private SdfECCPublicKey filterHead(EccPublicKeyEx publicKey) {
        // The Ex key reports its own bit count, so the length follows the key; for example 384
        // bits gives 48 bytes.
        int length = (publicKey.getBits() + 7) / 8;
        return new SdfECCPublicKey(GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getX(), length),
                GMSSLByteArrayUtils.filterByteArrayZeroInHead(publicKey.getY(), length));
    }

    @Override
    public void externalVerifyECC(SdfECCPublicKey publicKey, byte[] dataUse, SdfECCSignature eccSignature) throws SdfSDKException {
        externalVerifyECC(publicKey, dataUse, eccSignature, "SM3WITHSM2");
    }

    /**
     * ECDSA 签名算法名（如 SHA256WITHECDSA）使用 NIST P-256，其余按 SM2 验签
     */
    @Override
    public void externalVerifyECC(SdfECCPublicKey publicKey, byte[] dataUse, SdfECCSignature eccSignature, String userId) throws SdfSDKException {
        // The last parameter is treated as an algorithm name. For example "sha256withecdsa"
        // upper-cases to end in ECDSA and selects NIST P-256, while null or the default
        // "SM3WITHSM2" selects SGD_SM2_1.
        int algId = userId != null && userId.toUpperCase().endsWith("ECDSA") ? AlgId.SGD_ECC_NISTP256 : AlgId.SGD_SM2_1;
        // The signature is widened back to the device's buffer form with a zero head before the
        // call.
        EccSignature signature = new EccSignature(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(eccSignature.getR()),
                GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(eccSignature.getS()));
        SdfApi sdfApi = borrow();
        int ret = sdfApi.externalVerifyEcc(connection.getSes(), algId, YunhsmSdfSDKUtils.generateEccPublicKey(logger, publicKey),
                dataUse, dataUse.length, signature);
        checkRet("externalVerifyECC", ret, true);
    }

    @Override
    public SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data) throws SdfSDKException {
        return externalEncryptECC(publicKey, data, "SM2");
    }

    /**
     * 曲线名 P-256 使用 NIST P-256，其余按 SM2 加密
     */
    @Override
    public SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data, String sm2AlgName) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccCipher cipher = new EccCipher();
        int ret = sdfApi.externalEncryptEcc(connection.getSes(), eccAlgId(sm2AlgName), YunhsmSdfSDKUtils.generateEccPublicKey(logger, publicKey),
                data, data.length, cipher);
        checkRet("externalEncryptECC", ret, true);
        return toSdfECCCipher(cipher);
    }

    private int eccAlgId(String stdName) {
        // A null name does not match, so null, like "SM2", falls back to SGD_SM2_3; "p-256"
        // matches regardless of case.
        return "P-256".equalsIgnoreCase(stdName) ? AlgId.SGD_ECC_NISTP256 : AlgId.SGD_SM2_3;
    }

    private SdfECCCipher toSdfECCCipher(EccCipher cipher) {
        return new SdfECCCipher(GMSSLByteArrayUtils.filterByteArrayZeroInHead(cipher.getX()),
                GMSSLByteArrayUtils.filterByteArrayZeroInHead(cipher.getY()),
                cipher.getM(), cipher.getL(), Arrays.copyOf(cipher.getC(), cipher.getL()));
    }

    private EccCipher toEccCipher(SdfECCCipher cipher) {
        return new EccCipher(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(cipher.getX()),
                GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(cipher.getY()),
                cipher.getM(), cipher.getL(), cipher.getC());
    }

    @Override
    public byte[] internalDecryptECC(int keyIndex, byte[] priUseScene, int priUseType, SdfECCCipher eccCipher) throws SdfSDKException {
        return internalDecryptECC(keyIndex, priUseScene, priUseType, eccCipher, "SM2");
    }

    /**
     * priUseScene 为私钥访问口令，priUseType 为明文长度
     */
    @Override
    public byte[] internalDecryptECC(int keyIndex, byte[] priUseScene, int priUseType, SdfECCCipher eccCipher, String signAlg) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        // The plaintext buffer is priUseType bytes long, and dataLength starts at that capacity;
        // the device writes back the real length, so a 64-byte buffer that holds 16 bytes of
        // plaintext returns 16 bytes.
        byte[] data = new byte[priUseType];
        int[] dataLength = {data.length};
        int ret = sdfApi.internalDecryptEcc(connection.getSes(), keyIndex, eccAlgId(signAlg), toEccCipher(eccCipher), data, dataLength);
        checkRet("internalDecryptEcc index " + keyIndex, ret, true);
        return Arrays.copyOf(data, dataLength[0]);
    }

    @Override
    public SdfECCCipher generateKeyWithEpkEcc(SdfECCPublicKey publicKey) throws SdfSDKException {
        // Generating the handle keeps the connection; destroyKey then destroys the handle and
        // returns the connection, so only the encrypted key leaves this method.
        SdfSymmetricKeyHandle keyHandle = generateKeyWithEpkEccKeyHandle(publicKey);
        destroyKey(keyHandle.getHandle());
        return keyHandle.getCipherKey();
    }

    @Override
    public long[] generateKeyWithEpkEccHandle(SdfECCPublicKey publicKey) throws SdfSDKException {
        // Only the handle is returned, and the connection stays held until the caller passes the
        // handle to destroyKey.
        return generateKeyWithEpkEccKeyHandle(publicKey).getHandle();
    }

    /**
     * 连接保留给返回的密钥句柄，由 destroyKey 归还
     */
    @Override
    public SdfSymmetricKeyHandle generateKeyWithEpkEccKeyHandle(SdfECCPublicKey publicKey) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        EccCipher cipher = new EccCipher();
        long[] keyHandle = {0};
        int ret = sdfApi.generateKeyWithEpkEcc(connection.getSes(), AlgId.SGD_SM2_3, SESSION_KEY_BITS,
                YunhsmSdfSDKUtils.generateEccPublicKey(logger, publicKey), cipher, keyHandle);
        // Passing ret != 0 keeps the connection only when generation succeeds, because the handle
        // is valid only on this session.
        checkRet("generateKeyWithEpkEcc", ret, ret != 0);
        return new SdfSymmetricKeyHandle(toSdfECCCipher(cipher), keyHandle);
    }

    @Override
    public long[] importKeyWithIskEcc(int keyIndex, byte[] priUseScene, SdfECCCipher eccCipher) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // The access right is granted on the borrowed session before the import, and both the
        // right and the new handle live on that session, so the connection is kept on success.
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        long[] keyHandle = {0};
        int ret = sdfApi.importKeyWithIskEcc(connection.getSes(), keyIndex, toEccCipher(eccCipher), keyHandle);
        checkRet("importKeyWithIskEcc index " + keyIndex, ret, ret != 0);
        return keyHandle;
    }

    @Override
    public long[] importKey(byte[] key) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        long[] keyHandle = {0};
        int ret = sdfApi.importKey(connection.getSes(), key, key.length, keyHandle);
        checkRet("importKey", ret, ret != 0);
        return keyHandle;
    }

    /**
     * 在生成或导入密钥句柄的连接上运算
     */
    @Override
    public byte[] encrypt(long[] keyHandle, SdfAlgIdSymmetric symAlgId, byte[] iv, byte[] data) throws SdfSDKException {
        // The output buffer has the size of the input, and cipherLength passes that capacity in
        // and receives the written length. No connection is borrowed: the call uses the one kept
        // by the import or generation that produced keyHandle.
        byte[] cipher = new byte[data.length];
        int[] cipherLength = {cipher.length};
        // A copy of iv is passed, so the caller's IV array is not handed to the native call.
        int ret = connection.getSdfApi().encrypt(connection.getSes(), keyHandle[0], symAlgId.getId(), copy(iv), data, data.length, cipher, cipherLength);
        // release=false keeps the session for further encrypt, decrypt or destroyKey calls; a
        // failing return still throws without returning the connection.
        checkRet("encrypt", ret, false);
        return Arrays.copyOf(cipher, cipherLength[0]);
    }

    @Override
    public byte[] decrypt(long[] keyHandle, SdfAlgIdSymmetric symAlgId, byte[] iv, byte[] data) throws SdfSDKException {
        byte[] plain = new byte[data.length];
        int[] plainLength = {plain.length};
        int ret = connection.getSdfApi().decrypt(connection.getSes(), keyHandle[0], symAlgId.getId(), copy(iv), data, data.length, plain, plainLength);
        checkRet("decrypt", ret, false);
        return Arrays.copyOf(plain, plainLength[0]);
    }

    private static byte[] copy(byte[] iv) {
        return iv == null ? null : iv.clone();
    }

    /**
     * 结束密钥句柄的运算链并归还连接；没有持有连接时不做任何事
     */
    @Override
    public void destroyKey(long[] keyHandle) throws SdfSDKException {
        if (connection != null) {
            // checkRet with release=true returns the connection before it checks the code, so the
            // chain ends even when destroying the key fails.
            int ret = connection.getSdfApi().destroyKey(connection.getSes(), keyHandle[0]);
            checkRet("destroyKey", ret, true);
        }
    }

    @Override
    public void hashInit(SdfAlgIdHash algId) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // A plain hash passes no public key and no user ID; on success the connection stays for
        // hashUpdate and hashFinal.
        int ret = sdfApi.hashInit(connection.getSes(), algId.getId(), null, null, 0);
        checkRet("hashInit", ret, ret != 0);
    }

    @Override
    public void hashInit(SdfAlgIdHash algId, byte[] userId, SdfECCPublicKey publicKey) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // This variant passes the public key and user ID into hashInit on the device; userId must
        // not be null, because its length is read.
        int ret = sdfApi.hashInit(connection.getSes(), algId.getId(), YunhsmSdfSDKUtils.generateEccPublicKey(logger, publicKey),
                userId, userId.length);
        checkRet("hashInit", ret, ret != 0);
    }

    @Override
    public void hashUpdate(byte[] data) throws SdfSDKException {
        // hashUpdate uses the session kept by hashInit; any failure releases it, so the chain must
        // start again at hashInit.
        int ret = connection.getSdfApi().hashUpdate(connection.getSes(), data, data.length);
        checkRet("hashUpdate", ret, ret != 0);
    }

    @Override
    public byte[] hashFinal(int hashLength) throws SdfSDKException {
        byte[] hash = new byte[hashLength];
        // length passes the buffer capacity to the device; the method returns the full hashLength
        // buffer and releases the connection.
        int[] length = {hashLength};
        int ret = connection.getSdfApi().hashFinal(connection.getSes(), hash, length);
        checkRet("hashFinal", ret, true);
        return hash;
    }

    /**
     * SM4 MAC (SGD_SM4_MAC, zero IV) on the device of 32 random bytes under a random 16-byte key, both
     * drawn from the device; logs key, data and MAC. algId is not used: the MAC is SM4.
     */
    @Override
    public void calculateMac(int algId) throws SdfSDKException {
        // Each generateRandom borrows and returns its own connection, so key and data may come
        // from different sessions; only importKey keeps the connection that calculateMac and
        // destroyKey then use.
        byte[] key = generateRandom(SM4_BLOCK);
        byte[] data = generateRandom(2 * SM4_BLOCK);
        long[] keyHandle = importKey(key);
        byte[] mac = new byte[SM4_BLOCK];
        int[] macLength = {mac.length};
        // The IV is a fresh zero-filled 16-byte block, and the MAC buffer is one SM4 block;
        // macLength receives the length actually written.
        int ret = connection.getSdfApi().calculateMac(connection.getSes(), keyHandle[0], AlgId.SGD_SM4_MAC, new byte[SM4_BLOCK], data, data.length, mac, macLength);
        checkRet("calculateMac", ret, ret != 0);
        // The handle is destroyed and the connection returned before logging; the three values are
        // logged under the labels "sm4 mac key", "sm4 mac data" and "sm4 mac".
        destroyKey(keyHandle);
        GMSSLByteArrayUtils.printHexBinary(logger, "sm4 mac key", key);
        GMSSLByteArrayUtils.printHexBinary(logger, "sm4 mac data", data);
        GMSSLByteArrayUtils.printHexBinary(logger, "sm4 mac", Arrays.copyOf(mac, macLength[0]));
    }

    @Override
    public byte[] sm3Hmac(byte[] key, byte[] data) throws SdfSDKException {
        // Always throws, so callers of this SDK get no SM3 HMAC.
        throw new SdfSDKException("yunhsm unsupport sm3 hmac");
    }

    @Override
    public SdfRSAPublicKey exportSignPublicKeyRsa(int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        RsaPublicKey publicKey = new RsaPublicKey();
        int ret = sdfApi.exportSignPublicKeyRsa(connection.getSes(), keyIndex, publicKey);
        checkRet("exportSignPublicKeyRsa index " + keyIndex, ret, true);
        return toSdfRSAPublicKey(publicKey);
    }

    @Override
    public SdfRSAPublicKey exportEncPublicKeyRsa(int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        RsaPublicKey publicKey = new RsaPublicKey();
        int ret = sdfApi.exportEncPublicKeyRsa(connection.getSes(), keyIndex, publicKey);
        checkRet("exportEncPublicKeyRsa index " + keyIndex, ret, true);
        return toSdfRSAPublicKey(publicKey);
    }

    private static SdfRSAPublicKey toSdfRSAPublicKey(RsaPublicKey publicKey) {
        return new SdfRSAPublicKey(publicKey.getBits(), unsigned(publicKey.getM()), unsigned(publicKey.getE()));
    }

    private static byte[] unsigned(byte[] value) {
        // Reading the buffer as a positive number and writing it back drops the zero head. For
        // example, a 512-byte e buffer that ends in 01 00 01 becomes the three bytes 01 00 01.
        return BigIntegers.asUnsignedByteArray(new BigInteger(1, value));
    }

    @Override
    public SdfRsaKeyPair generateKeyPairRsa(int algId) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        RsaPublicKey publicKey = new RsaPublicKey();
        RsaPrivateKey privateKey = new RsaPrivateKey();
        int ret = sdfApi.generateKeyPairRsa(connection.getSes(), algId, publicKey, privateKey);
        checkRet("generateKeyPairRsa", ret, true);
        // The private-key parts are passed on as the device's fixed-size buffers, while the public
        // modulus and exponent are cut to their significant bytes.
        return new SdfRsaKeyPair(new SdfRSAPrivateKey(privateKey.getBits(), privateKey.getM(), privateKey.getE(),
                privateKey.getD(), privateKey.getPrime(), privateKey.getPexp(), privateKey.getCoef()),
                toSdfRSAPublicKey(publicKey));
    }

    @Override
    public byte[] externalPublicKeyOperationRsa(SdfRSAPublicKey publicKey, byte[] data) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // The output buffer is 512 bytes, enough for a 4096-bit modulus; the result is cut to the
        // length the device reports.
        byte[] output = new byte[RSA_MAX_LEN];
        int[] outputLength = {output.length};
        int ret = sdfApi.externalPublicKeyOperationRsa(connection.getSes(), YunhsmSdfSDKUtils.generateRsaPublicKey(logger, publicKey),
                data, data.length, output, outputLength);
        checkRet("externalPublicKeyOperationRsa", ret, true);
        return Arrays.copyOf(output, outputLength[0]);
    }

    @Override
    public byte[] internalPrivateKeyOperationRsa(int keyIndex, byte[] priUseScene, byte[] data) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        // The access right is granted on the same session before the private-key operation, which
        // then releases the connection.
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        byte[] output = new byte[RSA_MAX_LEN];
        int[] outputLength = {output.length};
        int ret = sdfApi.internalPrivateKeyOperationRsa(connection.getSes(), keyIndex, data, data.length, output, outputLength);
        checkRet("internalPrivateKeyOperationRsa index " + keyIndex, ret, true);
        return Arrays.copyOf(output, outputLength[0]);
    }

    /**
     * iv_len 为调用方（SdfAeadCipher）给出的认证标签位数，输出为 密文||标签
     */
    @Override
    public byte[] encryptAead(long[] keyHandle, SdfAlgIdAead symAlgId, int iv_len, byte[] iv, byte[] aad, byte[] data) throws SdfSDKException {
        // iv_len is a tag size in bits, so 128 gives a 16-byte tag. The result is the cipher
        // followed by the tag; for example, a 20-byte cipher with a 16-byte tag gives 36 bytes.
        byte[] mac = new byte[iv_len / 8];
        byte[] cipher = new byte[data.length];
        int[] cipherLength = {cipher.length};
        int ret = connection.getSdfApi().encryptAead(connection.getSes(), keyHandle[0], symAlgId.getId(), iv, iv.length,
                aad, aad.length, data, data.length, mac, mac.length, cipher, cipherLength);
        checkRet("encryptAead", ret, false);
        byte[] out = Arrays.copyOf(cipher, cipherLength[0] + mac.length);
        System.arraycopy(mac, 0, out, cipherLength[0], mac.length);
        return out;
    }

    @Override
    public byte[] decryptAead(long[] keyHandle, SdfAlgIdAead symAlgId, int iv_len, byte[] iv, byte[] aad, byte[] data) throws SdfSDKException {
        // The last iv_len/8 bytes of data are the tag. For example, 36 bytes with a 128-bit tag
        // split into a 20-byte cipher and a 16-byte tag. data shorter than the tag makes
        // Arrays.copyOf throw for a negative length.
        int macLength = iv_len / 8;
        byte[] cipher = Arrays.copyOf(data, data.length - macLength);
        byte[] mac = Arrays.copyOfRange(data, cipher.length, data.length);
        byte[] plain = new byte[cipher.length];
        int[] plainLength = {plain.length};
        int ret = connection.getSdfApi().decryptAead(connection.getSes(), keyHandle[0], symAlgId.getId(), iv, iv.length,
                aad, aad.length, cipher, cipher.length, mac, mac.length, plain, plainLength);
        checkRet("decryptAead", ret, false);
        return Arrays.copyOf(plain, plainLength[0]);
    }

    @Override
    public long[] importKeyWithKek(SdfAlgIdSymmetric symAlgId, int keyIndex, byte[] epk) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        long[] keyHandle = {0};
        int ret = sdfApi.importKeyWithKek(connection.getSes(), symAlgId.getId(), keyIndex, epk, epk.length, keyHandle);
        // The handle produced under the KEK is kept on this session, so the connection stays until
        // destroyKey.
        checkRet("importKeyWithKek index " + keyIndex, ret, ret != 0);
        return keyHandle;
    }

    @Override
    public byte[] generateKeyWithEpkRsa(SdfRSAPublicKey publicKey) throws SdfSDKException {
        SdfSymmetricKeyHandle keyHandle = generateKeyWithEpkRsaKeyHandle(publicKey);
        // Like the ECC variant, the temporary handle is destroyed, which also returns the
        // connection, and only the RSA-encrypted key bytes are returned.
        destroyKey(keyHandle.getHandle());
        return keyHandle.getRsaCipherKey();
    }

    @Override
    public long[] generateKeyWithEpkRsaHandle(SdfRSAPublicKey publicKey) throws SdfSDKException {
        return generateKeyWithEpkRsaKeyHandle(publicKey).getHandle();
    }

    @Override
    public SdfSymmetricKeyHandle generateKeyWithEpkRsaKeyHandle(SdfRSAPublicKey publicKey) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        byte[] key = new byte[RSA_MAX_LEN];
        int[] keyLength = {key.length};
        long[] keyHandle = {0};
        // The 512-byte key buffer receives the session key encrypted under the RSA public key;
        // keyLength is cut from capacity to the written length.
        int ret = sdfApi.generateKeyWithEpkRsa(connection.getSes(), SESSION_KEY_BITS, YunhsmSdfSDKUtils.generateRsaPublicKey(logger, publicKey),
                key, keyLength, keyHandle);
        checkRet("generateKeyWithEpkRsa", ret, ret != 0);
        return new SdfSymmetricKeyHandle(Arrays.copyOf(key, keyLength[0]), keyHandle);
    }

    @Override
    public long[] importKeyWithIskRsa(int keyIndex, byte[] priUseScene, byte[] encKey) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        long[] keyHandle = {0};
        int ret = sdfApi.importKeyWithIskRsa(connection.getSes(), keyIndex, encKey, encKey.length, keyHandle);
        checkRet("importKeyWithIskRsa index " + keyIndex, ret, ret != 0);
        return keyHandle;
    }

    /**
     * 生成 128 位会话密钥，返回 KEK 加密后的密钥，设备中的句柄随即销毁
     */
    @Override
    public byte[] generateKeyWithKek(int algId, int keyIndex) throws SdfSDKException {
        SdfApi sdfApi = borrow();
        byte[] key = new byte[RSA_MAX_LEN];
        int[] keyLength = {key.length};
        long[] keyHandle = {0};
        int ret = sdfApi.generateKeyWithKek(connection.getSes(), SESSION_KEY_BITS, algId, keyIndex, key, keyLength, keyHandle);
        checkRet("generateKeyWithKek index " + keyIndex, ret, ret != 0);
        // destroyKey runs on the connection kept by the successful generate call and returns it to
        // the pool.
        destroyKey(keyHandle);
        return Arrays.copyOf(key, keyLength[0]);
    }
}
