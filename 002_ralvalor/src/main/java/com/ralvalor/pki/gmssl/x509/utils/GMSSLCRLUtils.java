/*
 * Builds X.509 v2 certificate revocation lists with BouncyCastle and checks their signatures,
 * choosing the signing or verifying backend from the process-wide crypto type that
 * GMSSLPkiCryptoInit reports. On the generation path, the dispatching generateCRL picks a
 * backend-specific ContentSigner. It hands a device key index and password to the PCI_E and
 * XDJA_HSM helpers, passes the key object straight through for MINI_PCI_E and SANC_HSM, and uses
 * software BC signing otherwise. Every path then ends in the ContentSigner overload, which fills
 * the builder and signs. Verification mirrors this by building a ContentVerifierProvider and
 * re-parsing the DER bytes. The decode methods parse raw bytes and throw unless the signature
 * checks.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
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
 * 生成CRL列表的工具类
 */
public class GMSSLCRLUtils {
    static {
        // Registers BouncyCastle only when no provider named "BC" is installed, so loading this
        // class never adds a second copy. Both converters below look the provider up by that name,
        // so they would fail if it were absent.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成 CRL
     * @param issueCert                     签发证书
     * @param issuerKey                     签发者的密钥
     * @param algorithm                     签发算法
     * @param thisUpdate                    本次发布时间
     * @param nextUpdate                    下次发布时间
     * @param extensions                    CRL扩展项
     * @param revoked                       被撤销证书
     * @param isWithParam                   签名算法是否包含中业的id等信息
     * @return {@link X509CRL}              证书撤销列表
     * @throws IOException                  IO异常
     * @throws OperatorCreationException    操作者创建异常
     * @throws CRLException                 证书撤销列表异常
     *
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      PrivateKey issuerKey,
                                      String algorithm,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<org.bouncycastle.asn1.x509.Extension> extensions,
                                      List<CRLEntry> revoked,
                                      boolean isWithParam) throws IOException, OperatorCreationException, CRLException {
        // Passes a null crlNumber, so the core builder skips the cRLNumber extension entirely
        // rather than writing a zero.
        return generateCRL(issueCert, issuerKey, algorithm, null, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
    }

    /**
     * 生成 CRL
     * @param issueCert                     签发证书
     * @param issuerKey                     签发者的密钥
     * @param algorithm                     签发算法
     * @param crlNumber                     CRL序列
     * @param thisUpdate                    本次发布时间
     * @param nextUpdate                    下次发布时间
     * @param extensions                    CRL扩展项
     * @param revoked                       被撤销证书
     * @param isWithParam                   签名算法是否包含中业的id等信息
     * @return {@link X509CRL}              证书撤销列表
     * @throws IOException                  IO异常
     * @throws OperatorCreationException    操作者创建异常
     * @throws CRLException                 证书撤销列表异常
     *
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                      PrivateKey issuerKey,
                                      String algorithm,
                                      BigInteger crlNumber,
                                      Date thisUpdate,
                                      Date nextUpdate,
                                      List<org.bouncycastle.asn1.x509.Extension> extensions,
                                      List<CRLEntry> revoked,
                                      boolean isWithParam) throws IOException, OperatorCreationException, CRLException {
        // The branch depends on whatever type GMSSLPkiCryptoInit reports at call time. The same
        // arguments can therefore be signed by a different backend if that setting changes between
        // calls.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                // On the PCI_E and XDJA_HSM paths the caller must pass an SdfPrivateKey, otherwise
                // the cast throws ClassCastException. Only its index and password travel on,
                // because the key itself stays on the device.
                SdfPrivateKey pciePrivateKey = (SdfPrivateKey) issuerKey;
                return generateCRLByPCIE(issueCert, pciePrivateKey.getIndex(), pciePrivateKey.getStringPassword(),algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
            case XDJA_HSM:
                SdfPrivateKey hsmPrivateKey = (SdfPrivateKey) issuerKey;
                // Under XDJA_HSM the SANC_HSM check inside generateCRLByYunhsm is false, so that
                // call always builds the Yunhsm signer and does not loop back here.
                return generateCRLByYunhsm(issueCert, hsmPrivateKey.getIndex(), hsmPrivateKey.getStringPassword(),algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
            case MINI_PCI_E:
                // The key object goes directly to the Xkf signer, with no cast, so any PrivateKey
                // type that signer accepts is allowed.
                return generateCRLByMiniPcie(issueCert, issuerKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
            case SANC_HSM:
                return generateCRLBySanc(issueCert, issuerKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
            default:
                // The software fallback calls the two-argument BC signer factory, so isWithParam
                // has no effect on this path.
                ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey);
                return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
        }
    }

    /**
     * 验证 CRL 签名
     * @param publicKey                     公钥
     * @param crl                           证书撤销列表
     * @return                              验证的结果
     * @throws IOException                  IO异常
     * @throws CRLException                 证书撤销列表异常
     * @throws CertException                撤销证书异常
     * @throws OperatorCreationException    操作者创建异常
     *
     */
    public static boolean verifyCRL(PublicKey publicKey, X509CRL crl) throws IOException, CRLException, CertException, OperatorCreationException {
        // Mirrors the generation dispatch on the same global crypto type. An invalid signature
        // yields false here, whereas decodeCRL throws CertException for the same input.
        switch (GMSSLPkiCryptoInit.getCryptoType()) {
            case PCI_E:
                ContentVerifierProvider pcieContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByPcie(publicKey);
                // The CRL is turned back into DER so that a BouncyCastle holder can check the
                // signature over the exact encoded TBS bytes.
                return verifyCRL(pcieContentVerifierProvider, crl.getEncoded());
            case XDJA_HSM:
                ContentVerifierProvider hsmContentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByYunHsm(publicKey);
                return verifyCRL(hsmContentVerifierProvider, crl.getEncoded());
            case MINI_PCI_E:
                return verifyCRLByMiniPcie(publicKey, crl);
            case SANC_HSM:
                return verifyCRLBySanc(publicKey, crl);
            default:
                ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
                return verifyCRL(contentVerifierProvider, crl.getEncoded());
        }
    }

    /**
     * Wraps the key object and the isWithParam flag in a Sanc signer, then hands it to the shared
     * builder. No OperatorCreationException is declared because the signer is constructed directly
     * rather than through a factory.
     */
    public static X509CRL generateCRLBySanc(X509Certificate issueCert,
                                            PrivateKey issuerKey,
                                            String algorithm,
                                            BigInteger crlNumber,
                                            Date thisUpdate,
                                            Date nextUpdate,
                                            List<org.bouncycastle.asn1.x509.Extension> extensions,
                                            List<CRLEntry> revoked,
                                            boolean isWithParam) throws IOException, CRLException {
        GMSSLSancContentSigner contentSigner = new GMSSLSancContentSigner(algorithm, issuerKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * Builds a Sanc verifier from the public key and returns the boolean result, so a bad
     * signature is reported as false, not as an exception.
     */
    public static boolean verifyCRLBySanc(PublicKey publicKey, X509CRL crl) throws IOException, CRLException, CertException {
        GMSSLSancContentVerifierProvider contentVerifierProvider = new GMSSLSancContentVerifierProvider(publicKey);
        return verifyCRL(contentVerifierProvider, crl.getEncoded());
    }

    /**
     * Follows the same pattern as the Sanc path but uses the Xkf signer classes, which is the
     * route the MINI_PCI_E branch of the dispatcher takes.
     */
    public static X509CRL generateCRLByMiniPcie(X509Certificate issueCert,
                                            PrivateKey issuerKey,
                                            String algorithm,
                                            BigInteger crlNumber,
                                            Date thisUpdate,
                                            Date nextUpdate,
                                            List<org.bouncycastle.asn1.x509.Extension> extensions,
                                            List<CRLEntry> revoked,
                                            boolean isWithParam) throws IOException, CRLException {
        GMSSLXkfContentSigner contentSigner = new GMSSLXkfContentSigner(algorithm, issuerKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * Counterpart of verifyCRLBySanc using the Xkf verifier; it returns false on a signature
     * mismatch.
     */
    public static boolean verifyCRLByMiniPcie(PublicKey publicKey, X509CRL crl) throws IOException, CRLException, CertException {
        GMSSLXkfContentVerifierProvider contentVerifierProvider = new GMSSLXkfContentVerifierProvider(publicKey);
        return verifyCRL(contentVerifierProvider, crl.getEncoded());
    }

    /**
     * Software signing without the isWithParam choice; the signature algorithm is resolved from
     * the algorithm name by the BC signer factory.
     */
    public static X509CRL generateCRLByBC(X509Certificate issueCert,
                                           PrivateKey issuerKey,
                                           String algorithm,
                                           BigInteger crlNumber,
                                           Date thisUpdate,
                                           Date nextUpdate,
                                           List<org.bouncycastle.asn1.x509.Extension> extensions,
                                           List<CRLEntry> revoked) throws IOException, OperatorCreationException, CRLException {
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }
    /**
     * Same as the overload above, but forwards isWithParam to the BC signer factory, which decides
     * how the signature algorithm is parameterised.
     */
    public static X509CRL generateCRLByBC(X509Certificate issueCert,
                                           PrivateKey issuerKey,
                                           String algorithm,
                                           BigInteger crlNumber,
                                           Date thisUpdate,
                                           Date nextUpdate,
                                           List<org.bouncycastle.asn1.x509.Extension> extensions,
                                           List<CRLEntry> revoked,
                                          boolean isWithParam) throws IOException, OperatorCreationException, CRLException {
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByBC(algorithm, issuerKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * Turns the device key index and password into an SdfPrivateKey handle first. If the global
     * type is SANC_HSM, that handle goes back through the dispatching generateCRL with isWithParam
     * fixed to false. That call then reaches generateCRLBySanc, so the Sanc signer receives the
     * SdfPrivateKey.
     */
    public static X509CRL generateCRLByYunhsm(X509Certificate issueCert,
                                               int issuerKeyIndex,
                                               String issuerKeyPassword,
                                               String algorithm,
                                               BigInteger crlNumber,
                                               Date thisUpdate,
                                               Date nextUpdate,
                                               List<org.bouncycastle.asn1.x509.Extension> extensions,
                                               List<CRLEntry> revoked) throws IOException, OperatorCreationException, CRLException {
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        // Only SANC_HSM is diverted here; every other crypto type falls through to the Yunhsm
        // signer below.
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return generateCRL(issueCert, sdfPrivateKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, false);
        }
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }
    /**
     * Same flow as the overload above, except that isWithParam is forwarded both to the SANC_HSM
     * re-dispatch and to the Yunhsm signer factory.
     */
    public static X509CRL generateCRLByYunhsm(X509Certificate issueCert,
                                              int issuerKeyIndex,
                                              String issuerKeyPassword,
                                              String algorithm,
                                              BigInteger crlNumber,
                                              Date thisUpdate,
                                              Date nextUpdate,
                                              List<org.bouncycastle.asn1.x509.Extension> extensions,
                                              List<CRLEntry> revoked,
                                              boolean isWithParam) throws IOException, OperatorCreationException, CRLException {
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            return generateCRL(issueCert, sdfPrivateKey, algorithm, crlNumber, thisUpdate, nextUpdate, extensions, revoked, isWithParam);
        }
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByYunhsm(algorithm, sdfPrivateKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * Unlike the Yunhsm helpers, there is no SANC_HSM check here; the PCI-E signer is built from
     * the index and password whatever the global crypto type is.
     */
    public static X509CRL generateCRLByPCIE(X509Certificate issueCert,
                                             int issuerKeyIndex,
                                             String issuerKeyPassword,
                                             String algorithm,
                                             BigInteger crlNumber,
                                             Date thisUpdate,
                                             Date nextUpdate,
                                             List<org.bouncycastle.asn1.x509.Extension> extensions,
                                             List<CRLEntry> revoked) throws IOException, OperatorCreationException, CRLException {
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }
    /**
     * Identical to the overload above apart from forwarding isWithParam to the PCI-E signer
     * factory.
     */
    public static X509CRL generateCRLByPCIE(X509Certificate issueCert, int issuerKeyIndex, String issuerKeyPassword, String algorithm, BigInteger crlNumber, Date thisUpdate, Date nextUpdate, List<org.bouncycastle.asn1.x509.Extension> extensions, List<CRLEntry> revoked, boolean isWithParam) throws IOException, OperatorCreationException, CRLException {
        SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(issuerKeyIndex, issuerKeyPassword);
        ContentSigner contentSigner = GMSSLContentSignerUtils.generateContentSignerByPcie(algorithm, sdfPrivateKey, isWithParam);
        return generateCRL(issueCert, contentSigner, crlNumber, thisUpdate, nextUpdate, extensions, revoked);
    }

    /**
     * Shared CRL assembly used by every generation path. The caller supplies an already configured
     * ContentSigner, so this method is independent of the crypto backend.
     */
    public static X509CRL generateCRL(X509Certificate issueCert,
                                       ContentSigner contentSigner,
                                       BigInteger crlNumber,
                                       Date thisUpdate,
                                       Date nextUpdate,
                                       List<org.bouncycastle.asn1.x509.Extension> extensions,
                                       List<CRLEntry> revoked) throws IOException, CRLException {
        // The issuer name is taken from the encoded form of the issuing certificate's subject DN.
        // This keeps the CRL issuer equal to that certificate's subject.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(issueCert.getSubjectX500Principal().getEncoded()),
                thisUpdate);
        // A null crlNumber means no cRLNumber extension; when one is given it is added as
        // non-critical, before any caller-supplied extensions.
        if (null != crlNumber) {
            builder.addExtension(org.bouncycastle.asn1.x509.Extension.cRLNumber,false, new CRLNumber(crlNumber));
        }
        // thisUpdate was fixed by the builder constructor; nextUpdate is set here without any
        // check that it falls after thisUpdate.
        builder.setNextUpdate(nextUpdate);
        // A null list means no extra extensions. Each extension is added as supplied, keeping its
        // own OID, criticality and value.
        if (extensions != null){
            for (org.bouncycastle.asn1.x509.Extension extension : extensions){
                builder.addExtension(extension);
            }
        }
        // A null revoked list produces a CRL with no entries, which is still signed and returned.
        if (revoked != null){
            for (CRLEntry entry: revoked){
                // The certificate serial is read as a hexadecimal string, so "1A2B" becomes serial
                // 6699 (1*4096 + 10*256 + 2*16 + 11). A decimal string such as "100" would be read
                // as 256. Non-hex text throws NumberFormatException. The entry's reason code is
                // passed along with its revocation date.
                builder.addCRLEntry(new BigInteger(entry.getUserCertificateSerial(), 16), entry.getRevocationDate(),entry.getReason());
            }
        }
        // Building signs the encoded TBSCertList with contentSigner, and the CRL's signature
        // algorithm identifier is taken from that signer.
        X509CRLHolder crlHolder = builder.build(contentSigner);
        // Converts the BouncyCastle holder into a JCA X509CRL through the provider registered in
        // the static block.
        return new JcaX509CRLConverter().setProvider("BC").getCRL(crlHolder);
    }

    /**
     * Builds a software verifier from the public key, then parses and checks the bytes. An invalid
     * signature raises CertException instead of returning a CRL.
     */
    public static X509CRL decodeCRLByBC(PublicKey publicKey,
                                        byte[] crlEncode) throws OperatorCreationException, CRLException, IOException, CertException {
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierByBC(publicKey);
        return decodeCRL(contentVerifierProvider, crlEncode);
    }

    /**
     * Delegates to the SDF decoder with the YUNHSM device type so that the signature check runs on
     * that device's verifier.
     */
    public static X509CRL decodeCRLByYunhsm(PublicKey publicKey,
                                        byte[] crlEncode) throws CRLException, IOException, CertException {
        return decodeCRLBySdf(SdfCryptoType.YUNHSM, publicKey, crlEncode);
    }

    /**
     * Delegates to the SDF decoder with the PCIE device type; otherwise it behaves exactly like
     * the Yunhsm variant.
     */
    public static X509CRL decodeCRLByPcie(PublicKey publicKey,
                                        byte[] crlEncode) throws CRLException, IOException, CertException {
        return decodeCRLBySdf(SdfCryptoType.PCIE, publicKey, crlEncode);
    }

    /**
     * Obtains a device-backed verifier for the given SDF type and public key, then reuses the
     * shared parse-and-check step.
     */
    public static X509CRL decodeCRLBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey,
                                          byte[] crlEncode) throws CRLException, IOException, CertException {
        ContentVerifierProvider contentVerifierProvider = GMSSLContentVerifierProviderUtils.generateContentVerifierBySdf(sdfCryptoType, publicKey);
        return decodeCRL(contentVerifierProvider, crlEncode);
    }

    /**
     * Parses DER-encoded CRL bytes and returns a JCA X509CRL only after its signature has
     * verified. Malformed bytes surface as IOException from the holder constructor.
     */
    public static X509CRL decodeCRL(ContentVerifierProvider contentVerifierProvider,
                                     byte[] crlEncode) throws IOException, CertException, CRLException {
        X509CRLHolder holder = new X509CRLHolder(crlEncode);
        // Throwing here, instead of returning false, ensures that callers never receive an X509CRL
        // whose signature failed to check.
        if (!holder.isSignatureValid(contentVerifierProvider)) {
            throw new CertException("CRL signature verification failed");
        }
        // Conversion happens only after the signature check, through the same "BC" provider the
        // generation path uses.
        return new JcaX509CRLConverter().setProvider("BC").getCRL(holder);
    }

    /**
     * Boolean form of the check, used by the public verify methods. Malformed bytes still throw
     * IOException, but a signature mismatch simply returns false.
     */
    private static boolean verifyCRL(ContentVerifierProvider contentVerifierProvider,
                                byte[] crlEncode) throws IOException, CertException {
        X509CRLHolder holder = new X509CRLHolder(crlEncode);
        return holder.isSignatureValid(contentVerifierProvider);
    }
}
