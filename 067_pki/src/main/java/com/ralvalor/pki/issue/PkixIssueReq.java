/*
 * Decodes or assembles a signed issue request and exposes its payload as lists, with the list that
 * can be read chosen by the request's issue type. The byte-array constructor decodes one ASN.1
 * object into a PkixIssueRequest, while the package-private constructor wraps a TBS part with a
 * signature. Each list getter first compares getTBSIssueType and throws a plain Exception on a
 * mismatch, then reads through getTBSIssueRequest. Certificates and CRLs are converted to JDK
 * types through X509Utils; certificate statuses are returned as their ASN.1 objects.
 */
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.ASN1CRL;
import com.ralvalor.pki.asn1.issue.CertStatus;
import com.ralvalor.pki.asn1.issue.PkixIssueRequest;
import com.ralvalor.pki.asn1.issue.TBSIssueRequest;
import com.ralvalor.pki.ldap.X509Utils;

import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x509.Certificate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PKI申请类封装
 * 在申请中可以获取签发类型和申请的内容
 */
public class PkixIssueReq extends BasicPkixIssue {

    private Logger logger = LoggerFactory.getLogger(PkixIssueReq.class);

    /**
     * 构造PkixIssueReq
     * 参数传入为PKI申请类的编码
     *
     * @param request 申请类编码
     * @throws IOException IO异常
     */
    public PkixIssueReq(byte[] request) throws IOException {
        // Only one object is read from this stream, so any bytes after the first encoded object
        // are not examined.
        this(new ASN1InputStream(request));
    }

    /**
     * 转换为PKI申请类
     *
     * @param inputStream PKI申请类字符流
     * @throws IOException IO异常
     */
    private PkixIssueReq(ASN1InputStream inputStream) throws IOException {
        // Assigns the inherited issue field, which every getter below reads.
        this.issue = PkixIssueRequest.getInstance(inputStream.readObject());
    }

    /**
     * new PkixIssueReq
     * @param tbsIssueRequest tbs模块
     * @param signature 签名
     */
    PkixIssueReq(TBSIssueRequest tbsIssueRequest, Signature signature) {
        // The algorithm identifier is taken from the signature itself, so the two cannot disagree.
        this.issue = new PkixIssueRequest(tbsIssueRequest, signature.getSignatureAlgorithm(), signature);
    }

    /**
     * 获取TBSIssueRequest
     *
     * @return  tbsIssueRequest
     */
    TBSIssueRequest getTBSIssueRequest() {
        // Cast assumes the stored issue carries a TBSIssueRequest; any other TBS type would throw
        // ClassCastException.
        return (TBSIssueRequest) issue.getTBSIssue();
    }

    /**
     * 获取证书列表
     *
     * @return 证书列表
     * @throws Exception 异常
     */
    public List<X509Certificate> getCertificateList() throws Exception {
        // Exactly three types carry certificates; any other type, including one meant for CRLs or
        // statuses, is rejected.
        if (!TBSIssueType.UPDATE_ROOT_CERTIFICATE.equals(getTBSIssueType()) &&
                !TBSIssueType.SEND_CERTIFICATE.equals(getTBSIssueType()) &&
                !TBSIssueType.SEND_CROSS_CERTIFICATE.equals(getTBSIssueType())) {
            logger.error("通过PkixIssue中的类型不能获取到证书列表");
            // The message names all three accepted types and the actual one, to make a mismatch
            // easy to trace.
            throw new Exception("type error: " + "want -> " + TBSIssueType.UPDATE_ROOT_CERTIFICATE + " or "
            + TBSIssueType.SEND_CERTIFICATE + " or " + TBSIssueType.SEND_CROSS_CERTIFICATE + " but is -> " + getTBSIssueType());
        }
        List<X509Certificate> certificates = new ArrayList<>();
        Certificate[] cs = getTBSIssueRequest().getCert();
        // Conversion keeps the order of the encoded certificates, and a failing conversion aborts
        // the whole list.
        for (Certificate c : cs) {
            X509Certificate cert = X509Utils.convertCertificate(c);
            certificates.add(cert);
        }
        return certificates;
    }

    /**
     * 获取CRL列表
     *
     * @return CRL列表
     * @throws Exception 异常
     */
    public List<PkixIssueCRL> getCRLList() throws Exception {
        if (!TBSIssueType.SEND_CRL.equals(getTBSIssueType())) {
            logger.error("通过PkixIssue中的类型不能获取到CRL");
            throw new Exception("type error");
        }
        List<PkixIssueCRL> list = new ArrayList<>();
        ASN1CRL[] cls = getTBSIssueRequest().getmCRL();
        for (ASN1CRL c : cls) {
            X509CRL crl = X509Utils.converCRL(c.getCertificateList());
            // intValue narrows the encoded province and segment numbers to int; values beyond int
            // range would not survive intact.
            list.add(new PkixIssueCRL(c.getStateOrProvinceNum().getValue().intValue(), c.getCRLSegment().getValue().intValue(), crl));
        }
        return list;
    }

    /**
     * 获取证书状态列表
     *
     * @return 证书状态列表
     * @throws Exception 异常
     */
    public List<CertStatus> getCertStatusList() throws Exception {
        if (!TBSIssueType.SEND_CERTIFICATE_STATUS.equals(getTBSIssueType())) {
            logger.error("通过PkixIssue中的类型不能获取到证书状态");
            throw new Exception("type error");
        }
        // Arrays.asList returns a fixed-size view backed by the array: add or remove throws
        // UnsupportedOperationException, and set writes through to that array.
        return Arrays.asList(getTBSIssueRequest().getCertStatus());
    }
}
