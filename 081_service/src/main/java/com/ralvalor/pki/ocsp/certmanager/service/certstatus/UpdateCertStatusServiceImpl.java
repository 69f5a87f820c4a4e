/*
 * Saves pushed certificate statuses. Each item's issuer identifier is resolved to the
 * system-digest identifier; items from issuers this service does not serve are logged and skipped,
 * and the rest are upserted through CertStatusDao.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.ocsp.certmanager.dao.CertStatusDao;
import com.ralvalor.pki.ocsp.certmanager.service.model.BaseIssueModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.OCSPRevokStatus;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 保存CA推送的证书状态
 */
@Service
public class UpdateCertStatusServiceImpl implements UpdateCertStatusService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CertStatusDao certStatusDao;

    /**
     * 证书状态按其签发CA在系统摘要算法下的签发者标识保存；签发者不是本服务的CA时不保存
     *
     * @return 保存的证书状态个数
     */
    @Override
    public int updateCertStatus(int updateType, List<BaseIssueModel> revokedCertStatusInfos) {
        int count = 0;
        for (BaseIssueModel issueModel : revokedCertStatusInfos) {
            // Every element must be a CertStatusModel. Any other subtype throws ClassCastException
            // and stops the loop, while rows already saved stay saved.
            CertStatusModel certStatusModel = (CertStatusModel) issueModel;
            String caIssuerIdHash = certStatusDao.getCaIssuerIdHash(certStatusModel.getCertId().getIssuerIdHash());
            if (caIssuerIdHash == null) {
                logger.error("证书签发者不是本OCSP服务的CA：{}", certStatusModel.getCertId());
                continue;
            }
            //撤销
            if (0 == updateType) {
                certStatusModel.setCertStatus(OCSPRevokStatus.OCSP_REVOKED);
            }
            certStatusDao.saveCertStatus(caIssuerIdHash, certStatusModel);
            count++;
        }
        // The count leaves out skipped items. For example, three items with one unknown issuer
        // return 2.
        return count;
    }
}
