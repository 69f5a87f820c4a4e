/*
 * Declares the CA initialization workflow: preparing keys in the crypto device and locally, and
 * issuing the self-signed root, CA server and administrator certificates. It also covers creating
 * a P10 request or importing a sub-CA chain, saving basic settings, and reporting or reading the
 * current step, recovery, reset and license upload. Every operation except getCaInfo returns the
 * shared Result wrapper, so callers read the outcome from it.
 */
package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securitymanager.service.vo.BasicConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerCertVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CertIssueInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CreateP10VO;

import org.springframework.web.multipart.MultipartFile;

public interface InitService {

    /**
     * 获取初始化密钥在加密机中存贮的下标
     * @param type  1 自身密钥， 2 签名密钥
     * @param keyAlg 密钥算法
     */
    Result getInitAlgInfo(Integer type, int keyAlg);

    /**
     * 自签发根证书
     */
    Result doIssueSelfRootCert(CertIssueInfoVO certIssueInfoVO);

    /**
     * 签发CA服务器加密证书和签名证书(RSA算法)
     */
    Result doIssueCaServerCert(CertIssueInfoVO certIssueInfoVO);

    /**
     * 生成本地加密密钥
     */
    Result genLocalEncryptKey();

    /**
     * 生成密钥加密密钥
     */
    Result genEncryptKey(Integer keyAlg);

    /**
     * 签发管理员证书
     * @param caManagerCertVO 请求对象信息
     * @param isCaOne 是否是系统管理员
     */
    Result doIssueCaAdminCert(CaManagerCertVO caManagerCertVO, boolean isCaOne);

    /**
     * t_admin验证系统管理员是否唯一
     */
    Result queryAdminIsUnique(Integer caId);

    /**
     * t_admin验证管理员操作签发是否为0
     */
    Result queryAdminIssueCounts();

    /**
     * 保存基本配置
     */
    Result saveBasicConfig(BasicConfigVO basicConfigVO);

    /**
     * 生成P10请求
     */
    Result createP10(CreateP10VO createP10VO);

    /**
     * 上报初始化步骤
     */
    Result reportInitStep(Integer status);

    /**
     * 查询初始化步骤
     */
    Result getInitStep();

    /**
     * Takes no input, so whatever it reports comes from the implementation's own state or
     * environment, and it reaches the caller only inside the Result.
     */
    Result getHsmList();

    /**
     * 自动恢复，初始化中
     */
    Result doRecoverSystem();

    /**
     * 重置系统
     */
    Result resetSystem();

    /**
     * 导入二级CA证书链
     * @param certChain 证书链
     */
    Result doImportSubCaChain(String certChain);

    /**
     * CA 配置界面查询ca信息
     */
    CaInfoVO getCaInfo(Integer caId);

    /**
     * CA配置界面上传授权文件
     */
    Result uploadLicenseFile(MultipartFile file);
}
