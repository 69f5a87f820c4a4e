/*
 * Generates elliptic-curve key pairs and reads, writes and checks access to keys held in hardware,
 * choosing the backend from the process-wide crypto type in GMSSLPkiCryptoInit. PCI_E and XDJA_HSM
 * go through an SdfSDK (PCIE and YUNHSM), MINI_PCI_E through MiniPcieXKFUtils, and SANC_HSM
 * through CMDCrypto and GMSSLSancConnectionUtils. The default goes through GMSSLECUtils. Each SDF
 * operation brackets its work between init or construction and a release in a finally block. The
 * YUNHSM helpers first check for SANC_HSM and hand the call back to the type-switching entry
 * points, which send SANC_HSM to its own branch, so the redirect does not loop.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.ralvalor.SafeKey.Sm2PrivateKey;
import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.hsm.api.alg.AlgId;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConverUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancKeyTypeEnum;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCKeyPair;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDK;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class GMSSLECKeyUtils {

    static {
        // Adds Bouncy Castle at most once per JVM, keyed on the provider name "BC".
        if (null == Security.getProvider("BC")){
            Security.addProvider(new BouncyCastleProvider());
        }

    }

    /**
     * Curve names come from the Bouncy Castle curve registries. generateECKeyPairBySancHsm
     * compares against the local SM2p256, while generateECKeyPairBySdf compares against the
     * GMSSLECUtils constants of the same name.
     */
    public static final String SM2p256 = GMNamedCurves.getName(GMObjectIdentifiers.sm2p256v1);
    public static final String NISTp256 = NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1);

    /**
     *
     * @param stdName 曲线名称 {@link GMSSLECUtils#SM2p256,GMSSLECUtils#NISTp256}
     * @return 密钥对
     * @throws Exception 参考GMSSLECKeyUtils 实现
     */
    public static KeyPair generateECKeyPair(String stdName) throws Exception {
        // MINI_PCI_E does not use stdName at all. SANC_HSM returns null for any name other than
        // SM2p256. BC and every other unlisted type generate the pair in software.
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                return generateECKeyPairBySdf(SdfCryptoType.PCIE,stdName);
            case XDJA_HSM:
                return generateECKeyPairBySdf(SdfCryptoType.YUNHSM,stdName);
            case MINI_PCI_E:
                return MiniPcieXKFUtils.generateSm2KeyPair();
            case SANC_HSM:
                return generateECKeyPairBySancHsm(stdName);
            default:
                return GMSSLECUtils.generateKeyPair(stdName);
        }
    }

    public static SdfPrivateKey genSdfPrivateKey(int index,String password){
        return new SdfPrivateKey(index,password);
    }

    public static SdfPrivateKey genSdfPrivateKey(int index){
        return new SdfPrivateKey(index);
    }

    public static boolean getPrivateKeyAccessRightFromHardware(int index, String password) throws Exception {
        // The index is used only by the SDF branches. MINI_PCI_E verifies the password as a PIN
        // from its platform-default-charset bytes, and all other types throw. A null password
        // throws NullPointerException on every supported path.
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                return checkPrivateKeyAccessRightFromSdf (SdfCryptoType.PCIE,index,password);
            case XDJA_HSM:
                return checkPrivateKeyAccessRightFromSdf (SdfCryptoType.YUNHSM,index,password);
            case MINI_PCI_E:
                return MiniPcieXKFUtils.verifyPin(password.getBytes());
            default:
                throw new Exception("un support the method with the crypto type "+GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    public static PublicKey getPublicKeyFromHardware(int index,String stdName,boolean isEncryptKey) throws Exception {
        // isEncryptKey selects the encryption or the signing key at the same index. For MINI_PCI_E
        // the index is first mapped through MiniPcieIndexEnum to separate slot numbers. For
        // SANC_HSM the key is fetched over the shared connection and converted without using
        // stdName.
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                if(isEncryptKey){
                    return getEncryptPublicKeyByPcie(index,stdName);
                }else{
                    return getSignPublicKeyByPcie(index,stdName);
                }
            case XDJA_HSM:
                if(isEncryptKey){
                    return getEncryptPublicKeyByYunhsm(index,stdName);
                }else{
                    return getSignPublicKeyByYunhsm(index,stdName);
                }
            case MINI_PCI_E:
                if(isEncryptKey){
                    return  MiniPcieXKFUtils.readSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getEncPublicKeyIndex()).getPublicKey(stdName);
                }else{
                    return MiniPcieXKFUtils.readSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getSignPublicKeyIndex()).getPublicKey(stdName);
                }
            case SANC_HSM:
                ISDSCrypto cryptConnection = GMSSLSancConnectionUtils.getCryptConnection();
                SM2refPublicKey sm2PublicKey;
                if(isEncryptKey){
                     sm2PublicKey = cryptConnection.getSM2PublicKey(index, GMSSLSancKeyTypeEnum.ENCRYPT.getKeyType());
                }else{
                     sm2PublicKey = cryptConnection.getSM2PublicKey(index, GMSSLSancKeyTypeEnum.SIGN.getKeyType());
                }
                return GMSSLSancConverUtils.converSM2PublicKey(sm2PublicKey);
            default:
                throw new Exception("un support the method with the crypto type "+GMSSLPkiCryptoInit.getCryptoType());
        }
    }

    public static boolean writeKeyPairToHardWare(int index ,String password,KeyPair keyPair,boolean isEncryptKey) throws Exception {
        // Write failures return false instead of throwing. Only PCI_E and MINI_PCI_E are
        // supported, and any other type throws. The password is used only on the MINI_PCI_E path.
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                PcieSdfSDK pcieSdfSDK = new PcieSdfSDK();;
                // The last import flag is false for the encryption pair and true for the signing
                // pair. Any exception from either import is swallowed and reported as false.
                if(isEncryptKey){
                    try {
                        // write encrypt keyPair
                        pcieSdfSDK.importSM2PublicKey(keyPair.getPublic(),index,false);
                        pcieSdfSDK.importSM2PrivateKey(keyPair.getPrivate(),index,false);
                    } catch (Exception e) {
                        return false;
                    }
                }else{
                    try {
                        // write sign keyPair
                        pcieSdfSDK.importSM2PublicKey(keyPair.getPublic(),index,true);
                        pcieSdfSDK.importSM2PrivateKey(keyPair.getPrivate(),index,true);
                    } catch (Exception e) {
                        return false;
                    }
                }
                return true;
            case MINI_PCI_E:
                // 写入标签
                boolean writeLableRet;
                // MiniPcieIndexEnum maps the caller's index to separate public and private slots
                // for each pair. The private key is written only after the public write has
                // succeeded.
                if(isEncryptKey){
                    // 写加密密钥对
                    // 写入公钥
                    Sm2PublicKey encPublicKey = new Sm2PublicKey(keyPair.getPublic());
                    writeLableRet = MiniPcieXKFUtils.writeSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getEncPublicKeyIndex(), password, encPublicKey);
                    if(!writeLableRet){
                        return false;
                    }
                    // 写入私钥
                    Sm2PrivateKey encPrivateKey = new Sm2PrivateKey(keyPair.getPrivate());
                    writeLableRet = MiniPcieXKFUtils.writeSm2PrivateKey(MiniPcieIndexEnum.getInfoFromIndex(index).getEncPrivateIndex(), password, encPrivateKey);
                }else{
                    // 写签名密钥对
                    // 写入公钥
                    Sm2PublicKey signPublicKey = new Sm2PublicKey(keyPair.getPublic());
                    writeLableRet = MiniPcieXKFUtils.writeSm2PublicKey(MiniPcieIndexEnum.getInfoFromIndex(index).getSignPublicKeyIndex(), password, signPublicKey);
                    if(!writeLableRet){
                        return false;
                    }
                    // 写入私钥
                    Sm2PrivateKey signPrivateKey = new Sm2PrivateKey(keyPair.getPrivate());
                    writeLableRet = MiniPcieXKFUtils.writeSm2PrivateKey(MiniPcieIndexEnum.getInfoFromIndex(index).getSignPrivateIndex(), password, signPrivateKey);
                }
                // At this point writeLableRet holds the result of the private-key write, because
                // the public-key result was already checked above.
                if(!writeLableRet){
                    return false;
                }
                return true;
            default:
                throw new Exception("un support writeCertToHardWare  with the crypto "+GMSSLPkiCryptoInit.getCryptoType());
        }

    }

    public static KeyPair generateECKeyPairBySancHsm(String stdName) throws Exception{
        // Only stdName equal to SM2p256, ignoring case, produces a pair. Any other name returns
        // null rather than throwing, so callers must check the result. A null stdName throws
        // NullPointerException.
        CMDCrypto cmdCrypto = new CMDCrypto();
        if(stdName.equalsIgnoreCase(SM2p256)){
            SM2refKeyPair sm2refKeyPair = cmdCrypto.generateSM2KeyPair(256);
            // The device's raw X and Y coordinates and scalar D are turned into JCA keys by
            // GMSSLX509Utils.
            PublicKey publicKey = GMSSLX509Utils.convertSM2PublicKey(sm2refKeyPair.getPublicKey().getX(), sm2refKeyPair.getPublicKey().getY());
            PrivateKey privateKey = GMSSLX509Utils.convertSM2PrivateKey(sm2refKeyPair.getPrivateKey().getD());
            return new KeyPair(publicKey,privateKey);
        }
        return null;
    }

    /**
     * Gives the same result as the default branch of generateECKeyPair, but always uses the
     * software path regardless of the configured type.
     */
    @Deprecated
    public static KeyPair generateECKeyPairByBC(String stdName) throws Exception {
        return GMSSLECUtils.generateKeyPair(stdName);
    }

    public static KeyPair generateECKeyPairBySdf(SdfCryptoType sdfCryptoType,String stdName) throws Exception {
        // Under SANC_HSM the sdfCryptoType argument is ignored and the call goes back through
        // generateECKeyPair. That method routes SANC_HSM to generateECKeyPairBySancHsm, so this
        // does not recurse.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return generateECKeyPair(stdName);
        }
        SdfSDK sdfSDK = sdfCryptoType.getSdfSDK();
        // init must run before key generation. The matching release sits in the finally below and
        // is reached only once init has returned.
        sdfSDK.init();
        try {
        SdfECCKeyPair sdfECCKeyPair;
        // Only the GMSSLECUtils SM2p256 and NISTp256 names, matched ignoring case, are accepted.
        // Any other name throws, and the SDK is still released.
        if(stdName.equalsIgnoreCase(GMSSLECUtils.SM2p256)){
            sdfECCKeyPair = sdfSDK.generateKeyPairEcc(AlgId.SGD_SM2);
        } else  if(stdName.equalsIgnoreCase(GMSSLECUtils.NISTp256)){
            sdfECCKeyPair = sdfSDK.generateKeyPairEcc(AlgId.SGD_ECC_NISTP256);
        }else {
            throw new Exception("unSupport "+stdName+" alg");
        }
        // 公钥
        PublicKey publicKey;
        // 私钥
        PrivateKey privateKey;
        // The device buffers go through different helpers: YUNHSM uses filterByteArrayZeroInHead
        // and every other device uses filterByteArrayZeroInFoot, each given 32. GMSSLECUtils then
        // builds keys on stdName's curve.
        if (sdfCryptoType == SdfCryptoType.YUNHSM){
            publicKey =
                    GMSSLECUtils.convertECPublicKey(
                            GMSSLByteArrayUtils.filterByteArrayZeroInHead(sdfECCKeyPair.getSdfECCPublicKey().getX(),32),
                            GMSSLByteArrayUtils.filterByteArrayZeroInHead(sdfECCKeyPair.getSdfECCPublicKey().getY(),32),
                            stdName);
            privateKey =
                    GMSSLECUtils.convertECPrivateKey(
                            GMSSLByteArrayUtils.filterByteArrayZeroInHead(sdfECCKeyPair.getSdfECCPrivateKey().getK(),32),
                            stdName);
        }else {
            publicKey =
                    GMSSLECUtils.convertECPublicKey(
                            GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sdfECCKeyPair.getSdfECCPublicKey().getX(),32),
                            GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sdfECCKeyPair.getSdfECCPublicKey().getY(),32),
                            stdName);
            privateKey =
                    GMSSLECUtils.convertECPrivateKey(
                            GMSSLByteArrayUtils.filterByteArrayZeroInFoot(sdfECCKeyPair.getSdfECCPrivateKey().getK(),32),
                            stdName);
        }

        return new KeyPair(publicKey,privateKey);
        } finally {
            sdfSDK.release();
        }
    }

    public static PublicKey getSignPublicKeyByYunhsm(int index ,String stdName) throws Exception {
        // Under SANC_HSM the YUNHSM device is skipped and the signing key at index comes from the
        // SANC connection instead.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return getPublicKeyFromHardware(index,stdName,false);
        }
        // The SdfECKey is released in finally whether or not the export succeeds.
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.YUNHSM,stdName);
        try {
            return sdfECKey.exportSignPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }
    public static PublicKey getSignPublicKeyByPcie(int index ,String stdName) throws SdfSDKException {
        // Unlike the YUNHSM variant, this method has no SANC_HSM redirect and always uses the PCIE
        // device, whatever type is configured.
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.PCIE,stdName);
        try {
            return sdfECKey.exportSignPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    public static PublicKey getEncryptPublicKeyByYunhsm(int index ,String stdName) throws Exception {
        // Same redirect as the signing variant, but it requests the encryption key.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM){
            return getPublicKeyFromHardware(index,stdName,true);
        }
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.YUNHSM,stdName);
        try {
            return sdfECKey.exportEncryptPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }
    public static PublicKey getEncryptPublicKeyByPcie(int index ,String stdName) throws SdfSDKException {
        SdfECKey sdfECKey = new SdfECKey(SdfCryptoType.PCIE,stdName);
        try {
            return sdfECKey.exportEncryptPublicKey(index);
        } finally {
            sdfECKey.release();
        }
    }

    /**
     * Always checks the YUNHSM device, regardless of the type configured in GMSSLPkiCryptoInit.
     */
    public static boolean getPrivateKeyAccessRightFromYunHsm(int index,String password){
        return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.YUNHSM, index, password);
    }

    /**
     * @deprecated use{@link GMSSLECKeyUtils#checkPrivateKeyAccessRightFromSdf(SdfCryptoType, int, String) }
     * */
    @Deprecated
    public static boolean checkPrivateKeyAccessRightFromYunHsm(int index, String password) {
        return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.YUNHSM, index, password);
    }
    /**
     * @deprecated use{@link GMSSLECKeyUtils#checkPrivateKeyAccessRightFromSdf(SdfCryptoType, int, String) }
     * */
    @Deprecated
    public static boolean checkPrivateKeyAccessRightFromPCIE(int index, String password) {
        return checkPrivateKeyAccessRightFromSdf(SdfCryptoType.PCIE, index, password);
    }

    public static boolean checkPrivateKeyAccessRightFromSdf(SdfCryptoType sdfCryptoType, int index, String password){
        // An SdfSDKException thrown anywhere in this block becomes false, so false means either
        // access denied or a device error. Other exceptions, such as a NullPointerException from a
        // null password, propagate to the caller.
        try {
            SdfSDK sdfSDK = sdfCryptoType.getSdfSDK();
            sdfSDK.init();
            try {
                // The password is converted with the platform default charset, so non-ASCII
                // passwords depend on that setting.
                boolean result = sdfSDK.checkPrivateKeyAccessRight(index, password.getBytes());
                return result;
            } finally {
                sdfSDK.release();
            }
        } catch (SdfSDKException e) {
            return false;
        }
    }


}
