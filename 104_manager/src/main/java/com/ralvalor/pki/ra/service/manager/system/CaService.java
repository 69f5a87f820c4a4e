package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;

import org.springframework.web.multipart.MultipartFile;

/**
 * configCaServer and updateConfigCaServer take the same file, host and port. updateLessCAServer
 * takes no file, so it cannot replace the certificate. getCaConfigInfoByTime returns the entity
 * itself, so callers must handle a null.
 */
public interface CaService {

    /**
     * 初始化ca配置
     * @param file ca证书
     * @param caServerIp
     * @param caServerPort ocsp端口
     * @return Result
     */
    Result configCaServer(final MultipartFile file, final String caServerIp, final int caServerPort);

    /**
     * 来自于前端
     * 更新CA配置信息
     * @param caServerIp
     * @param caServerPort 端口
     * @return
     */
    Result updateLessCAServer(final String caServerIp, final int caServerPort);

    /**
     * 更新ca配置
     * @param file ca证书
     * @param caServerIp
     * @param caServerPort ocsp端口
     * @return Result
     */
    Result updateConfigCaServer(final MultipartFile file, final String caServerIp, final int caServerPort);

    /**
     * 获取ca配置信息
     * @return
     */
    Result getCaConfigInfo();

    /**
     * 根据时间降序排列
     * 获取ca信息
     * @return 失败返回空
     */
    CaCertDO getCaConfigInfoByTime();

    /**
     * 获取新的ca的证书颁发者DN
     * @return
     */
    Result getNewCaCertInfo();

    /**
     * 获取当前服务颁发者DN
     * @return
     */
    String getCAServiceDnName();

    /**
     * Takes only the uploaded certificate and an isFirst flag, without the OCSP host and port.
     */
    Result getVerifyCaCertInfo(final MultipartFile file,final boolean isFirst);
}
