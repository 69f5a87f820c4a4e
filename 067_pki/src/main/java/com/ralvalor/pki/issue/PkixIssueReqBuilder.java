/*
 * Assembles signed publication requests that carry certificates, cross-certificate pairs,
 * root-update triples, CRLs or certificate revocation statuses. Each public build method converts
 * its JDK inputs into ASN.1 structures: BouncyCastle Certificate objects, ASN1CRL entries or
 * CertStatus entries. It then passes them to the private generate method. generate picks the item
 * count by request type, adds a nonce and a timestamp, and signs the TBSIssueRequest through the
 * base class using the first certificate of caCerts. Only one of the three payload arrays is
 * filled per request, and the other two are passed as null. Every build method logs any failure
 * and rethrows it wrapped in a plain Exception, so callers see one exception type whatever the
 * cause.
 */
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.ASN1CRL;
import com.ralvalor.pki.asn1.issue.CertStatus;
import com.ralvalor.pki.asn1.issue.TBSIssueRequest;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.operator.GMSSLDigestCalculatorProvider;
import com.ralvalor.pki.ldap.X509Utils;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.provider.certpath.X509CertificatePair;

/**
 * 构建 发布业务 请求包
 */
public class PkixIssueReqBuilder extends BasicPkixIssueBuilder {
    /**
     * Per-instance logger; each build failure below is written here together with its cause before
     * being rethrown.
     */
    private Logger logger = LoggerFactory.getLogger(PkixIssueReqBuilder.class);

    /**
     * 请求包发送方 可用KeyPair
     *
     * @param keyPair 用于请求包数字签名
     * @param caCerts 证书链，其中第一个证书用于请求包数字签名
     */
    public PkixIssueReqBuilder(KeyPair keyPair, List<X509Certificate> caCerts) {
        super(keyPair, caCerts);
    }

    /**
     * 请求包发送方 可用签名设备
     *
     * @param privateKeyIndex    签名设备密钥索引
     * @param privateKeyPassword 签名设备密钥口令
     * @param caCerts            证书链，其中第一个证书用于请求包数字签名
     * @param sdfCryptoType      签名设备类型
     */
    public PkixIssueReqBuilder(int privateKeyIndex, String privateKeyPassword, List<X509Certificate> caCerts, SdfCryptoType sdfCryptoType) {
        super(privateKeyIndex, privateKeyPassword, caCerts, sdfCryptoType);
    }

    /**
     * 构造 更新根证书 请求包
     * @param oldWithNew 旧根证书信任链下 旧证书签发的新证书
     * @param newWithOld 新根证书信任链下 新证书签发的旧证书
     * @param newWithNew 新根证书自签的新证书
     */
    public PkixIssueReq build(X509Certificate oldWithNew, X509Certificate newWithOld, X509Certificate newWithNew) throws Exception {
        try {
            // The three certificates keep this order in the request: old-with-new, new-with-old,
            // then new-with-new. generate therefore records a count of 3 for them.
            return generate(TBSIssueType.UPDATE_ROOT_CERTIFICATE,
                    new Certificate[]{
                            X509Utils.convertCertificate(oldWithNew),
                            X509Utils.convertCertificate(newWithOld),
                            X509Utils.convertCertificate(newWithNew)},
                    null, null);
        } catch (Exception e) {
            // Logging and then wrapping keeps the original cause attached while giving callers a
            // single checked Exception type; the other build methods follow the same pattern.
            logger.error("构建更新根证书 PkixIssueReq 结构体异常", e);
            throw new Exception("构建更新根证书 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 构造 发布业务 请求包
     *
     * <p>发布指定证书</p>
     *
     * @param cert 被发布的证书
     */
    public PkixIssueReq build(X509Certificate cert) throws Exception {
        try {
            // A single certificate becomes a one-element array, so the request's count field is 1.
            return generate(TBSIssueType.SEND_CERTIFICATE, new Certificate[]{X509Utils.convertCertificate(cert)}, null, null);
        } catch (Exception e) {
            logger.error("构建发布证书 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布证书 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 构造 发布业务 请求包
     *
     * <p>发布多个证书</p>
     *
     * @param certs 被发布的证书链表
     */
    public PkixIssueReq buildSendCerts(List<X509Certificate> certs) throws Exception {
        try {
            // The array is sized to the list and filled index for index, so list order is
            // preserved. An empty list yields a request with count 0 and an empty certificate
            // array.
            Certificate[] certificates = new Certificate[certs.size()];
            for (int i = 0; i < certs.size(); i++) {
                certificates[i] = X509Utils.convertCertificate(certs.get(i));
            }
            return generate(TBSIssueType.SEND_CERTIFICATE, certificates, null, null);
        } catch (Exception e) {
            logger.error("构建发布证书链表 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布证书链表 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 构建发布CRL，省份代码为0。指定省份代码，请调用 {@link #build(int, int, X509CRL)}
     *
     * @param crlSegment       crl分区
     * @param crl              申请发布的CRL
     */
    public PkixIssueReq build(int crlSegment, X509CRL crl) throws Exception {
        try {
            // The CRL is wrapped with province code 0 by the two-argument generateASN1CRL, and the
            // request carries exactly one CRL entry.
            return generate(TBSIssueType.SEND_CRL, null, null, new ASN1CRL[]{generateASN1CRL(crlSegment, crl)});
        } catch (Exception e) {
            logger.error(MessageFormat.format("构建发布CRL PkixIssueReq 结构体异常, 参数crlSegment {0}, crl {1}", crlSegment, crl.toString()), e);
            throw new Exception(MessageFormat.format("构建发布CRL PkixIssueReq 结构体异常, 参数crlSegment {0}, crl {1}", crlSegment, crl.toString()), e);
        }
    }

    /**
     * 构建发布CRL，指定省份代码
     * @param stateOrProvinceNum 省份代码
     * @param crlSegment       crl分区
     * @param crl              申请发布的CRL
     */
    public PkixIssueReq build(int stateOrProvinceNum, int crlSegment, X509CRL crl) throws Exception {

        try {
            // Same as the single-CRL build above, except that the caller's province code is
            // encoded in the ASN1CRL instead of 0.
            return generate(TBSIssueType.SEND_CRL, null, null, new ASN1CRL[]{generateASN1CRL(stateOrProvinceNum, crlSegment, crl)});
        } catch (Exception e) {
            logger.error(MessageFormat.format("构建发布CRL PkixIssueReq 结构体异常, 参数stateOrProvinceNum {0}, crlSegment {1}, crl {2}", stateOrProvinceNum, crlSegment, crl.toString()), e);
            throw new Exception(MessageFormat.format("构建发布CRL PkixIssueReq 结构体异常, 参数stateOrProvinceNum {0}, crlSegment {1}, crl {2}", stateOrProvinceNum, crlSegment, crl.toString()), e);
        }
    }

    /**
     * 构建发布CRL链表，省份代码为0的项不指定省份代码
     *
     * @param list CRL链表
     */
    public PkixIssueReq buildSendCrls(List<PkixIssueCRL> list) throws Exception {
        try {
            ASN1CRL[] asn1CRLS = new ASN1CRL[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // A province code of 0 routes to the overload that hard-codes 0; any other value
                // goes to the overload that encodes it. For example, an entry with province 11 and
                // segment 3 becomes an ASN1CRL holding 11, 3, its cRLNumber and any delta number.
                if (0 == list.get(i).getStateOrProvinceNum()) {
                    asn1CRLS[i] = generateASN1CRL(list.get(i).getCrlSegment(), list.get(i).getCrl());
                } else {
                    asn1CRLS[i] = generateASN1CRL(list.get(i).getStateOrProvinceNum(), list.get(i).getCrlSegment(), list.get(i).getCrl());
                }

            }
            return generate(TBSIssueType.SEND_CRL, null, null, asn1CRLS);
        } catch (Exception e) {
            logger.error("构建发布CRL链表 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布CRL链表 PkixIssueReq 结构体异常", e);
        }
    }


    /**
     * 构建证书状态，状态时间为当前时间
     *
     * @param reason 撤销原因
     * @param certificate 证书
     * @param userCaCert 请求发布的证书状态，所属证书机构证书
     */
    public PkixIssueReq build(TBSIssueCRLReason reason, X509Certificate certificate, X509Certificate userCaCert) throws Exception {
        try {
            // The status is built as revoked (INVALID) and stamped with the current time. The
            // reason's numeric type is mapped later through CRLReason.lookup.
            return generate(TBSIssueType.SEND_CERTIFICATE_STATUS, null,
                    new CertStatus[]{generateCertStatus(reason.getType(), certificate, userCaCert)}, null);
        } catch (Exception e) {
            logger.error(MessageFormat.format("构建发布证书状态 PkixIssueReq 结构体异常 参数 reason {0}, sn {1}", reason, certificate.getSubjectDN()), e);
            throw new Exception(MessageFormat.format("构建发布证书状态 PkixIssueReq 结构体异常 参数 reason {0}, sn {1}", reason, certificate.getSubjectDN()), e);
        }
    }

    /**
     * 构建证书状态
     *
     * @param reason 撤销原因
     * @param certificate 证书
     * @param date 状态时间
     * @param userCaCert 请求发布的证书状态，所属证书机构证书
     */
    public PkixIssueReq build(TBSIssueCRLReason reason, X509Certificate certificate, Date date, X509Certificate userCaCert) throws Exception {
        try {
            // Same as the build above, except that the status time comes from the caller's date.
            return generate(TBSIssueType.SEND_CERTIFICATE_STATUS, null,
                    new CertStatus[]{generateCertStatus(reason.getType(), certificate, date, userCaCert)}, null);
        } catch (Exception e) {
            logger.error(MessageFormat.format("构建发布证书状态 PkixIssueReq 结构体异常 参数 reason {0}, sn {1}, date {2}", reason, certificate.getSubjectDN(), date), e);
            throw new Exception(MessageFormat.format("构建发布证书状态 PkixIssueReq 结构体异常 参数 reason {0}, sn {1}, date {2}", reason, certificate.getSubjectDN(), date), e);
        }
    }

    /**
     * 构建证书状态链表
     *
     * @param list 待发布CertStatus链表
     * @param userCaCert 请求发布的证书状态，所属证书机构证书
     */
    public PkixIssueReq buildSendCertStatuses(List<PkixIssueCertStatus> list, X509Certificate userCaCert) throws Exception {
        try {
            CertStatus[] statuses = new CertStatus[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Each entry supplies its own reason, time and raw status code, so unlike the
                // single-status builds the status is not forced to INVALID. All entries share
                // userCaCert as the issuer for their CertificateID.
                statuses[i] = generateCertStatus(list.get(i).getReason().getType(), list.get(i).getCertificate(),
                        list.get(i).getStatusTime(), list.get(i).getCertStatus(), userCaCert);
            }
            return generate(TBSIssueType.SEND_CERTIFICATE_STATUS, null, statuses, null);
        } catch (Exception e) {
            logger.error("构建发布证书状态链表 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布证书状态链表 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 构建交叉证书
     *
     * <p>正向证书为null，反向证书不为空时，使用本方法</p>
     *
     * @param pair 交叉证书对，其中只有反向证书
     * @param userCaCert 请求发布的交叉证书，所属证书机构证书
     */
    public PkixIssueReq buildReserve(X509CertificatePair pair, X509Certificate userCaCert) throws Exception {
        try {
            // Only a pair holding just the reverse certificate is accepted. Any other shape throws
            // here, and the catch below then wraps it like any other failure.
            if (pair.getForward() != null || pair.getReverse() == null) {
                throw new Exception("不支持的方法！");
            }
            // The reverse certificate is followed by userCaCert, so the request carries two
            // certificates and its count is 2.
            return generate(TBSIssueType.SEND_CROSS_CERTIFICATE, new Certificate[]{
                    X509Utils.convertCertificate(pair.getReverse()),
                    X509Utils.convertCertificate(userCaCert)
            }, null, null);
        } catch (Exception e) {
            logger.error("构建发布交叉证书 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布交叉证书 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 构建交叉证书
     *
     * <p>正向证书不为空，反向证书为null时，使用本方法</p>
     *
     * @param pair 交叉证书对，其中只有正向证书
     */
    public PkixIssueReq buildForward(X509CertificatePair pair) throws Exception {
        try {
            // Accepts only a pair whose forward certificate is set and whose reverse certificate
            // is null.
            if (pair.getForward() == null || pair.getReverse() != null) {
                throw new Exception("不支持的方法！");
            }
            return generate(TBSIssueType.SEND_CROSS_CERTIFICATE, new Certificate[]{
                    X509Utils.convertCertificate(pair.getForward())
            }, null, null);
        } catch (Exception e) {
            logger.error("构建发布交叉证书 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布交叉证书 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 构建交叉证书
     *
     * @param pair 交叉证书对
     */
    public PkixIssueReq build(X509CertificatePair pair) throws Exception {
        try {
            // A pair with both halves null is rejected. Otherwise whichever halves are present are
            // sent, forward first when both exist, which gives a count of 1 or 2.
            if (pair.getForward() == null && pair.getReverse() == null) {
                throw new Exception("不能全为空");
            } else if (pair.getForward() == null) {
                return generate(TBSIssueType.SEND_CROSS_CERTIFICATE, new Certificate[]{
                        X509Utils.convertCertificate(pair.getReverse())
                }, null, null);
            } else if (pair.getReverse() == null) {
                return generate(TBSIssueType.SEND_CROSS_CERTIFICATE, new Certificate[]{
                        X509Utils.convertCertificate(pair.getForward())
                }, null, null);
            } else {
                return generate(TBSIssueType.SEND_CROSS_CERTIFICATE, new Certificate[]{
                        X509Utils.convertCertificate(pair.getForward()),
                        X509Utils.convertCertificate(pair.getReverse())
                }, null, null);
            }
        } catch (Exception e) {
            logger.error("构建发布交叉证书 PkixIssueReq 结构体异常", e);
            throw new Exception("构建发布交叉证书 PkixIssueReq 结构体异常", e);
        }
    }

    /**
     * 生成ASN1CRL结构体，供生成请求包使用，省份代码为0
     *
     * @param crlSegment       crl分区
     * @param crl              申请发布的CRL
     */
    private ASN1CRL generateASN1CRL(int crlSegment, X509CRL crl) throws CRLException, CertificateException, NoSuchProviderException, IOException {
        // This overload fixes the province code at 0.
        ASN1Integer stateOrProvinceNum = new ASN1Integer(0);
        ASN1Integer crlSegmentASN1 = new ASN1Integer(crlSegment);
        // getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, so
        // the octets are unwrapped first and then parsed as the INTEGER cRLNumber. A CRL lacking
        // this extension cannot produce a number here, and the failure surfaces through the
        // caller's catch.
        ASN1Integer cRLNumber = ASN1Integer.getInstance(
                DEROctetString.getInstance(crl.getExtensionValue(Extension.cRLNumber.getId())).getOctets());
        // Stays null for a full CRL, so the ASN1CRL then carries no delta number.
        ASN1Integer deltareCRLNumber = null;
        // For a delta CRL, the deltaCRLIndicator value (the base CRL's number) is unwrapped the
        // same way. If X509Utils reports a delta but the extension bytes are absent, the field is
        // left null.
        if (X509Utils.isDRL(crl)) {
            byte[] bytes = crl.getExtensionValue(Extension.deltaCRLIndicator.getId());
            if (bytes != null) {
                deltareCRLNumber =
                        ASN1Integer.getInstance(DEROctetString.getInstance(bytes).getOctets());
            }
        }
        // The whole CRL is re-parsed from its DER encoding, so the request embeds it byte for byte
        // as a CertificateList.
        CertificateList certificateList = CertificateList.getInstance(crl.getEncoded());
        return new ASN1CRL(stateOrProvinceNum,crlSegmentASN1, cRLNumber, deltareCRLNumber, certificateList);
    }

    /**
     * 生成ASN1CRL结构体，供生成请求包使用
     * @param stOrProvinceNum  省份代码
     * @param crlSegment       crl分区
     * @param crl              申请发布的CRL
     */
    private ASN1CRL generateASN1CRL(int stOrProvinceNum, int crlSegment, X509CRL crl) throws CRLException, CertificateException, NoSuchProviderException, IOException {
        // Identical to the overload above, except that the caller's province code is encoded
        // instead of 0.
        ASN1Integer stateOrProvinceNum = new ASN1Integer(stOrProvinceNum);
        ASN1Integer crlSegmentASN1 = new ASN1Integer(crlSegment);
        ASN1Integer cRLNumber = ASN1Integer.getInstance(
                DEROctetString.getInstance(crl.getExtensionValue(Extension.cRLNumber.getId())).getOctets());
        ASN1Integer deltareCRLNumber = null;
        if (X509Utils.isDRL(crl)) {
            byte[] bytes = crl.getExtensionValue(Extension.deltaCRLIndicator.getId());
            if (bytes != null) {
                deltareCRLNumber =
                        ASN1Integer.getInstance(DEROctetString.getInstance(bytes).getOctets());
            }
        }
        CertificateList certificateList = CertificateList.getInstance(crl.getEncoded());
        return new ASN1CRL(stateOrProvinceNum,crlSegmentASN1, cRLNumber, deltareCRLNumber, certificateList);
    }

    /**
     * 生成证书状态结构体，供生成请求包使用
     *
     * @param reason 撤销原因
     * @param cert 证书
     * @param date 状态时间
     * @param certStatus 证书状态
     * @param tbsCert 请求发布的证书状态，所属证书机构证书
     */
    private CertStatus generateCertStatus(int reason, X509Certificate cert, Date date, Integer certStatus, X509Certificate tbsCert) throws Exception {
        X509Certificate issueCert = tbsCert;
        // The issuer certificate is required because the CertificateID hashes its name and public
        // key; null is rejected before any digest work.
        if (null == issueCert) {
            throw new Exception("签发证书参数为空");
        }
        // The digest is derived from the issuer's own signature algorithm. For example,
        // SHA256WITHRSA yields a signature identifier whose digest identifier is SHA-256, and the
        // GMSSL provider then supplies the calculator for that digest.
        String sigAlgName = issueCert.getSigAlgName();
        AlgorithmIdentifier sigAlgID = new DefaultSignatureAlgorithmIdentifierFinder()
                .find(sigAlgName);
        AlgorithmIdentifier algorithmIdentifier = new DefaultDigestAlgorithmIdentifierFinder()
                .find(sigAlgID);
        DigestCalculator digestCalculator = new GMSSLDigestCalculatorProvider()
                .get(algorithmIdentifier);
        // CertificateID binds the hashes of the issuer's name and key to the subject certificate's
        // serial number, the same identifier form that OCSP uses.
        CertificateID certId = new CertificateID(digestCalculator,
                new X509CertificateHolder(issueCert.getEncoded()), cert.getSerialNumber());
        // Validity bounds are copied from the certificate, so the status record carries its
        // notBefore and notAfter.
        ASN1GeneralizedTime beforeTime = new ASN1GeneralizedTime(cert.getNotBefore());
        ASN1GeneralizedTime endTime = new ASN1GeneralizedTime(cert.getNotAfter());
        // Takes the caller's status code as given; a null Integer fails on unboxing.
        ASN1Integer asn1Status = new ASN1Integer(certStatus);
        ASN1GeneralizedTime statusTime = new ASN1GeneralizedTime(date);
        // CRLReason.lookup turns the numeric reason from TBSIssueCRLReason into the standard
        // reason enumeration.
        CRLReason crlReason = CRLReason.lookup(reason);
        return new CertStatus(certId.toASN1Primitive(),beforeTime,endTime,asn1Status,statusTime, crlReason);
    }

    /**
     * 生成状态为注销的证书状态结构体，供生成请求包使用
     *
     * @param reason 撤销原因
     * @param cert 证书
     * @param date 状态时间
     * @param tbsCert 请求发布的证书状态，所属证书机构证书
     */
    private CertStatus generateCertStatus(int reason, X509Certificate cert, Date date, X509Certificate tbsCert) throws Exception {
        X509Certificate issueCert = tbsCert;
        // Same issuer check and CertificateID derivation as the first overload; only the status
        // value differs.
        if (null == issueCert) {
            throw new Exception("签发证书参数为空");
        }
        String sigAlgName = issueCert.getSigAlgName();
        AlgorithmIdentifier sigAlgID = new DefaultSignatureAlgorithmIdentifierFinder()
                .find(sigAlgName);
        AlgorithmIdentifier algorithmIdentifier = new DefaultDigestAlgorithmIdentifierFinder()
                .find(sigAlgID);
        DigestCalculator digestCalculator = new GMSSLDigestCalculatorProvider()
                .get(algorithmIdentifier);
        CertificateID certId = new CertificateID(digestCalculator,
                new X509CertificateHolder(issueCert.getEncoded()), cert.getSerialNumber());
        ASN1GeneralizedTime beforeTime = new ASN1GeneralizedTime(cert.getNotBefore());
        ASN1GeneralizedTime endTime = new ASN1GeneralizedTime(cert.getNotAfter());
        // Status is fixed to INVALID, so this overload always describes a revoked certificate at
        // the given date.
        ASN1Integer asn1Status = TBSIssueCRLStatus.INVALID.encode();
        ASN1GeneralizedTime statusTime = new ASN1GeneralizedTime(date);
        CRLReason crlReason = CRLReason.lookup(reason);
        return new CertStatus(certId.toASN1Primitive(),beforeTime,endTime,asn1Status,statusTime, crlReason);
    }

    /**
     * 生成状态为注销的证书状态结构体，状态时间为当前时间，供生成请求包使用
     *
     * @param reason 撤销原因
     * @param cert 证书
     * @param tbsCert 请求发布的证书状态，所属证书机构证书
     */
    private CertStatus generateCertStatus(int reason, X509Certificate cert, X509Certificate tbsCert) throws Exception {
        X509Certificate issueCert = tbsCert;
        if (null == issueCert) {
            // Same derivation again; this overload differs only in taking the status time from the
            // clock.
            throw new Exception("签发证书参数为空");
        }
        String sigAlgName = issueCert.getSigAlgName();
        AlgorithmIdentifier sigAlgID = new DefaultSignatureAlgorithmIdentifierFinder()
                .find(sigAlgName);
        AlgorithmIdentifier algorithmIdentifier = new DefaultDigestAlgorithmIdentifierFinder()
                .find(sigAlgID);
        DigestCalculator digestCalculator = new GMSSLDigestCalculatorProvider()
                .get(algorithmIdentifier);
        CertificateID certId = new CertificateID(digestCalculator,
                new X509CertificateHolder(issueCert.getEncoded()), cert.getSerialNumber());
        ASN1GeneralizedTime beforeTime = new ASN1GeneralizedTime(cert.getNotBefore());
        ASN1GeneralizedTime endTime = new ASN1GeneralizedTime(cert.getNotAfter());
        ASN1Integer asn1Status = TBSIssueCRLStatus.INVALID.encode();
        // Status time is the moment this method runs, taken from the system clock.
        ASN1GeneralizedTime statusTime = new ASN1GeneralizedTime(new Date(System.currentTimeMillis()));
        CRLReason crlReason = CRLReason.lookup(reason);
        return new CertStatus(certId.toASN1Primitive(),beforeTime,endTime,asn1Status,statusTime, crlReason);
    }

    /**
     * 填充请求包，并使用证书链中第一个证书进行签名
     *
     * @param type      请求包类型
     * @param cert      证书或证书链
     * @param certStatus 证书状态或证书状态链
     * @param mCRL        发布CRL/CRL链
     */
    private PkixIssueReq generate(TBSIssueType type, Certificate[] cert, CertStatus[] certStatus, ASN1CRL[] mCRL) throws Exception {
        ASN1Integer typeASN1 = type.encode();
        // The nonce and time come from PkixIssueUtils on every call, not from the inputs.
        ASN1OctetString transNonce = PkixIssueUtils.generateTransNonce();
        ASN1GeneralizedTime time = PkixIssueUtils.generateTime();
        ASN1Integer number;
        // The count field is the length of whichever array matches the type, for example 3 for a
        // root update or list.size() for a CRL list. The array for the type must be non-null,
        // because its length is read directly.
        switch (type) {
            case UPDATE_ROOT_CERTIFICATE://所更新的根证书
            case SEND_CERTIFICATE://发布的证书
            case SEND_CROSS_CERTIFICATE://发布的交叉证书
                number = new ASN1Integer(cert.length);
                break;
            case SEND_CRL:
                number = new ASN1Integer(mCRL.length);
                break;
            case SEND_CERTIFICATE_STATUS:
                number = new ASN1Integer(certStatus.length);
                break;
            // Any type outside the five handled here stops the build.
            default:
                throw new Exception(MessageFormat.format("unknown type {0}", type));
        }
        // Unused arrays are passed as null, so only the payload matching the type appears in the
        // TBS structure.
        TBSIssueRequest pkixIssueInfo = new TBSIssueRequest(typeASN1, transNonce, number, time,
                cert, certStatus, mCRL);
        // The TBS structure is signed through the base class with the first certificate of
        // caCerts, so caCerts must not be empty. The signature and the TBS part together form the
        // returned request.
        Signature signature = this.getSignature(pkixIssueInfo, caCerts.get(0));
        return new PkixIssueReq(pkixIssueInfo, signature);
    }

}
