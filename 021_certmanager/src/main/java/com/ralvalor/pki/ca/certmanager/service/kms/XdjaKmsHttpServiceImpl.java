/*
 * Talks to an external key management service over HTTP to apply for, revoke and restore
 * encryption key pairs for certificate serial numbers. Each public entry first loads the service
 * address, the two signing certificates and the algorithm identifiers into instance fields, builds
 * a signed DER request with CaRequestGenerator, and posts it as application/octet-stream. Apply
 * and restore replies are then checked for task number and server signature, and turned into a
 * ResponseBean holding the returned public key and Base64 data envelope. The url, client,
 * certificate and caRequestAlgOid fields are shared state rewritten on every call, so configuring
 * and sending must happen inside the same synchronized entry method.
 */
package com.ralvalor.pki.ca.certmanager.service.kms;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.apache.client.utils.ApacheClientHttpUtils;
import com.ralvalor.pki.ca.certmanager.service.kms.bean.ResponseBean;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.CaRequest;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.CaRequestGenerator;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.KMError;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.KMRespond;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.KSRespond;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.Respond;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.RetKeyRespond;
import com.ralvalor.pki.ca.certmanager.service.util.AdaptClientResponseUtils;
import com.ralvalor.pki.ca.certmanager.service.util.CaRequestAlgOid;
import com.ralvalor.pki.ca.certmanager.service.util.HttpClient;
import com.ralvalor.pki.ca.certmanager.service.util.HttpResponse;
import com.ralvalor.pki.ca.certmanager.service.util.TaskNoUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.KmApplyTypeEnum;
import com.ralvalor.pki.ca.core.enums.ReqMethodEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 密钥管理系统对接
 */
@Service("kmsXdjaHttpService")
public class XdjaKmsHttpServiceImpl implements KmsService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Rebuilt for the current url on each configuration call; requests are sent through
     * ApacheClientHttpUtils, and in this class the instance only receives the content-type header.
     */
    private HttpClient client;

    /**
     * Host and port joined with a colon, overwritten by getKmConfigInfo or getKmTestConfigInfo
     * before each request and read by the send that follows under the same lock.
     */
    private String url;
    /**
     * Certificate of this application's signing key; every request built by CaRequestGenerator is
     * paired with it.
     */
    private X509Certificate commCert;
    /**
     * The service's signing certificate; its public key checks the signature on every apply or
     * restore reply in verifyKmResponse.
     */
    private X509Certificate kmServerCert;
    /**
     * put replaces the same Content-Type key on every call, so the map keeps a single entry
     * however often configuration runs.
     */
    private Map<String,String> header = new HashMap<>();

    /**
     * Request algorithm identifiers for the next call, rebuilt from keyAlg by buildCaRequestAlgOid
     * each time configuration runs.
     */
    private CaRequestAlgOid caRequestAlgOid;


    /**
     * File names such as km/appSignCert.p7b are appended with no separator, so this value must end
     * with one.
     */
    @Value("${config.path}")
    private String configPath;

    /**
     * The task number derived from encSn is embedded in the request and checked again in
     * parseResponse. The key, symmetric and hash algorithm identifiers sent come from
     * caRequestAlgOid built for keyAlg.
     */
    @Override
    public synchronized ResponseBean applyEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey, Date notBefore, Date notAfter, String userName, String dsCode, String extendInfo, int keyLen, String sretSymAlg, String sretHashAlg , int keyAlg){
        try{
            // Must run first: it sets url, commCert, kmServerCert and caRequestAlgOid, which the
            // generator and the send below read.
            getKmConfigInfo(caInfoVO,keyAlg);
            int taskNo = TaskNoUtil.getTaskNo(encSn);
            // 向密钥管理系统请求密钥
            logger.debug("向KM申请非对称密钥encSN=" + encSn.longValue() + ",userName=" + userName);
            // The request is signed either with the software private key or with the device key
            // index and password, as chosen by getCaRequestGenerator.
            CaRequest caRequest = getCaRequestGenerator(caInfoVO).createApplyKeyRequest(taskNo,encSn,signPublicKey,notBefore,notAfter,
                    userName,dsCode,extendInfo,keyLen,caRequestAlgOid);

            // True whenever the configured crypto device is not the software provider; the HTTP
            // helper receives it along with the CA's signature algorithm name.
            boolean hsmFlag = Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue();
            logger.info("============1======================================"+SignAlgTypeEnum.getAlgName(Integer.valueOf(caInfoVO.getSignAlg()))+"   "+hsmFlag);
            // 获取返回信息
            CloseableHttpResponse closeableHttpResponse = ApacheClientHttpUtils.sendApacheClientRequest(
                    caRequest.getEncoded(),null,null,url,"application/octet-stream",SignAlgTypeEnum.getAlgName(Integer.valueOf(caInfoVO.getSignAlg())),false,ReqMethodEnum.POST.getName(),hsmFlag,null);

            HttpResponse httpResponse = AdaptClientResponseUtils.changeClientResponseToHttpResponse(closeableHttpResponse);

            // 解析返回信息
            if(httpResponse.getRespondseCode() == 400){
                // A 400 body is read as a JSON KMError so its fields reach the exception text; any
                // other non-200 status is reported below with the raw body.
                KMError kmError = JSON.parseObject(new String(httpResponse.getResult()),KMError.class);
                throw  new RuntimeException("向星河密钥管理系统申请密钥失败:"+kmError);
            }
            if(httpResponse.getRespondseCode() != 200){
                throw new RuntimeException(MessageFormat.format("向星河密钥管理系统申请密钥失败:{0}", new String(httpResponse.getResult())));
            }
            if (logger.isDebugEnabled()) {
                logger.debug("调用密钥管理系统返回结果=[{}]", httpResponse.getResult());
            }
            // A 200 body is the DER-encoded signed reply, decoded here as an apply-key answer.
            return parseResponse(httpResponse.getResult(),taskNo, KmApplyTypeEnum.APPLY_KEY.getValue(),keyAlg);
        } catch (Exception e) {
            // Every failure, including the RuntimeExceptions thrown above, reaches callers as a
            // ServiceException with the cause attached.
            throw new ServiceException("向星河密钥管理系统申请密钥失败", e);
        }
    }

    /**
     * Success is judged only by a 200 status; the reply body is not decoded or verified.
     */
    @Override
    public synchronized void revokeEncKey(CaInfoVO caInfoVO, BigInteger encSn , int keyAlg) {
        try{
            getKmConfigInfo(caInfoVO,keyAlg);
            int taskNo = TaskNoUtil.getTaskNo(encSn);
            CaRequest caRequest = getCaRequestGenerator(caInfoVO).createRevokeKeyRequest(taskNo,encSn,caRequestAlgOid);

            boolean hsmFlag = Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue();

            CloseableHttpResponse closeableHttpResponse = ApacheClientHttpUtils.sendApacheClientRequest(
                    caRequest.getEncoded(),null,null,url,"application/octet-stream",SignAlgTypeEnum.getAlgName(Integer.valueOf(caInfoVO.getSignAlg())),false,ReqMethodEnum.POST.getName(),hsmFlag,null);

            HttpResponse httpResponse = AdaptClientResponseUtils.changeClientResponseToHttpResponse(closeableHttpResponse);

            // 解析返回信息
            if(httpResponse.getRespondseCode() != 200){
                throw new RuntimeException(MessageFormat.format("向星河密钥管理系统申请密钥失败:{0}", new String(httpResponse.getResult())));
            }
        }  catch (Exception e) {
            throw new ServiceException("向星河密钥管理系统撤销密钥失败", e);
        }
    }

    /**
     * Passes the holder's signing public key with encSn, and decodes a 200 reply as a restore-key
     * answer rather than an apply-key one.
     */
    @Override
    public synchronized ResponseBean restoreEncKey(CaInfoVO caInfoVO, BigInteger encSn,PublicKey signPublicKey , int keyAlg) {
        try{
            getKmConfigInfo(caInfoVO,keyAlg);
            int taskNo = TaskNoUtil.getTaskNo(encSn);
            CaRequest caRequest = getCaRequestGenerator(caInfoVO).createRestoreKeyRequest(taskNo,encSn,signPublicKey,caRequestAlgOid);

            boolean hsmFlag = Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue();
            CloseableHttpResponse closeableHttpResponse = ApacheClientHttpUtils.sendApacheClientRequest(
                    caRequest.getEncoded(),null,null,url,"application/octet-stream",SignAlgTypeEnum.getAlgName(Integer.valueOf(caInfoVO.getSignAlg())),false,ReqMethodEnum.POST.getName(),hsmFlag,null);

            HttpResponse httpResponse = AdaptClientResponseUtils.changeClientResponseToHttpResponse(closeableHttpResponse);

            // 解析返回信息
            if(httpResponse.getRespondseCode() != 200){
                throw new RuntimeException(MessageFormat.format("向星河密钥管理系统申请恢复密钥失败:{0}", new String(httpResponse.getResult())));
            }
            return parseResponse(httpResponse.getResult(),taskNo, KmApplyTypeEnum.RESTORE_KEY.getValue(),keyAlg);
        }  catch (Exception e) {
            throw new ServiceException("向星河密钥管理系统恢复密钥失败", e);
        }
    }

    /**
     * Runs the apply flow with connection details from tempMap instead of a CA's stored
     * configuration. dn is sent as the user name, dsCode and extendInfo as null, and the admin CA
     * supplies both the signature algorithm name and the key algorithm used to decode the returned
     * public key.
     */
    public synchronized ResponseBean testApplyEncKey(Map<String,Object> tempMap, BigInteger encSn, PublicKey signPublicKey, Date notBefore, Date notAfter, String dn, Object o, Object o1, int length, String s, String s1) {
        try {
            int taskNo = TaskNoUtil.getTaskNo(encSn);
            // Also sets url, the certificates and caRequestAlgOid, so it must come before the
            // request is built and sent.
            CaRequestGenerator caRequestGenerator = getKmTestConfigInfo(tempMap);
            CaRequest caRequest = caRequestGenerator.createApplyKeyRequest(taskNo, encSn, signPublicKey, notBefore, notAfter,
                    dn, null,null,length,caRequestAlgOid);
            boolean hsmFlag = Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue();
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // 获取返回信息
            CloseableHttpResponse closeableHttpResponse = ApacheClientHttpUtils.sendApacheClientRequest(
                    caRequest.getEncoded(),null,null,url,"application/octet-stream",SignAlgTypeEnum.getAlgName(Integer.valueOf(caInfoVO.getSignAlg())),false,ReqMethodEnum.POST.getName(),hsmFlag,null);

            HttpResponse httpResponse = AdaptClientResponseUtils.changeClientResponseToHttpResponse(closeableHttpResponse);
            // 解析返回信息
            if(httpResponse.getRespondseCode() == 400){
                KMError kmError = JSON.parseObject(new String(httpResponse.getResult()),KMError.class);
                throw  new RuntimeException(MessageFormat.format("向星河密钥管理系统申请密钥失败:{0}", kmError));
            }
            if (logger.isDebugEnabled()) {
                logger.debug("调用密钥管理系统返回结果=[{}]", httpResponse.getResult());
            }
            // Statuses other than 400 reach parseResponse here, where a non-DER body fails during
            // decoding.
            return parseResponse(httpResponse.getResult(),taskNo, KmApplyTypeEnum.APPLY_KEY.getValue(),caInfoVO.getKeyAlg());
        } catch (Exception e) {
            throw new ServiceException("向星河密钥管理系统申请密钥失败", e);
        }
    }

    /**
     * Reads ip, port, appSignCert and kmServerSignCert from tempMap, plus appSignPrivate or
     * keyIndex and priKeyPwd depending on the crypto device; a value of another type makes its
     * cast throw, and a missing ip or port turns into the text null inside url.
     */
    private CaRequestGenerator getKmTestConfigInfo(Map<String,Object> tempMap){
        CaRequestGenerator caRequestGenerator = null;
        url = tempMap.get("ip") + ":" + tempMap.get("port");
        logger.debug("url:"+url);
        client = new HttpClient(url);
        header.put("Content-Type","application/octet-stream");
        client.addHead("Content-Type","application/octet-stream");
        commCert = (X509Certificate) tempMap.get("appSignCert");
        kmServerCert = (X509Certificate) tempMap.get("kmServerSignCert");
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // The key algorithm comes from the admin CA, not from tempMap.
        caRequestAlgOid = buildCaRequestAlgOid(caInfoVO.getKeyAlg());
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
            PrivateKey privateKey = (PrivateKey) tempMap.get("appSignPrivate");
            caRequestGenerator = new CaRequestGenerator(commCert,privateKey);
        } else {
            Integer keyIndex = (Integer)tempMap.get("keyIndex");
            String priKeyPwd = (String) tempMap.get("priKeyPwd");
            caRequestGenerator = new CaRequestGenerator(commCert,keyIndex,priKeyPwd);
        }
        return caRequestGenerator;
    }

    /**
     * Decodes the signed reply, checks task number and signature, then extracts the key answer
     * selected by applyType.
     */
    private ResponseBean parseResponse(byte[] result,int task,int applyType,int keyAlg){
        logger.debug("KM返回结构体："+ Base64.toBase64String(result));
        try{
            logger.debug("KM返回密钥");
            KMRespond kmRespond = KMRespond.getInstance(result);
            KSRespond ksRespond = kmRespond.getKsRespond();
            AlgorithmIdentifier signatureAlgorithm = kmRespond.getSignatureAlgorithm();
            DEROctetString signatureValue = kmRespond.getSignatureValue();
            // Rejects a reply that belongs to another request; the comparison uses int values, so
            // task numbers are taken modulo the int range.
            if (task != ksRespond.getTaskNo().getValue().intValue()){
                throw new RuntimeException("taskNo is not match!");
            }
            String signAlg = GMSSLSignatureAlgorithm.convertContentSignatureAlgorithm(signatureAlgorithm.getAlgorithm())
                    .getSigAlgName();
            // A null name means the reply's signature OID is not mapped, and the reply is refused.
            if (null == signAlg){
                throw new RuntimeException("the signature is not support! oid:"
                        + signatureAlgorithm.getAlgorithm().getId());
            }
            // The signature covers the DER encoding of ksRespond alone, not the whole KMRespond.
            boolean flag = verifyKmResponse(signAlg, kmServerCert.getPublicKey(), ksRespond.getEncoded(), signatureValue.getOctets());
            if (!flag){
                throw new RuntimeException("km response verify sign fault!");
            }
            // Only the first Respond in the list is used; an empty list leaves respond null and
            // raises the error below.
            ASN1Sequence sequence = ksRespond.getRespondList();
            Iterator<ASN1Encodable> iterable = sequence.iterator();
            Respond respond = null;
            if (iterable.hasNext()){
                respond = Respond.getInstance(iterable.next());
            }
            if (null == respond) {
                logger.error("请求出错Respond为空");
                throw new RuntimeException("请求出错Respond为空");
            }
            // Service-side errors come inside a validly signed reply; the description bytes are
            // decoded with the platform default charset.
            if (null != respond && null != respond.getErrorPkgRespond()) {
                logger.error("请求出错:" + respond.getErrorPkgRespond().getErrNo().getValue().intValue() + "," + new String(respond.getErrorPkgRespond().getErrDesc().getOctets()));
                throw new RuntimeException("请求出错:" + respond.getErrorPkgRespond().getErrNo().getValue().intValue() + "," + new String(respond.getErrorPkgRespond().getErrDesc().getOctets()));
            }
            RetKeyRespond retKeyRespond = null;
            // applyType chooses which branch of Respond holds the key; any value other than apply
            // or restore is rejected.
            if (KmApplyTypeEnum.APPLY_KEY.getValue() == applyType) {
                retKeyRespond = respond.getApplykeyRespond();
            } else if (KmApplyTypeEnum.RESTORE_KEY.getValue() == applyType) {
                retKeyRespond = respond.getRestorekeyRespond();
            } else {
                logger.error("解析Km申请类型异常");
                throw new RuntimeException("解析Km申请类型异常");
            }

            //公钥
            PublicKey publicKey = converPublicKeyFromSubjectPublicKey(retKeyRespond.getRetPubKey(),keyAlg);
            // The public key is returned as an object, the data envelope as Base64 of its DER
            // encoding.
            ResponseBean responseBean = new ResponseBean(publicKey, Base64.toBase64String(retKeyRespond.getDataEnvelope().getDEREncoded()));
            return responseBean;
        }catch (Exception e){
            // Callers wrap this again, so a parsing failure reaches them as a ServiceException
            // whose cause is this exception.
            throw new RuntimeException("解析Km返回值异常",e);
        }
    }

    /**
     * The device type picks the provider and the algorithm name picks SM2 or RSA verification; in
     * every branch the key comes from kmServerCert. For example, an SM3-with-SM2 name on the
     * software provider goes to GMSSLSM2SignUtils.verifyByBC, and any other name goes to the RSA
     * utilities with signAlg.
     */
    private boolean verifyKmResponse(String signAlg, PublicKey publicKey, byte[] data, byte[] sign) throws Exception {
        boolean flag = false;
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
            if (signAlg.equalsIgnoreCase(com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum.SM3_WITH_SM2.getAlgName())){
                flag = GMSSLSM2SignUtils.verifyByBC(kmServerCert.getPublicKey(), data, sign);
            } else{
                flag = GMSSLRSASignUtils.verifyByBC(signAlg, kmServerCert.getPublicKey(),data,sign);
            }
        } else{
            if (signAlg.equalsIgnoreCase(com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum.SM3_WITH_SM2.getAlgName())){
                flag = GMSSLSM2SignUtils.verifyBySdf(SdfCryptoType.YUNHSM,kmServerCert.getPublicKey(),data,sign);
            } else {
                flag = GMSSLRSASignUtils.verifyByYunHsm(signAlg,kmServerCert.getPublicKey(),data,sign);
            }
        }
        return flag;
    }

    /**
     * On the software provider this uses the key pair that getKmConfigInfo stores on caInfoVO; on
     * a device it uses the key index and password from the CA's config bean.
     */
    private CaRequestGenerator getCaRequestGenerator(CaInfoVO caInfoVO){
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
            return new CaRequestGenerator(commCert,caInfoVO.getKmsoftKeyPair().getPrivate());
        } else {
            return new CaRequestGenerator(commCert,caInfoVO.getXdjaKmConfigBean().getKeyIndex(),caInfoVO.getXdjaKmConfigBean().getPriKeyPwd());
        }
    }


    /**
     * Both certificates are read from disk on every call. The software key pair is loaded from the
     * PEM and key files and stored on caInfoVO only when the key index is null or the password is
     * blank.
     */
    private void getKmConfigInfo(CaInfoVO caInfoVO,int keyAlg) throws Exception{
        XdjaKmConfigBean xdjaKmConfigBean = caInfoVO.getXdjaKmConfigBean();
        logger.info("caInfoVo>>>>>>>>>>"+ xdjaKmConfigBean.getKmIp() + ":" + xdjaKmConfigBean.getKmPort());
        url = xdjaKmConfigBean.getKmIp() + ":" + xdjaKmConfigBean.getKmPort();
        client = new HttpClient(url);
        header.put("Content-Type","application/octet-stream");
        client.addHead("Content-Type","application/octet-stream");
        commCert = CertUtil.getUserCertByCertChain(new File(configPath+"km/appSignCert.p7b"));
        kmServerCert = CertUtil.getUserCertByCertChain(new File(configPath+"km/kmServerSignCert.p7b"));
        caRequestAlgOid = buildCaRequestAlgOid(keyAlg);
        if(null == xdjaKmConfigBean.getKeyIndex() || StringUtils.isBlank(xdjaKmConfigBean.getPriKeyPwd())){
            PublicKey publicKey = CertUtil.getPublicKey(configPath+"km/appSignPublickey.pem");
            PrivateKey privateKey = CertUtil.getPrivateKey(configPath+"km/appSignPrivate.key");
            caInfoVO.setKmsoftKeyPair(new KeyPair(publicKey,privateKey));
        }
    }

    /**
     * keyAlg sets the key-related identifiers, while the request signature algorithm follows the
     * admin CA's key algorithm. For example, keyAlg RSA with an SM2 admin CA gives rsaEncryption
     * key types, SHA-1 digest and return hash, SM4-ECB symmetric, and SM2-with-SM3 signing. Any
     * other keyAlg leaves the five key-related identifiers null.
     */
    private CaRequestAlgOid buildCaRequestAlgOid(int keyAlg){
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        AlgorithmIdentifier digestAlg = null;
        AlgorithmIdentifier appKeyType = null;
        AlgorithmIdentifier retAsymAlg = null;
        AlgorithmIdentifier retSymAlg = null;
        AlgorithmIdentifier retHashAlg = null;
        AlgorithmIdentifier signAlg = null;
        if(keyAlg == AlgTypeEnum.SM2.getValue()){
            digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
            appKeyType = new AlgorithmIdentifier(GMObjectIdentifiers.sm2p256v1);
            retAsymAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2p256v1);
            retSymAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb);
            retHashAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);


        }else if(keyAlg== AlgTypeEnum.RSA.getValue()){
            digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
            appKeyType = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
            retAsymAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
            retSymAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb);
            retHashAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
        }
        if(caInfoVO.getKeyAlg() == AlgTypeEnum.SM2.getValue()){
            signAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
        }else if(caInfoVO.getKeyAlg() == AlgTypeEnum.RSA.getValue()){
            signAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
        }
        return new CaRequestAlgOid(digestAlg,signAlg,appKeyType,retAsymAlg,retSymAlg,retHashAlg);
    }

    /**
     * The RSA branch decodes the whole SubjectPublicKeyInfo; every other algorithm value is
     * treated as an elliptic-curve key.
     */
    private PublicKey converPublicKeyFromSubjectPublicKey(SubjectPublicKeyInfo subjectPublicKeyInfo,Integer algorithm) throws Exception {
        if (algorithm == AlgTypeEnum.RSA.getValue()){
            X509EncodedKeySpec eks = new X509EncodedKeySpec(subjectPublicKeyInfo
                    .toASN1Primitive().getEncoded("DER"));
            // Looking up the provider by the name BC requires it to be registered, otherwise
            // getInstance throws NoSuchProviderException.
            KeyFactory kf = KeyFactory.getInstance("RSA", "BC");// 根据X.509标准，创建一个RSA公钥

            BCRSAPublicKey bcrsaPublicKey = (BCRSAPublicKey)kf.generatePublic(eks);
            return bcrsaPublicKey;
        } else {
            byte[] publicKeyData = subjectPublicKeyInfo.getPublicKeyData().getBytes();
            // 不足65字节时在末尾补0
            if(publicKeyData.length < 65){
                int l = 65-publicKeyData.length;
                byte[] ary = new byte[l];
                byte moren = (byte) 0x00;;
                for(int i=0;i<l;i++){
                    ary[i]=moren;
                }
                byte[] formatKeyData = new byte[publicKeyData.length+ary.length];
                System.arraycopy(publicKeyData, 0, formatKeyData, 0, publicKeyData.length);
                System.arraycopy(ary, 0, formatKeyData, publicKeyData.length, ary.length);
                publicKeyData = formatKeyData;
            }
            // Keeps the original algorithm identifier so the curve parameters travel with the
            // padded point into the key factory.
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(subjectPublicKeyInfo.getAlgorithm(),publicKeyData  );
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(spki.toASN1Primitive().getEncoded("DER"));
            // A fresh provider instance is passed here, so this branch works without BC being
            // registered globally.
            KeyFactory kf = KeyFactory.getInstance("EC", new BouncyCastleProvider());
            BCECPublicKey bcecPublicKey = (BCECPublicKey)kf.generatePublic(x509EncodedKeySpec);
            return bcecPublicKey;
        }


    }
}
