/*
 * Revokes, in the key management system, the encryption keys of revoked certificates that are
 * still awaiting key revocation. Each pending certificate is handled on its own. Its key serial is
 * resolved by walking back through earlier certificates, and the KMS client is chosen from the
 * configured system type. revokeEncKey is then called, and the certificate is marked only after
 * that call returns. Any failure for one certificate is logged and the loop moves on, leaving that
 * certificate pending for a later run.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.service.kms.KmsService;
import com.ralvalor.pki.ca.certmanager.service.task.bean.PubKeyRevokeNotifyVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;

import java.math.BigInteger;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 撤销证书的密钥撤销通知
 */
@Service
public class PubKeyRevokedNotifyServiceImpl implements IPubKeyRevokedNotifyService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    @Resource
    private RevokeCertDao revokeCertDao;
    
    @Autowired
    private Environment env;
    @Autowired
	private ConfigFileService configFileService;

    @Override
    public void execPubKeyRevokeNotify() {
        List<RevokedCertDO> pubKeyRevokeCerts = revokeCertDao.getPubKeyRevokeCerts();
        if(pubKeyRevokeCerts != null && !pubKeyRevokeCerts.isEmpty()) {
            for(RevokedCertDO pubKeyRevokeCert : pubKeyRevokeCerts) {
                PubKeyRevokeNotifyVO pubKeyRevokeNotifyVO = new PubKeyRevokeNotifyVO();
                // Copies the record's matching properties into the notify object, which supplies
                // the public key algorithm and the failure log text.
                BeanUtils.copyProperties(pubKeyRevokeCert, pubKeyRevokeNotifyVO);
                try {
                	CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                	logger.debug("查询到撤销证书的SN:"+pubKeyRevokeCert.getSn());
                	String correctSn = getApplyKeySn(pubKeyRevokeCert.getSn()); //申请密钥证书sn
                	logger.debug("申请密钥的证书SN:"+correctSn);
                    // Certificate serials are stored as hex strings, so "1a" becomes 26.
                    BigInteger sn = new BigInteger(correctSn,16);
                    logger.debug("向密管系统申请撤销密钥sn="+sn+"---"+pubKeyRevokeCert.getSn());
                    //查询当前使用的KM系统
                    KmsService kmsService = null;   
            		Config config = configFileService.getConfigInfo();
            		int kmSystemType = config.getKmSystemType();
            		// Type 1 selects the kmsQuatetixService bean and type 2 selects
            		// kmsXdjaHttpService; any other type throws, which is caught below and logged
            		// for this certificate.
            		if(kmSystemType == 1) {  //KMS
            			kmsService = (KmsService)SpringBeanUtil.getBean("kmsQuatetixService");
            		}else if(kmSystemType == 2) {  //XDJA_KMS
            			kmsService = (KmsService)SpringBeanUtil.getBean("kmsXdjaHttpService");
            		}else {
            			throw new Exception("CA没有进行KM服务配置");
            		}
            		if(null == kmsService) {
        				throw new Exception("CA没有进行KM服务配置");
            		}
                    kmsService.revokeEncKey(caInfoVO, sn, pubKeyRevokeNotifyVO.getPublicKeyAlg());
                    logger.debug("密管系统撤销密钥成功sn="+sn+"---"+pubKeyRevokeCert.getSn());
                    logger.debug("开始更新密钥撤销状态");
                    //更新密钥撤销状态
                    revokeCertDao.updatePubKeyRevokeStatus(pubKeyRevokeCert);
                    logger.debug("更新密钥撤销状态结束");
                } catch (Exception e) {
                    logger.error("密钥撤销失败，pubKeyRevokeNotifyVO=" + pubKeyRevokeNotifyVO.toString(), e);
                }
            }
        }
    }
    
    /**
     * Finds the serial under which the encryption key was first applied for, by following
     * oldCertId links back while the previous certificate has not had its key revoked. The
     * recursion stops at a certificate with no oldCertId, a missing previous record, or a previous
     * certificate whose isRevokeKey is 1, and then returns that certificate's own serial. Example:
     * C's old certificate is B (isRevokeKey 0), and B's old certificate is A (isRevokeKey 1); the
     * call steps from C to B, stops at A, and returns B's serial.
     */
    public String getApplyKeySn(String sn) {
    	RevokedCertDO revokedCertDO =revokeCertDao.getCertBySn(sn);
    	if(null == revokedCertDO.getOldCertId()) {
    		return revokedCertDO.getSn();
    	}else {
    		RevokedCertDO oldCert = revokeCertDao.getCertById(revokedCertDO.getOldCertId());
    		if(null != oldCert && oldCert.getIsRevokeKey() != 1) {
    			return getApplyKeySn(oldCert.getSn());
    		}else {
    			return revokedCertDO.getSn();
    		}
    	}
    }
}
