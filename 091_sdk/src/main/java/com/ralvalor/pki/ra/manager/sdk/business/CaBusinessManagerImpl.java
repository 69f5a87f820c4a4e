/*
 * Wraps a client for the CA service's CMP interface and turns each of its answers into the
 * project's own Result. Spring first sets isHttps, the Redis pool, the Redis client and the
 * transId cache expiry. Then initCmpApi builds one shared CmpApi on first use, from the RA keys,
 * certificates and CA address held in CommonVariable. Each CA query calls initCmpApi, makes one
 * CmpApi call, maps any error through getResult, and on success unpacks the answer's info into a
 * string, number, byte array, list or map. testCaServerConnect instead builds a temporary CmpApi
 * from stored root certificates plus an uploaded or stored p7b chain, hashes the p7b and sends it
 * to the given host and port.
 */
package com.ralvalor.pki.ra.manager.sdk.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.ca.sdk.CmpApi;
import com.ralvalor.ca.sdk.SdkResult;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.ErrorBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.cert.VerifyCert;
import com.ralvalor.pki.ra.core.util.file.FileUtils;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

@Service
public class CaBusinessManagerImpl implements CaBusinessManager {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 是否采用https协议跟ca服务进行连接，
     */
    @Value("${ca.open.api.https}")
    private boolean isHttps;

    /**
     * ca服务cmp请求的客户端
     */
    private CmpApi cmpApi;

    /**
     * Read by init to build redisClient, so init relies on this pool already being injected when
     * Spring calls it.
     */
    @Autowired
    private Pool<Jedis> jedisPool;

    /**
     * Both are passed into every CmpApi this class builds, the shared one and the temporary one in
     * testCaServerConnect; they stay null and 0 until init has run.
     */
    private RedisClient redisClient;
    private int transIdExpireTime;

    /**
     * 获取配置的transId缓存超时时间
     * @param transIdExpireTime
     */
    @Value("${transId.cache.expireTime}")
    private void init(int transIdExpireTime) {
        // Kept only to be handed to CmpApi constructors; this class never reads the cache itself.
        this.transIdExpireTime = transIdExpireTime;
        this.redisClient = new RedisClient(jedisPool);
    }

    /**
     * 初始化cmp api
     */
    public void initCmpApi() {
        // The lock makes concurrent first calls build a single client; once cmpApi is set it is
        // never rebuilt, so later changes to CommonVariable do not reach it.
        synchronized (this) {
            if (cmpApi == null) {
                // The SM2 constructor with key index and password is used only when the HSM flag
                // is exactly 1 and the key algorithm name is SM2, ignoring case; every other
                // combination uses the private-key constructor and passes false.
                if (CommonVariable.getIsHsm() == 1 && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                    //RA与CA之间报文采用SM2算法保护
                    cmpApi = new CmpApi(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                            CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                            CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                            CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, true, redisClient, transIdExpireTime);
                } else {
                    //RA与CA之间报文采用RSA算法保护
                    cmpApi = new CmpApi(CommonVariable.getRaSignPriKey(),
                            CommonVariable.getSuperCaCerts(), CommonVariable.getCaServiceCert(),
                            CommonVariable.getCaServiceIp(), CommonVariable.getCaServicePort(),
                            CommonVariable.getRaSingSn(), CommonVariable.getSigAlgName(), isHttps, false, redisClient, transIdExpireTime);
                }
            }
        }
    }

    /**
     * ca服务-获取用户CA证书的失效时间
     *
     * @param caId 用户CA的id
     * @return
     */
    @Override
    public Result getUserCACertFileTime(Long caId) {
        // cmpApi may still be null here, so every CA query starts by making sure it exists.
        initCmpApi();
        SdkResult sdkResult = cmpApi.getUserCAFileTime(caId);
        Result result = getResult(sdkResult);
        // String.valueOf turns a null info into the text "null" before it is encoded as UTF-8
        // bytes.
        if (null == result.getErrorBean()) {
            // 调用方按CA应答体的字节读取失效时间
            result.setInfo(String.valueOf(sdkResult.getInfo()).getBytes(StandardCharsets.UTF_8));
        }
        return result;
    }

    /**
     * CA的开放接口中没有CA名称约束的查询
     */
    @Override
    public Result getCaTemplateNameConstraints(Long caId) {
        // Answers at once without building or calling the CA client.
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    /**
     * CA的开放接口中没有CA核心扩展项的查询
     */
    @Override
    public Result getCaCoreExtendByCaId(Long caId) {
        return Result.failure(ErrorEnum.CA_NOT_PROVIDE_INTERFACE);
    }

    /**
     * ca服务-cmp 获取用户CA
     *
     * @return
     */
    @Override
    public Result getUserCA() {
        initCmpApi();
        SdkResult sdkResult = cmpApi.getUserCA();
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            logger.info("接收CA返回的用户CA名称：{}", result.getInfo());
            // The SDK's info object is handed on unchanged, without parsing.
            result.setInfo(sdkResult.getInfo());
        }
        return result;
    }

    @Override
    public Result testCaServerConnect(MultipartFile file, String caServerIp, int caServerPort) {
        Result result = new Result();
        //证书链数组长度
        int length = 0;
        //历史根证书数组
        X509Certificate[] superCaCerts = null;
        try {
            superCaCerts = CommonVariable.getSuperCaCerts();
            // A null root list becomes an empty array, so the copy loops below run zero times.
            if (superCaCerts == null) {
                length = 0;
                superCaCerts = new X509Certificate[length];
            } else {
                length = superCaCerts.length;
            }
        } catch (Exception e) {
            logger.info("获取CA历史证书异常");
            result.setError(ErrorEnum.GET_HISTORY_CA_CERT_ERROR);
        }
        X509Certificate[] caCerts = null;
        //顶层证书链
        X509Certificate caCert = null;
        //服务器上的缓存证书链信息，设置默认值
        byte[] p7bContent = new byte[0];
        String sigAlgName;
        if (file != null) {
            try {
                p7bContent = file.getBytes();
            } catch (Exception e) {
                logger.info("文件转换bytes异常");
                result.setError(ErrorEnum.FILE_TO_BYTES_ERROR);
                return result;
            }
            // An uploaded p7b must pass chain verification before it is parsed; on failure the
            // verifier's own error is returned.
            Result verifyResult = VerifyCert.verifyP7bCertList(p7bContent);
            if (!verifyResult.isSuccess()) {
                result.setError(verifyResult.getError());
                return result;
            }
            List<X509Certificate> certs = null;
            try {
                certs = SignedDataUtils.resolveCertChain(p7bContent);
            } catch (Exception e) {
                logger.error("配置CA服务解析证书链异常", e);
                result.setError(ErrorEnum.CONVERT_CERT_ERROR);
                return result;
            }
            //调整证书链数组的长度
            length += certs.size();
            // The array holds the stored roots first, then the parsed chain reversed. With 2 roots
            // and a chain [server, intermediate, root], length is 5: roots go to 0 and 1, then
            // certs[0] goes to 4, certs[1] to 3 and certs[2] to 2.
            caCerts = new X509Certificate[length];
            //将根证书链存到数组前部
            for (int i = 0; i < superCaCerts.length; i++) {
                caCerts[i] = superCaCerts[i];
            }
            //p7b包中以请求的服务端证书开始存放，根证书在最后
            caCert = certs.get(0);
            // The signature algorithm comes from the first certificate; after the loop below
            // caCert holds the last list entry, so the key-algorithm check further down looks at
            // that certificate in this branch.
            sigAlgName = caCert.getSigAlgName();
            //将证书链反向存，放到后部
            for (int i = 0; i < certs.size(); i++) {
                caCert = certs.get(i);
                caCerts[length - i - 1] = caCert;
            }
        } else {
            // In the stored-file branch caCerts holds only the roots, and the stored chain is used
            // just for the hash and for the first certificate's algorithm.
            caCerts = new X509Certificate[length];
            //将根证书链存到数组前部
            for (int i = 0; i < superCaCerts.length; i++) {
                caCerts[i] = superCaCerts[i];
            }
            List<X509Certificate> certs = null;
            try {
                // When no file is uploaded, the chain the server already holds at this fixed path
                // is read instead.
                p7bContent = FileUtils.readByBinary(PathConstants.CA_TRUST_SERVICE_CERT_FILE_PATH);
            } catch (Exception e) {
                logger.info("读取服务器已存证书链异常");
                result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
                return result;
            }
            try {
                certs = SignedDataUtils.resolveCertChain(p7bContent);
            } catch (Exception e) {
                logger.error("配置CA服务解析证书链异常", e);
                result.setError(ErrorEnum.CONVERT_CERT_ERROR);
                return result;
            }
            //p7b包中以请求的服务端证书开始存放，根证书在最后
            caCert = certs.get(0);
            sigAlgName = caCert.getSigAlgName();

        }
        //该密钥算法、密钥长度支持性校验错误提示
        try {
            String keyAlg = CertUtils.getKeyAlg(caCert);
            //验证是否为三未信安密码机
            if (CommonVariable.getIsHsm() == 2) {
                if ("NISTP256".equalsIgnoreCase(keyAlg)) {
                    logger.error("三未信安密码机不支持NIST256算法");
                    result.setError(ErrorEnum.SWXA_HSM_NOT_SUPPORT_NIST);
                    return result;
                }
            }
        } catch (Exception e) {
            logger.error("获取证书秘钥算法异常", e);
            result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
            return result;
        }
        String p7bHashCode = null;
        try {
            //通过密码机对文件hash运算
            if (0 != CommonVariable.getIsHsm()) {
                p7bHashCode = HsmUtils.digestByYunHsm(sigAlgName, Base64.toBase64String(p7bContent));
            } else {
                p7bHashCode = HsmUtils.digestByBC(sigAlgName, Base64.toBase64String(p7bContent));
            }
            logger.info("p7bHashCode==========={}", p7bHashCode);
        } catch (Exception e) {
            logger.error("测试CA服务连通性读取证书链异常", e);
            result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
            return result;
        }
        SdkResult sdkResult;
        CmpApi initCmpApi;
        // Mirrors initCmpApi's choice of SM2 or RSA, but passes no key, no CA service certificate
        // and no serial; the target address comes from the arguments and the trust list is the
        // caCerts built above.
        if (CommonVariable.getIsHsm() == 1 && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            //支持RA与CA之间报文采用SM2算法保护
            initCmpApi = new CmpApi(0, null,
                    caCerts, null,
                    caServerIp, caServerPort, null, sigAlgName, isHttps, true, redisClient, transIdExpireTime);
        } else {
            //支持RA与CA之间报文采用RSA算法保护
            initCmpApi = new CmpApi(null,
                    caCerts, null,
                    caServerIp, caServerPort, null, sigAlgName, isHttps, false, redisClient, transIdExpireTime);
        }
        // result is replaced by the mapping of this answer, so the method's outcome is whatever
        // the CA returns for the hash and chain.
        sdkResult = initCmpApi.sendCaServerMessages(caServerIp, caServerPort, p7bHashCode, caCerts);
        result = getResult(sdkResult);
        return result;

    }


    /**
     * 将sdk的返回结果转化为项目本身定义的返回结果
     *
     * @param sdkResult sdk返回的结果对象
     * @return 项目本身定义的错误码信息
     */
    private static Result getResult(SdkResult sdkResult) {
        // A Result with no error bean counts as success for callers, which all test getErrorBean()
        // for null.
        Result result = new Result();
        if (!sdkResult.isSuccess()) {
            // Only the first three characters of the code are used, so the code must have at least
            // three. For example, a code beginning 310 becomes the generic SDK error, while one
            // beginning 400 keeps the SDK's code and message.
            String code = String.valueOf(sdkResult.getErrorBean().getErrCode()).substring(0, 3);
            if ("300".equals(code) || "310".equals(code)) {
                //错误码以300或310开头时，显示 ca sdk内部异常
                result.setError(ErrorEnum.CA_SDK_INNER_EXCEPTION);
            } else {
                ErrorBean errorBean = new ErrorBean(sdkResult.getErrorBean().getErrCode(),
                        sdkResult.getErrorBean().getErrMsg());
                result.setErrorBean(errorBean);
            }
        }
        return result;
    }

    @Override
    public Result getRaBaseDN() {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.getRaBaseDN();
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            // The info is expected to be JSON text; only its baseDn field is returned.
            String raBaseDNResult = String.valueOf(sdkResult.getInfo());
            //将json字符串转化成对象
            JSONObject jsonObject = JSONObject.parseObject(raBaseDNResult);
            String baseDn = (String) jsonObject.get("baseDn");
            result.setInfo(baseDn);
        }
        return result;
    }

    /**
     * 获取用户证书状态
     *
     * @param signSn
     * @return
     */
    public Result getCertStatus(String signSn) {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.getCertStatus(signSn);
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            String certStatusResult = (String) sdkResult.getInfo();
            //将json字符串转化成对象
            JSONObject jsonObject = JSONObject.parseObject(certStatusResult);
            // The cast expects status to be an integer in the JSON; it becomes the whole info.
            int status = (int) jsonObject.get("status");
            result.setInfo(status);
        }
        return result;
    }

    /**
     * 根据签名证书sn下载用户数据
     *
     * @param signSn
     * @param isBase64
     * @return
     */
    @Override
    public Result downloadCertDataInfo(String signSn, boolean isBase64) {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.downloadCertByteInfo(signSn);
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            String certByteResult = (String) sdkResult.getInfo();
            // p7bCertMap gets the p7b forms plus the user CA certificate under CACert, while
            // base64CertMap gets only plain Base64 certificates.
            Map<String, String> p7bCertMap = new HashMap<String, String>();
            Map<String, String> base64CertMap = new HashMap<String, String>();
            //将json字符串转化成对象
            JSONObject jsonObject = JSONObject.parseObject(certByteResult);
            //签名证书不为空，则通过key-signCert获取
            String signCertStr = (String) jsonObject.get("signCert");
            String signCertStrP7b = (String) jsonObject.get("signCertP7b");
            // A blank signing certificate ends the call with an error even though the SDK call
            // itself succeeded.
            if (StringUtils.isBlank(signCertStr)) {
                logger.info("sdk接口-获取的签名或加密证书为空{}", certByteResult);
                result.setError(ErrorEnum.GET_USER_CERT_INFO_IS_EMPTY);
                return result;
            }
            // p7bCertMap holds the p7b forms plus the user CA certificate; base64CertMap holds only
            // the plain Base64 certificates.
            p7bCertMap.put("signCert", signCertStrP7b);
            base64CertMap.put("signCert", signCertStr);
            //加密证书不为空，则通过key-encCert获取
            String encCertStr = (String) jsonObject.get("encCert");
            // The encryption entries are added only when encCert is not blank; its p7b form is
            // read from the key encCertStrP7b.
            String encCertStrP7b = (String) jsonObject.get("encCertStrP7b");
            if (StringUtils.isNotBlank(encCertStr)) {
                p7bCertMap.put("encCert", encCertStrP7b);
                base64CertMap.put("encCert", encCertStr);
            }
            String userCACert = (String) jsonObject.get("userCACert");
            p7bCertMap.put("CACert", userCACert);
            // isBase64 decides which of the two maps is returned; the other is discarded.
            if (isBase64) {
                /**
                 * 将签名证书、加密证书存放于map，编码形式为base64
                 */
                result.setInfo(base64CertMap);
                return result;
            }
            /**
             *  将签名证书、加密证书、用户CA证书的p7b数据，存放于map
             */
            result.setInfo(p7bCertMap);
        }
        return result;
    }

    /**
     * ca服务-cmp 根据签名证书sn获取证书详细信息
     *
     * @param signSn
     * @return
     */
    @Override
    public Result getCertDetailInfoBySingSn(String signSn) {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.getCertDetailInfo(signSn);
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            // The detail JSON is returned as text, so the caller does the parsing.
            String certDetailResult = (String) sdkResult.getInfo();
            //返回的json字符串不需要解析，直接放入result
            result.setInfo(certDetailResult);
        }
        return result;
    }

    @Override
    public Result synCertTemplateList() {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.getCertTemplateList();
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            String certTempListResult = (String) sdkResult.getInfo();
            List<SynTempInfo> synTempInfoList;
            try {
                // Each array element is mapped onto a SynTempInfo; text that is not a valid JSON
                // array ends the call with a format error, not an exception.
                synTempInfoList = JSON.parseArray(certTempListResult, SynTempInfo.class);
            } catch (Exception e) {
                logger.info("解析json错误", e);
                result.setError(ErrorEnum.SYN_CERT_TEMP_INFO_FORMAT_ERROR);
                return result;
            }
            result.setInfo(synTempInfoList);
        }
        return result;
    }

    @Override
    public Result getCertTemplateDetailInfoByTempNo(String tempNo) {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.getCertTemplateDetailInfo(tempNo);
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            String certTempDetailResult = (String) sdkResult.getInfo();
            // Template details, too, are returned as unparsed JSON text.
            result.setInfo(certTempDetailResult);
        }
        return result;
    }

    public Result getRaOperatorCertTemp() {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.getRaOperatorCertTemp();
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            String raOperatorCertTempInfo = (String) sdkResult.getInfo();
            //将json字符串转化成对象
            JSONObject jsonObject = JSONObject.parseObject(raOperatorCertTempInfo);
            Map<String, Object> map = new HashMap<String, Object>();
            // The CA's field names are renamed for callers: code to tempCode, signAlgStr to
            // signAlg, keySize to privateKeyLength, maxValidity to maxDate.
            map.put("tempCode", jsonObject.get("code"));
            map.put("signAlg", jsonObject.get("signAlgStr"));
            map.put("privateKeyLength", jsonObject.get("keySize"));
            map.put("maxDate", jsonObject.get("maxValidity"));
            String keyAlgName = null;
            // 1 maps to RSA and 2 to SM2, and any other number to NISTP256. A missing keyAlg gives
            // null, and unboxing it in the comparison throws a NullPointerException.
            Integer keyAlg = (Integer) jsonObject.get("keyAlg");
            if ((1 == keyAlg)) {
                keyAlgName = "RSA";
            } else if (2 == keyAlg) {
                keyAlgName = "SM2";
            } else {
                keyAlgName = "NISTP256";
            }
            map.put("keyAlg", keyAlgName);
            result.setInfo(map);
        }
        return result;
    }

    /**
     * ca服务-cmp 根据签名证书sn进行RA管理员登录认证
     *
     * @param signSn
     * @return
     */
    @Override
    public Result raAdminLoginAuthen(String signSn) {
        this.initCmpApi();
        SdkResult sdkResult = cmpApi.raAdminLoginAuthen(signSn);
        Result result = getResult(sdkResult);
        if (null == result.getErrorBean()) {
            String raOperatorCertTempInfo = (String) sdkResult.getInfo();
            // An empty answer from a successful call is turned into its own error before any JSON
            // parsing.
            if (StringUtils.isBlank(raOperatorCertTempInfo)) {
                result.setError(ErrorEnum.CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY);
                return result;
            }
            //将json字符串转化成对象
            JSONObject jsonObject = JSONObject.parseObject(raOperatorCertTempInfo);
            Map<String, Object> map = new HashMap<String, Object>();
            // The four fields are copied under their own names; a field missing from the JSON is
            // stored as a null value.
            map.put("adminType", jsonObject.get("adminType"));
            map.put("signCertStatus", jsonObject.get("signCertStatus"));
            map.put("signCertData", jsonObject.get("signCertData"));
            map.put("encCertData", jsonObject.get("encCertData"));
            result.setInfo(map);
        }
        return result;
    }
}
