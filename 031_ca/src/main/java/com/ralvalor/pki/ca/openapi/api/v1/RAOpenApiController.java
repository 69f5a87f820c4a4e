/*
 * Serves the RA-facing HTTP endpoints under /v1/api. Most handlers read the RAinfoRep stored in
 * the request attribute "raInfo" and pass its id, plus any path value, to IRAOpenApiService. The
 * user-CA and template-manage endpoints call UserCaService or IRAOpenApiService without it. Every
 * service-backed handler maps the outcome the same way: a caught exception becomes
 * SERVER_INTERNAL_EXCEPTION, an unsuccessful Result writes its own error through resp, and
 * otherwise the Result's info object is the response body. The interface test endpoint instead
 * compares a client-sent hash with a digest of the current CA certificate chain, built by
 * calcCertChainHash and calHash.
 */
package com.ralvalor.pki.ca.openapi.api.v1;

import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.openapi.service.v1.IRAOpenApiService;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RAinfoRep;
import com.ralvalor.pki.ca.openpki.cmp.utils.JsonUtils;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA1DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA256DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * RA接口相关 Controller层
 *
 */
@RestController
public class RAOpenApiController {

    /**
     * Named after the runtime class, so log lines carry the concrete controller class name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private IRAOpenApiService raOpenApiService;

    @Autowired
    private UserCaService userCaService;

    @Resource
    private CaCertDao caCertDao;

    @Autowired
    private ConfigFileService configFileService;

    /**
     * RA业务接口测试接口
     * @param certChainHash 请求方的证书链hash
     * @param resp
     * @return 校验通过返回空，否则返回错误码
     */
    @RequestMapping(value = "/v1/api/interface/test", method = RequestMethod.GET)
    public Object raInterfaceApiTest(@RequestParam String certChainHash,
                                HttpServletResponse resp){
        // Checked before the CA certificate is read, so an uninitialised system answers
        // CA_HAS_NOT_INITED instead of reaching the chain lookup and hashing.
        if(!configFileService.verifySystemInitIsOK()){
            return ErrorEnum.CA_HAS_NOT_INITED.resp(resp);
        }

        //当前使用的ca证书
        CaCertDO caCertDO = caCertDao.getCurrentCaCert();
        // calcCertChainHash Base64-encodes this string's bytes before digesting it, so a client
        // must hash that same Base64 text with the same algorithm to match.
        String certChain = caCertDO.getCertChain();

        //计算证书链hash
        String calcCertChainHash = calcCertChainHash(certChain);
        // Null only comes from calcCertChainHash catching an exception, for example an unsupported
        // signature algorithm thrown by calHash, and is reported as a chain verification failure.
        if (null==calcCertChainHash){
            logger.error("证书链Hash值为空");
            return ErrorEnum.CA_CHAIN_VERIFY_FAIL.resp(resp);
        }

        // An exact, case-sensitive string comparison, so the client's hash must use the same text
        // encoding that the digest utilities produce.
        if (!calcCertChainHash.equals(certChainHash)){
            logger.error("证书链验签失败 请求Hash:"+certChainHash+"CA hash:"+calcCertChainHash);
            return ErrorEnum.CA_CHAIN_VERIFY_FAIL.resp(resp);
        }

        // Returning null on a match gives the caller an empty body, which the Javadoc defines as
        // the success signal.
        return null;
    }
    
    /**
     * 获取ra配置的basedn信息
     * @param req
     * @param resp
     * @return success json: {"baseDn": basedn}，否则返回错误码
     */
    @RequestMapping(value = "/v1/api/ra/baseDn", method = RequestMethod.GET)
    public Object getRABaseDN(HttpServletRequest req, HttpServletResponse resp){
        // Success needs both the attribute and a non-empty base DN; a missing attribute, a null DN
        // or an empty DN all give BASE_DN_NOT_EXIST_API.
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        if (null != rainfoRep && !StringUtils.isEmpty(rainfoRep.getRaBaseDn())) {
            Map<String, String> info = new HashMap<>();
            info.put("baseDn", StringUtils.isEmpty(rainfoRep.getRaBaseDn()) ? "" : rainfoRep.getRaBaseDn());
            return info;
        }
        return ErrorEnum.BASE_DN_NOT_EXIST_API.resp(resp);
    }
    
    /**
     * 获取发证clientDN对应证书的状态信息
     * @param sn       获取证书状态的证书sn
     * @param req
     * @param resp
     * @return 证书状态信息，失败返回错误码
     */
    @RequestMapping(value = "/v1/api/cert/status/{sn}", method = RequestMethod.GET)
    public Object getCertStatusBySN(@PathVariable String sn,
    		HttpServletRequest req, HttpServletResponse resp){
        // The RA id from the request attribute and the serial number go to the service together,
        // and the service's Result decides between the status payload and an error code.
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        Result certStatusResult = null;
        try {
            certStatusResult = raOpenApiService.getCertConfirmStatusBySN(rainfoRep.getId(), sn);
        } catch (ServiceException e) {
            logger.error("查询证书状态失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!certStatusResult.isSuccess()) {
            return certStatusResult.getError().resp(resp);
        }
        return certStatusResult.getInfo();
    }
    
    /**
     * 下载证书
     * @param sn
     * @param req
     * @param resp
     * @return 下载证书信息，失败返回错误码
     */
    @RequestMapping(value = "/v1/api/cert/download/{sn}", method = RequestMethod.GET)
    public Object getDownloadCerts(@PathVariable String sn,
                                 HttpServletRequest req, HttpServletResponse resp) {
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        Result result = null;
        try {
            // Unlike the other handlers this catches any Exception, so runtime failures from the
            // service also become SERVER_INTERNAL_EXCEPTION rather than propagating.
            result = raOpenApiService.getDownloadCerts(rainfoRep.getId(), sn);
        }catch (Exception e){
            logger.error("查询下载证书信息失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }

    /**
     * 证书详情查询接口
     *
     * @param sn
     * @param req
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/api/cert/detail/{sn}", method = RequestMethod.GET)
    public Object getCertDetail(@PathVariable String sn, HttpServletRequest req, HttpServletResponse resp) {
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        Result result = null;
        try {
            // Same pattern as the status lookup: the RA id and sn go to the service, and the
            // service's Result decides between the detail payload and an error.
            result = raOpenApiService.getCertDetailBySN(rainfoRep.getId(), sn);
        } catch (ServiceException e) {
            logger.error("查询证书详情异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }


    /**
     * 查询用户ca证书失效时间接口
     *
     * @param caId
     * @param resp
     * @return 成功返回结果信息，失败返回错误码
     */
    @RequestMapping(value = "/v1/api/userCAFileTime/{caId}", method = RequestMethod.GET)
    public Object getUserCAFileTime(@PathVariable Long caId, HttpServletResponse resp) {
        Result result = null;
        try {
            // Uses only the path caId; the RA attribute is not consulted here.
            result = userCaService.getUserCAFileTime(caId);
        } catch (ServiceException e) {
            logger.error("查询用户CA证书失效时间失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }

    /**
     * 查询用户CA的基本信息列表
     *
     * @return
     */
    @RequestMapping(value = "/v1/api/userCA/list", method = RequestMethod.GET)
    public Object getUserCAList(HttpServletResponse resp) {
        Result result = null;
        try {
            // Both arguments are passed as null; what that selects is decided by UserCaService.
            result = userCaService.queryUserCaBaseInfoList(null, null);
        } catch (ServiceException e) {
            logger.error("查询用户CA基本信息列表失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(!result.isSuccess()){
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }

    /**
     * 根据RAId查询授权模板列表
     * @param req
     * @return 授权模板列表，失败返回错误码
     */
    @RequestMapping(value = "/v1/api/template/list", method = RequestMethod.GET)
    public Object getRATemplateById(HttpServletRequest req, HttpServletResponse resp){
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        Result result = null;
        try {
            result = raOpenApiService.getRATemplateById(rainfoRep.getId());
            // Logs the Result through its toString before it is checked.
            logger.debug(""+result);
        } catch (ServiceException e) {
            logger.error("查询授权模板列表异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A service-level failure keeps its own error code, and a null result yields an empty
        // response body.
        if (result != null && !result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return result == null ? null : result.getInfo();
    }

    /**
     * 证书模板状态接口
     * @param templateCode 查询授权模板状态的模板template_code
     * @param resp
     * @return 模板详情，失败返回错误码
     */
    @RequestMapping(value = "/v1/api/template/detail/{templateCode}", method = RequestMethod.GET)
    public Object getTemplateDetail(@PathVariable String templateCode, HttpServletRequest req,
                                       HttpServletResponse resp){
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        Result templateStatus = null;
        try {
            // templateCode is looked up together with the requesting RA's id.
            templateStatus = raOpenApiService.getTemplateDetail(rainfoRep.getId(), templateCode);
        } catch (ServiceException e) {
            logger.error("查询授权模板状态异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!templateStatus.isSuccess()) {
            return templateStatus.getError().resp(resp);
        }
        return templateStatus.getInfo();
    }

    /**
     * 查询ra模板管理信息
     *
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/api/template/manage", method = RequestMethod.GET)
    public Object getRAmanageTemplateInfo(HttpServletResponse resp) {
        Result rAmanageTemplateInfo = null;
        try {
            // Takes no RA id or parameters, so the reply does not depend on which RA calls it.
            rAmanageTemplateInfo = raOpenApiService.getRAmanageTemplateInfo();
        } catch (ServiceException e) {
            logger.error("查询RA模板管理信息异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!rAmanageTemplateInfo.isSuccess()) {
            return rAmanageTemplateInfo.getError().resp(resp);
        }
        return rAmanageTemplateInfo.getInfo();
    }

    /**
     * Reads the raw body as JSON, requires a non-empty "sn" entry, then hands the whole parsed map
     * and the requesting RA's id to RALoginVerify.
     */
    @RequestMapping(value = "/v1/api/ra/login", method = RequestMethod.POST)
    public Object raLoginVerify(@RequestBody byte[] parMap, HttpServletRequest req, HttpServletResponse resp) {
        RAinfoRep rainfoRep = (RAinfoRep) req.getAttribute("raInfo");
        // The String constructor without a charset decodes the bytes with the platform default
        // charset, so non-ASCII JSON depends on the server's default encoding.
        String par = new String(parMap);
        Map map = JsonUtils.json2Object(par, Map.class);
        String sn = (String) map.get("sn");
        // isEmpty treats both a missing key (null) and an empty string as absent, and either gives
        // MISSING_REQUIRED_PARAMETERS before the service is called.
        if (StringUtils.isEmpty(sn)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result = null;
        try {
            result = raOpenApiService.RALoginVerify(map,rainfoRep.getId());
        } catch (ServiceException e) {
            logger.error("RA登录过程校验失败，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }

    /**
     * 计算证书链hash
     * 
     * @param certChain 证书链
     * @return 证书链hash，计算失败返回null
     */
    private String calcCertChainHash(String certChain) {
        // Stays null when hashing throws, and that null is how raInterfaceApiTest detects a
        // failure.
        String certChainHash = null;
        try {
            //证书链为base64
            certChainHash = calHash(Base64.toBase64String(certChain.getBytes()));
        }catch (Exception e){
            logger.error("证书链hash计算错误，",e);
        }
        return certChainHash;
    }

    /**
     * Chooses the digest from the admin CA's signature algorithm: SM3withSM2 uses SM3, SHA256 with
     * RSA or ECDSA uses SHA-256, and SHA1 with RSA uses SHA-1. Any other algorithm throws.
     * Constants.CRYPT_DEVICE_TYPE then selects the digestByBC or the Yunhsm implementation of that
     * digest.
     */
    private String calHash(String certChain) throws Exception {
        //如果是sm2证书，使用sm3计算摘要
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // Reads the algorithm of the admin CA in Constants.CA_INFO, not of the chain being hashed,
        // so both must use the same family.
        String sigAlgName = caInfoVO.getCaCert().getSigAlgName();
        // Never returned as "", because each branch below either assigns a digest or throws.
        String calHash = "";
        // Comparing intValue() avoids the reference comparison that == would do on two Integer
        // objects.
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                // Matching is case-insensitive against the enum's algorithm name.
                calHash = GMSSLSM3DigestUtils.digestByBC(certChain);
            } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())
                    || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
                //如果是rsa或者ecc证书，使用sha256计算摘要
                calHash = GMSSLSHA256DigestUtils.digestByBC(certChain);
            } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())) {
                calHash = GMSSLSHA1DigestUtils.digestByBC(certChain);
            } else {
                logger.error("不支持的hash算法:" + sigAlgName);
                // The exception is caught in calcCertChainHash, which returns null, and
                // raInterfaceApiTest then answers CA_CHAIN_VERIFY_FAIL.
                throw new Exception("不支持的hash算法");
            }
        } else {
            // Any device type other than the BC constant takes this branch, with the same
            // algorithm-to-digest mapping but using the Yunhsm digest methods.
            if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName())) {
                calHash = GMSSLSM3DigestUtils.digestByYunhsm(certChain);
            } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName())
                    || sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName())) {
                //如果是rsa或者ecc证书，使用sha256计算摘要
                calHash = GMSSLSHA256DigestUtils.digestByYunHsm(certChain);
            } else if (sigAlgName.equalsIgnoreCase(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName())) {
                calHash = GMSSLSHA1DigestUtils.digestByYunHsm(certChain);
            } else {
                logger.error("不支持的hash算法:" + sigAlgName);
                // Same outcome as the BC branch: caught upstream and reported as a chain
                // verification failure.
                throw new Exception("不支持的hash算法");
            }

        }

        // Holds the digest text from whichever utility ran; its format must match what the client
        // sends to the test endpoint.
        return calHash;
    }
}
