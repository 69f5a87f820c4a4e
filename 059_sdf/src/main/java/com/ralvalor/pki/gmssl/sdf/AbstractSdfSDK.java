/*
 * Base for device SDKs that supplies rejecting defaults. Every file operation and every Ex
 * (variable bit length) ECC operation here throws an SdfSDKException of the form "<ConcreteClass>
 * unsupport <method>". Subclasses override only what their device supports. hashFinal() uses the
 * SM3 digest length, so a device needs to implement only hashFinal(int).
 */
package com.ralvalor.pki.gmssl.sdf;

import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdAsymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;

/**
 * 设备 SDK 的公共基类
 *
 * 设备文件操作和 Ex（非 256 位曲线）运算默认不支持，支持的设备覆盖对应方法。
 */
public abstract class AbstractSdfSDK implements SdfSDK {

    /**
     * 检查设备调用的返回值，非 0 抛出 SdfSDKException
     *
     * @param method  接口名称
     * @param ret     返回值
     * @param release 是否同时归还设备连接
     */
    protected abstract void checkRet(String method, int ret, boolean release) throws SdfSDKException;

    /**
     * The length comes from SdfAlgIdHash.SGD_SM3, so this default fits SM3 chains only; a chain
     * begun with another hash must call hashFinal(int) with that hash's length.
     */
    @Override
    public byte[] hashFinal() throws SdfSDKException {
        return hashFinal(SdfAlgIdHash.SGD_SM3.getDigestLength());
    }

    public void createFile(String fileName, int fileSize) throws SdfSDKException {
        throw unsupported("createFile");
    }

    public byte[] readFile(String fileName, int offset, int length) throws SdfSDKException {
        throw unsupported("readFile");
    }

    public void writeFile(String fileName, int offset, byte[] context) throws SdfSDKException {
        throw unsupported("writeFile");
    }

    public void deleteFile(String fileName) throws SdfSDKException {
        throw unsupported("deleteFile");
    }

    public void externalVerifyECCEx(SdfECCPublicKey key, byte[] data, SdfECCSignature pucSignature,
                                    SdfAlgIdAsymmetric algIdAsymmetric, int bits) throws SdfSDKException {
        throw unsupported("externalVerifyECCEx");
    }

    public SdfECCSignature internalSignECCEx(int index, byte[] password, byte[] data, int bits) throws SdfSDKException {
        throw unsupported("internalSignECCEx");
    }

    public SdfECCCipher externalEncryptECCEx(SdfECCPublicKey publicKey, byte[] data, int bits,
                                             SdfAlgIdAsymmetric algIdAsymmetric) throws SdfSDKException {
        throw unsupported("externalEncryptECCEx");
    }

    public byte[] internalDecryptECCEx(int index, byte[] password, int len, SdfECCCipher pucEncData, int bits,
                                       SdfAlgIdAsymmetric algIdAsymmetric) throws SdfSDKException {
        throw unsupported("internalDecryptECCEx");
    }

    /**
     * Returns the exception instead of throwing it, so each caller writes "throw
     * unsupported(...)". The compiler then sees that the method ends, and non-void methods need no
     * dummy return. getClass() gives the runtime subclass, so the message names the concrete
     * device class, e.g. "PcieSdfSDK unsupport readFile".
     */
    private SdfSDKException unsupported(String method) {
        return new SdfSDKException(getClass().getSimpleName() + " unsupport " + method);
    }
}
