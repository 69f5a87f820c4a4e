package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.TBSIssueResponse;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ocsp.Signature;

/**
 * Builds signed responses to PkixIssueReq. The signing key comes from whichever constructor the
 * base class was given.
 */
public class PkixIssueRespBuilder extends BasicPkixIssueBuilder {

    /**
     * 构建返回对象
     * @param keyPair       本地的密钥对
     * @param caCerts       本地的证书列表
     */
    public PkixIssueRespBuilder(KeyPair keyPair, List<X509Certificate> caCerts) {
        super(keyPair, caCerts);
    }

    /**
     * 国密
     * @param privateKeyIndex     私钥索引
     * @param privateKeyPassword  私钥口令
     * @param caCerts             本地证书列表
     * @param sdfCryptoType       国密类型
     */
    public PkixIssueRespBuilder(int privateKeyIndex,
                               String privateKeyPassword,
                               List<X509Certificate> caCerts,
                               SdfCryptoType sdfCryptoType){
        super(privateKeyIndex, privateKeyPassword, caCerts, sdfCryptoType);
    }

    /**
     * 国密服务
     * @param privateKeyIndex 私钥索引
     * @param caCerts         本地证书列表
     * @param sdfCryptoCode   接口服务的地址
     */
    public PkixIssueRespBuilder(int privateKeyIndex, List<X509Certificate> caCerts, String sdfCryptoCode){
        super(privateKeyIndex, null, caCerts, SdfCryptoType.valueOf(sdfCryptoCode));
    }

    /**
     * 密码机类型下使用软件密钥对
     * @param privateKeyIndex     私钥索引
     * @param privateKeyPassword  私钥口令，为null时使用keyPair签名
     * @param caCerts             本地证书列表
     * @param sdfCryptoType       国密类型
     * @param keyPair             本地的密钥对
     */
    public PkixIssueRespBuilder(int privateKeyIndex, String privateKeyPassword, List<X509Certificate> caCerts,
                                SdfCryptoType sdfCryptoType, KeyPair keyPair) {
        super(privateKeyIndex, privateKeyPassword, caCerts, sdfCryptoType, keyPair);
    }

    /**
     * 构建返回对象
     * @param req                请求对象
     * @param status             返回值状态信息
     * @param signAlgName        签名算法名字
     * @return                   PkixIssueResp对象
     * @throws Exception
     */
    public PkixIssueResp build(PkixIssueReq req, TBSIssueResponseStatus status, String signAlgName) throws Exception{
        // Type, nonce and number are copied from the request so the response can be matched to it.
        // Only the time and the status are new.
        ASN1Integer typeASN1 = req.getPkixIssue().getTBSIssue().getType();
        ASN1OctetString transNonce = req.getPkixIssue().getTBSIssue().getTransNonce();
        ASN1Integer number = req.getPkixIssue().getTBSIssue().getNumber();
        return build(typeASN1, transNonce, number, status, signAlgName);
    }

    /**
     * 构建返回对象，签名算法取自签名证书，签名中携带该证书
     * @param req                请求对象
     * @param status             返回值状态信息
     * @param signCert           本地签名证书
     * @return                   PkixIssueResp对象
     * @throws Exception
     */
    public PkixIssueResp build(PkixIssueReq req, TBSIssueResponseStatus status, X509Certificate signCert) throws Exception{
        TBSIssueResponse tbsIssueResponse = new TBSIssueResponse(req.getPkixIssue().getTBSIssue().getType(),
                req.getPkixIssue().getTBSIssue().getTransNonce(), req.getPkixIssue().getTBSIssue().getNumber(),
                PkixIssueUtils.generateTime(), status.encode());
        return new PkixIssueResp(tbsIssueResponse, getSignature(tbsIssueResponse, signCert));
    }

    /**
     * 构建返回对象
     * @param typeASN1           类型
     * @param transNonce         随机数
     * @param number             个数
     * @param responseStatus     返回值信息
     * @param signAlgName        签名算法
     * @return                   PkixIssueResp对象
     * @throws Exception
     */
    public PkixIssueResp build(ASN1Integer typeASN1, ASN1OctetString transNonce, ASN1Integer number, TBSIssueResponseStatus responseStatus, String signAlgName) throws Exception{
        ASN1GeneralizedTime time = PkixIssueUtils.generateTime();

        TBSIssueResponse tbsIssueResponse = new TBSIssueResponse(typeASN1, transNonce, number, time,responseStatus.encode());

        // The signing algorithm is passed in by the caller, unlike the request builder, which
        // takes it from caCerts.get(0).
        Signature responseSignature = getSignature(tbsIssueResponse, signAlgName);
        return new PkixIssueResp(tbsIssueResponse, responseSignature);
    }

}
