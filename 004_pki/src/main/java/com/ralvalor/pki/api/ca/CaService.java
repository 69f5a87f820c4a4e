package com.ralvalor.pki.api.ca;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.models.TemplateDO;
import com.ralvalor.pki.vo.user.UserInfoVo;

import java.security.PublicKey;
import java.util.Map;

/**
 * Most operations take the business system as a String; getCrl alone takes it as an Integer.
 */
public interface CaService {

    Result registerUserInfo(UserInfoVo userInfoVo);

    /**
     * 生成证书
     * @param systemType 业务系统
     * @param p10 p10
     * @param type 证书类型
     * @param params 参数
     * @return
     * @throws Exception
     */
    Result generateCert(String systemType, Integer p10, String type, Map<String, Object> params) throws Exception;

    /**
     * Overload that takes a ready PublicKey and an int keyUsage instead of a type string.
     */
    Result generateCert(String systemType, Integer certType, PublicKey publicKey, int keyUsage, Map<String, Object> params) throws Exception;

    /**
     * Declares no checked exception, unlike generateCert and revokeCert.
     */
    Result updateCert(String systemType, Integer Interface, Map<String, Object> params, String type, Map<String, Object> map);

    Result revokeCert(String systemType, Integer type, String serialNumber, Map<String, Object> params) throws Exception;

    Result queryCert(String systemType, Map<String, Object> params);

    /**
     * Its systemType is an Integer, so a String system value cannot be passed here as it is.
     */
    Result getCrl(Integer systemType, Map<String, Object> params);


    /**
     * 生成证书
     * @param systemType 业务系统
     * @param p10 p10
     * @param publicKey 公钥
     * @param templateTypeEnum 模板类型
     * @param params 参数
     * @return
     * @throws Exception
     */
    Result generateAdminCert(String systemType, Integer p10, PublicKey publicKey, TemplateDO templateTypeEnum, Map<String, Object> params) throws Exception;

}
