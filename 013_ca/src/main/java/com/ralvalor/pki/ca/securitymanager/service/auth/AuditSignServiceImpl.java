/*
 * Supplies certificate lookup, signature checking and error responses to the shared audit-signing
 * contract. getCertBySn finds a manager certificate by serial number through getManagerCert, which
 * searches the valid, revoked and outdated stores in that order. It then derives an effective
 * status, loads the stored certificate text and parses its public key. verifySign and getDigest
 * pass straight to HsmManager and wrap any failure in ServiceException, while each get...Error
 * method writes a fixed ErrorEnum response. getSystemKeyAlg reads the master CA entry from the
 * CA_INFO cache, so it depends on InitCaInfo having filled it.
 */
package com.ralvalor.pki.ca.securitymanager.service.auth;

import com.ralvalor.pki.auth.service.AuditSignService;
import com.ralvalor.pki.auth.service.bean.CertInfoDTO;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.OutDateManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;

import java.security.PublicKey;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 审计签名组件
 */
@Service
public class AuditSignServiceImpl implements AuditSignService {

    @Resource
    private ManagerCertDao managerCertDao;
    @Resource
    private RevokeManagerCertDao revokeManagerCertDao;
    @Resource
    private OutDateManagerCertDao outDateManagerCertDao;
    @Resource
    private ManagerCertDataDao managerCertDataDao;
    @Resource
    private HsmManager hsmManager;
    /**
     * Read from the client.offset.time property and handed out unchanged by getOffsetTime.
     */
    @Value("${client.offset.time}")
    private int offsetTime;

    public int getSystemKeyAlg() {
        // InitCaInfo puts only the master CA into CA_INFO, under ADMIN_CA_ID, so this returns the
        // master CA's key algorithm.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        return caInfoVO.getKeyAlg();
    }

    /**
     * Returns null when no store knows the serial; otherwise the status depends on which store
     * answered and on the expiry date, and keyAlg is copied into the result as given.
     */
    public CertInfoDTO getCertBySn(String sn, int keyAlg) {
        try {
            CertInfoDTO certInfoDTO = null;
            Object manageCert = this.getManagerCert(sn, keyAlg);  //查询证书

            if(null == manageCert) {    //证书不存在
                return certInfoDTO;
            }

            long certId;
            String subject;
            int status;
            // One clock reading serves both expiry checks below.
            long nowTime = System.currentTimeMillis() ;
            // A valid-store record whose afterTime has already passed is reported as EXPIRE,
            // otherwise its stored status is kept; e.g. afterTime 1000 ms and nowTime 2000 ms
            // gives EXPIRE.
            if(manageCert instanceof ManageCertDO) {
                ManageCertDO normalCert = (ManageCertDO)manageCert;
                certId = normalCert.getId();
                subject = normalCert.getSubject();
                // 证书到期时间 < 当前时间 则为过期
                if (normalCert.getAfterTime().getTime() < nowTime) {
                    status = CertStatusEnum.EXPIRE.getValue();
                } else
                    status = normalCert.getStatus();
            } else if(manageCert instanceof RevokedManageCertDO) {
                // A revoked record reports REVOKE until its afterTime passes and EXPIRE after
                // that, so expiry outranks revocation.
                RevokedManageCertDO revokedCert = (RevokedManageCertDO)manageCert;
                certId = revokedCert.getId();
                subject = revokedCert.getSubject();
                // 证书到期时间 < 当前时间 则为过期
                if (revokedCert.getAfterTime().getTime() < nowTime) {
                    status = CertStatusEnum.EXPIRE.getValue();
                } else
                    status = CertStatusEnum.REVOKE.getValue();
            } else {
                // Any other object came from the outdated store and is always EXPIRE, whatever its
                // dates.
                OutdateManageCertDO outdateManageCert = (OutdateManageCertDO)manageCert;
                certId = outdateManageCert.getId();
                subject = outdateManageCert.getSubject();
                status = CertStatusEnum.EXPIRE.getValue();
            }

            // The certificate text lives in a separate data table keyed by the record id; it is
            // parsed below to supply the public key.
            String cert = managerCertDataDao.queryManagerCertDataById(certId).getData();
            certInfoDTO = new CertInfoDTO();
            certInfoDTO.setSn(sn);
            certInfoDTO.setKeyAlg(keyAlg);
            certInfoDTO.setSubject(subject);
            certInfoDTO.setStatus(status);
            certInfoDTO.setData(cert);
            certInfoDTO.setPublicKey(CertUtil.getCertFromStr(cert).getPublicKey());
            return certInfoDTO;
        } catch (Exception e) {
            throw new ServiceException("根据证书序列号获取证书信息失败", e);
        }
    }

    public int getOffsetTime() {
        return this.offsetTime;
    }

    /**
     * Both algorithm codes are forwarded unchanged; false means the signature did not match, while
     * a thrown error becomes ServiceException.
     */
    public boolean verifySign(int keyAlg, int degistAlg, PublicKey publicKey, byte[] sourceData, byte[] signData) {
        try {
            return hsmManager.verifySign(keyAlg, degistAlg, publicKey, sourceData, signData);
        } catch (Exception e) {
            throw new ServiceException("验证签名失败", e);
        }
    }

    public byte[] getDigest(byte[] data) {
        try {
            return hsmManager.digest(data);
        } catch (Exception e) {
            throw new ServiceException("获取摘要失败", e);
        }
    }

    public Object getIllegalParamError(HttpServletResponse response) {
        return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
    }

    public Object getVerifyTimeError(HttpServletResponse response) {
        return ErrorEnum.CLIENT_TIME_AND_SERVER_DISACCORD.resp(response);
    }

    public Object getContentDisaccordError(HttpServletResponse response) {
        return ErrorEnum.REQUEST_BODY_AND_SIGN_BODY_DISACCORD.resp(response);
    }

    public Object getIllegalSignAlgError(HttpServletResponse response) {
        return ErrorEnum.NOT_SUPPORTED_SIGN_ALG.resp(response);
    }

    public Object getCertNotExistError(HttpServletResponse response) {
        return ErrorEnum.DOWNLOAD_CERT_NOT_EXIST.resp(response);
    }

    /**
     * Only FROZEN and REVOKE have their own responses; every other status value, not just EXPIRE,
     * gets the expired response.
     */
    public Object getCertStatusError(int certStatus, HttpServletResponse response) {
        if(certStatus == CertStatusEnum.FROZEN.getValue()) { //冻结

            return ErrorEnum.CERT_ISSUE_STATUE_FREEZE.resp(response);

        } else if(certStatus == CertStatusEnum.REVOKE.getValue()) {  //吊销

            return ErrorEnum.CERT_ISSUE_STATUE_REVOKED.resp(response);

        } else {  //过期

            return ErrorEnum.CERT_ISSUE_STATUE_EXPIRED.resp(response);
        }
    }

    public Object getVerifySignFailError(HttpServletResponse response) {
        return ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL.resp(response);
    }

    public Object getServerInternalError(HttpServletResponse response) {
        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
    }

    /**
     * 根据序列号依次从有效、已吊销、已过期证书中获取证书
     */
    private Object getManagerCert(String sn, int keyAlg) {
        // The first store that knows the serial wins, so a serial held by several stores is
        // reported from the valid store first; keyAlg plays no part in the lookup.
        ManageCertDO manageCert = managerCertDao.getManagerCertsBySn(sn);    //有效证书查询
        if(null != manageCert) {
            return manageCert;
        }

        RevokedManageCertDO revokedManageCert = revokeManagerCertDao.getRevokManagerCertsBySn(sn);   //已吊销证书查询
        if(null != revokedManageCert) {
            return revokedManageCert;
        }

        OutdateManageCertDO outdateManageCert = outDateManagerCertDao.getOutDateManagerCertsBySn(sn);
        if(null != outdateManageCert) {
            return outdateManageCert;
        }
        // Null tells getCertBySn to return null instead of building a result.
        return null;
    }
}
