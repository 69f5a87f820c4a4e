/*
 * Turns one OCSP CertificateID into a BouncyCastle CertificateStatus by looking up the stored row
 * through CertStatusDao, using the request's issuer identifier and its hexadecimal serial.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.ocsp.certmanager.dao.CertStatusDao;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;
import com.ralvalor.pki.ocsp.certmanager.service.model.OCSPRevokStatus;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按OCSP请求中的证书标识查询证书状态
 */
@Service
public class CertStatusQueryServiceImpl implements CertStatusQueryService {

    @Autowired
    private CertStatusDao certStatusDao;

    /**
     * 无该证书的状态记录时为未知
     */
    @Override
    public CertificateStatus certStatusQuery(CertificateID certId) {
        // toString(16) gives lowercase hex without leading zeros, for example 255 becomes "ff". A
        // row is found only if the pushed serial was stored in the same form.
        CertStatusModel certStatusModel = certStatusDao.getCertStatus(CalcIssuerIdHashUtil.calcIssuerIdHash(certId),
                certId.getSerialNumber().toString(16));
        if (certStatusModel == null) {
            return new UnknownStatus();
        }
        switch (certStatusModel.getCertStatus()) {
            case OCSPRevokStatus.OCSP_GOOD:
                return CertificateStatus.GOOD;
            case OCSPRevokStatus.OCSP_REVOKED:
                // The revocation time and reason come from the row. A NULL reason column arrives
                // here as 0.
                return new RevokedStatus(certStatusModel.getStatusTime(), certStatusModel.getStatusReasonCode());
            // Any stored status value other than good or revoked is also reported as unknown.
            default:
                return new UnknownStatus();
        }
    }
}
