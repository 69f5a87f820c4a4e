package com.ralvalor.pki.ca.certmanager.service.crosscert;

import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertApplyVO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertQueryVO;
import com.ralvalor.pki.ca.core.common.Result;

/**
 * @Title：上级cA为本级ca颁发证书记录
 */
public interface ICrossCertManageService {

    /**
     * 创建P10
     * @return Result
     */
    Result createCrossCertApplyP10();

    /**
     * 颁发交叉证书
     * @param crossCertApplyVO 颁发请求体
     * @return Result
     */
    Result doIssueCrossCert(CrossCertApplyVO crossCertApplyVO);

    /**
     * 查询交叉证书列表
     * @param crossCertQueryVO 查询条件
     * @return Result
     */
    Result getCrossCertList(CrossCertQueryVO crossCertQueryVO);

    /**
     * 查询外部交叉证书列表
     * @param crossCertQueryVO 查询条件
     * @return Result
     */
    Result getOutCrossCertList(CrossCertQueryVO crossCertQueryVO);

    /**
     * 上传外部交叉证书链
     * @param chain 证书链数据
     * @return Result
     */
    Result uploadOutCrossCertChain(byte[] chain);
}
