/*
 * Routes EC and SM2 key operations (key-pair generation, public-key export, private-key access
 * checks and key import) to the backend that GMSSLPkiCryptoInit reports on each call. The
 * HSM-server mode is checked before the crypto-type switch in most dispatchers, so it overrides
 * the configured type there. SDF-based backends are opened per call and released in finally
 * blocks, so no device handle outlives a method. Some backend-specific helpers redirect into the
 * general dispatchers when the configured type differs; the redirected types never route back, so
 * there is no recursion. The only shared state is the global crypto configuration, the logger and
 * the curve-name constants.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.provider.attributes.EcParams;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMapBuilder;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyPairAttributesMapBuilder;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.ralvalor.SafeKey.Sm2PrivateKey;
import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.amazon.GMSSLAmazonUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDK;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDKUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ec 密钥对生成工具类
 *
 */
public class GMSSLECKeyUtils {

    static {
        // BouncyCastle is registered at most once per JVM from here; the check skips registration
        // when another class has already installed a provider under that name.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static Logger logger = LoggerFactory.getLogger(GMSSLECKeyUtils.class);

    /**
     * The curve name comes from BouncyCastle's GM named-curve table. generateECKeyPairBySancHsm
     * accepts only this name, compared case-insensitively.
     */
    public final static String SM2p256 = GMNamedCurves.getName(GMObjectIdentifiers.sm2p256v1);

    /**
     * The NIST-style names (for example P-256) are what generateECKeyPairByAmazonHsm matches
     * against, case-insensitively, to pick the CloudHSM curve parameters.
     */
    public final static String NISTp256 = NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1);

    public final static String NISTp384 = NISTNamedCurves.getName(SECObjectIdentifiers.secp384r1);

    public final static String NISTp521 = NISTNamedCurves.getName(SECObjectIdentifiers.secp521r1);

    /**
     * Every CloudHSM key pair generated here shares this base label. The public and private halves
     * get ":Public" and ":Private" appended.
     */
    private final static String EC_KEY_LABEL = "EC_KEY_LABEL";


    /**
     * 根据SDK工具type判断生成
     *
     * @return 密钥对
     */
    public static KeyPair generateECKeyPair(String stdName) throws Exception {
        // In HSM-server mode the configured crypto type is ignored and the pair is generated in
        // software by GMSSLECUtils.
        if(GMSSLPkiCryptoInit.isHsmServer()){
            return GMSSLECUtils.generateKeyPair(stdName);
        }

        // Any crypto type not listed falls to the software default. The SANC and Amazon branches
        // return null, not an exception, for curves they do not support.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                return generateECKeyPairBySdf(SdfCryptoType.PCIE, stdName);
            case XDJA_HSM:
                return generateECKeyPairBySdf(SdfCryptoType.YUNHSM, stdName);
            case DONGJIN_HSM:
                return generateECKeyPairBySdf(SdfCryptoType.DONGJIN, stdName);
            case MINI_PCI_E:
                // stdName is not passed on here; this branch always asks the device for an SM2
                // pair.
                return MiniPcieXKFUtils.generateSm2KeyPair();
            case SANC_HSM:
                return generateECKeyPairBySancHsm(stdName);
            case AMAZON_HSM:
                return generateECKeyPairByAmazonHsm(stdName);

            default:
                return GMSSLECUtils.generateKeyPair(stdName);
        }
    }

    /**
     * Only wraps the index and password into an SdfPrivateKey. Nothing in this method talks to a
     * device.
     */
    public static SdfPrivateKey genSdfPrivateKey(int index, String pwd){
        return new SdfPrivateKey(index,pwd);
    }

    /**
     * @param index 密钥索引
     * @return SdfPrivateKey
     */
    public static SdfPrivateKey genSdfPrivateKey(int index){
        return new SdfPrivateKey(index);
    }

    /**
     * 获取私钥使用权限 根据加密机 判断
     *
     * @return 私钥权限
     */
    public static boolean getPrivateKeyAccessRightFromHardware(int index, String pwd)
            throws Exception {
        // In HSM-server mode the password is compared against the key store entry (see
        // getPrivateKeyAccessRightFromYunHsm) rather than checked on a device.
        if(GMSSLPkiCryptoInit.isHsmServer()){
            return getPrivateKeyAccessRightFromYunHsm(index, pwd);
        }

        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E: {
                return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.PCIE, index, pwd);
            }
            case XDJA_HSM: {
                return YunhsmSdfSDKUtils.checkPrivateKeyAccess(index, pwd);
            }
            case DONGJIN_HSM:
                return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.DONGJIN, index, pwd);
            case MINI_PCI_E:
                // The index is not used for this backend; the password bytes are checked as a
                // device PIN, encoded with the platform default charset.
                return MiniPcieXKFUtils.verifyPin(pwd.getBytes());
            case AMAZON_HSM:
                // amazon hsm 不校验私钥访问权限
                return true;
            // SANC shares the default branch, so asking for an access check with that type always
            // throws.
            case SANC_HSM:
            default:
                throw new Exception("un support the method with the crypto type " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    public static PublicKey getPublicKeyFromHardware(int index, String stdName, boolean isEncKey) throws Exception {
        if(GMSSLPkiCryptoInit.isHsmServer()){
            // stdName is not used in server mode; the stored public key for the sign or encryption
            // slot at this index is returned as is.
            GMSSLHsmKeyStoreBean gmSSLHsmKeyStoreBean = GMSSLHsmKeyStoreUtils.getAsymKey(index, isEncKey);
            return gmSSLHsmKeyStoreBean.getPublicKey();
        }

        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:{
                if(isEncKey){
                    return getEncryptPublicKeyByPcie(index, stdName);
                }
                return getSignPublicKeyByPcie(index, stdName);
            }
            case XDJA_HSM:{
                if(isEncKey){
                    return getEncryptPublicKeyByYunhsm(index, stdName);
                }
                return getSignPublicKeyByYunhsm(index, stdName);
            }
            case DONGJIN_HSM:
                if(isEncKey){
                    return getEncPublicKeyByDongJinHsm(index, stdName);
                }
                return getSignPublicKeyByDongJinHsm(index, stdName);
            case MINI_PCI_E:{
                if(isEncKey){
                    // MiniPcieIndexEnum maps the logical index to separate device slots for the
                    // encryption and signing public keys, so the same index reads a different slot
                    // depending on isEncKey.
                    return MiniPcieXKFUtils.readSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getEncPublicKeyIndex()).getPublicKey(stdName);
                }
                return MiniPcieXKFUtils.readSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getSignPublicKeyIndex()).getPublicKey(stdName);
            }
            case SANC_HSM:
                // The key-type value from GMSSLSancKeyTypeEnum selects the sign or encryption key
                // at the index. The result is always converted as an SM2 key, and stdName is not
                // used.
                ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
                SM2refPublicKey sm2PublicKey;
                if(isEncKey){
                    sm2PublicKey = cryptConnection.getSM2PublicKey(index, GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType());
                }else {
                    sm2PublicKey = cryptConnection.getSM2PublicKey(index, GMSSLSancKeyTypeEnum.SIGN.getKeyType());
                }
                return GMSSLSancConverUtils.converSM2PublicKey(sm2PublicKey);

            case AMAZON_HSM:
                // isEncKey is not used for Amazon. The CloudHSM public key is looked up by the
                // label derived from the index and then converted into the curve named by stdName.
                PublicKey aPublicKey = (PublicKey) GMSSLAmazonUtils.getKeyByUsingAttributesMap(GMSSLAmazonUtils.getRealPubLabel(index), KeyType.EC);
                return GMSSLAmazonUtils.convertNistPublicKey(aPublicKey, stdName);

            default:
                throw new Exception("un support the method with the crypto type " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    public static boolean writeKeyPairToHardWare(int index, String pwd, KeyPair keyPair,
                                                 boolean isEncKey) throws Exception {
        // Unlike the other dispatchers, this one has no HSM-server check, and only PCI_E and
        // MINI_PCI_E are supported; every other type throws.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E: {
                PcieSdfSDK pcieSdfSDK = new PcieSdfSDK();
                if (isEncKey) {
                    try {
                        // The public key is imported before the private key. The last argument is
                        // false for the encryption slot and true for the signing slot. Any
                        // exception, including one from a null pwd, is logged and turned into
                        // false.
                        pcieSdfSDK.importSM2PublicKey(keyPair.getPublic(), index, false);
                        pcieSdfSDK.importSM2PrivateKey(keyPair.getPrivate(), index,
                                pwd.getBytes(), false);
                        return true;
                    } catch (Exception e) {
                        logger.error("导入SM2加密密钥对失败", e);
                        return false;
                    }
                } else {
                    try {
                        pcieSdfSDK.importSM2PublicKey(keyPair.getPublic(), index, true);
                        pcieSdfSDK.importSM2PrivateKey(keyPair.getPrivate(), index,
                                pwd.getBytes(), true);
                        return true;
                    } catch (Exception e) {
                        logger.error("导入SM2签名密钥对失败", e);
                        return false;
                    }
                }
            }
            case MINI_PCI_E:
                if (isEncKey) {
                    // The private key is written only after the public key write reports success;
                    // a false from the public write returns at once.
                    boolean b = MiniPcieXKFUtils.writeSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getEncPublicKeyIndex(), pwd, new Sm2PublicKey(keyPair.getPublic()));
                    if (!b) {
                        return false;
                    }
                    return MiniPcieXKFUtils.writeSm2PrivateKey(MiniPcieIndexEnum.getInfoFromIndex(index).getEncPrivateIndex(), pwd, new Sm2PrivateKey(keyPair.getPrivate()));
                } else {
                    boolean b = MiniPcieXKFUtils.writeSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getSignPublicKeyIndex(), pwd, new Sm2PublicKey(keyPair.getPublic()));
                    if (!b) {
                        return false;
                    }
                    return MiniPcieXKFUtils.writeSm2PrivateKey(MiniPcieIndexEnum.getInfoFromIndex(index).getSignPrivateIndex(), pwd, new Sm2PrivateKey(keyPair.getPrivate()));
                }
            case XDJA_HSM:
            case DONGJIN_HSM:
            case SANC_HSM:
            case AMAZON_HSM:
            default:
                throw new Exception("un support writeCertToHardWare "
                        + " with the crypto " + GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    public static KeyPair generateECKeyPairByAmazonHsm(String stdName) throws Exception {
        byte[] curveParams = null;
        // Each supported NIST name maps to a CloudHSM EcParams constant. For example "p-384"
        // matches NISTp384 and selects EC_CURVE_PRIME384. Any other name, SM2 included, returns
        // null.
        if(stdName.equalsIgnoreCase(NISTp256)){
            curveParams = EcParams.EC_CURVE_PRIME256;
        }else if(stdName.equalsIgnoreCase(NISTp384)){
            curveParams = EcParams.EC_CURVE_PRIME384;
        }else if(stdName.equalsIgnoreCase(NISTp521)){
            curveParams = EcParams.EC_CURVE_SECP521;
        }else {
            return null;
        }
        // The pair is created inside CloudHSM under the fixed label. Both halves are then
        // converted by GMSSLAmazonUtils into keys for the stdName curve before being returned.
        KeyPair keyPair = generateECKeyPair(curveParams, EC_KEY_LABEL);
        ECPublicKey ecPublicKey = GMSSLAmazonUtils.convertNistPublicKey(keyPair.getPublic(), stdName);
        ECPrivateKey ecPrivateKey = GMSSLAmazonUtils.convertNistPrivateKey(keyPair.getPrivate(), stdName);
        return new KeyPair(ecPublicKey, ecPrivateKey);
    }

    /**
     * 生成非对称密钥对
     *
     * @param curveParams 椭圆曲线参数
     * @param label       句柄
     * @return KeyPair
     */
    private static KeyPair generateECKeyPair(byte[] curveParams, String label)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            NoSuchProviderException, AddAttributeException {

        // The "CloudHSM" JCA provider must already be registered; otherwise getInstance throws
        // NoSuchProviderException.
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("EC", "CloudHSM");

        KeyAttributesMap publicKeyAttrsMap = new KeyAttributesMap();
        publicKeyAttrsMap.put(KeyAttribute.LABEL, label + ":Public");
        // Only the public-key attributes carry EC_PARAMS, and that is what fixes the curve; the
        // private map holds only its label.
        publicKeyAttrsMap.put(KeyAttribute.EC_PARAMS, curveParams);

        KeyAttributesMap privateKeyAttrsMap =
                new KeyAttributesMapBuilder().put(KeyAttribute.LABEL, label + ":Private").build();

        KeyPairAttributesMap keyPairSpec = new KeyPairAttributesMapBuilder()
                .withPublic(publicKeyAttrsMap).withPrivate(privateKeyAttrsMap).build();
        // The attribute-map spec is passed as the initialization parameters, so the labels and
        // curve above apply to the pair that generateKeyPair creates.
        keyPairGen.initialize(keyPairSpec);
        return keyPairGen.generateKeyPair();
    }

    public static KeyPair generateECKeyPairBySancHsm(String stdName) throws Exception{
        // A new CMDCrypto is created on every call. Only SM2p256 is accepted, and it is generated
        // with a 256-bit size; any other name returns null.
        CMDCrypto cmdCrypto =  new CMDCrypto();
        if(stdName.equalsIgnoreCase(SM2p256)){
            SM2refKeyPair sm2refKeyPair = cmdCrypto.generateSM2KeyPair(256);
            // The device returns raw coordinates and the scalar; GMSSLX509Utils builds JCA key
            // objects from X, Y and D.
            PublicKey publicKey = GMSSLX509Utils.convertSM2PublicKey(sm2refKeyPair.getPublicKey().getX(), sm2refKeyPair.getPublicKey().getY());
            PrivateKey privateKey = GMSSLX509Utils.convertSM2PrivateKey(sm2refKeyPair.getPrivateKey().getD());
            return new KeyPair(publicKey, privateKey);
        }else {
           return null;
        }
    }

    /**
     * 通过BC软算法生成密钥对
     * @param stdName 曲线名称
     * @return 密钥对
     * @throws Exception
     */
    @Deprecated
    public static KeyPair generateECKeyPairByBC(String stdName) throws Exception {
        // Gives the same result as the default branch of generateECKeyPair(String), with no
        // hardware involved.
        return GMSSLECUtils.generateKeyPair(stdName);
    }

    /**
     * 根据 SdfCryptoType 生成 签名密钥对
     *
     * @return 密钥对
     */
    public static KeyPair generateECKeyPairBySdf(SdfCryptoType cryptoType, String stdName)
            throws Exception {
        // For SANC or Amazon configurations the cryptoType argument is ignored and the general
        // dispatcher is used instead. That dispatcher sends those types to their own generators,
        // so it never calls back here.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM){
            return generateECKeyPair(stdName);
        }

        SdfSDK sdfSDK = cryptoType.getSdfSDK();
        // The SDK is initialised before SdfECKey is created and released in finally, even when
        // generation throws.
        sdfSDK.init();
        try {
            SdfECKey sdfECKey = new SdfECKey(cryptoType, stdName);
            return  sdfECKey.generateKeyPair();
        } finally {
            sdfSDK.release();
        }
    }

    /**
     * 从云HSM 获取签名公钥
     * @param index
     * @param stdName
     * @return
     * @throws Exception
     */
    public static PublicKey getSignPublicKeyByYunhsm(int index, String stdName)
            throws Exception {
        // For HSM-server, Amazon, SANC and DongJin configurations the call goes through
        // getPublicKeyFromHardware with isEncKey false. That dispatcher reaches this method only
        // for XDJA_HSM, which falls through to the SDF path below, so there is no loop.
        if(GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM
                || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
            return getPublicKeyFromHardware(index, stdName, false);
        }

        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.YUNHSM,stdName);
        try {
            // The SdfECKey is released in finally whether or not the export succeeds.
            return sdfECKey.exportSignPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    /**
     * 从东进HSM 获取签名公钥
     * @param index
     * @param stdName
     * @return
     * @throws Exception
     */
    public static PublicKey getSignPublicKeyByDongJinHsm(int index, String stdName)
            throws Exception {
        // Unlike the Yunhsm variants there is no redirect: the DongJin SDF is used whatever crypto
        // type is configured.
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.DONGJIN,stdName);
        try {
            return sdfECKey.exportSignPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    /**
     * 从东进HSM 获取加密公钥
     * @param index
     * @param stdName
     * @return
     * @throws Exception
     */
    public static PublicKey getEncPublicKeyByDongJinHsm(int index, String stdName)
            throws Exception {
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.DONGJIN,stdName);
        try {
            return sdfECKey.exportEncryptPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    /**
     * 从PCIE 获取签名公钥
     * @param index
     * @param stdName
     * @return
     * @throws SdfSDKException
     */
    public static PublicKey getSignPublicKeyByPcie(int index, String stdName)
            throws SdfSDKException {
        // Always uses the PCIE SDF, regardless of the configured crypto type or server mode.
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.PCIE,stdName);
        try {
            return sdfECKey.exportSignPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }


    /**
     * 从云HSM 获取EC 加密公钥
     * @return 加密公钥
     */
    public static PublicKey getEncryptPublicKeyByYunhsm(int index, String stdName)
            throws Exception {
        // Mirrors getSignPublicKeyByYunhsm, but the redirect asks for the encryption key (isEncKey
        // true).
        if(GMSSLPkiCryptoInit.isHsmServer() || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.AMAZON_HSM
                || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
            return getPublicKeyFromHardware(index, stdName, true);
        }

        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.YUNHSM, stdName);
        try {
            return sdfECKey.exportEncryptPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    /**
     * 从 PCIE 获取EC加密公钥
     * @return 加密公钥
     */
    public static PublicKey getEncryptPublicKeyByPcie(int index, String stdName)
            throws SdfSDKException {
        // Always uses the PCIE SDF; the key is released in finally after the export.
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.PCIE,stdName);
        try {
            return sdfECKey.exportEncryptPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    /**
     * 从云HSM 获取SM2签名私钥使用权限
     * @return 私钥使用权限
     */
    public static boolean getPrivateKeyAccessRightFromYunHsm(int index, String pwd) {
        if(GMSSLPkiCryptoInit.isHsmServer()){
            GMSSLHsmKeyStoreBean bean = null;
            try{
                // The signing key at the index is tried first, and the encryption key only if that
                // lookup throws. For example, if index 3 holds only an encryption key, the first
                // lookup throws, the second succeeds, and the result is whether its stored
                // password equals pwd. If both lookups throw, the result is false.
                bean = GMSSLHsmKeyStoreUtils.getAsymKey(index, false);
            }catch (Exception e){
                try {
                    bean = GMSSLHsmKeyStoreUtils.getAsymKey(index, true);
                } catch (Exception ex) {
                    return false;
                }
            }
           return bean.getPwd().equals(pwd);
        }

        // 东进HSM走标准sdf流程
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
            return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.DONGJIN, index, pwd);
        }
        // Every configured type other than DongJin, including PCI_E, falls through to the Yunhsm
        // SDF check.
        return YunhsmSdfSDKUtils.checkPrivateKeyAccess(index, pwd);
    }

    /**
     * 从云HSM 获取SM2签名私钥使用权限
     * @return 检查私钥使用权限是否正确
     */
    @Deprecated
    public static boolean checkPrivateKeyAccessRightFromYunHsm(int index, String pwd) {
        // Kept only as an alias; it returns exactly what getPrivateKeyAccessRightFromYunHsm
        // returns.
        return getPrivateKeyAccessRightFromYunHsm(index, pwd);
    }

    /**
     * 从PCIE 获取SM2签名私钥使用权限
     * @return 私钥使用权限是否正确
     */
    @Deprecated
    public static boolean checkPrivateKeyAccessRightFromPCIE(int index, String pwd) {
        // The check uses PCIE unless the configured type is DongJin, in which case
        // checkPrivateKeyAccessRightFromSdf switches to the DongJin SDF.
        return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.PCIE,index,pwd);
    }

    public static boolean checkPrivateKeyAccessRightFromSdf(SdfCryptoType cryptoType, int index, String pwd) {
        // Only SdfSDKException, from init or from the check itself, is turned into false. Other
        // runtime exceptions, such as a null pwd, propagate to the caller.
        try {
            // 东进HSM 始终使用东进 sdf
            if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM){
                cryptoType = SdfCryptoType.DONGJIN;
            }
            SdfSDK sdfSDK = cryptoType.getSdfSDK();
            sdfSDK.init();
            boolean result;
            try {
                // The password is passed as platform-default-charset bytes. The result is captured
                // before the finally block releases the SDK, so the device is released before
                // returning.
                result = sdfSDK.checkPrivateKeyAccessRight(index, pwd.getBytes());
            } finally {
                sdfSDK.release();
            }
            return result;
        } catch (SdfSDKException e) {
            return false;
        }
    }
}
