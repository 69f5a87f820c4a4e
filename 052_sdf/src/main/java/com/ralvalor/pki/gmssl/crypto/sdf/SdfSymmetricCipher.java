/*
 * Runs symmetric block encryption and decryption on a hardware security device through SdfSDK,
 * with the device holding the key as a handle. init must be called first: it initialises the SDK,
 * records the direction and IV, and obtains a key handle in one of five ways chosen by the key
 * parameters' KeyCipherType. doFinal then pads or unpads in software and sends the data to the
 * device in pieces of at most 4096 bytes, carrying the chaining IV from piece to piece. release
 * destroys the key handle and releases the SDK; decryption also calls it when it finds bad
 * padding.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.security.interfaces.ECPublicKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdfSymmetricCipher {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Cipher block size in bytes; also the length of the default IV and the unit that padding
     * fills up to.
     */
    private static final int BLOCK_SIZE = 16;

    /**
     * Largest piece of data sent to the device in one encrypt or decrypt call; doFinal splits
     * longer input into pieces of this size.
     */
    private static final int HSM_BLOCK_SIZE = 4096;

    private SdfSDK sdfSDK;

    /**
     * Device key handle obtained in init and passed to every encrypt and decrypt call; release
     * destroys it and sets it to null, so a second release skips it.
     */
    private long[] phKeyHandle;

    /**
     * For KeyCipherType NONE this holds the ASN.1-encoded SM2 ciphertext of the key the device
     * generated, which getKey hands out; for the other types it holds the key bytes taken from the
     * parameters.
     */
    private byte[] key;

    private boolean forEncryption;

    /**
     * Holds the starting IV; doFinal works on a clone, so every call starts from the same IV.
     */
    private ParametersWithIV parametersWithIV;

    private SdfSymmetricKeyParameters sdfBlockCipherKeyParameters;

    /**
     * True from a successful sdfSDK.init in init until release, so release releases the SDK only
     * once.
     */
    private boolean sdfInitialized;

    public SdfSymmetricCipher() throws SdfSDKException {
        // Defaults to the device of SdfCryptoType.YUNHSM.
        this(SdfCryptoType.YUNHSM);
    }

    public SdfSymmetricCipher(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    public SdfSymmetricCipher(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * 初始化
     *
     * @param forEncryption 是否为加密,true加密，false解密
     * @param params        参数
     */
    public void init(boolean forEncryption, CipherParameters params)
            throws IllegalArgumentException {

        // The SDK is initialised before the parameters are checked, so an init that later throws
        // still leaves sdfInitialized true, and release is needed to undo it.
        try {
            this.sdfSDK.init();
            this.sdfInitialized = true;
        } catch (SdfSDKException e) {
            throw new IllegalArgumentException("sdf SDK init error", e);
        }

        if (params instanceof SdfSymmetricKeyParameters) {
            //无iv
            this.sdfBlockCipherKeyParameters = ((SdfSymmetricKeyParameters) params);
            // Without an explicit IV, a zero-filled IV of one block is used, so doFinal still has
            // an IV to chain in this case.
            this.parametersWithIV = new ParametersWithIV(params, new byte[BLOCK_SIZE]);
        } else if (params instanceof ParametersWithIV) {
            this.parametersWithIV = (ParametersWithIV) params;
            // The wrapped parameters must be SdfSymmetricKeyParameters; any other type fails this
            // cast with ClassCastException.
            this.sdfBlockCipherKeyParameters = ((SdfSymmetricKeyParameters) (((ParametersWithIV) params)
                    .getParameters()));
        } else {
            throw new IllegalArgumentException("invalid parameter passed to SdfSymmetricCipher init - "
                    + params.getClass().getName());
        }

        this.forEncryption = forEncryption;

        //	生成会话密钥并生成密钥句柄

        if (this.sdfBlockCipherKeyParameters.getKeyCipherType() == SdfSymmetricKeyParameters.KeyCipherType.NONE) {
            // NONE: the device generates a fresh session key protected under the caller's SM2
            // public key, keeping a handle for local use and exposing the encrypted key through
            // getKey for the peer.
            try {
                SdfSymmetricKey sdfSymmetricKey = new SdfSymmetricKey(this.sdfSDK);
                SdfSymmetricKey.KeyHandle keyHandle = sdfSymmetricKey.generateKeyWithEpkEccKeyHandle((ECPublicKey) this
                        .sdfBlockCipherKeyParameters.getPublicKey());
                this.key = keyHandle.getCipherKey();
                this.phKeyHandle = keyHandle.getHandle();
            } catch (SdfSDKException e) {
                throw new IllegalArgumentException("SDF SM4 init - generate key error");
            }
        } else {
            // In every import case, key holds the bytes to import, either ciphertext or plain,
            // exactly as given in the parameters.
            this.key = this.sdfBlockCipherKeyParameters.getKey();
            try {
                switch (this.sdfBlockCipherKeyParameters.getKeyCipherType()) {
                    // ECC_CIPHER: key is an ASN.1 SM2 ciphertext, decrypted on the device by the
                    // internal private key at the index given in the parameters, using its
                    // password.
                    case ECC_CIPHER: {
                        SdfSymmetricKey eccSymmetricKey = new SdfSymmetricKey(this.sdfSDK);
                        //使用内部指定私钥ecc解密获取对称密钥
                        this.phKeyHandle = eccSymmetricKey.importKeyWithIskEcc(this.sdfBlockCipherKeyParameters.getSdfPrivateKey(), key);
                        break;
                    }
                    case PLAIN: {
                        // Only the PLAIN case checks the length, which must be 16 bytes, the SM4
                        // key size.
                        if (this.key.length != 16) {
                            throw new IllegalArgumentException("SM4 requires a 128 bit key");
                        }
                        this.phKeyHandle = this.sdfSDK.importKey(this.key);
                        break;
                    }
                    // RSA_CIPHER: like ECC_CIPHER, but the raw ciphertext goes to the device's
                    // internal RSA private key with no ASN.1 parsing.
                    case RSA_CIPHER: {
                        SdfSymmetricKey rsaSymmetricKey = new SdfSymmetricKey(this.sdfSDK);
                        //使用内部指定私钥rsa解密获取对称密钥
                        this.phKeyHandle = rsaSymmetricKey.importKeyWithIskRsa(this.sdfBlockCipherKeyParameters.getSdfPrivateKey(), key);
                        break;
                    }

                    // KEK: the device decrypts key with the key-encryption key at
                    // getPrivateKeyIndex, using the algorithm from getKeyEncryptKeyType.
                    case KEK: {
                        SdfSymmetricKey kekSymmetricKey = new SdfSymmetricKey(this.sdfSDK);
                        this.phKeyHandle = kekSymmetricKey.importKeyWithKek(this.sdfBlockCipherKeyParameters.getKeyEncryptKeyType(), this.sdfBlockCipherKeyParameters
                                .getPrivateKeyIndex(), key);
                        break;
                    }

                    default:
                        throw new IllegalArgumentException("SDF SM4 init - unknown key cipher type " + this
                                .sdfBlockCipherKeyParameters.getKeyCipherType());
                }
            } catch (SdfSDKException e) {
                logger.error("init import key", e);
                throw new IllegalArgumentException("SDF SM4 init - import key error");
            }

        }
    }

    /**
     * 获取算法名称
     *
     * @return 返回算法名称
     */
    public String getAlgorithmName() {
        // Throws NullPointerException before init, because the parameters are only set there.
        return this.sdfBlockCipherKeyParameters.getSdfAlgIdBlockCipher().getName();
    }

    /**
     * 获取分组长度
     *
     * @return 返回默认的分组长度为16字节
     */
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * 获取填充后的长度
     *
     * @param inLength    输入长度
     * @param paddingType 填充方式
     * @return 输入长度 + 填充长度
     */
    public int getEncryptionLength(int inLength, SdfSymmetricKeyParameters.PaddingType paddingType) {
        // Worked example: inLength 20 gives 16 - 4 = 12 bytes of padding and returns 32; inLength
        // 32 gives a full extra block and returns 48. This matches what doFinal adds for every
        // padding type except NoPadding.
        if (paddingType == SdfSymmetricKeyParameters.PaddingType.NoPadding) {
            return inLength;
        }
        int paddingLength = 16 - inLength % 16;
        return inLength + paddingLength;
    }

    public byte[] doFinal(byte[] data) throws DataLengthException, IllegalStateException {
        //处理
        try {
            // Cloned because the loops below overwrite iv with each piece's last cipher block; the
            // stored IV stays unchanged for the next call.
            byte[] iv = this.parametersWithIV.getIV() == null ? null : this.parametersWithIV.getIV().clone();
            if (forEncryption) {
                byte[] plainText;
                //加密
                if (this.sdfBlockCipherKeyParameters.getPaddingType() == SdfSymmetricKeyParameters.PaddingType
                        .NoPadding) {
                    // NoPadding copies data unchanged; no length check is made here.
                    plainText = new byte[data.length];
                    System.arraycopy(data, 0, plainText, 0, data.length);
                } else {
                    //补位
                    //根据补码长度补对应字节长度值，如需补8位 位index[7]为08
                    int paddingLength = BLOCK_SIZE - data.length % BLOCK_SIZE;
                    // The padding length is always 1 to 16 bytes: input that is already
                    // block-aligned gains a whole extra block.
                    plainText = new byte[data.length + paddingLength];
                    //复制明文
                    System.arraycopy(data, 0, plainText, 0, data.length);

                    byte padding;
                    if (this.sdfBlockCipherKeyParameters.getPaddingType() == SdfSymmetricKeyParameters.PaddingType
                            .SSL3Padding) {
                        // Worked example for 20 input bytes: 12 padding bytes are added.
                        // SSL3Padding fills them with 11, while PKCS5 and PKCS7 fill them with 12,
                        // so the last byte tells decryption how much to strip.
                        padding = (byte) (paddingLength - 1);
                    } else {
                        padding = (byte) paddingLength;
                    }

                    //填充明文
                    int off = data.length;
                    for (int i = 0; i < paddingLength; i++) {
                        plainText[off++] = padding;
                    }
                }
                int i = 0;
                byte[] pucEncData = new byte[plainText.length];

                // Worked example: 10000 bytes go to the device as 4096, 4096 and a final 1808,
                // each written at offset i in pucEncData. Because the loop uses >, input of
                // exactly 4096 bytes goes in the final call alone.
                while (plainText.length > HSM_BLOCK_SIZE) {
                    byte[] snapPlainText = new byte[HSM_BLOCK_SIZE];
                    System.arraycopy(plainText, 0, snapPlainText, 0, HSM_BLOCK_SIZE);
                    byte[] snapPucEncData = sdfSDK.encrypt(this.phKeyHandle, this.sdfBlockCipherKeyParameters
                            .getSdfAlgIdBlockCipher(), iv, snapPlainText);
                    if (null != iv) {
                        // 4080 is 4096 - 16, the start of this piece's last cipher block; it
                        // becomes the IV of the next call, so the next piece continues the chain
                        // from here.
                        System.arraycopy(snapPucEncData, 4080, iv, 0, 16);
                    }
                    System.arraycopy(snapPucEncData, 0, pucEncData, i, snapPlainText.length);

                    // The remaining input is copied again each round, so the loop ends once at
                    // most 4096 bytes are left.
                    byte[] getPlainText = new byte[plainText.length - 4096];
                    System.arraycopy(plainText, 4096, getPlainText, 0, getPlainText.length);
                    plainText = getPlainText;

                    i = i + 4096;

                }
                byte[] lastTimePucEncData = sdfSDK.encrypt(this.phKeyHandle, this.sdfBlockCipherKeyParameters
                        .getSdfAlgIdBlockCipher(), iv, plainText);
                // Copies as many bytes as were sent, so each device result must be at least as
                // long as its input.
                System.arraycopy(lastTimePucEncData, 0, pucEncData, i, plainText.length);

                return pucEncData;
            } else {
                //解密
                int i = 0;
                // The output is first sized to the whole ciphertext; padding is removed only after
                // every piece has been decrypted.
                byte[] plain = new byte[data.length];
                while (data.length > HSM_BLOCK_SIZE) {
                    byte[] snapEncText = new byte[HSM_BLOCK_SIZE];
                    System.arraycopy(data, 0, snapEncText, 0, HSM_BLOCK_SIZE);
                    byte[] snapPlainData = sdfSDK.decrypt(this.phKeyHandle, this.sdfBlockCipherKeyParameters
                            .getSdfAlgIdBlockCipher(), iv, snapEncText);
                    if (null != iv) {
                        // For decryption the next IV is the last ciphertext block of the piece
                        // just sent, so it is taken from the input rather than the output.
                        System.arraycopy(snapEncText, 4080, iv, 0, 16);
                    }
                    GMSSLByteArrayUtils.printHexBinary(logger, "iv", iv);
                    System.arraycopy(snapPlainData, 0, plain, i, snapPlainData.length);

                    byte[] getEncText = new byte[data.length - 4096];
                    System.arraycopy(data, 4096, getEncText, 0, getEncText.length);
                    data = getEncText;

                    i = i + 4096;
                }
                byte[] lastTimePlainData = sdfSDK.decrypt(this.phKeyHandle, this.sdfBlockCipherKeyParameters
                        .getSdfAlgIdBlockCipher(), iv, data);
                System.arraycopy(lastTimePlainData, 0, plain, i, data.length);
                //解填充
                int padding = plain[plain.length - 1];
                //去除填充长度后的结果
                byte[] plainText;
                switch (this.sdfBlockCipherKeyParameters.getPaddingType()) {
                    case PKCS5Padding:
                    case PKCS7Padding: {
                        //填充的长度
                        int pl7 = padding & 0xFF;
                        // PKCS5 and PKCS7 both strip pl7 bytes; for example, a last byte of 12 on
                        // a 32-byte result leaves 20 bytes. A value outside 1..16 releases the key
                        // handle and SDK before throwing, so the cipher must be initialised again
                        // before further use.
                        if (pl7 < 1 || pl7 > 16) {
                            release();
                            throw new DataLengthException("decrypt error, padding is " + pl7);
                        }
                        //减去填充长度后的实际长度
                        plainText = new byte[plain.length - pl7];
                        break;
                    }
                    case SSL3Padding: {
                        //填充的长度
                        int plssl3 = padding & 0xFF;
                        // SSL3 stores the padding length minus one: a last byte of 11 strips 12
                        // bytes, leaving 20 of 32.
                        if (plssl3 < 0 || plssl3 > BLOCK_SIZE - 1) {
                            release();
                            throw new DataLengthException("decrypt error, padding is " + plssl3);
                        }
                        plainText = new byte[plain.length - (plssl3 + 1)];
                        break;
                    }
                    default: {
                        // NoPadding returns the decrypted bytes unchanged.
                        plainText = new byte[plain.length];
                    }
                }
                //复制获取明文
                System.arraycopy(plain, 0, plainText, 0, plainText.length);
                return plainText;
            }
        } catch (SdfSDKException e) {
            logger.error("processBlock", e);
            // Device errors reach the caller as IllegalStateException carrying only the message;
            // the full exception is logged just above.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void reset() {

    }

    /**
     * 销毁句柄，关闭设备
     */
    public void release() throws SdfSDKException {
        // The handle is destroyed before the SDK is released, and each step clears its own state,
        // so a repeated release does nothing.
        if (this.sdfSDK != null && this.phKeyHandle != null) {
            this.sdfSDK.destroyKey(this.phKeyHandle);
            this.phKeyHandle = null;
        }
        if (this.sdfSDK != null && this.sdfInitialized) {
            this.sdfInitialized = false;
            this.sdfSDK.release();
        }
    }
}
