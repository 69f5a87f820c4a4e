/*
 * Declares the system initialization operations: database connection checks and setup, basic
 * configuration, root CA issuance, sub-CA certificate request generation and certificate chain
 * import, and super-administrator issuance. Every operation reports its outcome as a Result.
 */
package com.ralvalor.pki.api.init;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.vo.admin.AdminEditVO;
import com.ralvalor.pki.vo.common.InitBaseConfigVo;
import com.ralvalor.pki.vo.init.DataBaseInfoVO;
import com.ralvalor.pki.vo.init.RootCaIssueInfoVO;
import com.ralvalor.pki.vo.init.SystemAdminVO;

import java.io.OutputStream;

public interface InitService {

    /**
     * 获取初始化系统信息
     * @return
     */
    Result getSystemInfo();

    /**
     * 测试数据库连接
     * @param dataBaseInfo
     * @return
     */
    Result testConnection(DataBaseInfoVO dataBaseInfo) throws Exception;

    /**
     * 初始化系统数据库
     * @param dataBaseInfo
     * @return
     */
    Result setDataBase(DataBaseInfoVO dataBaseInfo) throws Exception;

    /**
     * 设置系统时区
     * @param caType
     * @return
     */
    Result setBasicConfig(Integer caType);

    /**
     *
     * 设置系统CA认证信息
     * @param dn
     * @param validity
     * @return
     */
    Result issueRootCert(String dn, Integer validity) throws Exception;

    /**
     * 生成子CA申请P10
     * @param caName
     * @return
     */
    Result generateSubCaP10(String caName) throws Exception;

    /**
     * 导入证书链
     * @param certChain
     * @return
     */
    Result importCertChain(byte[] certChain) throws Exception;

    /**
     * Overload of issueRootCert that takes the target system and an integer algorithm selector in
     * place of a validity period.
     */
    Result issueRootCert(SystemEnum system, String dn, Integer alg) throws Exception;

    Result doIntegrationInit(AdminEditVO adminEditVO) throws Exception;

    Result doReInit() throws Exception;

    /**
     * Overload of issueRootCert that takes a key length and a further integer ct alongside the
     * system and DN.
     */
    Result issueRootCert(SystemEnum system, String dn, Integer keyLength, Integer ct) throws Exception;

    Result issueSuperAdmin(String cn) throws Exception;

    Result check() throws Exception;

    /**
     * Takes the whole basic configuration bundled in an InitBaseConfigVo, not only a CA type as
     * setBasicConfig does.
     */
    Result saveBasicConfig(InitBaseConfigVo initBaseConfigVo);

    /**
     * Root issuance variant that takes all its parameters in a RootCaIssueInfoVO and, unlike the
     * other overloads, declares no checked exception.
     */
    Result issueInitRootCert(RootCaIssueInfoVO rootCaIssueInfoVO);

    Result issueCardSuperAdmin(SystemAdminVO systemAdminVO);

    Result getDbInfo();

    /**
     * Overload of generateSubCaP10 that also takes a signing algorithm code and an output stream,
     * and declares no checked exception.
     */
    Result generateSubCaP10(String caName, Integer signAlg, OutputStream outputStream);
}
