package com.ralvalor.pki.ca.securitymanager.service.localca;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.securitymanager.service.vo.UpdateRootCertVO;

/**
 * Local root certificate renewal: creating a P10, importing the new chain as raw bytes, viewing
 * the updated certificate and updating the root. The history list is paged by pageNum and
 * pageSize.
 */
public interface LocalCaService {
    /**
     * 获取本地根下同类型的证书变更记录信息
     * @param pageNum
     * @param pageSize
     * @return
     */
    Result getLocalCaHistoryList(Integer pageNum, Integer pageSize);

    /**
     * 生成 p10文件
     * @param createP10VO
     * @return
     */
    Result createP10(P10VO createP10VO);

    /**
     * 查看本地根证书详情
     *
     * @return
     */
    Result getRootCertDetail();

    /**
     * 更新本地根证书
     * @param updateLocalRootCaVO
     * @return
     */
    Result updateRootCert(UpdateRootCertVO updateLocalRootCaVO);

    /**
     * 导入本地待更新的rootCa证书链
     * @param certChain
     * @return
     */
    Result doImportCertChain(byte[] certChain);

    /**
     * 查看更新后的本地根证书详情
     *
     * @return
     */
    Result viewCertDetail();
}
