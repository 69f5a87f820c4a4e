/*
 * Handles PKIX issue requests by switching on the request type and writing root CA certificates,
 * end certificates, CRLs or cross-certificate pairs through the DAO. It then returns an encoded
 * response from the supplied builder with status Normal or Error. Both overloads follow the same
 * path. The first takes the response's algorithm name from the configured signing certificate and
 * also refreshes the configured CA certificates. The second hands the caller's certificate to the
 * builder and never touches the configuration. A DAO or pair-building failure becomes an Error
 * response, while an unknown request type throws.
 */
package com.ralvalor.pki.ldap.service;

import com.ralvalor.pki.issue.PkixIssueCRL;
import com.ralvalor.pki.issue.PkixIssueReq;
import com.ralvalor.pki.issue.PkixIssueRespBuilder;
import com.ralvalor.pki.issue.TBSIssueResponseStatus;
import com.ralvalor.pki.ldap.X509Utils;
import com.ralvalor.pki.ldap.config.LDAPConfiguration;
import com.ralvalor.pki.ldap.dao.IDAO;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import sun.security.provider.certpath.X509CertificatePair;

/**
 * Spring singleton service whose two collaborators are injected, so each request shares the same
 * configuration and DAO state.
 */
@Service
public class OpenLDAPService {

    /**
     * Shared configuration that supplies the signing certificate for responses and the CA
     * certificates used to decide a cross certificate's direction; the first overload writes new
     * CA certificates into it.
     */
    @Autowired
    private LDAPConfiguration ldapConfiguration;
    /**
     * Performs the actual directory writes; each call below is wrapped so that its exception turns
     * into an Error response instead of propagating.
     */
    @Autowired
    private IDAO idao;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Each case either returns early with an Error response or breaks out to the single Normal
     * response at the end; exceptions from the builder or from reading the request are not caught
     * here.
     */
    public byte[] pkixIssue(PkixIssueReq req, PkixIssueRespBuilder respBuilder) throws Exception {
        switch (req.getTBSIssueType()) {
            case UPDATE_ROOT_CERTIFICATE: {
                List<X509Certificate> list = req.getCertificateList();
                if (logger.isDebugEnabled()) {
                    logger.debug("UPDATE_ROOT_CERTIFICATE LENGTH {}", list.size());
                }
                // Exactly three certificates are required; with two, for example, an Error
                // response is returned and the DAO is never called.
                if (list.size() != 3) {
                    logger.error("更新根证书传递数量有误");
                    return respBuilder.build(
                            req,
                            TBSIssueResponseStatus.Error,
                            ldapConfiguration.getSignCert().getSigAlgName()
                    ).getEncoded();
                }
                try {
                    // The three certificates are passed to the DAO in list order, so callers must
                    // keep that order.
                    idao.updateRootCACertificate(
                            req.getCertificateList().get(0),
                            req.getCertificateList().get(1),
                            req.getCertificateList().get(2));
                } catch (Exception e) {
                    logger.error("更新根证书失败", e);
                    return respBuilder.build(
                            req,
                            TBSIssueResponseStatus.Error,
                            ldapConfiguration.getSignCert().getSigAlgName()
                    ).getEncoded();
                }
                // Only after the DAO write succeeds is the third certificate made the configured
                // CA certificate, so a failed write leaves the configuration unchanged.
                X509Certificate caNew = req.getCertificateList().get(2);
                ldapConfiguration.updateCaCert(caNew); //这里更新配置中的根证书
                logger.info("更新根证书成功");
                break;
            }
            case SEND_CERTIFICATE: {
                List<X509Certificate> list = req.getCertificateList();
                if (logger.isDebugEnabled()) {
                    logger.debug("SEND_CERTIFICATE LENGTH {}", list.size());
                }
                // Certificates are written one by one and the loop stops at the first failure; if
                // the third of five fails, the first two stay written, the rest are skipped and
                // Error is returned.
                for (X509Certificate cert : list) {
                    try {
                        //这里可能是CA证书
                        if (X509Utils.isCACertificate(cert)) {
                            // The configuration is updated before the DAO write, so later
                            // single-certificate cross-certificate checks in this service can
                            // verify against this CA certificate.
                            ldapConfiguration.updateCaCert(cert);
                        }
                        idao.sendCertificate(cert);
                    } catch (Exception e) {
                        logger.error("发布证书失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                ldapConfiguration.getSignCert().getSigAlgName()
                        ).getEncoded();
                    }
                }
                logger.info("发布证书成功");
                break;
            }
            case SEND_CRL: {
                List<PkixIssueCRL> list = req.getCRLList();
                if (logger.isDebugEnabled()) {
                    logger.debug("SEND_CRL {}", list.size());
                }
                // Each CRL is written with its province number and segment; as with certificates,
                // earlier entries stay written when a later one fails.
                for (PkixIssueCRL pkixIssueCRL : list) {
                    try {
                        idao.sendCRL(
                                pkixIssueCRL.getStateOrProvinceNum(),
                                pkixIssueCRL.getCrlSegment(),
                                pkixIssueCRL.getCrl()
                        );
                    } catch (Exception e) {
                        logger.error("发布CRL失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                ldapConfiguration.getSignCert().getSigAlgName()
                        ).getEncoded();
                    }
                }
                logger.info("发布crl成功");
                break;
            }
            case SEND_CROSS_CERTIFICATE: {
                List<X509Certificate> list = req.getCertificateList();
                if (logger.isDebugEnabled()) {
                    logger.debug("SEND_CROSS_CERTIFICATE LENGTH {}", list.size());
                }

                //交叉证书
                List<X509Certificate> caCert = ldapConfiguration.getCaCerts();
                if (list.size() == 1) {
                    // If X509Utils verifies the certificate against the configured CA
                    // certificates, it is treated as issued by this CA and goes in the second
                    // constructor argument; otherwise it goes in the first.
                    if (X509Utils.verifyCert(caCert, list.get(0))) {
                        //由本CA签发给其他CA的交叉证书
                        try {
                            if (logger.isDebugEnabled()) {
                                logger.debug("发布IssueByThisCA");
                            }
                            idao.sendCrossCertificate(new X509CertificatePair(null, list.get(0)));
                        } catch (Exception e) {
                            logger.error("发布交叉证书失败", e);
                            return respBuilder.build(
                                    req,
                                    TBSIssueResponseStatus.Error,
                                    ldapConfiguration.getSignCert().getSigAlgName()
                            ).getEncoded();
                        }
                    } else {
                        //由其他CA签发给本CA的交叉证书
                        try {
                            if (logger.isDebugEnabled()) {
                                logger.debug("发布IssueByToCA");
                            }
                            idao.sendCrossCertificate(new X509CertificatePair(list.get(0), null));
                        } catch (Exception e) {
                            logger.error("发布交叉证书失败", e);
                            return respBuilder.build(
                                    req,
                                    TBSIssueResponseStatus.Error,
                                    ldapConfiguration.getSignCert().getSigAlgName()
                            ).getEncoded();
                        }
                    }
                    // Leaves the switch so the shared Normal response is built.
                    break;
                }
                // Two certificates are stored together as one pair in list order, with no check
                // against the configured CA certificates.
                if (list.size() == 2) {
                    X509CertificatePair pair;
                    try {
                        // The pair constructor declares CertificateException and can reject the
                        // two certificates, which is answered with Error before any DAO call.
                        pair = new X509CertificatePair(list.get(0), list.get(1));
                    } catch (CertificateException e) {
                        logger.error("发布交叉证书失败，无法通过这两个证书构建交叉证书对", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                ldapConfiguration.getSignCert().getSigAlgName()
                        ).getEncoded();
                    }

                    try {
                        idao.sendCrossCertificate(pair);
                    } catch (Exception e) {
                        logger.error("发布交叉证书失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                ldapConfiguration.getSignCert().getSigAlgName()
                        ).getEncoded();
                    }
                    break;
                }
                // Any other count, including an empty list or three certificates, ends here with
                // an Error response.
                logger.error("发布交叉证书失败");
                return respBuilder.build(
                        req,
                        TBSIssueResponseStatus.Error,
                        ldapConfiguration.getSignCert().getSigAlgName()
                ).getEncoded();
            }
            case SEND_CERTIFICATE_STATUS: {
                // This case performs no directory write and always answers Normal.
                req.getCertStatusList();
                break;
            }
            default: {
                logger.error("未知的PkixIssue类型");
                // Unlike the other failures, an unknown type throws rather than producing an Error
                // response, so the caller must handle it.
                throw new Exception(MessageFormat.format(
                        "bad request unknown type {0}",
                        req.getTBSIssueType()
                ));
            }
        }
        // Reached only when a case breaks, meaning every write in that case succeeded.
        return respBuilder.build(
                req,
                TBSIssueResponseStatus.Normal,
                ldapConfiguration.getSignCert().getSigAlgName()
        ).getEncoded();
    }

    /**
     * 同上，响应使用传入的签名证书构建
     */
    public byte[] pkixIssue(PkixIssueReq req, PkixIssueRespBuilder respBuilder, X509Certificate signCert) throws Exception {
        // Same dispatch as the overload above, but the builder receives the caller's certificate,
        // and neither the root update nor certificate publishing writes CA certificates into the
        // configuration.
        switch (req.getTBSIssueType()) {
            case UPDATE_ROOT_CERTIFICATE: {
                List<X509Certificate> list = req.getCertificateList();
                if (logger.isDebugEnabled()) {
                    logger.debug("UPDATE_ROOT_CERTIFICATE LENGTH {}", list.size());
                }
                // Same three-certificate rule; any other count yields Error with no DAO call.
                if (list.size() != 3) {
                    logger.error("更新根证书传递数量有误");
                    return respBuilder.build(
                            req,
                            TBSIssueResponseStatus.Error,
                            signCert
                    ).getEncoded();
                }
                try {
                    idao.updateRootCACertificate(
                            req.getCertificateList().get(0),
                            req.getCertificateList().get(1),
                            req.getCertificateList().get(2)
                    );
                } catch (Exception e) {
                    logger.error("发布根证书失败", e);
                    return respBuilder.build(
                            req,
                            TBSIssueResponseStatus.Error,
                            signCert
                    ).getEncoded();
                }
                // The configured CA certificate is not replaced here, unlike in the overload
                // above.
                logger.info("发布根证书成功");
                break;
            }
            case SEND_CERTIFICATE: {
                List<X509Certificate> list = req.getCertificateList();
                if (logger.isDebugEnabled()) {
                    logger.debug("SEND_CERTIFICATE LENGTH {}", list.size());
                }
                // No CA certificate detection is done; each certificate is only written, stopping
                // at the first failure.
                for (X509Certificate cert : list) {
                    try {
                        idao.sendCertificate(cert);
                    } catch (Exception e) {
                        logger.error("发布证书失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                signCert
                        ).getEncoded();
                    }
                }
                logger.info("发布证书成功");
                break;
            }
            case SEND_CRL: {
                List<PkixIssueCRL> list = req.getCRLList();
                if (logger.isDebugEnabled()) {
                    logger.debug("SEND_CRL {}", list.size());
                }
                // Entries are written one at a time; a failure returns Error and leaves earlier
                // CRLs in place.
                for (PkixIssueCRL pkixIssueCRL : list) {
                    try {
                        idao.sendCRL(
                                pkixIssueCRL.getStateOrProvinceNum(),
                                pkixIssueCRL.getCrlSegment(),
                                pkixIssueCRL.getCrl()
                        );
                    } catch (Exception e) {
                        logger.error("发布CRL失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                signCert
                        ).getEncoded();
                    }
                }
                logger.info("发布crl成功");
                break;
            }
            case SEND_CROSS_CERTIFICATE: {
                List<X509Certificate> list = req.getCertificateList();
                if (logger.isDebugEnabled()) {
                    logger.debug("SEND_CROSS_CERTIFICATE LENGTH {}", list.size());
                }

                // A single certificate is always treated as issued to this CA and placed in the
                // first constructor argument, without any verification.
                if (list.size() == 1) {
                    //由其他CA签发给本CA的交叉证书
                    try {
                        if (logger.isDebugEnabled()) {
                            logger.debug("发布IssueToThisCA");
                        }
                        idao.sendCrossCertificate(new X509CertificatePair(list.get(0), null));
                    } catch (Exception e) {
                        logger.error("发布交叉证书失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                signCert
                        ).getEncoded();
                    }
                    break;
                }
                // With two certificates, the second is used as the candidate issuer of the first
                // to choose between a one-sided entry and a full pair.
                if (list.size() == 2) {
                    try {
                        X509Certificate reserve = list.get(0);
                        X509Certificate userCaCert = list.get(1);

                        // For example, if the certificate at index 1 verifies the one at index 0,
                        // only index 0 is sent, in the second argument with the first null;
                        // otherwise both are sent as a pair in list order.
                        boolean verified = X509Utils.verifyCert(userCaCert, reserve);

                        if (verified) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("发布IssueByThisCA");
                            }
                            idao.sendCrossCertificate(new X509CertificatePair(null, reserve));
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("发布X509CertificatePair");
                            }
                            // Pair construction sits inside the same try, so a rejected
                            // combination also yields an Error response.
                            X509CertificatePair pair = new X509CertificatePair(list.get(0), list.get(1));
                            idao.sendCrossCertificate(pair);
                        }
                    } catch (Exception e) {
                        logger.error("发布交叉证书失败", e);
                        return respBuilder.build(
                                req,
                                TBSIssueResponseStatus.Error,
                                signCert
                        ).getEncoded();
                    }
                    break;
                }
                // Any other count, including an empty list, gets an Error response.
                logger.error("发布交叉证书失败");
                return respBuilder.build(
                        req,
                        TBSIssueResponseStatus.Error,
                        signCert
                ).getEncoded();
            }
            case SEND_CERTIFICATE_STATUS: {
                // As in the other overload, no directory write happens and the response is Normal.
                req.getCertStatusList();
                break;
            }
            default: {
                logger.error("未知的PkixIssue类型");
                // An unknown type throws instead of building an Error response.
                throw new Exception(MessageFormat.format(
                        "bad request unknown type {0}",
                        req.getTBSIssueType()
                ));
            }
        }
        // Built with the caller's certificate once the selected case has broken out successfully.
        return respBuilder.build(
                req,
                TBSIssueResponseStatus.Normal,
                signCert
        ).getEncoded();
    }
}
