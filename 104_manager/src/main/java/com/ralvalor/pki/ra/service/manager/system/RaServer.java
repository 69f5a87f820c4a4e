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
     * @param keyIndex
     * @param priKeyPwd 密码
     * @param certChain
     * @param enc
     * @return ok
     */
    Result updateRaServerConfig(Integer keyIndex, String priKeyPwd, MultipartFile certChain, MultipartFile enc);

    /**
     * 初始化ra的配置信息，包含ra服务证书，CA证书
     *
     * @param keyIndex
     * @param priKeyPwd 密码
     * @param certChain 加密证书
     * @param enc
     * @return
     */
    Result initRaServerConfig(Integer keyIndex, String priKeyPwd, MultipartFile certChain, MultipartFile enc);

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
     * @param certDn
     * @param keyLength
     * @param keyAlg
     * @param isInit 是否使用HSM
     * @return p10字符串
     */
    Result genRaServerCertP10(String certDn, int keyLength, String keyAlg, boolean isInit) throws Exception;

    /**
     * 下载RA服务P10文件
     *
     * @param zipFileName
     * @return p10字符串
     */
    Result downloadRaServerCertReq(String zipFileName);

    /**
     * 获取RA服务颁发者名称
     * @return
     */
    String getRAServiceDnName();
}
