package com.ralvalor.pki.ca.certmanager.service.kms;

import com.ralvalor.pki.ca.certmanager.service.kms.bean.ResponseBean;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;

/**
 * Encryption certificate operations, each identified by the CA info and the certificate serial
 * number. Apply and restore return a ResponseBean, but revoke returns nothing.
 */
public interface KmsService {

    /**
     *  申请加密证书
     * @param caInfoVO
     * @param serialNumber
     * @param publicKey
     * @param notBefore
     * @param notAfter
     * @param subject
     * @param issuer
     * @param organization
     * @param keyUsage
     * @param remark
     * @param encCsr
     * @param type
     * @return
     */
    ResponseBean applyEncKey(CaInfoVO caInfoVO, BigInteger serialNumber, PublicKey publicKey, Date notBefore, Date notAfter, String subject, String issuer,
                             String organization, int keyUsage, String remark, String encCsr,int type);

    /**
     * 吊销加密证书
     * @param caInfoVO
     * @param serialNumber
     * @param reason
     */
    void revokeEncKey(CaInfoVO caInfoVO, BigInteger serialNumber, int reason);

    /**
     * 恢复加密证书
     * @param caInfoVO
     * @param serialNumber
     * @param publickey
     * @param type
     * @return
     */
    ResponseBean restoreEncKey(CaInfoVO caInfoVO, BigInteger serialNumber, PublicKey publickey,int type);

    /**
     * Unlike applyEncKey, this takes the CA settings as an untyped map and two values as Object,
     * so callers must supply whatever keys and types the implementation reads.
     */
    ResponseBean testApplyEncKey(Map<String, Object> caMap, BigInteger serialNumber, PublicKey publicKey, Date notBeforeDate, Date notAfter,
                                 String signSubject, Object value1, Object value2, int keyUsage, String alg, String number);
}
