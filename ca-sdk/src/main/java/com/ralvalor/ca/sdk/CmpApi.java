package com.ralvalor.ca.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.ca.bean.SignedAndEnvelopedData;
import com.ralvalor.ca.constant.SdkConstants;
import com.ralvalor.ca.constant.SdkErrorEnum;
import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.utils.SdkCertUtils;
import com.ralvalor.ca.utils.SdkHsmUtils;
import com.ralvalor.ca.utils.SdkRandomUtils;
import com.ralvalor.ca.vo.ErrorBean;
import com.ralvalor.ca.vo.FreeText;
import com.ralvalor.ca.vo.ManagerCertInfo;
import com.ralvalor.ca.vo.RevokeCertInfo;
import com.ralvalor.ca.vo.TempInfo;
import com.ralvalor.ca.vo.UpdateCertInfo;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.cache.RedisClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.crmf.OptionalValidity;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RA访问CA的客户端：
 * <ul>
 * <li>CMP（/v1/cmp）：先以GET取CA生成的随机数（recipNonce），再POST签名保护的PKIMessage，
 * CA以Base64编码的PKIMessage应答；签发、更新、撤销/冻结/解冻、密钥恢复、确认和错误消息；</li>
 * <li>RA开放接口（/v1/api/**）：请求头 sn（RA服务证书序列号）、time（毫秒时间戳）、sign（对签名原文的签名，Base64），
 * 签名原文见 {@link #buildSignSrcData(String, String, byte[])}。</li>
 * </ul>
 * 同一事务ID的确认和错误消息要带回CA在该事务中发出的随机数，故事务信息存放于redis，超时时间由构造参数指定。
 */
public class CmpApi {

    private static final Logger logger = LoggerFactory.getLogger(CmpApi.class);

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private static final int NONCE_LENGTH = 16;

    private static final int HTTP_TIMEOUT = 30000;

    /**
     * 密码设备中RA签名私钥的索引和口令
     */
    private int keyIndex;
    private String keyPwd;
    /**
     * RA签名私钥（软件方式）
     */
    private PrivateKey privateKey;
    /**
     * CA证书链，https时作为信任证书
     */
    private X509Certificate[] superCaCerts;
    /**
     * CA服务证书，用于验证CA应答的签名
     */
    private X509Certificate caCert;
    private String ip;
    private int port;
    /**
     * RA服务证书序列号（16进制）
     */
    private String raSn;
    /**
     * RA与CA之间报文的签名算法
     */
    private String sigAlg;
    private boolean https;
    /**
     * 是否使用密码设备签名
     */
    private boolean hsm;
    private RedisClient redisClient;
    /**
     * 事务信息缓存时间（秒）
     */
    private int expireTime;

    /**
     * 使用密码设备中的RA签名私钥
     */
    public CmpApi(int keyIndex, String keyPwd, X509Certificate[] superCaCerts, X509Certificate caCert, String ip,
                  int port, String raSn, String sigAlg, boolean https, boolean hsm, RedisClient redisClient,
                  int expireTime) {
        this.keyIndex = keyIndex;
        this.keyPwd = keyPwd;
        init(superCaCerts, caCert, ip, port, raSn, sigAlg, https, hsm, redisClient, expireTime);
    }

    /**
     * 使用软件RA签名私钥
     *
     * @param priKey PKCS#8编码的RA签名私钥
     */
    public CmpApi(byte[] priKey, X509Certificate[] superCaCerts, X509Certificate caCert, String ip, int port,
                  String raSn, String sigAlg, boolean https, boolean hsm, RedisClient redisClient, int expireTime) {
        init(superCaCerts, caCert, ip, port, raSn, sigAlg, https, hsm, redisClient, expireTime);
        if (priKey != null) {
            String keyAlg = sigAlg != null && sigAlg.toUpperCase().contains("RSA") ? "RSA" : "EC";
            try {
                this.privateKey = KeyFactory.getInstance(keyAlg, BC).generatePrivate(new PKCS8EncodedKeySpec(priKey));
            } catch (Exception e) {
                logger.error("RA签名私钥格式错误", e);
                if (!hsm) {
                    throw new IllegalArgumentException("RA签名私钥格式错误", e);
                }
            }
        }
    }

    private void init(X509Certificate[] superCaCerts, X509Certificate caCert, String ip, int port, String raSn,
                      String sigAlg, boolean https, boolean hsm, RedisClient redisClient, int expireTime) {
        this.superCaCerts = superCaCerts;
        this.caCert = caCert;
        this.ip = ip;
        this.port = port;
        this.raSn = raSn;
        this.sigAlg = sigAlg;
        this.https = https;
        this.hsm = hsm;
        this.redisClient = redisClient;
        this.expireTime = expireTime;
    }

    /**
     * 证书签发请求（cr）
     *
     * @param isUKey        管理员加密公钥是否为UKey导出的裸公钥
     * @param applyUserType 1-用户，2-管理员
     * @param certValidity  证书有效期（天）
     * @param signPubKey    Base64编码的签名公钥
     * @param encPubKey     Base64编码的加密公钥（管理员），为空时只申请签名证书
     * @param keyFormat     密钥格式
     * @return 成功时info为 {@link UserCertInfo}（用户）或 {@link ManagerCertInfo}（管理员）
     */
    public SdkResult sendIssuerCertReqMessages(Boolean isUKey, int applyUserType, String transId, String raDN,
                                               String caDN, int certValidity, TempInfo tempInfo, String signPubKey,
                                               String encPubKey, String signAlg, String certDN, Integer keyFormat) {
        List<CertReqMsg> msgs = new ArrayList<CertReqMsg>();
        long certReqId;
        try {
            certReqId = new BigInteger(62, new java.security.SecureRandom()).longValue();
            msgs.add(certReqMsg(certReqId, certDN, signPubKey, false, certValidity, signAlg, null));
            if (applyUserType == SdkConstants.APPLY_USER_TYPE_MANAGER && encPubKey != null && !encPubKey.isEmpty()) {
                msgs.add(certReqMsg(certReqId + 1, certDN, encPubKey, Boolean.TRUE.equals(isUKey), certValidity,
                        signAlg, null));
            }
        } catch (Exception e) {
            logger.error("组装证书申请消息异常", e);
            return failure(SdkErrorEnum.ILLEGAL_PARAMETER);
        }
        FreeText freeText = freeText(applyUserType);
        freeText.setTempInfo(tempInfo);
        freeText.setKeyFormat(keyFormat);
        PKIBody body = new PKIBody(PKIBody.TYPE_CERT_REQ, new CertReqMessages(msgs.toArray(new CertReqMsg[0])));
        return exchangeCert(applyUserType, transId, raDN, caDN, body, freeText, certReqId);
    }

    /**
     * 证书更新请求（kur）
     *
     * @param updateCertInfo 新公钥、签名算法等；不更新密钥时不带公钥
     * @param signSn         被更新证书的序列号
     */
    public SdkResult sendUpdateCertReqMessages(int applyUserType, String transId, String raDN, String caDN,
                                               int certValidity, TempInfo tempInfo, UpdateCertInfo updateCertInfo,
                                               String signSn, String certDN, Integer keyFormat) {
        List<CertReqMsg> msgs = new ArrayList<CertReqMsg>();
        long certReqId;
        try {
            certReqId = new BigInteger(62, new java.security.SecureRandom()).longValue();
            msgs.add(certReqMsg(certReqId, certDN, updateCertInfo.getSignPublicKey(), false, certValidity,
                    updateCertInfo.getSignAlg(), updateCertInfo.getSignValue()));
            if (applyUserType == SdkConstants.APPLY_USER_TYPE_MANAGER) {
                msgs.add(certReqMsg(certReqId + 1, certDN, updateCertInfo.getEncPublicKey(), false, certValidity,
                        updateCertInfo.getSignAlg(), null));
            }
        } catch (Exception e) {
            logger.error("组装证书更新消息异常", e);
            return failure(SdkErrorEnum.ILLEGAL_PARAMETER);
        }
        FreeText freeText = freeText(applyUserType);
        freeText.setTempInfo(tempInfo);
        freeText.setSignSn(signSn);
        freeText.setKeyFormat(keyFormat);
        PKIBody body = new PKIBody(PKIBody.TYPE_KEY_UPDATE_REQ, new CertReqMessages(msgs.toArray(new CertReqMsg[0])));
        return exchangeCert(applyUserType, transId, raDN, caDN, body, freeText, certReqId);
    }

    /**
     * 证书撤销请求（rr），冻结（revokeType 6）和解冻（revokeType 8）也经此发送
     */
    public SdkResult sendRevokeCertReqMessages(int applyUserType, String transId, String raDN, String caDN,
                                               String signSn, String userCertDn, int revokeType, String revokeReason) {
        RevDetails revDetails;
        try {
            CertTemplateBuilder builder = new CertTemplateBuilder();
            builder.setSerialNumber(new ASN1Integer(new BigInteger(signSn, 16)));
            if (userCertDn != null) {
                builder.setSubject(x500Name(userCertDn));
            }
            revDetails = new RevDetails(builder.build());
        } catch (Exception e) {
            logger.error("组装证书撤销消息异常", e);
            return failure(SdkErrorEnum.ILLEGAL_PARAMETER);
        }
        RevokeCertInfo revokeCertInfo = new RevokeCertInfo();
        revokeCertInfo.setRevokeType(revokeType);
        revokeCertInfo.setRevokeReason(revokeReason);
        FreeText freeText = freeText(applyUserType);
        freeText.setSignSn(signSn);
        freeText.setRevokeCertInfo(revokeCertInfo);
        PKIBody body = new PKIBody(PKIBody.TYPE_REVOCATION_REQ, new RevReqContent(revDetails));
        SdkResult result = exchange(transId, raDN, caDN, body, freeText, true);
        if (!result.isSuccess()) {
            return result;
        }
        PKIMessage resp = (PKIMessage) result.getInfo();
        if (resp.getBody().getType() != PKIBody.TYPE_REVOCATION_REP) {
            return failure(SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR);
        }
        PKIStatusInfo[] statuses = RevRepContent.getInstance(resp.getBody().getContent()).getStatus();
        SdkResult statusResult = checkStatus(statuses[0]);
        return statusResult != null ? statusResult : SdkResult.success(null);
    }

    /**
     * 密钥恢复请求（krr）
     *
     * @param publicKey Base64编码的用户签名公钥
     * @param signSn    被恢复证书的序列号
     */
    public SdkResult sendRecoveryCertReqMessages(String transId, String raDN, String caDN, String publicKey,
                                                 String signAlg, String userCertDn, String signSn, Integer keyFormat) {
        CertReqMsg msg;
        long certReqId;
        try {
            certReqId = new BigInteger(62, new java.security.SecureRandom()).longValue();
            msg = certReqMsg(certReqId, userCertDn, publicKey, false, 0, signAlg, null);
        } catch (Exception e) {
            logger.error("组装密钥恢复消息异常", e);
            return failure(SdkErrorEnum.ILLEGAL_PARAMETER);
        }
        FreeText freeText = freeText(SdkConstants.APPLY_USER_TYPE_USER);
        freeText.setSignSn(signSn);
        freeText.setKeyFormat(keyFormat);
        PKIBody body = new PKIBody(PKIBody.TYPE_KEY_RECOVERY_REQ, new CertReqMessages(msg));
        SdkResult result = exchange(transId, raDN, caDN, body, freeText, true, certReqId);
        if (!result.isSuccess()) {
            return result;
        }
        PKIMessage resp = (PKIMessage) result.getInfo();
        try {
            if (resp.getBody().getType() == PKIBody.TYPE_CERT_REP) {
                // CA在证书链缺失时以证书应答报错
                SdkResult statusResult = checkStatus(
                        CertRepMessage.getInstance(resp.getBody().getContent()).getResponse()[0].getStatus());
                return statusResult != null ? statusResult : failure(SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR);
            }
            ASN1Sequence seq = ASN1Sequence.getInstance(resp.getBody().getContent());
            SdkResult statusResult = checkStatus(PKIStatusInfo.getInstance(seq.getObjectAt(0)));
            if (statusResult != null) {
                return statusResult;
            }
            Certificate signCert = null;
            CertifiedKeyPair keyPair = null;
            for (int i = 1; i < seq.size(); i++) {
                ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
                if (tagged.getTagNo() == 0) {
                    signCert = CMPCertificate.getInstance(tagged.getObject()).getX509v3PKCert();
                } else if (tagged.getTagNo() == 2) {
                    keyPair = CertifiedKeyPair.getInstance(ASN1Sequence.getInstance(tagged.getObject()).getObjectAt(0));
                }
            }
            return SdkResult.success(userCertInfo(resp, signCert, keyPair));
        } catch (Exception e) {
            logger.error("解析CA密钥恢复应答异常", e);
            return failure(SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR);
        }
    }

    /**
     * 证书确认消息（certConf），CA据此把证书置为已确认
     *
     * @param cert 计算certHash所用的证书
     */
    public SdkResult sendCertConfirmContent(int applyUserType, String transId, String raDN, String caDN,
                                            X509Certificate cert) {
        JSONObject trans = getTrans(transId);
        if (trans == null) {
            return failure(SdkErrorEnum.TRANS_ID_NOT_EXIST);
        }
        CertStatus certStatus;
        try {
            byte[] certHash = cert == null ? new byte[0]
                    : MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
            certStatus = new CertStatus(certHash, BigInteger.valueOf(trans.getLongValue("certReqId")));
        } catch (Exception e) {
            return failure(SdkErrorEnum.BUILD_MESSAGE_EXCEPTION);
        }
        PKIBody body = new PKIBody(PKIBody.TYPE_CERT_CONFIRM,
                CertConfirmContent.getInstance(new DERSequence(certStatus)));
        return exchange(transId, raDN, caDN, body, freeText(applyUserType), false);
    }

    /**
     * 错误消息（error），告知CA本事务中签发的证书未被接受
     */
    public SdkResult sendErrorMsgContent(int applyUserType, String transId, String raDN, String caDN, int errorCode,
                                         String errorMsg) {
        if (getTrans(transId) == null) {
            return failure(SdkErrorEnum.TRANS_ID_NOT_EXIST);
        }
        ErrorMsgContent content = new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection),
                new ASN1Integer(errorCode), new PKIFreeText(errorMsg == null ? "" : errorMsg));
        PKIBody body = new PKIBody(PKIBody.TYPE_ERROR, content);
        return exchange(transId, raDN, caDN, body, freeText(applyUserType), false);
    }

    /**
     * 测试与CA服务的连通：CA校验RA所存证书链的摘要与其当前证书链是否一致
     *
     * @param certChainHash 证书链摘要
     * @param caCerts       https时信任的证书
     */
    public SdkResult sendCaServerMessages(String caServerIp, int caServerPort, String certChainHash,
                                          X509Certificate[] caCerts) {
        try {
            String uri = "/v1/api/interface/test?certChainHash=" + URLEncoder.encode(certChainHash, "UTF-8");
            HttpResp resp = http("GET", caServerIp, caServerPort, caCerts, uri, null, null);
            return resp.status == HttpURLConnection.HTTP_OK ? SdkResult.success(null) : errorResult(resp);
        } catch (Exception e) {
            logger.error("连接CA服务异常", e);
            return failure(SdkErrorEnum.CONNECT_CA_EXCEPTION);
        }
    }

    /**
     * RA的基础DN，应答 {"baseDn": ...}
     */
    public SdkResult getRaBaseDN() {
        return openApiGet("/v1/api/ra/baseDn");
    }

    /**
     * 证书状态
     */
    public SdkResult getCertStatus(String signSn) {
        return openApiGet("/v1/api/cert/status/" + signSn);
    }

    /**
     * 下载证书
     */
    public SdkResult downloadCertByteInfo(String signSn) {
        return openApiGet("/v1/api/cert/download/" + signSn);
    }

    /**
     * 证书详情
     */
    public SdkResult getCertDetailInfo(String signSn) {
        return openApiGet("/v1/api/cert/detail/" + signSn);
    }

    /**
     * RA被授权的证书模板列表
     */
    public SdkResult getCertTemplateList() {
        return openApiGet("/v1/api/template/list");
    }

    /**
     * 证书模板详情
     */
    public SdkResult getCertTemplateDetailInfo(String tempNo) {
        return openApiGet("/v1/api/template/detail/" + tempNo);
    }

    /**
     * RA操作员证书模板
     */
    public SdkResult getRaOperatorCertTemp() {
        return openApiGet("/v1/api/template/manage");
    }

    /**
     * 用户CA列表
     */
    public SdkResult getUserCA() {
        return openApiGet("/v1/api/userCA/list");
    }

    /**
     * 用户CA证书失效时间
     */
    public SdkResult getUserCAFileTime(Long caId) {
        return openApiGet("/v1/api/userCAFileTime/" + caId);
    }

    /**
     * RA管理员登录认证：CA按签名证书序列号返回管理员类型和证书
     */
    public SdkResult raAdminLoginAuthen(String signSn) {
        Map<String, String> par = new LinkedHashMap<String, String>();
        par.put("sn", signSn);
        return openApi("POST", "/v1/api/ra/login", JSON.toJSONString(par).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 开放接口签名原文（Base64）：GET 为 sn+time+uri（不含查询串），POST 为 sn+time 后接请求体，均为UTF-8字节
     */
    public static String buildSignSrcData(String sn, String time, byte[] uriOrBody) {
        byte[] head = (sn + time).getBytes(StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOf(head, head.length + uriOrBody.length);
        System.arraycopy(uriOrBody, 0, data, head.length, uriOrBody.length);
        return Base64.toBase64String(data);
    }

    private SdkResult openApiGet(String uri) {
        return openApi("GET", uri, null);
    }

    private SdkResult openApi(String method, String uri, byte[] body) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        try {
            String time = String.valueOf(System.currentTimeMillis());
            byte[] signed = "GET".equals(method) ? uri.getBytes(StandardCharsets.UTF_8) : body;
            String signSrcData = buildSignSrcData(raSn, time, signed);
            headers.put("sn", raSn);
            headers.put("time", time);
            headers.put("sign", Base64.toBase64String(sign(Base64.decode(signSrcData))));
        } catch (Exception e) {
            logger.error("开放接口请求签名异常", e);
            return failure(SdkErrorEnum.SIGN_MESSAGE_EXCEPTION);
        }
        HttpResp resp;
        try {
            resp = http(method, ip, port, superCaCerts, uri, headers, body);
        } catch (Exception e) {
            logger.error("连接CA服务异常", e);
            return failure(SdkErrorEnum.CONNECT_CA_EXCEPTION);
        }
        if (resp.status != HttpURLConnection.HTTP_OK) {
            return errorResult(resp);
        }
        return SdkResult.success(new String(resp.body, StandardCharsets.UTF_8));
    }

    private FreeText freeText(int applyUserType) {
        FreeText freeText = new FreeText();
        freeText.setApplyUserType(applyUserType);
        freeText.setRaSignSn(raSn);
        return freeText;
    }

    private CertReqMsg certReqMsg(long certReqId, String certDN, String publicKey, boolean rawKey, int certValidity,
                                  String signAlg, String signValue) throws Exception {
        CertTemplateBuilder builder = new CertTemplateBuilder();
        if (certDN != null) {
            builder.setSubject(x500Name(certDN));
        }
        if (publicKey != null && !publicKey.isEmpty()) {
            builder.setPublicKey(rawKey ? org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(
                    SdkCertUtils.convertSM2PublicKey(publicKey).getEncoded())
                    : SdkCertUtils.toSubjectPublicKeyInfo(publicKey));
        }
        if (signAlg != null) {
            builder.setSigningAlg(new AlgorithmIdentifier(SdkHsmUtils.getSignAlgOid(signAlg)));
        }
        if (certValidity > 0) {
            Date notBefore = new Date();
            Date notAfter = new Date(notBefore.getTime() + certValidity * 24L * 3600L * 1000L);
            builder.setValidity(new OptionalValidity(new Time(notBefore), new Time(notAfter)));
        }
        CertRequest certRequest = new CertRequest(new ASN1Integer(certReqId), builder.build(), null);
        ProofOfPossession popo;
        if (signValue != null) {
            popo = new ProofOfPossession(new POPOSigningKey(null,
                    new AlgorithmIdentifier(SdkHsmUtils.getSignAlgOid(signAlg)),
                    new DERBitString(Base64.decode(signValue))));
        } else {
            popo = new ProofOfPossession();
        }
        return new CertReqMsg(certRequest, popo, null);
    }

    /**
     * 发送证书请求并解析证书应答（ip/cp/kup）
     */
    private SdkResult exchangeCert(int applyUserType, String transId, String raDN, String caDN, PKIBody body,
                                   FreeText freeText, long certReqId) {
        SdkResult result = exchange(transId, raDN, caDN, body, freeText, true, certReqId);
        if (!result.isSuccess()) {
            return result;
        }
        PKIMessage resp = (PKIMessage) result.getInfo();
        int type = resp.getBody().getType();
        if (type != PKIBody.TYPE_INIT_REP && type != PKIBody.TYPE_CERT_REP && type != PKIBody.TYPE_KEY_UPDATE_REP) {
            return failure(SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR);
        }
        try {
            CertResponse[] responses = CertRepMessage.getInstance(resp.getBody().getContent()).getResponse();
            for (CertResponse response : responses) {
                SdkResult statusResult = checkStatus(response.getStatus());
                if (statusResult != null) {
                    return statusResult;
                }
            }
            Certificate signCert = responses[0].getCertifiedKeyPair().getCertOrEncCert().getCertificate()
                    .getX509v3PKCert();
            String signCertStr = Base64.toBase64String(signCert.getEncoded());
            if (applyUserType == SdkConstants.APPLY_USER_TYPE_MANAGER) {
                ManagerCertInfo managerCertInfo = new ManagerCertInfo();
                managerCertInfo.setSignCert(signCertStr);
                if (responses.length > 1) {
                    EncryptedValue encCert = responses[1].getCertifiedKeyPair().getCertOrEncCert().getEncryptedCert();
                    managerCertInfo.setEncEncCert(Base64.toBase64String(
                            toEnvelopedData(encCert, signCert).getEncoded("DER")));
                }
                return SdkResult.success(managerCertInfo);
            }
            return SdkResult.success(userCertInfo(resp, signCert,
                    responses.length > 1 ? responses[1].getCertifiedKeyPair() : null));
        } catch (Exception e) {
            logger.error("解析CA证书应答异常", e);
            return failure(SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR);
        }
    }

    /**
     * 用户证书应答：签名证书，加密证书及以签名证书为接收者的加密私钥信封，CA证书链
     */
    private static UserCertInfo userCertInfo(PKIMessage resp, Certificate signCert, CertifiedKeyPair keyPair)
            throws Exception {
        UserCertInfo userCertInfo = new UserCertInfo();
        if (signCert != null) {
            userCertInfo.setSignCert(Base64.toBase64String(signCert.getEncoded()));
        }
        if (keyPair != null) {
            userCertInfo.setEncCert(Base64.toBase64String(
                    keyPair.getCertOrEncCert().getCertificate().getX509v3PKCert().getEncoded()));
            if (keyPair.getPrivateKey() != null) {
                userCertInfo.setEncPriKey(Base64.toBase64String(
                        toSignedAndEnvelopedData(keyPair.getPrivateKey(), signCert).getDEREncoded()));
            }
        }
        userCertInfo.setExtraCertsP7b(extraCertsP7b(resp));
        return userCertInfo;
    }

    /**
     * 拒绝状态时返回CA的错误码（failInfo）和描述（statusString），否则返回null
     */
    private static SdkResult checkStatus(PKIStatusInfo statusInfo) {
        int status = statusInfo.getStatus().intValue();
        if (status == PKIStatus.GRANTED || status == PKIStatus.GRANTED_WITH_MODS) {
            return null;
        }
        int errCode = statusInfo.getFailInfo() == null ? SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR.code
                : statusInfo.getFailInfo().intValue();
        String errMsg = statusInfo.getStatusString() == null ? "" : statusInfo.getStatusString().getStringAt(0)
                .getString();
        return SdkResult.failure(errCode, errMsg);
    }

    /**
     * 由CRMF EncryptedValue重建加密私钥的PKCS#7签名及数字信封，接收者为用户签名证书
     */
    private static SignedAndEnvelopedData toSignedAndEnvelopedData(EncryptedValue value, Certificate recipient) {
        return new SignedAndEnvelopedData(new ASN1Integer(1), recipientInfos(value, recipient), new DERSet(),
                encryptedContentInfo(value), null, null, new DERSet());
    }

    /**
     * 由CRMF EncryptedValue重建数字信封
     */
    private static EnvelopedData toEnvelopedData(EncryptedValue value, Certificate recipient) {
        return new EnvelopedData(null, recipientInfos(value, recipient), encryptedContentInfo(value), (ASN1Set) null);
    }

    private static ASN1Set recipientInfos(EncryptedValue value, Certificate recipient) {
        KeyTransRecipientInfo keyTrans = new KeyTransRecipientInfo(
                new RecipientIdentifier(new IssuerAndSerialNumber(recipient.getIssuer(),
                        recipient.getSerialNumber().getValue())),
                value.getKeyAlg(), new DEROctetString(value.getEncSymmKey().getBytes()));
        return new DERSet(new RecipientInfo(keyTrans));
    }

    private static EncryptedContentInfo encryptedContentInfo(EncryptedValue value) {
        return new EncryptedContentInfo(CMSObjectIdentifiers.data, value.getSymmAlg(),
                new DEROctetString(value.getEncValue().getBytes()));
    }

    private static String extraCertsP7b(PKIMessage resp) throws Exception {
        CMPCertificate[] extraCerts = resp.getExtraCerts();
        if (extraCerts == null) {
            return null;
        }
        List<Certificate> certs = new ArrayList<Certificate>();
        for (CMPCertificate cert : extraCerts) {
            certs.add(cert.getX509v3PKCert());
        }
        return Pkcs7Utils.buildCertChain(certs);
    }

    private SdkResult exchange(String transId, String raDN, String caDN, PKIBody body, FreeText freeText,
                               boolean newTrans) {
        return exchange(transId, raDN, caDN, body, freeText, newTrans, 0L);
    }

    /**
     * 一次CMP交互：新事务先向CA取随机数并记入redis；组装、签名并发送PKIMessage；
     * 校验应答的事务ID、随机数和CA签名。成功时info为CA应答的PKIMessage，CA无应答体时为null。
     */
    private SdkResult exchange(String transId, String raDN, String caDN, PKIBody body, FreeText freeText,
                               boolean newTrans, long certReqId) {
        byte[] recipNonce;
        if (newTrans) {
            try {
                HttpResp nonceResp = http("GET", ip, port, superCaCerts,
                        SdkConstants.CMP_URI + "?transId=" + URLEncoder.encode(transId, "UTF-8"), null, null);
                if (nonceResp.status != HttpURLConnection.HTTP_OK) {
                    return errorResult(nonceResp);
                }
                recipNonce = Base64.decode(new String(nonceResp.body, StandardCharsets.UTF_8).trim());
            } catch (Exception e) {
                logger.error("从CA获取随机数异常", e);
                return failure(SdkErrorEnum.CONNECT_CA_EXCEPTION);
            }
            JSONObject trans = new JSONObject();
            trans.put("recipNonce", Base64.toBase64String(recipNonce));
            trans.put("certReqId", certReqId);
            redisClient.setex(SdkConstants.TRANS_ID_KEY_PREFIX + transId, expireTime, trans.toJSONString());
        } else {
            JSONObject trans = getTrans(transId);
            if (trans == null) {
                return failure(SdkErrorEnum.TRANS_ID_NOT_EXIST);
            }
            recipNonce = Base64.decode(trans.getString("recipNonce"));
        }
        byte[] senderNonce = SdkRandomUtils.genRandom(NONCE_LENGTH);

        byte[] request;
        try {
            request = buildPKIMessage(transId, raDN, caDN, senderNonce, recipNonce, body, freeText).getEncoded();
        } catch (Exception e) {
            logger.error("组装并签名CMP消息异常", e);
            return failure(SdkErrorEnum.SIGN_MESSAGE_EXCEPTION);
        }
        HttpResp resp;
        try {
            Map<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("Content-Type", "application/octet-stream");
            resp = http("POST", ip, port, superCaCerts, SdkConstants.CMP_URI, headers, request);
        } catch (Exception e) {
            logger.error("发送CMP消息异常", e);
            return failure(SdkErrorEnum.CONNECT_CA_EXCEPTION);
        }
        if (resp.status != HttpURLConnection.HTTP_OK) {
            return errorResult(resp);
        }
        if (resp.body.length == 0) {
            return SdkResult.success(null);
        }
        return parseResponse(resp.body, transId, senderNonce, recipNonce);
    }

    /**
     * 组装并签名PKIMessage：保护算法由签名算法决定，签名原文为 DER(SEQUENCE{header, body})
     */
    PKIMessage buildPKIMessage(String transId, String raDN, String caDN, byte[] senderNonce, byte[] recipNonce,
                               PKIBody body, FreeText freeText) throws Exception {
        PKIHeaderBuilder builder = new PKIHeaderBuilder(PKIHeader.CMP_1999, new GeneralName(x500Name(raDN)),
                new GeneralName(x500Name(caDN)));
        builder.setMessageTime(new ASN1GeneralizedTime(new Date()));
        builder.setSenderNonce(new DEROctetString(senderNonce));
        builder.setRecipNonce(new DEROctetString(recipNonce));
        builder.setTransactionID(transId.getBytes());
        builder.setFreeText(new PKIFreeText(JSON.toJSONString(freeText)));
        builder.setProtectionAlg(new AlgorithmIdentifier(SdkHsmUtils.getSignAlgOid(sigAlg)));
        PKIHeader header = builder.build();
        byte[] signValue = sign(protectedBytes(header, body));
        return new PKIMessage(header, body, new DERBitString(signValue));
    }

    /**
     * 解析并校验CA应答（Base64编码的PKIMessage）
     */
    SdkResult parseResponse(byte[] b64Body, String transId, byte[] senderNonce, byte[] recipNonce) {
        PKIMessage resp;
        try {
            resp = PKIMessage.getInstance(Base64.decode(new String(b64Body, StandardCharsets.UTF_8).trim()));
        } catch (Exception e) {
            logger.error("CA应答不是PKIMessage", e);
            return failure(SdkErrorEnum.CA_RESPONSE_FORMAT_ERROR);
        }
        PKIHeader header = resp.getHeader();
        if (header.getTransactionID() == null || !transId.equals(new String(header.getTransactionID().getOctets()))
                || header.getSenderNonce() == null
                || !Arrays.equals(senderNonce, header.getSenderNonce().getOctets())
                || header.getRecipNonce() == null
                || !Arrays.equals(recipNonce, header.getRecipNonce().getOctets())) {
            logger.error("CA应答的事务ID或随机数与请求不一致, transId:{}", transId);
            return failure(SdkErrorEnum.CA_RESPONSE_HEADER_ERROR);
        }
        try {
            String oid = header.getProtectionAlg().getAlgorithm().getId();
            if (caCert == null || resp.getProtection() == null || !SdkHsmUtils.verifyCertByBC(oid,
                    caCert.getPublicKey(), protectedBytes(header, resp.getBody()), resp.getProtection().getBytes())) {
                return failure(SdkErrorEnum.CA_RESPONSE_SIGN_ERROR);
            }
        } catch (Exception e) {
            logger.error("验证CA应答签名异常", e);
            return failure(SdkErrorEnum.CA_RESPONSE_SIGN_ERROR);
        }
        return SdkResult.success(resp);
    }

    /**
     * DN在报文中按证书中的顺序编码（C在前）：RA以 "CN=a,O=b,C=CN" 的写法（CN在前或C在后）给出时倒转RDN顺序，
     * 与CA比对证书主题时的写法一致
     */
    static X500Name x500Name(String dn) {
        X500Name name = new X500Name(dn);
        RDN[] rdns = name.getRDNs();
        if (rdns.length > 1 && (BCStyle.CN.equals(rdns[0].getFirst().getType())
                || BCStyle.C.equals(rdns[rdns.length - 1].getFirst().getType()))) {
            RDN[] reversed = new RDN[rdns.length];
            for (int i = 0; i < rdns.length; i++) {
                reversed[i] = rdns[rdns.length - 1 - i];
            }
            return new X500Name(reversed);
        }
        return name;
    }

    static byte[] protectedBytes(PKIHeader header, PKIBody body) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);
        return new DERSequence(v).getEncoded("DER");
    }

    private byte[] sign(byte[] data) throws Exception {
        ASN1ObjectIdentifier oid = SdkHsmUtils.getSignAlgOid(sigAlg);
        if (hsm) {
            return SdkHsmUtils.signByYunHsm(oid.getId(), keyIndex, keyPwd, data);
        }
        return SdkHsmUtils.signByBC(oid.getId(), privateKey, data);
    }

    private JSONObject getTrans(String transId) {
        String trans = redisClient.get(SdkConstants.TRANS_ID_KEY_PREFIX + transId);
        return trans == null ? null : JSON.parseObject(trans);
    }

    private static SdkResult failure(SdkErrorEnum error) {
        return SdkResult.failure(error.code, error.msg);
    }

    /**
     * CA以HTTP错误状态应答时，应答体为 {"errCode":..,"errMsg":..}
     */
    private static SdkResult errorResult(HttpResp resp) {
        try {
            ErrorBean errorBean = JSON.parseObject(new String(resp.body, StandardCharsets.UTF_8), ErrorBean.class);
            if (errorBean != null && errorBean.getErrCode() != 0) {
                return SdkResult.failure(errorBean.getErrCode(), errorBean.getErrMsg());
            }
        } catch (Exception e) {
            logger.debug("CA错误应答不是JSON", e);
        }
        logger.error("CA应答HTTP状态:{}", resp.status);
        return failure(SdkErrorEnum.CONNECT_CA_EXCEPTION);
    }

    private HttpResp http(String method, String host, int port, X509Certificate[] trustCerts, String uri,
                          Map<String, String> headers, byte[] body) throws Exception {
        URL url = new URL((https ? "https" : "http") + "://" + host + ":" + port + uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (https) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            int i = 0;
            if (trustCerts != null) {
                for (X509Certificate cert : trustCerts) {
                    trustStore.setCertificateEntry("ca" + i++, cert);
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
        }
        conn.setRequestMethod(method);
        conn.setConnectTimeout(HTTP_TIMEOUT);
        conn.setReadTimeout(HTTP_TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body != null) {
            conn.setDoOutput(true);
            if (headers == null || !headers.containsKey("Content-Type")) {
                conn.setRequestProperty("Content-Type", "application/json");
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        HttpResp resp = new HttpResp();
        resp.status = conn.getResponseCode();
        InputStream in = resp.status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        resp.body = out.toByteArray();
        conn.disconnect();
        return resp;
    }

    private static class HttpResp {
        private int status;
        private byte[] body;
    }
}
