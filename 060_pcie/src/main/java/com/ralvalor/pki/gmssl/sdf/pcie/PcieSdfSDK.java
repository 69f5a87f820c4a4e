/*
 * Carries out SdfSDK operations on a PCIe crypto card through SDFAPI and turns the card's status
 * codes into SdfSDKException through checkRet. Outgoing ECC values (signatures, cipher points) are
 * widened to the card layout by foot, and values read back are narrowed to 32 bytes by head. The
 * only mutable state is the connection field, which every call either borrows into, uses as
 * already held, or hands back. Handle and hash operations therefore depend on call order: a
 * chain-starting method must come first, encrypt, decrypt, hashUpdate and hashFinal reuse what it
 * left, and destroyKey or hashFinal closes it.
 */
package com.ralvalor.pki.gmssl.sdf.pcie;

import com.ralvalor.pcie.SDFAPI;
import com.ralvalor.pcie.base.ECCCipher;
import com.ralvalor.pcie.base.ECCPrivateKey;
import com.ralvalor.pcie.base.ECCPublicKey;
import com.ralvalor.pcie.base.ECCSignature;
import com.ralvalor.pcie.base.RSAPrivateKey;
import com.ralvalor.pcie.base.RSAPublicKey;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.AbstractSdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdAead;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdAsymmetric;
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
import com.ralvalor.pki.gmssl.sdf.pcie.pool.PcieConnection;
import com.ralvalor.pki.gmssl.sdf.pcie.pool.PcieConnectionProviderImpl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PCIe 密码卡 SdfSDK，经 com.ralvalor.pcie.SDFAPI 调用密码卡。
 *
 * 密码卡结构中 ECC 值在 64 字节缓冲的头部、尾部补零；本类对外输出 32 字节值。
 * Each operation borrows a pooled connection into the field connection. A call that passes
 * release=false to checkRet keeps it, so a chain (hashInit, hashUpdate, hashFinal; or a key import
 * or generation, encrypt/decrypt, destroyKey) runs on one session. One instance carries one chain
 * at a time: the next borrow, or release(), returns a connection the chain still holds.
 */
public class PcieSdfSDK extends AbstractSdfSDK {

    /**
     * Passed to PcieSdfSDKUtils for key conversion and used for the hex dumps in calculateMac.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The only ECC key size this class asks the card for; Ex variants that take other sizes are
     * rejected.
     */
    private static final int ECC_KEY_BITS = 256;

    /**
     * Width in bytes of every ECC value this class returns, and the length inputs are brought to
     * before being placed in card structures.
     */
    private static final int ECC_LENGTH = 32;

    /**
     * Session key length in bits requested by generateKeyWithEpkEcc and generateKeyWithKek.
     */
    private static final int SESSION_KEY_BITS = 128;

    /**
     * Output buffer size for RSA results and KEK-wrapped keys; 512 bytes holds a result for a
     * modulus of up to 4096 bits, and each result is trimmed to the length the card reports.
     */
    private static final int RSA_MAX_LEN = 512;

    /**
     * Card algorithm identifier passed only by calculateMac, which ignores its own algId argument.
     */
    private static final int SGD_SM4_MAC = 0x00000410;

    /**
     * SM4 block size, used here as the MAC key length, the MAC length, the zero IV length, and
     * half the MAC data length.
     */
    private static final int SM4_BLOCK = 16;

    /**
     * SM3 block size used by sm3Hmac: longer keys are hashed first, and every key is then
     * zero-padded to this length.
     */
    private static final int SM3_BLOCK = 64;

    /**
     * The single connection this instance holds, or null. Every borrow replaces it, so only one
     * chain can be open at a time.
     */
    private PcieConnection connection;

    /**
     * dev and ses are read before releasing because releaseConnection sets the field to null.
     * PcieSdfSDKUtils.checkRet then gets the values of the connection that made the call, even
     * after it has gone back to the pool. With release=false, a failure still throws but the
     * connection stays held.
     */
    @Override
    protected void checkRet(String method, int ret, boolean release) throws SdfSDKException {
        long dev = connection.getDev();
        long ses = connection.getSes();
        if (release) {
            releaseConnection();
        }
        PcieSdfSDKUtils.checkRet(method, ret, dev, ses);
    }

    /**
     * 归还连接，可重复调用
     */
    public void releaseConnection() {
        // The null check makes repeated calls harmless; clearing the field stops a later
        // destroyKey or hashUpdate from using a connection already back in the pool.
        if (connection != null) {
            PcieConnectionProviderImpl.getInstance().releaseConnection(connection);
            connection = null;
        }
    }

    private SDFAPI borrow() {
        // Any connection still held, for example from a key handle never destroyed, goes back to
        // the pool here, so starting a new operation silently ends the previous chain.
        releaseConnection();
        connection = PcieConnectionProviderImpl.getInstance().getConnection();
        return connection.getSdfApi();
    }

    private ECCPublicKey eccPublicKey(SdfECCPublicKey publicKey) {
        // Each coordinate is first brought to ECC_LENGTH bytes, so a 33-byte BigInteger-style
        // value or a short value reaches the card structure at the expected width.
        return PcieSdfSDKUtils.generateEccPublicKey(logger, GMSSLByteArrayUtils.changeByteArrayLength(publicKey.getX(), ECC_LENGTH),
                GMSSLByteArrayUtils.changeByteArrayLength(publicKey.getY(), ECC_LENGTH));
    }

    /**
     * Used on every ECC value read from the card (keys, signatures, cipher points) to get the
     * 32-byte value callers see.
     */
    private static byte[] head(byte[] value) {
        return GMSSLByteArrayUtils.filterByteArrayZeroInFoot(value, ECC_LENGTH);
    }

    /**
     * Used on every ECC value sent to the card: resize to 32 bytes, then pad the foot to the
     * card's buffer layout. It is the reverse of head.
     */
    private static byte[] foot(byte[] value) {
        return GMSSLByteArrayUtils.fillByteArrayWithZeroInFoot(GMSSLByteArrayUtils.changeByteArrayLength(value, ECC_LENGTH));
    }

    /**
     * 连接在每次运算时从连接池获取
     */
    @Override
    public void init() throws SdfSDKException {
    }

    @Override
    public void release() throws SdfSDKException {
        releaseConnection();
    }

    /**
     * 设备信息
     */
    public String getDeviceInfo() throws SdfSDKException {
        borrow();
        try {
            String info = connection.getDeviceInfo();
            logger.info(info);
            return info;
        } finally {
            releaseConnection();
        }
    }

    @Override
    public byte[] generateRandom(int length) throws SdfSDKException {
        // The card fills a buffer of exactly length bytes, and release=true returns the connection
        // whether the call succeeded or failed.
        SDFAPI sdfApi = borrow();
        byte[] random = new byte[length];
        int ret = sdfApi.generateRandom(connection.getSes(), length, random);
        checkRet("generateRandom", ret, true);
        return random;
    }

    @Override
    public SdfECCKeyPair generateKeyPairEcc() throws SdfSDKException {
        // The no-argument form defaults to SM2 key generation.
        return generateKeyPairEcc(SdfAlgIdAsymmetric.SGD_SM2_1.getId());
    }

    @Override
    public SdfECCKeyPair generateKeyPairEcc(int algId) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        ECCPublicKey publicKey = new ECCPublicKey();
        ECCPrivateKey privateKey = new ECCPrivateKey();
        int ret = sdfApi.generateKeyPairEcc(connection.getSes(), algId, ECC_KEY_BITS, publicKey, privateKey);
        checkRet("generateKeyPairEcc", ret, true);
        // The card's padded buffers are narrowed by head, so both coordinates and the private
        // scalar come back as 32 bytes.
        return new SdfECCKeyPair(new SdfECCPublicKey(head(publicKey.getX()), head(publicKey.getY())),
                new SdfECCPrivateKey(head(privateKey.getK())));
    }

    @Override
    public SdfECCKeyPair generateKeyPairEccEx(int algId, int bits) throws SdfSDKException {
        // Every bit length is rejected, 256 included; callers must use generateKeyPairEcc for
        // 256-bit keys.
        throw new SdfSDKException("pcie unsupport ecc key bits " + bits);
    }

    @Override
    public boolean checkPrivateKeyAccessRight(int keyIndex, byte[] password) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        // Reports the card's answer as a boolean instead of throwing, and returns the connection
        // in both cases. password must be non-null since its length is read.
        int ret = sdfApi.getPrivateKeyAccessRight(connection.getSes(), keyIndex, password, password.length);
        releaseConnection();
        return ret == 0;
    }

    /**
     * 在当前会话上获取私钥使用权限，失败时归还连接并抛出异常
     */
    private void getPrivateKeyAccessRight(SDFAPI sdfApi, int keyIndex, byte[] password) throws SdfSDKException {
        int ret = sdfApi.getPrivateKeyAccessRight(connection.getSes(), keyIndex, password, password.length);
        // Releases only when ret != 0. On success the connection stays held, so the sign, decrypt
        // or key operation the caller runs next uses the same session the right was granted on.
        // Callers must borrow first and call this before that operation.
        checkRet("getPrivateKeyAccessRight index " + keyIndex, ret, ret != 0);
    }

    /**
     * 释放私钥使用权限
     */
    public void releasePrivateKeyAccessRight(int keyIndex) throws SdfSDKException {
        // Runs on a freshly borrowed connection, and any chain still held is ended first.
        SDFAPI sdfApi = borrow();
        int ret = sdfApi.releasePrivateKeyAccessRight(connection.getSes(), keyIndex);
        checkRet("releasePrivateKeyAccessRight index " + keyIndex, ret, true);
    }

    /**
     * 导入 SM2 公钥到 keyIndex，isSign 为 true 时为签名密钥，否则为加密密钥
     */
    public void importSM2PublicKey(PublicKey publicKey, int keyIndex, boolean isSign) throws SdfSDKException {
        // The key is converted before borrowing, so a conversion failure never leaves a connection
        // held.
        ECCPublicKey eccPublicKey = PcieSdfSDKUtils.generateEccPublicKey(logger, publicKey);
        SDFAPI sdfApi = borrow();
        int ret = isSign ? sdfApi.importSignPublicKeyEcc(connection.getSes(), keyIndex, eccPublicKey)
                : sdfApi.importEncPublicKeyEcc(connection.getSes(), keyIndex, eccPublicKey);
        checkRet("importSM2PublicKey index " + keyIndex, ret, true);
    }

    /**
     * 导入 SM2 私钥到 keyIndex，沿用该索引已有的访问口令
     */
    public void importSM2PrivateKey(PrivateKey privateKey, int keyIndex, boolean isSign) throws SdfSDKException {
        importSM2PrivateKey(privateKey, keyIndex, null, isSign);
    }

    /**
     * 导入 SM2 私钥到 keyIndex，并设置私钥访问口令 password
     */
    public void importSM2PrivateKey(PrivateKey privateKey, int keyIndex, byte[] password, boolean isSign) throws SdfSDKException {
        // password goes to the card as given; the 3-argument form passes null here.
        ECCPrivateKey eccPrivateKey = PcieSdfSDKUtils.generateEccPrivateKey(logger, privateKey);
        SDFAPI sdfApi = borrow();
        int ret = isSign ? sdfApi.importSignPrivateKeyEcc(connection.getSes(), keyIndex, password, eccPrivateKey)
                : sdfApi.importEncPrivateKeyEcc(connection.getSes(), keyIndex, password, eccPrivateKey);
        checkRet("importSM2PrivateKey index " + keyIndex, ret, true);
    }

    @Override
    public SdfECCSignature internalSignECC(int keyIndex, byte[] password, byte[] data) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        // If the access check fails, checkRet has already returned the connection and thrown, so
        // the sign call is never reached.
        getPrivateKeyAccessRight(sdfApi, keyIndex, password);
        ECCSignature signature = new ECCSignature();
        // data is sent to the card exactly as given, with no hashing here.
        int ret = sdfApi.internalSignEcc(connection.getSes(), keyIndex, data, data.length, signature);
        checkRet("internalSignECC index " + keyIndex, ret, true);
        return new SdfECCSignature(head(signature.getR()), head(signature.getS()));
    }

    @Override
    public SdfECCPublicKey exportSignPublicKeyEcc(int keyIndex) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        ECCPublicKey publicKey = new ECCPublicKey();
        int ret = sdfApi.exportSignPublicKeyEcc(connection.getSes(), keyIndex, publicKey);
        checkRet("exportSignPublicKeyEcc index " + keyIndex, ret, true);
        // head narrows both coordinates to 32 bytes; exportEncPublicKeyEcc does the same.
        return new SdfECCPublicKey(head(publicKey.getX()), head(publicKey.getY()));
    }

    @Override
    public SdfECCPublicKey exportSignPublicKeyEccEx(int keyIndex) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport exportSignPublicKeyEccEx");
    }

    @Override
    public SdfECCPublicKey exportEncPublicKeyEcc(int keyIndex) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        ECCPublicKey publicKey = new ECCPublicKey();
        int ret = sdfApi.exportEncPublicKeyEcc(connection.getSes(), keyIndex, publicKey);
        checkRet("exportEncPublicKeyEcc index " + keyIndex, ret, true);
        return new SdfECCPublicKey(head(publicKey.getX()), head(publicKey.getY()));
    }

    @Override
    public SdfECCPublicKey exportEncPublicKeyEccEx(int keyIndex) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport exportEncPublicKeyEccEx");
    }

    @Override
    public void externalVerifyECC(SdfECCPublicKey publicKey, byte[] dataUse, SdfECCSignature eccSignature) throws SdfSDKException {
        externalVerifyECC(publicKey, dataUse, eccSignature, "SM3WITHSM2");
    }

    @Override
    public void externalVerifyECC(SdfECCPublicKey publicKey, byte[] dataUse, SdfECCSignature eccSignature, String userId) throws SdfSDKException {
        // r and s are widened with foot before borrowing. A bad signature shows up as a non-zero
        // code and therefore an exception; success is just a normal return.
        ECCSignature signature = new ECCSignature(foot(eccSignature.getR()), foot(eccSignature.getS()));
        SDFAPI sdfApi = borrow();
        int ret = sdfApi.externalVerifyEcc(connection.getSes(), SdfAlgIdAsymmetric.SGD_SM2_1.getId(), eccPublicKey(publicKey), dataUse, dataUse.length, signature);
        checkRet("externalVerifyECC", ret, true);
    }

    @Override
    public SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data) throws SdfSDKException {
        return externalEncryptECC(publicKey, data, "SM2");
    }

    @Override
    public SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data, String sm2AlgName) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        ECCCipher cipher = new ECCCipher();
        // The card always encrypts under SGD_SM2_3, whatever name the caller passed.
        int ret = sdfApi.externalEncryptEcc(connection.getSes(), SdfAlgIdAsymmetric.SGD_SM2_3.getId(), eccPublicKey(publicKey), data, data.length, cipher);
        checkRet("externalEncryptECC", ret, true);
        return toSdfECCCipher(cipher);
    }

    private static SdfECCCipher toSdfECCCipher(ECCCipher cipher) {
        // The card's C buffer can be longer than the ciphertext, so it is trimmed to l bytes; with
        // l = 16, only the first 16 bytes are kept. m is stored as returned.
        return new SdfECCCipher(head(cipher.getX()), head(cipher.getY()), cipher.getM(), cipher.getL(),
                Arrays.copyOf(cipher.getC(), cipher.getL()));
    }

    private static ECCCipher toECCCipher(SdfECCCipher cipher) {
        // Reverse of toSdfECCCipher: only x and y are widened, while m and c are passed through as
        // stored.
        return new ECCCipher(foot(cipher.getX()), foot(cipher.getY()), cipher.getM(), cipher.getL(), cipher.getC());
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
        SDFAPI sdfApi = borrow();
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        // The card gets a buffer of priUseType bytes and writes the real plaintext length into
        // dataLength[0], and the result is trimmed to that. For example, priUseType 32 with a
        // reported length of 16 returns 16 bytes.
        byte[] data = new byte[priUseType];
        int[] dataLength = {data.length};
        int ret = sdfApi.internalDecryptEcc(connection.getSes(), keyIndex, SdfAlgIdAsymmetric.SGD_SM2_3.getId(), toECCCipher(eccCipher), data, dataLength);
        checkRet("internalDecryptEcc index " + keyIndex, ret, true);
        return Arrays.copyOf(data, dataLength[0]);
    }

    @Override
    public SdfECCCipher generateKeyWithEpkEcc(SdfECCPublicKey publicKey) throws SdfSDKException {
        // The handle is destroyed at once, which also returns the connection, so only the wrapped
        // key reaches the caller.
        SdfSymmetricKeyHandle keyHandle = generateKeyWithEpkEccKeyHandle(publicKey);
        destroyKey(keyHandle.getHandle());
        return keyHandle.getCipherKey();
    }

    @Override
    public long[] generateKeyWithEpkEccHandle(SdfECCPublicKey publicKey) throws SdfSDKException {
        // The wrapped key is dropped and the connection stays held for encrypt or decrypt until
        // destroyKey is called with this handle.
        return generateKeyWithEpkEccKeyHandle(publicKey).getHandle();
    }

    /**
     * 连接保留给返回的密钥句柄，由 destroyKey 归还
     */
    @Override
    public SdfSymmetricKeyHandle generateKeyWithEpkEccKeyHandle(SdfECCPublicKey publicKey) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        ECCCipher cipher = new ECCCipher();
        long[] keyHandle = {0};
        int ret = sdfApi.generateKeyWithEpkEcc(connection.getSes(), SESSION_KEY_BITS, SdfAlgIdAsymmetric.SGD_SM2_3.getId(), eccPublicKey(publicKey), cipher, keyHandle);
        // Releases only on failure; on success the handle's session stays in the connection field.
        checkRet("generateKeyWithEpkEcc", ret, ret != 0);
        return new SdfSymmetricKeyHandle(toSdfECCCipher(cipher), keyHandle);
    }

    @Override
    public long[] importKeyWithIskEcc(int keyIndex, byte[] priUseScene, SdfECCCipher eccCipher) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        // Access right, then import, both on one session; on success that session stays held for
        // the imported handle.
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        long[] keyHandle = {0};
        int ret = sdfApi.importKeyWithIskEcc(connection.getSes(), keyIndex, toECCCipher(eccCipher), keyHandle);
        checkRet("importKeyWithIskEcc index " + keyIndex, ret, ret != 0);
        return keyHandle;
    }

    @Override
    public long[] importKey(byte[] key) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        long[] keyHandle = {0};
        // Imports a plaintext key; the handle's connection stays held on success, and calculateMac
        // relies on this.
        int ret = sdfApi.importKey(connection.getSes(), key, key.length, keyHandle);
        checkRet("importKey", ret, ret != 0);
        return keyHandle;
    }

    /**
     * 在生成或导入密钥句柄的连接上运算
     */
    @Override
    public byte[] encrypt(long[] keyHandle, SdfAlgIdSymmetric symAlgId, byte[] iv, byte[] data) throws SdfSDKException {
        byte[] cipher = new byte[data.length];
        int[] cipherLength = {cipher.length};
        // No borrow here: it runs on the connection left by the call that produced keyHandle. If
        // nothing is held, connection is null and this line throws NullPointerException. The
        // output buffer is data.length bytes, trimmed to the reported length. release=false keeps
        // the chain open even on failure.
        int ret = connection.getSdfApi().encrypt(connection.getSes(), keyHandle[0], symAlgId.getId(), copy(iv), data, data.length, cipher, cipherLength);
        checkRet("encrypt", ret, false);
        return Arrays.copyOf(cipher, cipherLength[0]);
    }

    @Override
    public byte[] decrypt(long[] keyHandle, SdfAlgIdSymmetric symAlgId, byte[] iv, byte[] data) throws SdfSDKException {
        byte[] plain = new byte[data.length];
        int[] plainLength = {plain.length};
        // Mirrors encrypt: same held connection, same buffer sizing, and the chain stays open.
        int ret = connection.getSdfApi().decrypt(connection.getSes(), keyHandle[0], symAlgId.getId(), copy(iv), data, data.length, plain, plainLength);
        checkRet("decrypt", ret, false);
        return Arrays.copyOf(plain, plainLength[0]);
    }

    private static byte[] copy(byte[] iv) {
        // The card gets its own copy of iv, so any change it makes to that buffer never reaches
        // the caller's array. A null IV, as for ECB, passes through as null.
        return iv == null ? null : iv.clone();
    }

    /**
     * 结束密钥句柄的运算链并归还连接；没有持有连接时不做任何事
     */
    @Override
    public void destroyKey(long[] keyHandle) throws SdfSDKException {
        if (connection != null) {
            // Only keyHandle[0] is used. release=true returns the connection even if destroying
            // the handle fails.
            int ret = connection.getSdfApi().destroyKey(connection.getSes(), keyHandle[0]);
            checkRet("destroyKey", ret, true);
        }
    }

    @Override
    public void hashInit(SdfAlgIdHash algId) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        // Null public key and user ID with length 0 request a plain digest; the connection is kept
        // on success for hashUpdate.
        int ret = sdfApi.hashInit(connection.getSes(), algId.getId(), null, null, 0);
        checkRet("hashInit", ret, ret != 0);
    }

    @Override
    public void hashInit(SdfAlgIdHash algId, byte[] userId, SdfECCPublicKey publicKey) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        // userId must be non-null since its length is read; publicKey goes through the same
        // 32-byte conversion as verification.
        int ret = sdfApi.hashInit(connection.getSes(), algId.getId(), eccPublicKey(publicKey), userId, userId.length);
        checkRet("hashInit", ret, ret != 0);
    }

    @Override
    public void hashUpdate(byte[] data) throws SdfSDKException {
        // Uses the connection hashInit left. A failure returns it and throws, so the chain cannot
        // continue after an error.
        int ret = connection.getSdfApi().hashUpdate(connection.getSes(), data, data.length);
        checkRet("hashUpdate", ret, ret != 0);
    }

    @Override
    public byte[] hashFinal(int hashLength) throws SdfSDKException {
        byte[] hash = new byte[hashLength];
        int[] length = {hashLength};
        // The buffer is hashLength bytes; release=true closes the hash chain whether the call
        // succeeds or fails.
        int ret = connection.getSdfApi().hashFinal(connection.getSes(), hash, length);
        checkRet("hashFinal", ret, true);
        return hash;
    }

    /**
     * SM4 MAC (SGD_SM4_MAC, zero IV) on the card of 32 random bytes under a random 16-byte key, both
     * drawn from the card; logs key, data and MAC. algId is not used: the card's MAC is SM4.
     */
    @Override
    public void calculateMac(int algId) throws SdfSDKException {
        // Each generateRandom borrows and releases on its own, so the key and data are ready
        // before importKey opens the chain the MAC runs on.
        byte[] key = generateRandom(SM4_BLOCK);
        byte[] data = generateRandom(2 * SM4_BLOCK);
        long[] keyHandle = importKey(key);
        byte[] mac = new byte[SM4_BLOCK];
        int[] macLength = {mac.length};
        // The data is 32 bytes, two SM4 blocks, and the IV is a fresh 16-byte zero array.
        int ret = connection.getSdfApi().calculateMac(connection.getSes(), keyHandle[0], SGD_SM4_MAC, new byte[SM4_BLOCK], data, data.length, mac, macLength);
        if (ret != 0) {
            // On failure the handle is destroyed directly on the held session, and checkRet then
            // returns the connection and throws. On success, destroyKey below does both.
            connection.getSdfApi().destroyKey(connection.getSes(), keyHandle[0]);
        }
        checkRet("calculateMac", ret, ret != 0);
        destroyKey(keyHandle);
        GMSSLByteArrayUtils.printHexBinary(logger, "sm4 mac key", key);
        GMSSLByteArrayUtils.printHexBinary(logger, "sm4 mac data", data);
        GMSSLByteArrayUtils.printHexBinary(logger, "sm4 mac", Arrays.copyOf(mac, macLength[0]));
    }

    /**
     * HMAC (RFC 2104) over the card's SM3: inner and outer digests are hashed on the card
     */
    @Override
    public byte[] sm3Hmac(byte[] key, byte[] data) throws SdfSDKException {
        // Keys over 64 bytes are first hashed to 32 bytes, and every key is then zero-padded to 64
        // by copyOf. A 10-byte key thus becomes those 10 bytes plus 54 zeros, and a 64-byte key is
        // used as is.
        byte[] k = Arrays.copyOf(key.length > SM3_BLOCK ? sm3(key) : key, SM3_BLOCK);
        byte[] ipad = new byte[SM3_BLOCK];
        byte[] opad = new byte[SM3_BLOCK];
        for (int i = 0; i < SM3_BLOCK; i++) {
            ipad[i] = (byte) (k[i] ^ 0x36);
            opad[i] = (byte) (k[i] ^ 0x5c);
        }
        // Inner digest SM3(ipad || data), then outer SM3(opad || inner); each is its own hash
        // chain on a newly borrowed connection.
        return sm3(opad, sm3(ipad, data));
    }

    private byte[] sm3(byte[]... parts) throws SdfSDKException {
        // Parts are fed in order as successive updates, so sm3(a, b) hashes a followed by b, with
        // no copy into a joined array.
        hashInit(SdfAlgIdHash.SGD_SM3);
        for (byte[] part : parts) {
            hashUpdate(part);
        }
        return hashFinal(SdfAlgIdHash.SGD_SM3.getDigestLength());
    }

    @Override
    public SdfRSAPublicKey exportSignPublicKeyRsa(int keyIndex) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        RSAPublicKey publicKey = new RSAPublicKey();
        int ret = sdfApi.exportSignPublicKeyRsa(connection.getSes(), keyIndex, publicKey);
        checkRet("exportSignPublicKeyRsa index " + keyIndex, ret, true);
        // The card's bits, modulus and exponent are copied over unchanged; exportEncPublicKeyRsa
        // does the same for the encryption key.
        return new SdfRSAPublicKey(publicKey.getBits(), publicKey.getM(), publicKey.getE());
    }

    @Override
    public SdfRSAPublicKey exportEncPublicKeyRsa(int keyIndex) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        RSAPublicKey publicKey = new RSAPublicKey();
        int ret = sdfApi.exportEncPublicKeyRsa(connection.getSes(), keyIndex, publicKey);
        checkRet("exportEncPublicKeyRsa index " + keyIndex, ret, true);
        return new SdfRSAPublicKey(publicKey.getBits(), publicKey.getM(), publicKey.getE());
    }

    @Override
    public SdfRsaKeyPair generateKeyPairRsa(int algId) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        RSAPublicKey publicKey = new RSAPublicKey();
        RSAPrivateKey privateKey = new RSAPrivateKey();
        // algId goes to the card unchanged, and every private key field is mapped one to one into
        // SdfRSAPrivateKey.
        int ret = sdfApi.generateKeyPairRsa(connection.getSes(), algId, publicKey, privateKey);
        checkRet("generateKeyPairRsa", ret, true);
        return new SdfRsaKeyPair(new SdfRSAPrivateKey(privateKey.getBits(), privateKey.getM(), privateKey.getE(),
                privateKey.getD(), privateKey.getPrime(), privateKey.getPexp(), privateKey.getCoef()),
                new SdfRSAPublicKey(publicKey.getBits(), publicKey.getM(), publicKey.getE()));
    }

    @Override
    public byte[] externalPublicKeyOperationRsa(SdfRSAPublicKey publicKey, byte[] data) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        byte[] output = new byte[RSA_MAX_LEN];
        int[] outputLength = {output.length};
        // The card writes into the 512-byte buffer and reports the length used, and the result is
        // trimmed to that length.
        int ret = sdfApi.externalPublicKeyOperationRsa(connection.getSes(), PcieSdfSDKUtils.generateRsaPublicKey(publicKey),
                data, data.length, output, outputLength);
        checkRet("externalPublicKeyOperationRsa", ret, true);
        return Arrays.copyOf(output, outputLength[0]);
    }

    @Override
    public byte[] internalPrivateKeyOperationRsa(int keyIndex, byte[] priUseScene, byte[] data) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        // Access right first on the same session; a failure there returns the connection before
        // any RSA work.
        getPrivateKeyAccessRight(sdfApi, keyIndex, priUseScene);
        byte[] output = new byte[RSA_MAX_LEN];
        int[] outputLength = {output.length};
        int ret = sdfApi.internalPrivateKeyOperationRsa(connection.getSes(), keyIndex, data, data.length, output, outputLength);
        checkRet("internalPrivateKeyOperationRsa index " + keyIndex, ret, true);
        return Arrays.copyOf(output, outputLength[0]);
    }

    @Override
    public byte[] encryptAead(long[] keyHandle, SdfAlgIdAead symAlgId, int iv_len, byte[] iv, byte[] aad, byte[] data) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport aead");
    }

    @Override
    public byte[] decryptAead(long[] keyHandle, SdfAlgIdAead symAlgId, int iv_len, byte[] iv, byte[] aad, byte[] data) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport aead");
    }

    @Override
    public long[] importKeyWithKek(SdfAlgIdSymmetric symAlgId, int keyIndex, byte[] epk) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        long[] keyHandle = {0};
        // epk is the key wrapped under the KEK at keyIndex; on success the handle's connection
        // stays held for encrypt or decrypt.
        int ret = sdfApi.importKeyWithKek(connection.getSes(), symAlgId.getId(), keyIndex, epk, epk.length, keyHandle);
        checkRet("importKeyWithKek index " + keyIndex, ret, ret != 0);
        return keyHandle;
    }

    @Override
    public byte[] generateKeyWithEpkRsa(SdfRSAPublicKey publicKey) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport generateKeyWithEpkRsa");
    }

    @Override
    public long[] generateKeyWithEpkRsaHandle(SdfRSAPublicKey publicKey) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport generateKeyWithEpkRsa");
    }

    @Override
    public SdfSymmetricKeyHandle generateKeyWithEpkRsaKeyHandle(SdfRSAPublicKey publicKey) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport generateKeyWithEpkRsa");
    }

    @Override
    public long[] importKeyWithIskRsa(int keyIndex, byte[] priUseScene, byte[] encKey) throws SdfSDKException {
        throw new SdfSDKException("pcie unsupport importKeyWithIskRsa");
    }

    /**
     * 生成 128 位会话密钥，返回 KEK 加密后的密钥，设备中的句柄随即销毁
     */
    @Override
    public byte[] generateKeyWithKek(int algId, int keyIndex) throws SdfSDKException {
        SDFAPI sdfApi = borrow();
        byte[] key = new byte[RSA_MAX_LEN];
        int[] keyLength = {key.length};
        long[] keyHandle = {0};
        int ret = sdfApi.generateKeyWithKek(connection.getSes(), SESSION_KEY_BITS, algId, keyIndex, key, keyLength, keyHandle);
        // Releases only on failure. On success destroyKey then frees the handle and returns the
        // connection, and the wrapped key is trimmed to the reported length.
        checkRet("generateKeyWithKek index " + keyIndex, ret, ret != 0);
        destroyKey(keyHandle);
        return Arrays.copyOf(key, keyLength[0]);
    }
}
