package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.Result;

import org.springframework.web.multipart.MultipartFile;

/**
 * updateRaServerConfig takes CSR files, while initRaServerConfig takes certificate files, though
 * both share reqType and passwd. reqType is a boxed Integer, so it may be null. genRaServerCertP10
 * is the only method declaring a checked exception. getRAServiceDnName returns a bare String.
 */
public interface RaServer {
    /**
     *
     * 切换ra配置
     * @param reqType 请求类型
     * @param passwd 密码
     * @param encryptCsr 加密秘钥的请求
     * @param signCsr 签名秘钥的请求
     * @return ok
     */
    Result updateRaServerConfig(Integer reqType, String passwd, MultipartFile encryptCsr, MultipartFile signCsr);

    /**
     * 初始化ra的配置信息，包含ra服务证书，CA证书
     *
     * @param reqType 请求
     * @param passwd 密码
     * @param encryptCert 加密证书
     * @param signCert 签名证书
     * @return
     */
    Result initRaServerConfig(Integer reqType, String passwd, MultipartFile encryptCert, MultipartFile signCert);

    /**
     * 获取证书的详单信息
     *
     * @param type ENCRYPT/SIGN
     * @return
     */
    Result getRaServerCertDetails(int type);

    /**
     * 是否配置过RA
     * @return
     */
    Result getRaServerConfigInfo();

    /**
     * 获取ra证书，秘钥的详单
     * @return
     */
    Result getRaServerCertInfo();

    /**
     * ra 配置的服务是否是hsm
     * @return true/false
     */
    Result isUseHsmInfo();

    /**
     * 生成P10请求文件
     *
     * @param raServerCN RA服务证书用户名
     * @param raServerAlgType RA服务证书算法类型
     * @param passwd 密码
     * @param isUseHsm 是否使用HSM
     * @return p10字符串
     */
    Result genRaServerCertP10(String raServerCN, int raServerAlgType, String passwd, boolean isUseHsm) throws Exception;

    /**
     * 下载RA服务P10文件
     *
     * @param suffix 证书后缀
     * @return p10字符串
     */
    Result downloadRaServerCertReq(String suffix);

    /**
     * 获取RA服务颁发者名称
     * @return
     */
    String getRAServiceDnName();
}
