/*
 * Wraps a PkixIssue whose to-be-signed part is a TBSIssueResponse, built either from DER bytes or,
 * inside the package, from a TBS and a signature. getStatus maps the status integer to the enum.
 * The static verify methods are independent checks a sender combines: type, number and nonce
 * equality against its own request, a time window, and a signature check by Bouncy Castle or by a
 * device.
 */
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.PkixIssue;
import com.ralvalor.pki.asn1.issue.TBSIssueRequest;
import com.ralvalor.pki.asn1.issue.TBSIssueResponse;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * PKI发布响应类封装
 * 发送方用 verify* 方法核对响应与请求是否对应、响应签名是否有效
 */
public class PkixIssueResp extends BasicPkixIssue {

    /**
     * 构造PkixIssueResp
     * 参数传入为PKI发布响应的编码
     *
     * @param response 响应编码
     * @throws IOException IO异常
     */
    public PkixIssueResp(byte[] response) throws IOException {
        // Reads only the first ASN.1 object from the bytes. Element 0 is typed as TBSIssueResponse
        // so the cast in getStatus holds.
        ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream(response).readObject());
        this.issue = new PkixIssue(TBSIssueResponse.getInstance(seq.getObjectAt(0)),
                AlgorithmIdentifier.getInstance(seq.getObjectAt(1)),
                Signature.getInstance(seq.getObjectAt(2)));
    }

    /**
     * new PkixIssueResp
     * @param tbsIssueResponse tbs模块
     * @param signature 签名
     */
    PkixIssueResp(TBSIssueResponse tbsIssueResponse, Signature signature) {
        // The algorithm identifier is taken from the signature itself, so the two can never
        // disagree.
        this.issue = new PkixIssue(tbsIssueResponse, signature.getSignatureAlgorithm(), signature);
    }

    /**
     * 获取处理状态
     */
    public TBSIssueResponseStatus getStatus() throws Exception {
        // decode accepts only 0 and 1; any other status makes this method throw.
        return TBSIssueResponseStatus.decode(((TBSIssueResponse) issue.getTBSIssue()).getStatus());
    }

    public static boolean verifyType(TBSIssueRequest req, TBSIssueResponse resp) {
        return req.getType().equals(resp.getType());
    }

    public static boolean verifyNumber(TBSIssueRequest req, TBSIssueResponse resp) {
        return req.getNumber().equals(resp.getNumber());
    }

    public static boolean verifyTranNonce(TBSIssueRequest req, TBSIssueResponse resp) {
        // Each request carries a fresh nonce, so a response to a different request fails this
        // comparison even when type and number match.
        return req.getTransNonce().equals(resp.getTransNonce());
    }

    /**
     * 响应时间与本地时间之差不超过time秒；time不大于0时不限制
     */
    public static boolean verifyTime(TBSIssueResponse resp, int time) throws ParseException {
        if (time <= 0) {
            return true;
        }
        // Absolute difference bounds both past and future stamps. For example, with time 60, a
        // response stamped 30 s ago gives 30000 <= 60000 (true), while one 90 s ahead gives 90000
        // (false). The 1000L keeps the product in long range.
        long diff = Math.abs(System.currentTimeMillis() - resp.getTime().getDate().getTime());
        return diff <= time * 1000L;
    }

    /**
     * 验证响应签名：响应中携带的签名证书须由caCerts签发，签名须能用服务证书（OCSP或LDAP的）验证
     *
     * @param resp      响应
     * @param caCerts   CA证书链
     * @param isOcsp    是否为OCSP服务的响应
     * @param ocspCerts OCSP服务签名证书
     * @param ldapCerts LDAP服务签名证书
     * @param bySoft    是否使用BC验签
     * @param sdfCryptoType 不使用BC验签时的密码设备类型
     */
    public static boolean verifySign(PkixIssueResp resp, List<X509Certificate> caCerts, boolean isOcsp,
                                     List<X509Certificate> ocspCerts, List<X509Certificate> ldapCerts,
                                     boolean bySoft, SdfCryptoType sdfCryptoType) throws Exception {
        // isOcsp picks one list and the other is never read, so it may be null, as in the tests.
        List<X509Certificate> signCerts = isOcsp ? ocspCerts : ldapCerts;
        if (bySoft) {
            return resp.verifySignatureByBC(caCerts, signCerts);
        }
        // Reached only when bySoft is false; sdfCryptoType is ignored on the Bouncy Castle path.
        return resp.verifySignatureBySdf(caCerts, signCerts, sdfCryptoType);
    }
}
