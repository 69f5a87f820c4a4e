package com.ralvalor.pki.api.cert;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.AdminTypeEnum;
import com.ralvalor.pki.common.enums.CertIssueTypeEnum;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.TemplateTypeEnum;

import java.security.PublicKey;
import java.util.Map;

/**
 * Several operations are overloaded and told apart only by parameter types or order. A call must
 * match the intended signature exactly.
 */
public interface CertService {

    /**
     * 生成根证书
     *
     * @param system 系统
     * @param name   名称
     * @param validity
     * @param params 参数
     * @return
     */
    Result generateRootCert(SystemEnum system, String name, Integer validity, Map<String, Object> params) throws Exception;


    /**
     * Same as the overload above, plus an Integer algType.
     */
    Result generateRootCert(SystemEnum system, String name, Integer validity, Integer algType, Map<String, Object> params)  throws Exception;

    /**
     * 生成服务端证书
     *
     * @param system 系统
     * @param name   证书主题
     * @param validity
     * @param params 参数
     * @return
     */
    Result generateServerCert(SystemEnum system, String name, Integer validity, Integer algType, Map<String, Object> params)  throws Exception;

    /**
     * 生成P10 请求
     *
     * @param system 系统
     * @param name   证书主题
     * @param type   算法类型
     * @param params 参数
     * @return
     * @throws Exception
     */
    Result generateP10(SystemEnum system, String name, TemplateTypeEnum type, Map<String, Object> params) throws Exception;


    /**
     * Takes the request as a p10 string, plus an Integer applyType.
     */
    Result generateSubCaCert(String p10, Integer validity, Map<String, Object> params) throws Exception;



    /**
     * Overload picked when the first argument is a String alg.
     */
    Result generateUserCert(String alg, Integer Type, CertPatternTemplageEnum templage, Map<String, Object> params) throws Exception;

    /**
     * Overload picked when the first argument is a PublicKey.
     */
    Result generateUserCert(PublicKey publicKey, String name, Integer type, CertPatternTemplageEnum templageEnum, Map<String, Object> params) throws Exception;

    /**
     * Overload picked when the first argument is an Integer id.
     */
    Result generateUserCert(Integer id, String name, CertPatternTemplageEnum templage, Map<String, Object> params) throws Exception;

    /**
     * 作为国密CA
     * 生成系统内部证书
     * 管理员证书
     * 用户证书
     * @param name               用户名称
     * @param templateTypeEnum   模板
     * @param params             参数
     * @return
     * @throws Exception
     */
    Result generateInnerCert(String name, TemplateTypeEnum templateTypeEnum, Map<String, Object> params) throws Exception;


    /**
     * Chosen through the CertIssueTypeEnum and AdminTypeEnum parameters.
     */
    Result generateAdminCert(String name, CertIssueTypeEnum type, AdminTypeEnum adminType, Map<String, Object> params) throws Exception;



    /**
     * Takes alg and code as Integers, while type, name and remark are Strings.
     */
    Result revokeUserCert(String type, Integer alg, String signSn, Integer code, String remark, Map<String, Object> params) throws Exception;

    Result queryCert(String type, Integer cert, String signSn, Map<String, Object> params) throws Exception;


    /**
     * 生成双证书
     * @param sn p10
     * @param certType
     * @param certP10
     * @param params
     * @return
     */
    Result generateAdminCert(String sn, int certType, String certP10, Map<String, Object> params);


    /**
     * Takes the same kinds of parameters as the overload above, with int and String swapped.
     * Swapping the first two arguments quietly calls the other method. Neither overload declares a
     * checked exception.
     */
    Result generateAdminCert(int certType, String sn, String certP10, Map<String, Object> params);
}
