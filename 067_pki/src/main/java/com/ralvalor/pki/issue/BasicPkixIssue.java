/*
 * Holds a decoded PkixIssue and checks its signature. Each check first requires a signature to be
 * present. It then either streams the signature-info bytes into a Bouncy Castle ContentVerifier,
 * or re-encodes the TBS part as DER and passes it, with the raw signature bits, to an algorithm
 * helper picked by a case-insensitive name, run in software or on a signing device of a given
 * SdfCryptoType. The list-based overloads first take the signer certificate out of the signature
 * and check it against a certificate list. They then try public keys until one verifies. Equality
 * and hashing rest only on the held issue.
 */
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.PkixIssue;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.ldap.X509Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicPkixIssue {

    /**
     * The constructor leaves this null and every method below dereferences it, so it must be
     * assigned before any other call.
     */
    public PkixIssue issue;
    
    private Logger logger = LoggerFactory.getLogger(BasicPkixIssue.class);

    BasicPkixIssue() {
    }
    
    /**
     * An absent signature element means unsigned: the getters then return null and the verify
     * methods throw.
     */
    boolean isSigned()
    {   
        return issue.getSignature() != null;
    }

    public ASN1ObjectIdentifier getSignatureAlgOID()
    {
        if (!isSigned())
        {
            return null;
        }
        
        return issue.getSignature().getSignatureAlgorithm().getAlgorithm();
    }
    
    public PkixIssue getPkixIssue()
    {
        return issue;
    }
    
    public TBSIssueType getTBSIssueType() throws Exception
    {
        return TBSIssueType.decode(issue.getTBSIssue().getType());
    }
    
    public byte[] getSignatureValues()
    {
        if (!isSigned())
        {
            return null;
        }
        // The BIT STRING's bytes are handed to the verifiers unchanged as the whole signature
        // value.
        return issue.getSignature().getSignature().getOctets();
    }
    
    public boolean isSignatureValid(ContentVerifierProvider verifierProvider)
            throws Exception
    {
        if (!isSigned())
        {
            logger.error("该结构体没有被签名");
            throw new Exception("attempt to verify signature on unsigned object");
        }
        

        try
        {
            ContentVerifier verifier = verifierProvider.get(issue.getSignature().getSignatureAlgorithm());

            OutputStream out = verifier.getOutputStream();

            // Feeds the bytes from getSignatureInfo(), not the DER TBSIssue encoding that the
            // verifySignatureBy* methods check.
            out.write(issue.getSignatureInfo());

            return verifier.verify(getSignatureValues());
        }
        catch (Exception e)
        {
        	// Any failure, such as a provider that cannot handle the stored algorithm, is logged
        	// and rethrown wrapped. A signature that simply does not match returns false from
        	// verify instead.
        	logger.error("结构体验签失败",e);
        	throw new Exception("结构体验签失败",e);
        }
    }
    
    public boolean isSignatureValid(KeyPair keyPair) throws Exception{
        return isSignatureValid(keyPair.getPublic());
    }

    public boolean isSignatureValid(PublicKey key) throws Exception {
        // The provider is pinned by the name "BC", so Bouncy Castle must be registered with the
        // JCA before this runs.
        ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder()
                .setProvider("BC").build(key);
        return isSignatureValid(verifierProvider);
    }

    /**
     * BC 对结构体验签
     * @param issueCerts  签发结构体证书链
     * @param sigAlgName  被签算法名称
     */
    public boolean verifySignatureByBC(List<X509Certificate> issueCerts,String sigAlgName) throws Exception {
        // Every key is tried with the same algorithm name, stopping at the first success. An empty
        // list returns false. An exception from any attempt, for example for an unrecognised name,
        // ends the loop instead of moving to the next key.
        for (int i = 0; i < issueCerts.size(); i++) {
            boolean flag = verifySignatureByBC(issueCerts.get(i).getPublicKey(),sigAlgName);
            if (flag) return true;
        }
        return false;
    }

    /**
     * 自动验证结构体签名是否合法（如果ca证书不存在，认为验签失败），证书链内任一证书公钥验签成功表示结构体签名合法，所有均验证失败则失败
     * @param issueCerts 证书链
     */
    public boolean verifySignatureByBC(List<X509Certificate> issueCerts) throws Exception {
        org.bouncycastle.asn1.ocsp.Signature signature =   issue.getSignature();
        // The signer certificate is read from the signature itself and must pass the check against
        // the list before any key is tried. If that check fails, the method returns false without
        // looking at the signature.
        X509Certificate certificate =  X509Utils.getCertFromSignature(signature);
        //验证签发结构体证书
        boolean verify =  X509Utils.verifyCert(issueCerts,certificate);
        if (!verify) {//认为无效
            return false;
        }
        // Each certificate's algorithm name is paired with every certificate's key, so n
        // certificates can take n × n attempts. With certificates A and B the order is: A's name
        // with A's key, A's name with B's key, B's name with A's key, then B's name with B's key.
        for (X509Certificate cert :issueCerts){
            for (int i = 0; i < issueCerts.size(); i++) {
                boolean flag = verifySignatureByBC(issueCerts.get(i).getPublicKey(),cert.getSigAlgName());
                if (flag) return true;
            }
        }
        return false;
    }


    /**
     * Works like the single-list form, but the signer certificate is checked against caCerts while
     * keys and names come from issueCerts.
     */
    public boolean verifySignatureByBC(List<X509Certificate> caCerts,List<X509Certificate> issueCerts) throws Exception {
        org.bouncycastle.asn1.ocsp.Signature signature =   issue.getSignature();
        X509Certificate certificate =  X509Utils.getCertFromSignature(signature);
        //验证签发结构体证书
        boolean verify =  X509Utils.verifyCert(caCerts,certificate);
        if (!verify) {//认为无效
            return false;
        }
        for (X509Certificate cert :issueCerts){
            for (int i = 0; i < issueCerts.size(); i++) {
                boolean flag = verifySignatureByBC(issueCerts.get(i).getPublicKey(),cert.getSigAlgName());
                if (flag) return true;
            }
        }
        return false;
    }


    /**
     * 自动验证结构体签名是否合法（如果ca证书不存在，认为验签失败）,并证书链内任一证书公钥验签成功表示结构体签名合法，所有均验证失败则失败
     * @param certificates 证书链
     * @param sdfCryptoType 签名服务器类型
     */
    public boolean verifySignatureBySdf(List<X509Certificate> certificates,SdfCryptoType sdfCryptoType) throws Exception {
        org.bouncycastle.asn1.ocsp.Signature signature =   issue.getSignature();
        X509Certificate certificate =  X509Utils.getCertFromSignature(signature);
        //验证签发结构体证书
        boolean verify =  X509Utils.verifyCert(certificates,certificate);
        if (!verify) {//认为无效
            return false;
        }
        // Unlike the BC list forms, each key is paired only with its own certificate's algorithm
        // name, so n certificates give at most n attempts.
        for (int i = 0; i < certificates.size(); i++) {
            boolean flag = verifySignatureBySdf(certificates.get(i).getPublicKey(), certificates.get(i).getSigAlgName(), sdfCryptoType);
            if (flag) return true;
        }
        return false;
    }

    public boolean verifySignatureBySdf(List<X509Certificate> caCerts,List<X509Certificate> certificates,SdfCryptoType sdfCryptoType) throws Exception {
        org.bouncycastle.asn1.ocsp.Signature signature =   issue.getSignature();
        X509Certificate certificate =  X509Utils.getCertFromSignature(signature);
        //验证签发结构体证书
        boolean verify =  X509Utils.verifyCert(caCerts,certificate);
        if (!verify) {//认为无效
            return false;
        }
        for (int i = 0; i < certificates.size(); i++) {
            boolean flag = verifySignatureBySdf(certificates.get(i).getPublicKey(), certificates.get(i).getSigAlgName(), sdfCryptoType);
            if (flag) return true;
        }
        return false;
    }

    /**
     * 加密机验签
     * @param key 公钥
     * @param sigAlgName 签名算法名称
     * @return 验签结果
     */
    public boolean verifySignatureBySdf(PublicKey key, String sigAlgName,SdfCryptoType sdfCryptoType) throws Exception
    {
        if (!isSigned())
        {
            logger.error("该结构体没有被签名");
            throw new Exception("attempt to verify signature on unsigned object");
        }
        // sdfCryptoType is dereferenced here only when debug logging is on. Of the branches below,
        // only the SM2 one passes it on.
        if (logger.isDebugEnabled()){
            logger.debug("通过 {} 进行验签",sdfCryptoType.name());
        }

        // Only the SM3_WITH_SM2, SHA1_WITH_RSA, SHA256_WITH_RSA and SHA256_WITH_ECDSA names are
        // routed here. Any other name, ED25519 included, throws.
        if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName()))
        {
            // Every branch verifies the DER encoding of the TBSIssue against the raw signature
            // bits.
            return GMSSLSM2SignUtils.verifyBySdf(sdfCryptoType,key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues());
        } else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())
                || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())){
            return GMSSLRSASignUtils.verifyByYunHsm(sigAlgName,key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues());
        } else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())){
            return GMSSLECSignUtils.verifyByYunHsm(key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues(),sigAlgName);
        } else {
            logger.error("暂未未找到 {} 类型验签方式",sigAlgName);
            throw new Exception(String.format("can't get verify sign with %s type",  sigAlgName));
        }
    }

    /**
     * 通过JAVA默认Bouncycastle实现方式验签，根据算法名称进行分组处理
     * @param key 公钥
     * @param sigAlgName 签名算法名称
     * @return 验签结果
     */
    public boolean verifySignatureByBC(PublicKey key, String sigAlgName) throws Exception
    {
        if (!isSigned())
        {
            logger.error("该结构体没有被签名");
            throw new Exception("attempt to verify signature on unsigned object");
        }
        if (logger.isDebugEnabled()){
            logger.debug("通过BC进行验签");
        }

        // Besides the names the device path accepts, this path also takes ED25519. The ECDSA and
        // ED25519 branches share one generic helper that receives the name.
        if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName()))
        {
            return GMSSLSM2SignUtils.verifyByBC(key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues());
        } else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())
                || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())){
            return GMSSLRSASignUtils.verifyByBC(sigAlgName,key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues());
        } else if(sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())){
            return GMSSLBCSignUtils.verifySignature(sigAlgName,key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues());
        } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.ED25519.getSigAlgName())) {
            return GMSSLBCSignUtils.verifySignature(sigAlgName,key,
                    issue.getTBSIssue().getEncoded("DER"),
                    getSignatureValues());
        }else {
            logger.error("暂未未找到 {} 类型验签方式",sigAlgName);
            throw new Exception(String.format("can't get verify sign with %s type",  sigAlgName));
        }
    }

    public byte[] getEncoded() throws IOException {
        return issue.getEncoded();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BasicPkixIssue that = (BasicPkixIssue) o;
        // Two wrappers are equal when their issues are equal, with two nulls counting as equal.
        // hashCode uses the same single field, so the two stay consistent.
        return Objects.equals(issue, that.issue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(issue);
    }
}
