/*
 * Implements the SDF cryptographic interface on top of a native library reached through JNA,
 * borrowing pooled HsmConnection objects from HsmConnectionProviderImpl. Most operations store the
 * borrowed connection in the shared connection field, call the native function with that
 * connection's session, retry once after reopen when the call returns 16777219, and hand the code
 * to checkRet. The release flag given to checkRet decides whether the connection goes back to the
 * pool. One-shot calls release it at once, while calls that create key handles or start a hash
 * keep it so that encrypt, decrypt, destroyKey, hashUpdate and hashFinal can reuse the same
 * session. Key handles travel on the Java side as one-element long arrays holding the native
 * address.
 */
package com.ralvalor.pki.gmssl.dongjin;

import com.dj.SJJ1805.HsmSJJ1805Def;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.dongjin.pool.HsmConnection;
import com.ralvalor.pki.gmssl.dongjin.pool.HsmConnectionProviderImpl;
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
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRsaKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongJinSdfSDK extends AbstractSdfSDK {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Connection borrowed by the most recent operation, or null once released; encrypt, decrypt,
     * destroyKey, hashUpdate and hashFinal read it without borrowing one of their own, so they
     * depend on the call made before them.
     */
    private HsmConnection connection;

    static {
        // Calls getInstance once when the class loads, so whatever the provider does on first
        // access runs before any instance method borrows a connection.
        HsmConnectionProviderImpl.getInstance();
    }

    /**
     * The release flag decides what happens to the connection: true returns it to the pool
     * whatever ret is, false keeps it for later handle-based calls, and callers that pass ret != 0
     * keep it only on success.
     */
    @Override
    protected void checkRet(String method, int ret, boolean release) throws SdfSDKException {
        // The session is read before releaseConnection sets the field to null, because reading it
        // afterwards would fail; its text is what DongJinSdfSDKUtils.checkRet receives along with
        // the code.
        Pointer ses = connection.getSes();
        if (release) {
            releaseConnection();
        }
        DongJinSdfSDKUtils.checkRet(method, ret, ses.toString());
    }

    /**
     * Returns the held connection to the pool and clears the field, so a second call, or a call
     * with nothing held, does nothing.
     */
    public void releaseConnection(){
        if (connection != null) {
            HsmConnectionProviderImpl.getInstance().releaseConnection(connection);
            connection = null;
        }
    }

    @Override
    public void init() throws SdfSDKException {
    }

    @Override
    public void release() throws SdfSDKException {
    }

    @Override
    public byte[] generateRandom(int uiLength) throws SdfSDKException {
        // The buffer has exactly uiLength bytes for the native call to fill, and checkRet with
        // true returns the connection before the bytes are handed back.
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        byte[] pucRandom = new byte[uiLength];
        int iRet = connection.getInst().SDF_GenerateRandom(connection.getSes(), uiLength, pucRandom);
        checkRet("generateRandom", iRet, true);
        return pucRandom;
    }

    @Override
    public SdfECCKeyPair generateKeyPairEcc() throws SdfSDKException {
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // The algorithm ID and the 256-bit size are fixed here, so every key pair made by this
        // method uses the same settings.
        int uiAlgID = 0x00020100;
        int uiKeyBits = 256;
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        HsmSJJ1805Def.ECCrefPrivateKey.ByReference pucPrivateKey = new HsmSJJ1805Def.ECCrefPrivateKey.ByReference();
        int iRet = connection.getInst().SDF_GenerateKeyPair_ECC(connection.getSes(), uiAlgID, uiKeyBits, pucPublicKey, pucPrivateKey);
        checkRet("generateKeyPairEcc", iRet, true);
        return new SdfECCKeyPair(SdfECCPublicKey.getInstanceFilterHead(pucPublicKey.getX(), pucPublicKey.getY()), SdfECCPrivateKey.getInstanceFilterHead(pucPrivateKey.getK()));
    }

    @Override
    public SdfECCKeyPair generateKeyPairEcc(int algId) throws SdfSDKException {
        return generateKeyPairEcc();
    }

    @Override
    public boolean checkPrivateKeyAccessRight(int index, byte[] password) throws SdfSDKException {
        // The device's answer is reported as a boolean instead of going through checkRet, so a
        // refused password yields false rather than an error. The connection is released whichever
        // way the call goes.
        boolean result = false;
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_GetPrivateKeyAccessRight(connection.getSes(), index, password, password.length);
        // 16777219 is SDR_COMMFAIL: reopen the session and retry once
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_GetPrivateKeyAccessRight(connection.getSes(), index, password, password.length);
        }
        this.releaseConnection();
        if(ret == 0){
            result = true;
        }
        return result;
    }

    /**
     * Used by the private-key operations. On success the connection stays held, because the caller
     * still needs the same session for the key operation and for the matching release. On failure
     * checkRet returns the connection to the pool.
     */
    private void getPrivateKeyAccessRight(HsmConnection connection, int index, byte[] password) throws SdfSDKException {
        int ret = connection.getInst().SDF_GetPrivateKeyAccessRight(connection.getSes(), index, password, password.length);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_GetPrivateKeyAccessRight(connection.getSes(), index, password, password.length);
        }
        // refused access right is logged and then reported as an error
        if (ret == 16777240) {
            logger.debug("getPrivateKeyAccessRight fail password may be wrong, index={}", index);
        }
        checkRet("getPrivateKeyAccessRight", ret, ret != 0);
    }

    /**
     * Called after the key operation whatever that operation returned, so the access right is
     * given back before the operation's own code is checked. On success the connection is still
     * held for that later check.
     */
    private void releasePrivateKeyAccessRight(HsmConnection connection, int index) throws SdfSDKException {
        int ret = connection.getInst().SDF_ReleasePrivateKeyAccessRight(connection.getSes(), index);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ReleasePrivateKeyAccessRight(connection.getSes(), index);
        }
        checkRet("releasePrivateKeyAccessRight", ret, ret != 0);
    }

    @Override
    public SdfECCSignature internalSignECC(int index, byte[] password, byte[] data) throws SdfSDKException {
        HsmSJJ1805Def.ECCSignature.ByReference pucSignature = new HsmSJJ1805Def.ECCSignature.ByReference();
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // Order matters here: access right, sign, release of the access right, then checkRet for
        // the sign code, which returns the connection to the pool. If the sign code were checked
        // first and checkRet threw, the access right would stay held.
        getPrivateKeyAccessRight(connection, index, password);
        int ret = connection.getInst().SDF_InternalSign_ECC(connection.getSes(), index, data, data.length, pucSignature);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_InternalSign_ECC(connection.getSes(), index, data, data.length, pucSignature);
        }
        releasePrivateKeyAccessRight(connection, index);
        checkRet("internalSignECC", ret, true);
        byte[] r = GMSSLByteArrayUtils.filterByteArrayZeroInHead(pucSignature.getR());
        byte[] s = GMSSLByteArrayUtils.filterByteArrayZeroInHead(pucSignature.getS());
        return new SdfECCSignature(r, s);
    }

    @Override
    public SdfECCPublicKey exportSignPublicKeyEcc(int index) throws SdfSDKException {
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_ExportSignPublicKey_ECC(connection.getSes(), index, pucPublicKey);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ExportSignPublicKey_ECC(connection.getSes(), index, pucPublicKey);
        }
        // The connection goes back to the pool before the key object is built, since the
        // ByReference struct already holds the exported coordinates.
        checkRet("exportSignPublicKeyEcc", ret, true);
        return SdfECCPublicKey.getInstanceFilterHead(pucPublicKey.getX(), pucPublicKey.getY());
    }

    @Override
    public void externalVerifyECC(SdfECCPublicKey publicKey, byte[] data, SdfECCSignature sdfECCSignature) throws SdfSDKException {
        externalVerifyECC(publicKey, data, sdfECCSignature, "SM3WITHSM2");
    }

    @Override
    public void externalVerifyECC(SdfECCPublicKey publicKey, byte[] data, SdfECCSignature sdfECCSignature, String signAlgName) throws SdfSDKException {
        // Signature and key values pass through fillByteArrayWithZeroInHead before they are set
        // into the native structs, and the key is marked as 256 bits.
        byte[] r = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCSignature.getR());
        byte[] s = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCSignature.getS());
        HsmSJJ1805Def.ECCSignature.ByReference pucSignature = new HsmSJJ1805Def.ECCSignature.ByReference();
        pucSignature.setR(r);
        pucSignature.setS(s);
        byte[] x = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(publicKey.getX());
        byte[] y = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(publicKey.getY());
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        pucPublicKey.setBits(256);
        pucPublicKey.setX(x);
        pucPublicKey.setY(y);
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int algId = 131328;
        int ret = connection.getInst().SDF_ExternalVerify_ECC(connection.getSes(), algId, pucPublicKey, data, data.length, pucSignature);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ExternalVerify_ECC(connection.getSes(), algId, pucPublicKey, data, data.length, pucSignature);
        }
        // Verification returns nothing: success is the absence of an error from checkRet, and the
        // connection is returned either way.
        checkRet("externalVerifyECC", ret, true);
    }

    @Override
    public SdfECCPublicKey exportEncPublicKeyEcc(int index) throws SdfSDKException {
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_ExportEncPublicKey_ECC(connection.getSes(), index, pucPublicKey);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ExportEncPublicKey_ECC(connection.getSes(), index, pucPublicKey);
        }
        // The index is appended to the method label so that a failure shows which key slot was
        // asked for.
        checkRet("exportEncPublicKeyEcc index " + index, ret, true);
        return SdfECCPublicKey.getInstanceFilterHead(pucPublicKey.getX(), pucPublicKey.getY());
    }

    @Override
    public SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data) throws SdfSDKException {
        return externalEncryptECC(publicKey, data, "SM2");
    }

    @Override
    public SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data, String stdName) throws SdfSDKException {
        HsmSJJ1805Def.ECCCipher.ByReference pucEncData = new HsmSJJ1805Def.ECCCipher.ByReference();
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        pucPublicKey.setBits(256);
        pucPublicKey.setX(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(publicKey.getX()));
        pucPublicKey.setY(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(publicKey.getY()));
        int algId = 131328;
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_ExternalEncrypt_ECC(connection.getSes(), algId, pucPublicKey, data, data.length, pucEncData);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ExternalEncrypt_ECC(connection.getSes(), algId, pucPublicKey, data, data.length, pucEncData);
        }
        checkRet("externalEncryptECC", ret, true);
        // X and Y of the result pass through filterByteArrayZeroInHead, while M, L and C are
        // placed into SdfECCCipher as the native struct returns them.
        byte[] x = GMSSLByteArrayUtils.filterByteArrayZeroInHead(pucEncData.getX());
        byte[] y = GMSSLByteArrayUtils.filterByteArrayZeroInHead(pucEncData.getY());
        return new SdfECCCipher(x, y, pucEncData.getM(), pucEncData.getL(), pucEncData.getC());
    }

    @Override
    public byte[] internalDecryptECC(int index, byte[] password, int len, SdfECCCipher sdfECCCipher) throws SdfSDKException {
        return internalDecryptECC(index, password, len, sdfECCCipher, "SM2");
    }

    @Override
    public byte[] internalDecryptECC(int index, byte[] password, int len, SdfECCCipher sdfECCCipher, String stdName) throws SdfSDKException {
        byte[] x = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCCipher.getX());
        byte[] y = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCCipher.getY());
        HsmSJJ1805Def.ECCCipher.ByReference pucEncData = new HsmSJJ1805Def.ECCCipher.ByReference();
        pucEncData.setC(sdfECCCipher.getC());
        pucEncData.setM(sdfECCCipher.getM());
        pucEncData.setX(x);
        pucEncData.setY(y);
        pucEncData.setL(sdfECCCipher.getL());
        // The output buffer has the caller's len bytes and puiDataLength is never read, so the
        // returned array is always len long. For example, len 64 with a 16-byte plaintext still
        // returns 64 bytes.
        byte[] pucData = new byte[len];
        IntByReference puiDataLength = new IntByReference();
        int uiAlgID = 133120;
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // Same sequence as internalSignECC: access right first, release of the access right after
        // the decrypt attempt, then checkRet with true.
        this.getPrivateKeyAccessRight(connection, index, password);
        int ret = connection.getInst().SDF_InternalDecrypt_ECC(connection.getSes(), index, uiAlgID, pucEncData, pucData, puiDataLength);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_InternalDecrypt_ECC(connection.getSes(), index, uiAlgID, pucEncData, pucData, puiDataLength);
        }
        this.releasePrivateKeyAccessRight(connection, index);
        checkRet("internalDecryptEcc index " + index, ret, true);
        return pucData;
    }

    @Override
    public SdfECCCipher generateKeyWithEpkEcc(SdfECCPublicKey sdfECCPublicKey) throws SdfSDKException {
        // Builds the key through the handle variant and destroys the handle at once. destroyKey's
        // checkRet returns the connection that generateKeyWithEpkEccKeyHandle left held, so only
        // the wrapped key leaves this method.
        SdfSymmetricKeyHandle keyHandle = generateKeyWithEpkEccKeyHandle(sdfECCPublicKey);
        this.destroyKey(keyHandle.getHandle());
        return keyHandle.getCipherKey();
    }

    @Override
    public long[] generateKeyWithEpkEccHandle(SdfECCPublicKey sdfECCPublicKey) throws SdfSDKException {
        // Keeps the handle alive, and with it the held connection, for encrypt and decrypt. The
        // caller has to end with destroyKey, which is the call that gives the connection back to
        // the pool.
        SdfSymmetricKeyHandle keyHandle = generateKeyWithEpkEccKeyHandle(sdfECCPublicKey);
        return keyHandle.getHandle();
    }

    @Override
    public SdfSymmetricKeyHandle generateKeyWithEpkEccKeyHandle(SdfECCPublicKey sdfECCPublicKey) throws SdfSDKException {
        PointerByReference phKeyHandle = new PointerByReference();
        // The session key is 128 bits. It comes back in two forms: wrapped under the given public
        // key in pucKey, and as a native handle in phKeyHandle.
        int uiKeyBits_SES = 128;
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        pucPublicKey.setX(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCPublicKey.getX()));
        pucPublicKey.setY(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCPublicKey.getY()));
        pucPublicKey.setBits(256);
        HsmSJJ1805Def.ECCCipher.ByReference pucKey = new HsmSJJ1805Def.ECCCipher.ByReference();
        int uiAlgID = 131328;
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_GenerateKeyWithEPK_ECC(connection.getSes(), uiKeyBits_SES, uiAlgID, pucPublicKey, pucKey, phKeyHandle);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_GenerateKeyWithEPK_ECC(connection.getSes(), uiKeyBits_SES, uiAlgID, pucPublicKey, pucKey, phKeyHandle);
        }
        // With release false the connection stays held, because encrypt, decrypt and destroyKey
        // use the field's session together with this handle.
        checkRet("generateKeyWithEpkEcc", ret, false);
        byte[] x = GMSSLByteArrayUtils.filterByteArrayZeroInHead(pucKey.getX());
        byte[] y = GMSSLByteArrayUtils.filterByteArrayZeroInHead(pucKey.getY());
        SdfECCCipher cipher = new SdfECCCipher(x, y, pucKey.getM(), pucKey.getL(), pucKey.getC());
        return new SdfSymmetricKeyHandle(cipher, getKeyHandle(phKeyHandle.getValue()));
    }

    @Override
    public long[] importKeyWithIskEcc(int uiIskIndex, byte[] password, SdfECCCipher sdfECCCipher) throws SdfSDKException {
        PointerByReference phKeyHandle = new PointerByReference();
        byte[] x = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCCipher.getX());
        byte[] y = GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCCipher.getY());
        HsmSJJ1805Def.ECCCipher.ByReference pucKey = new HsmSJJ1805Def.ECCCipher.ByReference();
        pucKey.setX(x);
        pucKey.setY(y);
        pucKey.setL(sdfECCCipher.getL());
        pucKey.setM(sdfECCCipher.getM());
        pucKey.setC(sdfECCCipher.getC());
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // The access right is taken and released around the import, as in internalDecryptECC. Here
        // checkRet uses false, so the connection stays held along with the imported key's handle.
        this.getPrivateKeyAccessRight(connection, uiIskIndex, password);
        int ret = connection.getInst().SDF_ImportKeyWithISK_ECC(connection.getSes(), uiIskIndex, pucKey, phKeyHandle);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ImportKeyWithISK_ECC(connection.getSes(), uiIskIndex, pucKey, phKeyHandle);
        }
        this.releasePrivateKeyAccessRight(connection, uiIskIndex);
        checkRet("importKeyWithIskEcc index " + uiIskIndex, ret, false);
        return getKeyHandle(phKeyHandle.getValue());
    }

    // parses the native address out of the pointer's "native@0x..." text form
    private long[] getKeyHandle(Pointer pointer) {
        String stringPointer = pointer.toString();
        String[] splitStringPointer = stringPointer.split("@");
        final int expectedSplitLength = 2;
        // Any text without exactly one @ is rejected with IllegalStateException instead of being
        // parsed.
        if (splitStringPointer.length != expectedSplitLength) {
            throw new IllegalStateException("Expected a length of " + expectedSplitLength + " but got " + splitStringPointer.length);
        }
        // For a text such as native@0x7f3a10, the split on @ leaves 0x7f3a10; anything after a
        // space is dropped and the 0x prefix is cut. Parsing in base 16 then gives 8337936.
        String[] s = splitStringPointer[1].split(" ");
        String hexadecimalAddress = s[0].substring("0x".length());
        return new long[]{Long.parseLong(hexadecimalAddress, 16)};
    }

    @Override
    public long[] importKey(byte[] pucKey) throws SdfSDKException {
        PointerByReference phKeyHandle = new PointerByReference();
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // The connection is kept with release false because the returned handle is then used
        // through that same held connection by encrypt, decrypt and destroyKey.
        int ret = connection.getInst().SDF_ImportKey(connection.getSes(), pucKey, pucKey.length, phKeyHandle);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ImportKey(connection.getSes(), pucKey, pucKey.length, phKeyHandle);
        }
        checkRet("importKey", ret, false);
        return getKeyHandle(phKeyHandle.getValue());
    }

    @Override
    public byte[] encrypt(long[] phKeyHandle, SdfAlgIdSymmetric sdfAlgIdBlockCipher, byte[] iv, byte[] pucData) throws SdfSDKException {
        PointerByReference phKeyHandles = new PointerByReference();
        // Turns the long back into a native Pointer, reversing getKeyHandle. No connection is
        // borrowed here, so the field must still hold the connection from the call that produced
        // the handle.
        phKeyHandles.setValue(new Pointer(phKeyHandle[0]));
        // The output buffer has the input's length and puiEncDataLength is not read, so the result
        // always has pucData.length bytes: 32 bytes in gives 32 bytes out.
        byte[] pucEncData = new byte[pucData.length];
        IntByReference puiEncDataLength = new IntByReference();
        byte[] pucIv = null;
        // The IV is copied into a fresh array, so the native call never receives the caller's
        // array; a null iv is passed on as null.
        if (iv != null) {
            pucIv = new byte[iv.length];
            System.arraycopy(iv, 0, pucIv, 0, iv.length);
        }
        int ret = connection.getInst().SDF_Encrypt(connection.getSes(), phKeyHandles.getValue(), sdfAlgIdBlockCipher.getId(), pucIv, pucData, pucData.length, pucEncData, puiEncDataLength);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_Encrypt(connection.getSes(), phKeyHandles.getValue(), sdfAlgIdBlockCipher.getId(), pucIv, pucData, pucData.length, pucEncData, puiEncDataLength);
        }
        // With release false the connection stays held for further calls with the same handle.
        checkRet("encrypt", ret, false);
        return pucEncData;
    }

    @Override
    public byte[] decrypt(long[] phKeyHandle, SdfAlgIdSymmetric sdfAlgIdBlockCipher, byte[] iv, byte[] pucEncData) throws SdfSDKException {
        // Mirrors encrypt: it uses the same held connection, a result buffer of the ciphertext's
        // length with puiDataLength unread, and a copied or null IV.
        Pointer pointer = new Pointer(phKeyHandle[0]);
        byte[] pucData = new byte[pucEncData.length];
        IntByReference puiDataLength = new IntByReference();
        byte[] pucIv = null;
        if (iv != null) {
            pucIv = new byte[iv.length];
            System.arraycopy(iv, 0, pucIv, 0, iv.length);
        }
        int ret = connection.getInst().SDF_Decrypt(connection.getSes(), pointer, sdfAlgIdBlockCipher.getId(), pucIv, pucEncData, pucEncData.length, pucData, puiDataLength);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_Decrypt(connection.getSes(), pointer, sdfAlgIdBlockCipher.getId(), pucIv, pucEncData, pucEncData.length, pucData, puiDataLength);
        }
        checkRet("decrypt", ret, false);
        return pucData;
    }

    @Override
    public void destroyKey(long[] phKeyHandle) throws SdfSDKException {
        // destroyKey closes a handle chain. With no connection held it does nothing. On a
        // communication failure it logs, releases the connection and returns without throwing.
        // Otherwise checkRet releases the connection.
        Pointer pointer = new Pointer(phKeyHandle[0]);
        if (connection != null) {
            int ret = connection.getInst().SDF_DestroyKey(connection.getSes(), pointer);
            if (ret == 16777219) {
                logger.error("destroyKey ret={} is SDR_COMMFAIL", ret);
                releaseConnection();
                return;
            }
            checkRet("destroyKey", ret, true);
        }
    }

    @Override
    public void hashInit(SdfAlgIdHash sdfAlgIdHash) throws SdfSDKException {
        // Borrows a connection and keeps it on success, since release is ret != 0, because
        // hashUpdate and hashFinal use the field without borrowing. A failed init returns the
        // connection to the pool.
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_HashInit(connection.getSes(), sdfAlgIdHash.getId(), null, null, 0);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_HashInit(connection.getSes(), sdfAlgIdHash.getId(), null, null, 0);
        }
        checkRet("hashInit", ret, ret != 0);
    }

    @Override
    public void hashInit(SdfAlgIdHash sdfAlgIdHash, byte[] pucID, SdfECCPublicKey sdfECCPublicKey) throws SdfSDKException {
        HsmSJJ1805Def.ECCrefPublicKey.ByReference pucPublicKey = new HsmSJJ1805Def.ECCrefPublicKey.ByReference();
        pucPublicKey.setX(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCPublicKey.getX()));
        pucPublicKey.setY(GMSSLByteArrayUtils.fillByteArrayWithZeroInHead(sdfECCPublicKey.getY()));
        pucPublicKey.setBits(256);
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // pucID is passed with its length, so it must not be null. Its bytes also go into the
        // error label through new String with the platform charset.
        int ret = connection.getInst().SDF_HashInit(connection.getSes(), sdfAlgIdHash.getId(), pucPublicKey, pucID, pucID.length);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_HashInit(connection.getSes(), sdfAlgIdHash.getId(), pucPublicKey, pucID, pucID.length);
        }
        checkRet("hashInit pucID " + new String(pucID), ret, ret != 0);
    }

    @Override
    public void hashUpdate(byte[] data) throws SdfSDKException {
        // Empty input skips the native call and keeps the connection. Otherwise the call uses the
        // connection left by hashInit and releases it only on failure. Unlike the other
        // operations, there is no reopen-and-retry here.
        if (data.length == 0) {
            logger.debug("hashUpdate data length == 0");
            return;
        }
        int ret = connection.getInst().SDF_HashUpdate(connection.getSes(), data, data.length);
        checkRet("hashUpdate", ret, ret != 0);
    }

    @Override
    public byte[] hashFinal(int digestLen) throws SdfSDKException {
        // With no connection held, the method returns a zero-filled array of digestLen bytes
        // without calling the device. puiHashLength is not read, so the result always has
        // digestLen bytes.
        byte[] pucHash = new byte[digestLen];
        IntByReference puiHashLength = new IntByReference();
        if (connection != null) {
            int ret = connection.getInst().SDF_HashFinal(connection.getSes(), pucHash, puiHashLength);
            // A communication failure is only logged here, with no reopen. checkRet then reports
            // the code and releases the connection, which ends the hash sequence.
            if (ret == 16777219) {
                logger.error("hashFinal ret={} is SDR_COMMFAIL", ret);
            }
            checkRet("hashFinal digestLen " + digestLen, ret, true);
        }
        return pucHash;
    }

    @Override
    public void calculateMac(int uiKeyIndex) throws SdfSDKException {
    }

    @Override
    public byte[] sm3Hmac(byte[] dataIn, byte[] key) throws SdfSDKException {
        // Always throws SdfSDKException; no native call is made.
        throw new SdfSDKException("yunhsm unsupport sm3 hmac");
    }

    @Override
    public SdfRSAPublicKey exportSignPublicKeyRsa(int index) throws SdfSDKException {
        return null;
    }

    @Override
    public SdfRSAPublicKey exportEncPublicKeyRsa(int index) throws SdfSDKException {
        return null;
    }

    @Override
    public SdfRsaKeyPair generateKeyPairRsa(int bits) throws SdfSDKException {
        return null;
    }

    @Override
    public byte[] externalPublicKeyOperationRsa(SdfRSAPublicKey sdfRSAPublicKey, byte[] data) throws SdfSDKException {
        return null;
    }

    @Override
    public byte[] internalPrivateKeyOperationRsa(int index, byte[] password, byte[] data) throws SdfSDKException {
        return null;
    }

    @Override
    public byte[] encryptAead(long[] phKeyHandle, SdfAlgIdAead uiAlgId, int tagLen, byte[] nonce
            , byte[] aad, byte[] data) throws SdfSDKException {
        return null;
    }

    @Override
    public byte[] decryptAead(long[] phKeyHandle, SdfAlgIdAead uiAlgId, int tagLen, byte[] nonce
            , byte[] aad, byte[] enc) throws SdfSDKException {
        return null;
    }

    @Override
    public long[] importKeyWithKek(SdfAlgIdSymmetric uiAlgId, int uiKekIndex, byte[] pucKey) throws SdfSDKException {
        PointerByReference phKeyHandle = new PointerByReference();
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        // The numeric ID from uiAlgId and the KEK index go to the device together. With release
        // false the connection stays held for the returned handle.
        int ret = connection.getInst().SDF_ImportKeyWithKEK(connection.getSes(), uiAlgId.getId(), uiKekIndex, pucKey, pucKey.length, phKeyHandle);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_ImportKeyWithKEK(connection.getSes(), uiAlgId.getId(), uiKekIndex, pucKey, pucKey.length, phKeyHandle);
        }
        checkRet("importKeyWithKek", ret, false);
        return getKeyHandle(phKeyHandle.getValue());
    }

    @Override
    public byte[] generateKeyWithEpkRsa(SdfRSAPublicKey sdfRSAPublicKey) throws SdfSDKException {
        SdfSymmetricKeyHandle sdfSymmetricKeyHandle = generateKeyWithEpkRsaKeyHandle(sdfRSAPublicKey);
        this.destroyKey(sdfSymmetricKeyHandle.getHandle());
        return sdfSymmetricKeyHandle.getRsaCipherKey();
    }

    @Override
    public long[] generateKeyWithEpkRsaHandle(SdfRSAPublicKey sdfRSAPublicKey) throws SdfSDKException {
        SdfSymmetricKeyHandle sdfSymmetricKeyHandle = generateKeyWithEpkRsaKeyHandle(sdfRSAPublicKey);
        return sdfSymmetricKeyHandle.getHandle();
    }

    @Override
    public SdfSymmetricKeyHandle generateKeyWithEpkRsaKeyHandle(SdfRSAPublicKey sdfRSAPublicKey) throws SdfSDKException {
        return null;
    }

    @Override
    public long[] importKeyWithIskRsa(int uiIskIndex, byte[] password, byte[] pucKey) throws SdfSDKException {
        return null;
    }

    @Override
    public byte[] generateKeyWithKek(int uiAlgId, int uiKekIndex) throws SdfSDKException {
        PointerByReference phKeyHandle = new PointerByReference();
        // 128 bits divided by 8 gives a 16-byte buffer for the wrapped key. puiKeyLength is not
        // read, so exactly 16 bytes are always returned.
        int uiKeyBits_SES = 128;
        byte[] pucKey = new byte[uiKeyBits_SES / 8];
        IntByReference puiKeyLength = new IntByReference();
        connection = HsmConnectionProviderImpl.getInstance().getConnection();
        int ret = connection.getInst().SDF_GenerateKeyWithKEK(connection.getSes(), uiKeyBits_SES, uiAlgId, uiKekIndex, pucKey, puiKeyLength, phKeyHandle);
        if (ret == 16777219) {
            connection.reopen();
            ret = connection.getInst().SDF_GenerateKeyWithKEK(connection.getSes(), uiKeyBits_SES, uiAlgId, uiKekIndex, pucKey, puiKeyLength, phKeyHandle);
        }
        // Only the wrapped key is returned, so on success the handle is destroyed right away. The
        // destroy call's own code is not checked, and checkRet then releases the connection
        // whatever ret was.
        if (ret == 0) {
            connection.getInst().SDF_DestroyKey(connection.getSes(), phKeyHandle.getValue());
        }
        checkRet("generateKeyWithKek index " + uiKekIndex, ret, true);
        return pucKey;
    }

    @Override
    public void createFile(String fileName, int fileSize) throws SdfSDKException {

    }

    @Override
    public byte[] readFile(String fileName, int offset, int length) throws SdfSDKException {
        return new byte[0];
    }

    @Override
    public void writeFile(String fileName, int offset, byte[] context) throws SdfSDKException {

    }

    @Override
    public void deleteFile(String fileName) throws SdfSDKException {

    }

    @Override
    public SdfECCPublicKey exportSignPublicKeyEccEx(int index) throws SdfSDKException {
        return null;
    }

    @Override
    public SdfECCPublicKey exportEncPublicKeyEccEx(int index) throws SdfSDKException {
        return null;
    }

    @Override
    public SdfECCKeyPair generateKeyPairEccEx(int algId, int bits) throws SdfSDKException {
        return null;
    }

    @Override
    public void externalVerifyECCEx(SdfECCPublicKey key, byte[] data, SdfECCSignature pucSignature,
                                    SdfAlgIdAsymmetric algIdAsymmetric, int bits) throws SdfSDKException {

    }

    @Override
    public SdfECCSignature internalSignECCEx(int index, byte[] password, byte[] data,
                                             int bits) throws SdfSDKException {
        return null;
    }

    @Override
    public SdfECCCipher externalEncryptECCEx(SdfECCPublicKey publicKey, byte[] data, int bits, SdfAlgIdAsymmetric algIdAsymmetric) throws SdfSDKException {
        return null;
    }

    @Override
    public byte[] internalDecryptECCEx(int index, byte[] password, int len, SdfECCCipher pucEncData, int bits, SdfAlgIdAsymmetric algIdAsymmetric) throws SdfSDKException {
        return new byte[0];
    }


}
