package com.ralvalor.pki.api.socket;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CertReqTypeEnum;

/**
 * Certificate query, verification and CRL retrieval by serial number or type.
 */
public interface SocketService {
    /**
     * 证书查询
     *
     * @param type 证书的类型
     * @param sn   证书sn
     * @return true 在证书库中存在， false 为不存在
     */
    Result certQuery(CertReqTypeEnum type, String sn);

    /**
     * 证书在线验证
     *
     * @param type 证书的类型
     * @param sn   证书sn
     * @return true 验证证书合法， false 为证书不合法
     */
    Result certVerify(CertReqTypeEnum type, String sn);

    /**
     * crl获取
     *
     * @param type
     * @return
     */
    Result getCrl(int type);

    /**
     * Overload selecting the CRL by CA id and distribution id instead of by type.
     */
    Result getCrl(int caId, int distributeId);

    /**
     * Maps a raw int algorithm code to a fragmentation count.
     */
    int computeFragmentationCountByAlg(int alg);
}
