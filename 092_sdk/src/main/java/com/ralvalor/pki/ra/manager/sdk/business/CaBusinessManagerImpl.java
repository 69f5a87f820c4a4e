/*
 * Talks to a CA server through the CmpApi SDK and turns each SdkResult into the application's
 * Result type. Every public method except testCaServerConnect builds a fresh CmpApi from the
 * shared settings in CommonVariable, calls one SDK operation, passes the outcome through
 * getResult, and on success reshapes the JSON info string into what callers receive. The
 * constructor is picked the same way each time: the key-index and password form when an HSM is in
 * use with the SM2 key algorithm, and the private-key form otherwise. testCaServerConnect instead
 * builds its chain from the stored super CA certificates plus an uploaded or stored p7b, hashes
 * that p7b and sends the hash to probe the server. Failures are mostly reported as error codes set
 * on the returned Result rather than thrown.
 */
package com.ralvalor.pki.ra.manager.sdk.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.ErrorBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.cert.VerifyCert;
import com.ralvalor.pki.ra.core.util.file.FileUtils;

import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CaBusinessManagerImpl implements CaBusinessManager {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Bound from the ca.open.api.https property and passed into every CmpApi built in this class,
     * so it is the only switch for the transport these calls use.
     */
    @Value("${ca.open.api.https}")
    private boolean isHttps;
    /***
     * @Description: 配置CA服务ip、port，验证CA的连通性
     * @Param:[file, caServerIp, caServerPort]
     * @return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result testCaServerConnect(MultipartFile file, String caServerIp, int caServerPort) {
        // Errors found along the way are set on this Result; the early returns below hand it back
        // as soon as a step fails.
        Result result = new Result();
        X509Certificate[] superCaCerts = null;
        int length = 0;
        try {
            // The stored super CA certificates start the chain sent to the server. A null value
            // becomes an empty array, so length is 0 and the chain holds only what this call adds.
            superCaCerts = CommonVariable.getSuperCaCerts();
            if(superCaCerts == null){
                superCaCerts = new X509Certificate[0];
            }
            length = superCaCerts.length;
        }catch (Exception e) {
            logger.info("获取CA历史证书异常");
            result.setError(ErrorEnum.GET_HISTORY_CA_CERT_ERROR);
        }
        X509Certificate[] caCerts = null;
        X509Certificate caCert = null;
        byte[] p7bContent = new byte[0];
        String sigAlgName = null;
        // With an upload, the chain gets one extra slot after the stored certificates. For
        // example, 2 stored super certificates give an array of 3: indices 0 and 1 are copied, and
        // index 2 receives the first certificate parsed from the upload.
        if(file != null){
            caCerts = new X509Certificate[length + 1];
            for (int i = 0; i < superCaCerts.length; i++) {
                caCerts[i] = superCaCerts[i];
            }
            try {
                p7bContent = file.getBytes();
            } catch (Exception e) {
                logger.info("文件转换bytes异常");
                result.setError(ErrorEnum.FILE_TO_BYTES_ERROR);
                return result;
            }
            // The uploaded p7b is checked before it is parsed, and a failure returns the
            // verifier's own error unchanged.
            Result verifyResult = VerifyCert.verifyP7bCertList(p7bContent);
            if(!verifyResult.isSuccess()){
                result.setError(verifyResult.getError());
                return result;
            }
            List<X509Certificate> certs = null;
            try {
                certs = SignedDataUtils.resolveCertChain(p7bContent);
            }catch (Exception e){
                logger.error("配置CA服务解析证书链异常",e);
                result.setError(ErrorEnum.CONVERT_CERT_ERROR);
                return result;
            }
            // The first certificate of the resolved chain is taken as the CA certificate. Its
            // signature algorithm name later selects the digest used for the hash.
            caCert = certs.get(0);
            caCerts[length] = caCert;
            String keyAlg = caCert.getPublicKey().getAlgorithm();
            sigAlgName = caCert.getSigAlgName();
        }else {
            caCerts = new X509Certificate[length];
            for (int i = 0; i < superCaCerts.length; i++) {
                caCerts[i] = superCaCerts[i];
            }
            try {
                p7bContent = FileUtils.readByBinary(PathConstants.CA_TRUST_SERVICE_CERT_FILE_PATH);
            } catch (Exception e) {
                logger.info("读取服务器已存证书链异常");
                result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
                return result;
            }
            List<X509Certificate> certs = null;
            try {
                certs = SignedDataUtils.resolveCertChain(p7bContent);
            }catch (Exception e){
                logger.error("配置CA服务解析证书链异常",e);
                result.setError(ErrorEnum.CONVERT_CERT_ERROR);
                return result;
            }
            // Here the parsed certificate supplies only the signature algorithm name; unlike the
            // upload branch, it is not added to caCerts.
            caCert = certs.get(0);
            String keyAlg = caCert.getPublicKey().getAlgorithm();
            sigAlgName = caCert.getSigAlgName();
        }
        String p7bHashCode = null;
        String urlEncode = null;
        try {
            // HSM
            if(CommonVariable.isUseHsm()){
                p7bHashCode = HsmUtils.digestByYunHsm(sigAlgName, Base64.toBase64String(p7bContent));
            }else{
                p7bHashCode = HsmUtils.digestByBC(sigAlgName, Base64.toBase64String(p7bContent));
            }
            // The hash is URL-encoded as UTF-8 before it is given to sendCaServerMessages. Only
            // the encoded form is sent, and the raw hash is only logged.
            urlEncode = URLEncoder.encode(p7bHashCode, "UTF-8");
            logger.info("p7bHashCode===========:" + p7bHashCode);
            logger.info("测试CA服务证书链HASH值==========" + urlEncode);
        } catch (Exception e) {
            logger.error("测试CA服务连通性读取证书链异常",e);
            result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
            return result;
        }
        CmpApi cmpApi = null;
        // 判断是否是SM2国密或者RSA证书,HSM-SM2证书加密方式特殊，所以如果是HSM-SM2的话会在继续封装一个参数，keyIndex和key,表示当前使用
        // HSMSM2的key对应的下标
        if(CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())){
            cmpApi = new CmpApi(0,null,caCerts,null,(String)caServerIp,(int) caServerPort,
                    null,sigAlgName,isHttps,true);
        }else{
            cmpApi = new CmpApi(null,caCerts,null,(String)caServerIp,(int) caServerPort,
                    null,sigAlgName,isHttps,false);
        }
        // The probe result goes through getResult, so a successful connection returns a Result
        // with no info and no error.
        SdkResult caServerResult = cmpApi.sendCaServerMessages(caServerIp, caServerPort, urlEncode,
                caCerts);
        result = getResult(caServerResult);
        return result;
    }

    /**
     * Maps an SdkResult to a Result. A successful SDK call yields an empty Result that callers
     * then fill with info. A failure is classified by its error code: two code families collapse
     * into one generic SDK error, and every other code is copied across with its message.
     */
    private static Result getResult(SdkResult sdkResult){
        Result result = new Result();
        if (!sdkResult.isSuccess()) {
            // Only the first three characters of the code's string form are compared. For example,
            // 31002 gives "310" and becomes CA_SDK_INNER_EXCEPTION, while 40001 gives "400" and is
            // passed through as code 40001 with the SDK's message.
            String code = String.valueOf(sdkResult.getErrorBean().getErrCode()).substring(0,3);
            if("300".equals(code) || "310".equals(code)){
                result.setError(ErrorEnum.CA_SDK_INNER_EXCEPTION);
            }else{
                ErrorBean errorBean = new ErrorBean(sdkResult.getErrorBean().getErrCode(),sdkResult.getErrorBean().getErrMsg());
                result.setErrorBean(errorBean);
            }
        }
        return result;
    }

    /**
     * @Description: 获取RA根证书subjectDN
     * @Return com.ralvalor.pki.ra.core.common.Result
     */
    public Result getRaBaseDN() {
        CmpApi cmpApi = null;
        // The HSM-SM2 form takes the configured key index and key password in place of the RA
        // signing private key. Both forms also receive the super CA certificates, the CA service
        // certificate, the server IP and port, the RA signing serial, the signature algorithm name
        // and isHttps. The same selection is repeated in every method below.
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult raBaseDNResult = cmpApi.getRaBaseDN();
        Result result = getResult(raBaseDNResult);
        // A null error bean is treated as success. The SDK info is then a JSON string, and only
        // its baseDn field becomes the Result info.
        if(null == result.getErrorBean()){
            // 返回信息是json串，取其中的baseDn
            String raBaseDN = (String) raBaseDNResult.getInfo();
            JSONObject jsonObject = JSONObject.parseObject(raBaseDN);
            String baseDn = (String) jsonObject.get("baseDn");
            result.setInfo(baseDn);
        }
        return result;
    }

    /**
     *@Description: 查询证书状态接口
     *@Param: [signSn]
     *@return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result getCertStatus(String signSn) {
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        // The certificate is identified by its signing serial number, passed through unchanged.
        SdkResult certStatusResult = cmpApi.getCertStatus(signSn);
        Result result = getResult(certStatusResult);
        if(null == result.getErrorBean()){
            String certStatus = (String) certStatusResult.getInfo();
            JSONObject jsonObject = JSONObject.parseObject(certStatus);
            // Only the status field of the returned JSON is kept, read as an int and returned as
            // the Result info.
            int status = (int) jsonObject.get("status");
            result.setInfo(status);
        }
        return result;
    }

    /**
     * @Description: 通过签名证书序列号下载证书
     * @Param:[signSn]
     * @return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result downloadCertDataInfo(String signSn) {
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult certByteResult = cmpApi.downloadCertByteInfo(signSn);
        Result result = getResult(certByteResult);
        if(null == result.getErrorBean()){
            // The CA's JSON must contain signCert. A blank or missing value is logged with the
            // whole response and returned as GET_USER_CERT_INFO_IS_EMPTY, before any chain is
            // built.
            String certByte = (String) certByteResult.getInfo();
            Map<String , String> map = new HashMap<String , String>();
            JSONObject jsonObject = JSONObject.parseObject(certByte);
            String signCertStr = (String) jsonObject.get("signCert");
            if(StringUtils.isBlank(signCertStr)){
                logger.info("sdk接口-获取的签名或加密证书为空："+certByte);
                result.setError(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
                return result;
            }
            X509Certificate signCert = CertUtils.getCertFromStr(signCertStr);
            List<X509Certificate> caTrustCert = CommonVariable.getTrustCaCerts();
            // The trust list is copied into a new ArrayList, so adding the user's certificates
            // here does not change the list returned by getTrustCaCerts.
            List<X509Certificate> caTrust = new ArrayList<X509Certificate>(caTrustCert);
            caTrust.add(signCert);
            try {
                // The signing chain is built from the trust certificates followed by the signing
                // certificate, and stored under signCert as the string form produced by
                // createCertChainByCerts.
                String signTrustCert = SignedDataUtils.createCertChainByCerts(caTrust);
                map.put("signCert",signTrustCert);
                String encCertStr = (String) jsonObject.get("encCert");
                if(StringUtils.isNotBlank(encCertStr)){
                    // 签名证书封装完后需要在list中加密证书
                    caTrust.remove(signCert);
                    X509Certificate encCert = CertUtils.getCertFromStr(encCertStr);
                    caTrust.add(encCert);
                    String encTrustCert = SignedDataUtils.createCertChainByCerts(caTrust);
                    map.put("encCert",encTrustCert);
                }
            } catch (Exception e) {
                logger.error("sdk接口-封装证书链异常",e);
                result.setError(ErrorEnum.BUILD_TRAIN_CERT_P7b_IS_ERROR);
                return result;
            }
            // The map holds signCert for every successful download, and encCert only when the CA
            // returned a non-blank encryption certificate.
            result.setInfo(map);
        }
        return result;
    }

    /**
     * 通过证书序列号获取证书详细信息
     */
    public Result getCertDetailInfoBySingSn(String signSn) {
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult certDetailResult = cmpApi.getCertDetailInfo(signSn);
        Result result = getResult(certDetailResult);
        if(null == result.getErrorBean()){
            // The certificate detail JSON is returned as the raw string, without parsing, so
            // callers must interpret its fields themselves.
            String certDetail = (String) certDetailResult.getInfo();
            result.setInfo(certDetail);
        }
        return result;
    }

    /**
     *@Description: 同步证书模板
     *@return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result synCertTemplateList() {
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult certTempListResult = cmpApi.getCertTemplateList();
        Result result = getResult(certTempListResult);
        if(null == result.getErrorBean()){
            String certTempList = (String) certTempListResult.getInfo();
            List<SynTempInfo> synTempInfoList = null;
            try{
                // The template list is expected to be a JSON array of SynTempInfo objects. If it
                // cannot be parsed, the call fails with SYN_CERT_TEMP_INFO_FORMAT_ERROR instead of
                // returning partial data.
                synTempInfoList = JSON.parseArray(certTempList, SynTempInfo.class);
            }catch(Exception e){
                logger.info("解析json错误",e);
                result.setError(ErrorEnum.SYN_CERT_TEMP_INFO_FORMAT_ERROR);
                return result;
            }
            result.setInfo(synTempInfoList);
        }
        return result;
    }

    /**
     *@Description: 通过模板编号获取模板详细信息
     *@Param: [tempNo]
     *@return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result getCertTemplateDetailInfoByTempNo(String tempNo) {
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult certTempDetailResult = cmpApi.getCertTemplateDetailInfo(tempNo);
        Result result = getResult(certTempDetailResult);
        if(null == result.getErrorBean()){
            // The template detail for tempNo is passed on as the raw JSON string, as with the
            // certificate detail above.
            String certTempDetail = (String) certTempDetailResult.getInfo();
            result.setInfo(certTempDetail);
        }
        return result;
    }

    /**
     *@Description: 获取RA管理员模板
     *@return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result getRaOperatorCertTemp(){
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        SdkResult raOperatorCertTemp = cmpApi.getRaOperatorCertTemp();
        Result result = getResult(raOperatorCertTemp);
        if(null == result.getErrorBean()){
            String raOperatorCertTempInfo = (String) raOperatorCertTemp.getInfo();
            // The CA's field names are renamed to the keys callers use: code becomes tempCode,
            // signAlgStr becomes signAlg, keySize becomes privateKeyLength and maxValidity becomes
            // maxDate. Fields missing from the JSON become null values in the map.
            JSONObject jsonObject = JSONObject.parseObject(raOperatorCertTempInfo);
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("tempCode",jsonObject.get("code"));
            map.put("signAlg",jsonObject.get("signAlgStr"));
            map.put("privateKeyLength",jsonObject.get("keySize"));
            map.put("maxDate",jsonObject.get("maxValidity"));
            // The numeric keyAlg is translated to a name. The value 1 maps to the RSA constant,
            // and any other value, for example 2, maps to the SM2 constant.
            map.put("keyAlg",((int) jsonObject.get("keyAlg")) == 1? Constants.KEY_ALG_NAME_RSA : Constants.KEY_ALG_NAME_SM2);
            result.setInfo(map);
        }
        return result;
    }

    /**
     *@Description: ra管理员登录鉴权
     *@Param: [signSn]
     *@return: com.ralvalor.pki.ra.core.common.Result
     */
    public Result raAdminLoginAuthen(String signSn) {
        CmpApi cmpApi = null;
        if (CommonVariable.isUseHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                    CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                    CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                    CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true);
        } else {
            cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(), CommonVariable.getSuperCaCerts(),
                    CommonVariable.getCaServiceCert(), CommonVariable.getCaServiceIp(),
                    CommonVariable.getCaServicePort(), CommonVariable.getRaSingSn(),
                    CommonVariable.getSigAlgName(), isHttps, false);
        }
        // The administrator is identified by the signing serial passed in, and the CA's answer is
        // checked before it is parsed.
        SdkResult raOperatorCertTemp = cmpApi.raAdminLoginAuthen(signSn);
        Result result = getResult(raOperatorCertTemp);
        if(null == result.getErrorBean()){
            String raOperatorCertTempInfo = (String) raOperatorCertTemp.getInfo();
            // An empty or blank answer from a successful call is still treated as a failure,
            // reported as CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY.
            if(StringUtils.isBlank(raOperatorCertTempInfo)){
                result.setError(ErrorEnum.CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY);
                return result;
            }
            JSONObject jsonObject = JSONObject.parseObject(raOperatorCertTempInfo);
            // Four fields are copied under their original names: admin type, signing certificate
            // status, signing certificate data and encryption certificate data. Any field the CA
            // omits is stored as null.
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("adminType",jsonObject.get("adminType"));
            map.put("signCertStatus",jsonObject.get("signCertStatus"));
            map.put("signCertData",jsonObject.get("signCertData"));
            map.put("encCertData",jsonObject.get("encCertData"));
            result.setInfo(map);
        }
        return result;
    }

}
