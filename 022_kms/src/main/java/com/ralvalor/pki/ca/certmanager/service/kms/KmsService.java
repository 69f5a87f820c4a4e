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
     * @param encSn
     * @param signPublicKey
     * @param notBefore
     * @param notAfter
     * @param userName
     * @param dsCode
     * @param extendInfo
     * @param keyLen
     * @param sretSymAlg
     * @param sretHashAlg
     * @param keyAlg
     * @return
     */
    ResponseBean applyEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey, Date notBefore, Date notAfter, String userName, String dsCode,
                             String extendInfo, int keyLen, String sretSymAlg, String sretHashAlg,int keyAlg);

    /**
     * 吊销加密证书
     * @param caInfoVO
     * @param encSn
     * @param keyAlg
     */
    void revokeEncKey(CaInfoVO caInfoVO, BigInteger encSn, int keyAlg);

    /**
     * 恢复加密证书
     * @param caInfoVO
     * @param encSn
     * @param signPublicKey
     * @param keyAlg
     * @return
     */
    ResponseBean restoreEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey,int keyAlg);

    /**
     * Unlike applyEncKey, this takes the CA settings as an untyped map and two values as Object,
     * so callers must supply whatever keys and types the implementation reads.
     */
    ResponseBean testApplyEncKey(Map<String, Object> caMap, BigInteger serialNumber, PublicKey publicKey, Date notBeforeDate, Date notAfter,
                                 String signSubject, Object value1, Object value2, int keyUsage, String alg, String number);
}
