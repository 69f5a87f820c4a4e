package com.ralvalor.pki.api.user;

import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.vo.user.CertSaveParam;
import com.ralvalor.pki.vo.user.CertVO;
import com.ralvalor.pki.vo.user.PersonUserIssueCertVO;

import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * Certificate generation, storage, download and revocation for users and administrators.
 */
public interface UserCertService {

    /**
     * User type codes: 1 person, 2 device. Interface constants are compile-time values copied into
     * callers, so changing them requires rebuilding every caller.
     */
    int USER_TYPE_PERSON = 1;
    int USER_TYPE_DEVICE = 2;
    /**
     *  为用户生成证书内容
     * @param publicKey   公钥
     * @param caId   CID
     * @param dnValues   dn
     * @param certType   类型
     * @param extendedKeyUsage  证书用途
     * @param period   有效期
     * @return
     */
    Result generateUserCert(
            PublicKey publicKey,
            Integer caId,
            String dnValues,
            String userName,
            Integer certType,
            Integer extendedKeyUsage,
            Integer period,
            Map<String,Object> map
    ) throws Exception;

    /**
     * 生成管理员证书
     * @param publicKey
     * @param dnValues
     * @param extendedKeyUsage
     * @return
     * @throws Exception
     */
    Result generateAdminCert(
            String publicKey,
            String dnValues,
            Integer extendedKeyUsage,
            Map<String,Object> map
    ) throws Exception;

    /**
     * 保存证书数据
     * @param result
     * @param certsaveparam
     * @param cainfo
     * @return
     */
    Map<String, String> saveCerts(Result result, CertSaveParam certsaveparam, CaInfo cainfo);

    /**
     * 通过签名证书的sn查询证书数据
     * @param sn
     */
    CertVO queryCertBySn(String sn);

    /**
     * Returns a list, not a single certificate, for one signing sn.
     */
    List<CertVO> getDoubleCertBySignSn(String signSn);

    /**
     * Returns raw bytes rather than a Result.
     */
    byte[] downloadUserCertBySn(String sn);

    /**
     * Receives both certificates and both private keys, plus pin, system, keyLength and
     * produceType, and writes to outputStream.
     */
    void downloadUserCert(
            X509Certificate signCert,
            X509Certificate encCert,
            PrivateKey signkey,
            PrivateKey enckey,
            String pin, SystemEnum system,
            Integer keyLength,
            Integer produceType,
            OutputStream outputStream
    ) throws Exception;

    /**
     * 用户证书吊销
     * @param sn 签名证书的sn
     * @param reason 证书吊销原因
     * @param caId CAID
     * @return
     */
    Result revoke(String sn, int reason, String caId);


    /**
     * 提供对外服务 用户申请证书
     *  @param issueCert
     * @param b
     * @return
     */
    Result generateUserCert(PersonUserIssueCertVO issueCert, boolean b) throws Exception;

    /**
     * Returns a plain boolean for whether a certificate exists for the card number.
     */
    boolean isCardNoCertExist(String adminCardNo);

}
