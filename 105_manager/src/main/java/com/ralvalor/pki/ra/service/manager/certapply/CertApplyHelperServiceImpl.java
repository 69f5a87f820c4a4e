/*
 * Reads the newest RA and CA server certificates through their DAOs and turns each stored
 * certificate string into its subject DN. Either lookup returns null when there is no row or when
 * the DAO call throws. checkBeforeSaveApplyRecord runs its checks in order and stops at the first
 * failure: the certificate-status check in CertApplyService, then the RA subject, then the CA
 * subject. On success it returns both subjects in a map under the keys raServiceDnName and
 * caServiceDnName.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 证书申请公共处理：RA、CA服务器证书主题，发起申请前的证书状态校验
 */
@Service
public class CertApplyHelperServiceImpl implements CertApplyHelperService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    RaCertDao raCertDao;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    CertApplyService certApplyService;

    /**
     * 最新RA服务器证书的主题，没有时为null
     */
    @Override
    public String getRAServiceDnName() {
        RaCertDO raCert;
        // A DAO exception is logged and mapped to null, so callers see the same outcome as an
        // empty table and report it as a blank subject.
        try {
            raCert = raCertDao.getNewRaCertInfo();
        } catch (Exception e) {
            logger.error("获取RA服务器证书异常", e);
            return null;
        }
        return null == raCert ? null : CertUtils.getSubjectByX509Cert(CertUtils.getCertFromStr(raCert.getCertInfo()));
    }

    /**
     * 最新CA证书的主题，没有时为null
     */
    @Override
    public String getCAServiceDnName() {
        CaCertDO caCert;
        try {
            caCert = caCertDao.getNewCaCertInfo();
        } catch (Exception e) {
            logger.error("获取CA服务器证书异常", e);
            return null;
        }
        return null == caCert ? null : CertUtils.getSubjectByX509Cert(CertUtils.getCertFromStr(caCert.getCertInfo()));
    }

    /**
     * 校验证书可发起该类申请，成功时返回RA、CA服务器证书主题（raServiceDnName、caServiceDnName）
     */
    @Override
    public Result checkBeforeSaveApplyRecord(String signSn, Integer applyType) {
        // This runs before either server certificate is read, so a certificate that cannot take
        // this apply type fails without any certificate parsing.
        Result result = certApplyService.verifyUserCertApply(signSn, applyType);
        if (!result.isSuccess()) {
            return result;
        }
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            return Result.failure(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
        }
        // The map has capacity 4 and holds two entries, which stays under the resize threshold of
        // 3 (4 × 0.75).
        Map<String, String> dnNameMap = new HashMap<>(4);
        dnNameMap.put("raServiceDnName", raServiceDnName);
        dnNameMap.put("caServiceDnName", caServiceDnName);
        return Result.success(dnNameMap);
    }
}
