package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreBean;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.amazon.GMSSLAmazonUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancContentSigner;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancContentVerifierProvider;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentSignerUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentVerifierProviderUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLXkfContentSigner;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLXkfContentVerifierProvider;
import com.ralvalor.pki.gmssl.x509.utils.bean.CRLEntry;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Builds CRLs and checks their signatures with a signer or verifier picked from the configured
 * crypto device. The check for the HSM server always comes before the device type.
 */
public class GMSSLCRLUtils {

    static {
        // BC is registered only when no provider named "BC" is present. This keeps an existing
        // registration and avoids adding it twice. The converters below depend on this name being
        // resolvable.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 根据秘钥生成对应类型的证书签名器，并生成吊销列表
     *
     * @param issueCert      签发者证书
     * @param issuerKey      签发者私钥
     * @param algorithm      签名算法
     * @param thisUpdate     此次更新时间
     * @param nextUpdate     下次更新时间
     * @param extensions     撤销列表的拓展属性
     * @param revoked        撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @return X509CRL       生成的证书撤销列表
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      PrivateKey issuerKey,
                                      String algorithm,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<Extension> extensions,
                                      List<CRLEntry> revoked,
                                      boolean isWithParam) throws Exception {
        // No CRL number is passed, so the resulting CRL carries no cRLNumber extension.
        return generateCRL(issueCert, issuerKey, algorithm, null, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
    }

    /**
     * 根据秘钥生成对应类型的证书签名器，并生成吊销列表
     *
     * @param issueCert      签发者证书
     * @param issuerKey      签发者私钥
     * @param algorithm      签名算法
     * @param thisUpdate     此次更新时间
     * @param nextUpdate     下次更新时间
     * @param extensions     撤销列表的拓展属性
     * @param revoked        撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @param bits           加密机签名, 使用使用RSA算法位数, 1024 or 2048 or 4096
     * @return X509CRL       生成的证书撤销列表
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      PrivateKey issuerKey,
                                      String algorithm,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<Extension> extensions,
                                      List<CRLEntry> revoked,
                                      boolean isWithParam,
                                      int bits) throws Exception {
        // No CRL number is passed, so the resulting CRL carries no cRLNumber extension. bits is
        // forwarded unchanged.
        return generateCRL(issueCert, issuerKey, algorithm, null, thisUpdate, nextUpdate, extensions, revoked, isWithParam, bits);
    }

    /**
     * 根据秘钥生成对应类型的证书签名器，并生成吊销列表
     *
     * @param issueCert      签发者证书
     * @param issuerKey      签发者私钥
     * @param algorithm      签名算法
     * @param crlNumber      吊销列表编号
     * @param thisUpdate     此次更新时间
     * @param nextUpdate     下次更新时间
     * @param extensions     撤销列表的拓展属性
     * @param revoked        撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @return X509CRL       生成的证书撤销列表
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      PrivateKey issuerKey,
                                      String algorithm,
                                      BigInteger crlNumber,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<Extension> extensions,
                                      List<CRLEntry> revoked,
                                      boolean isWithParam) throws Exception {
        // 256 is the bits value used when the caller gives none. It only matters when the dispatch
        // reaches the XDJA_HSM branch.
        return generateCRL(issueCert, issuerKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam, 256);
    }

    /**
     * 根据秘钥生成对应类型的证书签名器，并生成吊销列表
     *
     * @param issueCert      签发者证书
     * @param issuerKey      签发者私钥
     * @param algorithm      签名算法
     * @param crlNumber      吊销列表编号
     * @param thisUpdate     此次更新时间
     * @param nextUpdate     下次更新时间
     * @param extensions     撤销列表的拓展属性
     * @param revoked        撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @param bits           加密机签名, 使用使用RSA算法位数, 1024 or 2048 or 4096
     * @return X509CRL       生成的证书撤销列表
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      PrivateKey issuerKey,
                                      String algorithm,
                                      BigInteger crlNumber,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<Extension> extensions,
                                      List<CRLEntry> revoked,
                                      boolean isWithParam,
                                      int bits) throws Exception{
        // The HSM-server check is made before the crypto type. On that server every key goes this
        // way whatever type is configured. issuerKey must be an SdfPrivateKey here, or the cast
        // throws ClassCastException. isWithParam and bits are not used on this path.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            //申威服务器内部使用BC签名
            SdfPrivateKey privateKey = (SdfPrivateKey) issuerKey;
            // The private key is loaded by the SdfPrivateKey index and then signed in software by
            // BC. The index must name an asymmetric key held in the key store.
            GMSSLHsmKeyStoreBean bean = GMSSLHsmKeyStoreUtils.getAsymKey(privateKey.getIndex(), false);
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, bean.getPrivateKey());
            return GMSSLCRLUtils.generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
        }
        X509CRL crl;
        // PCI_E, XDJA_HSM, DONGJIN_HSM and AMAZON_HSM cast issuerKey to SdfPrivateKey and throw
        // ClassCastException for any other key. MINI_PCI_E, SANC_HSM and the default branch take
        // the key as given.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:  //PCIe加密机中,获取ContentSigner签名器
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) issuerKey;
                crl = GMSSLCRLUtils.generateCRLByPCIE(issueCert, pciePrivateKey.getIndex(), pciePrivateKey.getStringPassword(), algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
                break;
            case XDJA_HSM:      //云加密机中,获取ContentSigner签名器
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) issuerKey;
                // This is the only branch that forwards bits. For every other crypto type the bits
                // argument has no effect.
                crl = GMSSLCRLUtils.generateCRLByYunhsm(issueCert, hsmPrivateKey.getIndex(), hsmPrivateKey.getStringPassword(), algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam, bits);
                break;
            case DONGJIN_HSM:
                SdfPrivateKey dJPrivateKey = (SdfPrivateKey) issuerKey;
                crl = GMSSLCRLUtils.generateCRLByDongJin(issueCert, dJPrivateKey.getIndex(), dJPrivateKey.getStringPassword(), algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
                break;
            case MINI_PCI_E:
                crl = GMSSLCRLUtils.generateCRLByMiniPcie(issueCert, issuerKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
                break;
            case SANC_HSM:
                crl = GMSSLCRLUtils.generateCRLBySanc(issueCert, issuerKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
                break;
            case AMAZON_HSM:
                SdfPrivateKey amazonSdfPrivateKey = (SdfPrivateKey) issuerKey;
                // On the Amazon HSM the key is looked up by a label taken from the SdfPrivateKey
                // index. It is an EC key, and the signer is built from it rather than from
                // issuerKey directly.
                PrivateKey amazonPrivateKey = GMSSLAmazonUtils.getEcPrivateFromLabel(amazonSdfPrivateKey.getIndex());
                //根据密钥生成签名器
                ContentSigner amazonContentSigner = GMSSLContentSignerUtils.generateContentSignerByAmazonHsm(algorithm, amazonPrivateKey, isWithParam);
                // All device and software branches end in the same builder. Only the signer
                // differs between them.
                crl = GMSSLCRLUtils.generateCRL(issueCert, amazonContentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
                break;
            default: //在使用Java BouncyCastle软件进行CRL签发（JsonWebKey、HSMLmkIndex）
                // Software signing honours isWithParam. The HSM-server path above uses the
                // overload without it.
                ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey, isWithParam);
                crl = GMSSLCRLUtils.generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
        }
        return crl;
    }

    /**
     * 验证CRL内容
     *
     * @param publicKey crl的签发者的公钥，用来校验内容
     * @param crl       需要验证的CRL
     * @see #verifyCRL(PublicKey, X509CRL, int)
     * @return        校验结果 true或false
     */
    public static boolean verifyCRL(PublicKey publicKey,
                                    X509CRL crl) throws Exception {
        // 256 is the bits value used when the caller gives none. Only the XDJA_HSM branch reads
        // it.
        return verifyCRL(publicKey, crl, 256);
    }

    /**
     * 验证CRL内容
     *
     * @param publicKey 签发者的公钥 {@link PublicKey}
     * @param crl       需要验证的CRL
     * @param bits      加密机签名, 使用RSA算法位数, 1024/2048/4096
     * @return          校验结果 true或false
     */
    public static boolean verifyCRL(PublicKey publicKey,
                                    X509CRL crl, int bits) throws Exception {
        // As in signing, the HSM-server check comes first and verifies in software with BC,
        // whatever crypto type is set. bits is ignored there.
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            //申威服务器内部使用BC签名
            ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
            // The CRL is re-encoded from the X509CRL object and the signature is checked over
            // those bytes.
            return verifyCRL(contentVerifierProvider, crl.getEncoded());
        }
        boolean result = false;
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:  //PCIe加密机中,获取ContentVerifier验签器验证CRL
                ContentVerifierProvider pcieContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByPcie(publicKey);
                result = verifyCRL(pcieContentVerifierProvider, crl.getEncoded());
                break;

            case XDJA_HSM: //云加密机中,获取ContentVerifier验签器验证CRL
                // This is the only verification branch that forwards bits. The DONGJIN_HSM
                // verifier below is built without it.
                ContentVerifierProvider hsmContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(SdfCryptoType.YUNHSM, publicKey, bits);
                result = verifyCRL(hsmContentVerifierProvider, crl.getEncoded());
                break;
            case DONGJIN_HSM: //东进加密机中,获取ContentVerifier验签器验证CRL
                ContentVerifierProvider dJContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(SdfCryptoType.DONGJIN, publicKey);
                result = verifyCRL(dJContentVerifierProvider, crl.getEncoded());
                break;
            case MINI_PCI_E:
                result = GMSSLCRLUtils.verifyCRLByMiniPcie(publicKey, crl);
                break;
            case SANC_HSM:
                result = GMSSLCRLUtils.verifyCRLBySanc(publicKey, crl);
                break;
            case AMAZON_HSM: //amazon云加密机中, 获取ContentVerifier验签器验证CRL
                // The public key must be an ECPublicKey, or the cast throws ClassCastException. It
                // is converted to the device form before the verifier is built from it.
                ECPublicKey ecPublicKey = GMSSLAmazonUtils.convertHsmECPublicKey((ECPublicKey) publicKey);
                ContentVerifierProvider amazonContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByAmazon(ecPublicKey);
                result = verifyCRL(amazonContentVerifierProvider, crl.getEncoded());
                break;
            default: //在使用Java BouncyCastle软件进行CRL验签（JsonWebKey）
                ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
                result = verifyCRL(contentVerifierProvider, crl.getEncoded());
        }
        return result;
    }

    /**
     * sanc硬件密码卡生成签名器，并生成吊销列表
     *
     * @param issueCert      签发者证书
     * @param issuerKey      签发者私钥
     * @param algorithm      签名算法
     * @param crlNumber      吊销列表编号
     * @param thisUpdate     此次更新时间
     * @param nextUpdate     下次更新时间
     * @param extensions     撤销列表的拓展属性
     * @param revoked        撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @return X509CRL       生成的证书撤销列表
     */
    public static X509CRL generateCRLBySanc(X509Certificate issueCert,
                                            PrivateKey issuerKey,
                                            String algorithm,
                                            BigInteger crlNumber,
                                            Date thisUpdate,
                                            Date nextUpdate,
                                            List<Extension> extensions,
                                            List<CRLEntry> revoked,
                                            boolean isWithParam) throws IOException, CRLException {
        // The SANC signer is built directly from the key as given. It is reached both from the
        // SANC_HSM dispatch and from the cloud-HSM fallback, where the key is an SdfPrivateKey.
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, issuerKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * sanc 硬件密码卡验证CRL内容
     *
     * @param publicKey 签发者的公钥
     * @param crl       需要验证的CRL
     * @return          校验结果 true或false
     */
    public static boolean verifyCRLBySanc(PublicKey publicKey,
                                          X509CRL crl) throws IOException, CRLException, CertException {
        // The verifier is built from the public key as given, with no conversion.
        GMSSLSancContentVerifierProvider contentVerifierProvider = new GMSSLSancContentVerifierProvider(publicKey);
        return verifyCRL(contentVerifierProvider, crl.getEncoded());
    }

    /**
     * GMMiniPCIe密码卡生成签名器，并生成吊销列表
     *
     * @param issueCert      签发者证书
     * @param issuerKey      签发者私钥
     * @param algorithm      签名算法
     * @param crlNumber      吊销列表编号
     * @param thisUpdate     此次更新时间
     * @param nextUpdate     下次更新时间
     * @param extensions     撤销列表的拓展属性
     * @param revoked        撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @return X509CRL       生成的证书撤销列表
     */
    public static X509CRL generateCRLByMiniPcie(X509Certificate issueCert,
                                                PrivateKey issuerKey,
                                                String algorithm,
                                                BigInteger crlNumber,
                                                Date thisUpdate,
                                                Date nextUpdate,
                                                List<Extension> extensions,
                                                List<CRLEntry> revoked,
                                                boolean isWithParam) throws IOException, CRLException {
        // The MINI_PCI_E signer is built directly from the key as given, with no cast.
        GMSSLXkfContentSigner contentSigner = new GMSSLXkfContentSigner(algorithm, issuerKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * GMMiniPcie提供的API验证CRL内容
     *
     * @param publicKey 签发者的公钥
     * @param crl       需要验证的CRL
     * @return          校验结果 true或false
     */
    public static boolean verifyCRLByMiniPcie(PublicKey publicKey,
                                              X509CRL crl) throws IOException, CRLException, CertException {
        // The verifier is built from the public key as given, with no conversion.
        GMSSLXkfContentVerifierProvider contentVerifierProvider = new GMSSLXkfContentVerifierProvider(publicKey);
        return verifyCRL(contentVerifierProvider, crl.getEncoded());
    }

    /**
     * 根据秘钥生成对应类型的证书签名器，返回吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKey         签发者私钥
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByBC(X509Certificate issueCert,
                                          PrivateKey issuerKey,
                                          String algorithm,
                                          BigInteger crlNumber,
                                          Date thisUpdate,
                                          Date nextUpdate,
                                          List<Extension> extensions,
                                          List<CRLEntry> revoked) throws IOException, OperatorCreationException, CRLException{
        //根据密钥生成签名器
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * 根据秘钥生成对应类型的证书签名器，返回吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKey         签发者私钥
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByBC(X509Certificate issueCert,
                                          PrivateKey issuerKey,
                                          String algorithm,
                                          BigInteger crlNumber,
                                          Date thisUpdate,
                                          Date nextUpdate,
                                          List<Extension> extensions,
                                          List<CRLEntry> revoked,
                                          boolean isWithParam) throws IOException, OperatorCreationException, CRLException{
        //根据密钥生成签名器
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * 云加密机中,生成ContentSigner签名器
     * <p>返回吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKeyIndex    密钥索引
     * @param issuerKeyPassword 密钥密码
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByYunhsm(X509Certificate issueCert,
                                              int issuerKeyIndex,
                                              String issuerKeyPassword,
                                              String algorithm,
                                              BigInteger crlNumber,
                                              Date thisUpdate,
                                              Date nextUpdate,
                                              List<Extension> extensions,
                                              List<CRLEntry> revoked) throws Exception {
        // The index and password are wrapped in one SdfPrivateKey before branching. The device
        // signer and the fallback dispatch then use the same key object.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);

        //如果不是HSM服务器,也不是amazon云密码机、SANC硬件密码卡、东进加密机,则使用云加密机签名器
        if (!GMSSLPkiCryptoInit.isHsmServer()
                && GMSSLPkiCryptoInit.getCryptoType() != GMSSLCryptoType.AMAZON_HSM
                && GMSSLPkiCryptoInit.getCryptoType() != GMSSLCryptoType.SANC_HSM
                && GMSSLPkiCryptoInit.getCryptoType() != GMSSLCryptoType.DONGJIN_HSM) {
            //根据密钥生成签名器
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
            return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
        }

        //如果是HSM服务器 或者 是amazon云密码机 或者是SANC硬件密码卡 或者东进加密机,则按密码设备类型使用设备的索引和密码签发
        return generateCRL(issueCert, sdfPrivateKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, false);
    }


    /**
     * 东进加密机中,生成ContentSigner签名器
     * <p>返回吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKeyIndex    密钥索引
     * @param issuerKeyPassword 密钥密码
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @param isWithParam       是否使用签名参数
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByDongJin(X509Certificate issueCert,
                                               int issuerKeyIndex,
                                               String issuerKeyPassword,
                                               String algorithm,
                                               BigInteger crlNumber,
                                               Date thisUpdate,
                                               Date nextUpdate,
                                               List<Extension> extensions,
                                               List<CRLEntry> revoked,
                                               boolean isWithParam) throws IOException, OperatorCreationException, CRLException{
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        //根据密钥生成签名器
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerBySDF(SdfCryptoType.DONGJIN, algorithm, sdfPrivateKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * 云加密机生成签名器，并生成吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKeyIndex    密钥索引
     * @param issuerKeyPassword 密钥密码
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @param isWithParam    是否使用签名参数
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByYunhsm(X509Certificate issueCert,
                                              int issuerKeyIndex,
                                              String issuerKeyPassword,
                                              String algorithm,
                                              BigInteger crlNumber,
                                              Date thisUpdate,
                                              Date nextUpdate,
                                              List<Extension> extensions,
                                              List<CRLEntry> revoked,
                                              boolean isWithParam) throws Exception{
        return generateCRLByYunhsm(issueCert, issuerKeyIndex, issuerKeyPassword, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam, 256);
    }

    /**
     * 云加密机生成签名器，并生成吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKeyIndex    密钥索引
     * @param issuerKeyPassword 密钥密码
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @param isWithParam       是否使用签名参数
     * @param bits              加密机签名, 使用使用RSA算法位数, 1024 or 2048 or 4096
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByYunhsm(X509Certificate issueCert,
                                              int issuerKeyIndex,
                                              String issuerKeyPassword,
                                              String algorithm,
                                              BigInteger crlNumber,
                                              Date thisUpdate,
                                              Date nextUpdate,
                                              List<Extension> extensions,
                                              List<CRLEntry> revoked,
                                              boolean isWithParam,
                                              int bits) throws Exception{
        // The key object is built once from index and password and shared by both branches below.
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);

        //如果不是HSM服务器,也不是amazon云密码机、SANC硬件密码卡、东进加密机,则使用云加密机签名器
        if (!GMSSLPkiCryptoInit.isHsmServer()
                && GMSSLPkiCryptoInit.getCryptoType() != GMSSLCryptoType.AMAZON_HSM
                && GMSSLPkiCryptoInit.getCryptoType() != GMSSLCryptoType.SANC_HSM
                && GMSSLPkiCryptoInit.getCryptoType() != GMSSLCryptoType.DONGJIN_HSM) {
            //根据密钥生成签名器
            ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, isWithParam, bits);
            return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
        }

        //如果是HSM服务器 或者 是amazon云密码机 或者是SANC硬件密码卡 或者东进加密机,则按密码设备类型使用设备的索引和密码签发
        return generateCRL(issueCert, sdfPrivateKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
    }

    /**
     * PCIe加密机生成签名器，并生成吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKeyIndex    密钥索引
     * @param issuerKeyPassword 密钥密码
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByPCIE(X509Certificate issueCert,
                                            int issuerKeyIndex,
                                            String issuerKeyPassword,
                                            String algorithm,
                                            BigInteger crlNumber,
                                            Date thisUpdate,
                                            Date nextUpdate,
                                            List<Extension> extensions,
                                            List<CRLEntry> revoked) throws IOException, OperatorCreationException, CRLException{
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        //根据密钥生成签名器
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        //生成吊销列表
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * PCIe加密机生成签名器，并生成吊销列表
     *
     * @param issueCert         签发者证书
     * @param issuerKeyIndex    密钥索引
     * @param issuerKeyPassword 密钥密码
     * @param algorithm         签名算法
     * @param crlNumber         吊销列表编号
     * @param thisUpdate        此次更新时间
     * @param nextUpdate        下次更新时间
     * @param extensions        撤销列表的拓展属性
     * @param revoked           撤销的证书信息
     * @param isWithParam       是否使用签名参数
     * @return                  生成的证书吊销列表
     */
    public static X509CRL generateCRLByPCIE(X509Certificate issueCert,
                                            int issuerKeyIndex,
                                            String issuerKeyPassword,
                                            String algorithm,
                                            BigInteger crlNumber,
                                            Date thisUpdate,
                                            Date nextUpdate,
                                            List<Extension> extensions,
                                            List<CRLEntry> revoked,
                                            boolean isWithParam) throws IOException, OperatorCreationException, CRLException{
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        //根据密钥生成签名器
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey, isWithParam);
        //生成吊销列表
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * 生成证书吊销列表CRL
     * <p>
     *     1.不会对签名器来源进行限制（BC、申威Pcie、......）
     *     2.根据签名器，对吊销列表进行签名
     * </p>
     *
     * @param issueCert          签发者证书
     * @param contentSigner      签名器
     * @param crlNumber          吊销列表编号
     * @param thisUpdate         此次更新
     * @param nextUpdate         下次更新
     * @param extensions         拓展（废弃原因、）
     * @param revoked            吊销证书的序列号
     * @return                   吊销列表
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      ContentSigner contentSigner,
                                      BigInteger crlNumber,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<Extension> extensions,
                                      List<CRLEntry> revoked) throws IOException, CRLException {
        // The issuer name is taken from the encoded form of the issuer certificate's subject, so
        // the CRL issuer carries the certificate's original encoded name bytes.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(issueCert.getSubjectX500Principal().getEncoded()), thisUpdate);
        //吊销列表编号
        if (null != crlNumber) {
            // The CRL number is added as a non-critical extension only when crlNumber is non-null.
            // Callers using the overloads without crlNumber get a CRL with no number. A cRLNumber
            // passed again in extensions would be a second copy of the same extension, which the
            // builder does not accept.
            builder.addExtension(Extension.cRLNumber, false, new CRLNumber(crlNumber));
        }
        //下次更新
        builder.setNextUpdate(nextUpdate);
        //撤销列表的拓展属性
        if (extensions != null) {
            for (Extension extension : extensions) {
                // Extensions are added in list order, after the CRL number. A null list adds
                // nothing, and an empty list gives a CRL with only the CRL number, if any.
                builder.addExtension(extension);
            }
        }
        //吊销的证书
        if (revoked != null) {
            // A null revoked list produces a CRL with no entries. Entries are written in list
            // order and are not sorted or de-duplicated.
            for (CRLEntry crlEntry : revoked) {
                // Each serial is read as a hexadecimal string, so "1A" becomes serial 26, not 1A
                // in decimal. A null serial or one with non-hex characters throws before anything
                // is signed. A leading minus sign yields a negative serial.
                builder.addCRLEntry(new BigInteger(crlEntry.getUserCertificateSerial(), 16), crlEntry.getRevocationDate(), crlEntry.getReason());
            }
        }
        // Signing happens here, over everything added above. Any extension or entry must be added
        // before this call to be covered by the signature.
        X509CRLHolder crlHolder = builder.build(contentSigner);
        // The converter asks for the provider named "BC" by name. That provider is registered by
        // the static block of this class, so the block must run before any CRL is converted.
        return new JcaX509CRLConverter().setProvider("BC").getCRL(crlHolder);
    }

    /* ----------------------------------验证CRL----------------------------------*/

    /**
     * 解析CRL内容
     *
     * @param publicKey  crl的签发者的公钥，用来校验内容
     * @param crlEncode  编码的CRL
     * @return 返回 {@link X509CRL}
     */
    public static X509CRL decodeCRLByBC(PublicKey publicKey, byte[] crlEncode) throws OperatorCreationException, CRLException, IOException, CertException {
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
        return decodeCRL(contentVerifierProvider, crlEncode);
    }

    /**
     * 解析CRL内容
     *
     * @param publicKey  crl的签发者的公钥，用来校验内容
     * @param crlEncode  编码的CRL
     * @return 返回 {@link X509CRL}
     */
    public static X509CRL decodeCRLByYunhsm(PublicKey publicKey, byte[] crlEncode) throws Exception {
        // The cloud HSM device type is used for verification unless this is the HSM server.
        return decodeCRLBySdf(SdfCryptoType.YUNHSM, publicKey, crlEncode);
    }

    /**
     * 解析CRL内容
     *
     * @param publicKey  crl的签发者的公钥，用来校验内容
     * @param crlEncode  编码的CRL
     * @return 返回 {@link X509CRL}
     */
    public static X509CRL decodeCRLByPcie(PublicKey publicKey, byte[] crlEncode) throws Exception {
        // The PCIe device type is used for verification unless this is the HSM server.
        return decodeCRLBySdf(SdfCryptoType.PCIE, publicKey, crlEncode);
    }

    /**
     * 解析CRL内容
     *
     * @param sdfCryptoType  sdf密码设备类型，用来校验内容
     * @param publicKey      crl的签发者的公钥，用来校验内容
     * @param crlEncode      编码的CRL
     * @return 返回 {@link X509CRL}
     */
    public static X509CRL decodeCRLBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey, byte[] crlEncode) throws Exception {
        //国密Hsm服务器,直接使用BC进行验签
        if (GMSSLPkiCryptoInit.isHsmServer()){
            // On the HSM server sdfCryptoType is ignored and verification runs in software with
            // BC.
            return decodeCRLByBC(publicKey, crlEncode);
        }
        // The SDF verifier is built without a bits value. This decoding path has no way to pass
        // one.
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(sdfCryptoType, publicKey);
        return decodeCRL(contentVerifierProvider, crlEncode);
    }

    /**
     * 解析CRL内容(不会对解析器来源进行限制（BC、申威Pcie、......）)
     *
     * @param contentVerifierProvider 内容验证器的提供者
     * @param crlEncode  编码的CRL
     * @return 返回 {@link X509CRL}
     */
    public static X509CRL decodeCRL(ContentVerifierProvider contentVerifierProvider, byte[] crlEncode) throws IOException, CertException, CRLException {
        //根据验证器验证CRL
        X509CRLHolder holder = new X509CRLHolder(crlEncode);
        // A bad signature is turned into a CertException here, so decodeCRL never returns an
        // unverified CRL. verifyCRL reports the same case as false instead.
        if (!holder.isSignatureValid(contentVerifierProvider)) {
            throw new CertException("CRL signature verification failed");
        }
        // The CRL is converted only after the signature check has passed.
        return new JcaX509CRLConverter().setProvider("BC").getCRL(holder);
    }

    /**
     * 验证CRL内容
     *
     * @param contentVerifierProvider 内容验证器的提供者
     * @param crlEncode  编码的CRL
     * @return 返回 true/false
     */
    private static boolean verifyCRL(ContentVerifierProvider contentVerifierProvider, byte[] crlEncode) throws IOException, CertException {
        //根据验证器验证CRL
        X509CRLHolder holder = new X509CRLHolder(crlEncode);
        // A signature that does not match returns false instead of throwing. A verifier that
        // cannot process the signature still surfaces as CertException, so callers must handle
        // both outcomes.
        return holder.isSignatureValid(contentVerifierProvider);
    }

}
