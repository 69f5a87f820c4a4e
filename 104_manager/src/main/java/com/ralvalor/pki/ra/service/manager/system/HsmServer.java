package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.Result;

import org.springframework.web.multipart.MultipartFile;

/**
 * testHsmConnect is overloaded. The seven-argument form takes exactly the inputs of initHsmServer,
 * and the no-argument form takes none. isHsm reports 0 or 1.
 */
public interface HsmServer {

    /**
     * 初始化HSM
     * @param ip hsm 的地址
     * @param port hsm 的端口
     * @param signCertPwd
     * @param encCertPwd
     * @param signCert 加密密钥证书
     * @param encCert 签名密钥证书
     * @return true/false
     */
    Result initHsmServer(String ip, int port, String signCertPwd, String encCertPwd, MultipartFile signCert, MultipartFile encCert, MultipartFile certChain);

    /***
     * 测试HSM
     * @param ip hsm地址
     * @return 数字结果
     */
    Result testHsmConnect(String ip, int port, String signCertPwd, String encCertPwd, MultipartFile signCert, MultipartFile encCert, MultipartFile certChain);

    /**
     * 初始化阿里HSM
     * @param ip hsm地址
     * @return
     */
    Result initAliHsmServer(String ip, int port);

    /**
     * 测试阿里HSM
     * @param ip hsm地址
     * @return
     */
    Result testAliHsmConnect(String ip, int port);

    /**
     * 测试imp，sdf连接
     *
     * @return
     */
    Result testHsmConnect();

    /**
     * hsm是否已经存在，供前端判断调用哪个版本的hsm测试连接方法
     *
     * @return 0无  1有
     */
    Result isHsm();

    /**
     * 初始化三未信安加密機
     * */
    Result saveSwxaHsm(String ip, int port, String certPwd, boolean isFirstServer);

    /**
     * Takes the same four arguments as saveSwxaHsm, so a connection can be tried with the values
     * that would be saved.
     */
    Result testSwxaHsmConnect(String ip, int port, String certPwd, boolean isFirstServer);

    /**
     * 获取当前加密机，供质检和部署对比
     * @return HsmInfoVO
     */
    Result getHsmInfo();
}
