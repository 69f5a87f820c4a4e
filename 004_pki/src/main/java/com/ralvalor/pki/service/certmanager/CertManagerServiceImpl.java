/*
 * Serves certificate management: a paged user-certificate query passed straight to CertDao, and CA
 * certificate downloads that resolve an algorithm name to a cached CA through CaManager. Both
 * download methods return null when the name matches no algorithm or no CA is loaded for it.
 */
package com.ralvalor.pki.service.certmanager;

import com.ralvalor.pki.api.certmanager.CertManagerService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.certmanager.QueryCertVO;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 证书管理：用户证书列表、CA证书下载
 */
@Service
public class CertManagerServiceImpl implements CertManagerService {

    @Autowired
    private CertDao certDao;

    @Autowired
    private CaManager caManager;

    @Override
    public Result queryCertList(QueryCertVO queryCertVO) {
        // Passes the VO's filters and paging values through in this order, without checking them.
        return Result.success(certDao.queryCertList(queryCertVO.getUserName(), queryCertVO.getSn(),
                queryCertVO.getType(), queryCertVO.getStatus(), queryCertVO.getIdentityNo(), queryCertVO.getPageNo(),
                queryCertVO.getPageSize()));
    }

    /**
     * CA证书链（P7B）
     *
     * @param caName 算法名称（SM2、RSA）
     */
    @Override
    public byte[] downloadCaCert(SystemEnum systemType, String caName) throws Exception {
        CaInfo ca = getCa(systemType, caName);
        // The P7B holds the CA's whole cached chain, not just its own certificate.
        return null == ca ? null : CertUtil.toP7b(ca.getCertChain());
    }

    @Override
    public Map<String, Object> downloadCaCertWithInfo(SystemEnum systemType, String caName) {
        CaInfo ca = getCa(systemType, caName);
        if (null == ca) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        try {
            // The serial is lowercase hex, the same form used for key-store aliases and stored sn
            // values.
            info.put("sn", ca.getCert().getSerialNumber().toString(16));
            info.put("cert", CertUtil.toBase64(ca.getCert()));
            info.put("p7b", CertUtil.toP7b(ca.getCertChain()));
        } catch (Exception e) {
            // Encoding errors are rethrown unchecked because this method declares no exceptions.
            throw new IllegalStateException("CA证书编码失败", e);
        }
        return info;
    }

    private CaInfo getCa(SystemEnum systemType, String caName) {
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            // Compares the name without regard to case, so "rsa" and "RSA" select the same CA; the
            // first match wins.
            if (alg.name.equalsIgnoreCase(caName)) {
                return caManager.getCa(systemType, alg.alg);
            }
        }
        return null;
    }
}
