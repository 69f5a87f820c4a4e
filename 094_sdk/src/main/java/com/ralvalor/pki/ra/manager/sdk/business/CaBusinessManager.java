package com.ralvalor.pki.ra.manager.sdk.business;

import com.ralvalor.pki.ra.core.common.Result;

import org.springframework.web.multipart.MultipartFile;

/**
 * @ClassName: CaBusinessManager
 */
public interface CaBusinessManager {

    /**
     * 明文获取指定CA的时间戳
     *
     * @param caId
     *         CA ID
     * @return 该CA的时间戳
     */
    Result getUserCACertFileTime(Long caId);

    /**
     * 获取当前RA下面的所有CA
     */
    Result getUserCA();

    /**
     * 测试与CA服务器的连接
     *
     * @param caCertFile
     *         CA证书文件
     * @param ip
     *         CA服务器的IP
     * @param port
     *         CA服务器的端口
     */
    Result testCaServerConnect(MultipartFile caCertFile, String ip, int port);

    /**
     * 获取RA基础的DN
     *
     * @return 返回数据
     */
    Result getRaBaseDN();

    /**
     * 根据证书序列号获取证书的状态
     */
    Result getCertStatus(String caCertSn);

    /**
     * 下载证书信息
     *
     * @param signSn
     *         CA证书序列号
     * @param isBase64
     *         是否下载证书文件
     * @return Result 返回数据
     */
    Result downloadCertDataInfo(String signSn, boolean isBase64);

    /**
     * 根据加密证书序列号或者签名证书序列号获证书的详细信息
     */
    Result getCertDetailInfoBySingSn(String signSn);

    /**
     * 同步证书模板列表
     *
     * @return Result 响应数据
     */
    Result synCertTemplateList();

    /**
     * 根据模板编号获取证书模板的详细信息
     *
     * @param tempNo
     *         模板编号
     * @return Result 响应数据
     */
    Result getCertTemplateDetailInfoByTempNo(String tempNo);

    /**
     * 获取RA_MANAGER的证书登录模板
     *
     * @return Result
     */
    Result getRaOperatorCertTemp();

    /**
     * 后台管理登录认证
     */
    Result raAdminLoginAuthen(String signSn);

    /**
     * 根据Ca id获取模板名称限制信息
     */
    Result getCaTemplateNameConstraints(Long caId);

    /**
     * 根据caId获取返回CA数字证书匹配
     * CA 的证书编号，CA 上加签使用的签名证书序列号
     */
    Result getCaCoreExtendByCaId(Long caId);

}
