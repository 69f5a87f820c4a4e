/*
 * Talks to an external key management system to apply for, revoke and restore encryption key pairs
 * for certificates on behalf of a CA. Each of the three operations takes the same path: derive a
 * task number from the serial, pick the algorithm identifiers for the key algorithm, attach a
 * signing key pair to the CA info, then build and sign a request with CaRequestGenerator. It
 * writes the request's encoding to a file and sends it through a CA2KMC client built from the
 * configured address, CA certificate and SSL config. Any failure is rethrown as ServiceException.
 */
package com.ralvalor.pki.ca.certmanager.service.kms;

import com.quatetix.asn1.ASN1Integer;
import com.quatetix.ca2kmc.bean.KMCKey;
import com.quatetix.ca2kmc.ca.CA2KMC;
import com.ralvalor.pki.ca.certmanager.service.kms.bean.ResponseBean;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.CaRequest;
import com.ralvalor.pki.ca.certmanager.service.kms.ca.CaRequestGenerator;
import com.ralvalor.pki.ca.certmanager.service.util.CaRequestAlgOid;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 密钥服务实现
 */

@Service("kmsQuatetixService")
public class KmsServiceImpl implements KmsService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private Environment env;

    /**
     * Base directory for the key-management certificates, the SSL config and the PEM files. Paths
     * are built from it by plain string concatenation, so it must end with a separator:
     * "/opt/conf/" gives "/opt/conf/swxa/certs/ck/swxaComm.cer".
     */
    @Value("${config.path}")
    private String configPath;

    /**
     * Overwritten at the start of applyEncKey, revokeEncKey and restoreEncKey, then passed to the
     * request generator later in the same call. It is null when the key algorithm is neither SM2
     * nor RSA.
     */
    private CaRequestAlgOid caRequestAlgOid;
    /**
     * Used only by getRandomInt, which supplies fallback task numbers.
     */
    private Random random = new Random();

    /**
     * Obtains a new encryption key pair for the certificate with serial encSn. The request carries
     * the signing public key, the validity dates, userName and keyLen, and the returned
     * ResponseBean holds the public and private key as the KMCKey reports them.
     */
    @Override
    public ResponseBean applyEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey, Date notBefore, Date notAfter, String userName,
                                    String dsCode, String extendInfo, int keyLen, String sretSymAlg, String sretHashAlg,int keyAlg) {
        logger.debug("收到向密管系统申请公私钥对请求,encSn = " + encSn);
        //生成任务号
        int tastNo = getTaskNo(encSn);
        logger.info("applyEncKey>>>>>tastNo=" + tastNo);
        //构建发往密管的签名算法标识
        caRequestAlgOid = buildCaRequestAlgOid(keyAlg);
        // Must run before createCaRequestGenerator. In software (BC) mode the generator signs with
        // the private key of this pair, read back from caInfoVO; in device mode the pair is null
        // and the key index and PIN are used instead.
        caInfoVO.setKmsoftKeyPair(getKeyPair());
        CaRequest caRequest = null;
        FileOutputStream fos = null;
        try {
            //构造CaRequest消息
            KmConfigBean kmConfigBean = caInfoVO.getKmConfigBean();

            String kmCommCertPath = configPath+"swxa/certs/ck/"+"swxaComm.cer";
            logger.debug("kmCommCertPath:" + kmCommCertPath);
            logger.debug("KmCommCertFile:" + new File(kmCommCertPath).exists());
            // Communication certificate given to the generator together with the signing key. Any
            // exception from here on, including one from reading this file, is wrapped in the
            // ServiceException thrown below.
            X509Certificate commCert = CertUtil.getCertFromB64File(new File(kmCommCertPath));
            logger.debug("获取KM通信证书:"+commCert.getSubjectDN().toString());
            CaRequestGenerator caRequestGenerator = createCaRequestGenerator(commCert, caInfoVO, kmConfigBean);
            caRequest = caRequestGenerator.createApplyKeyRequest(tastNo, encSn, signPublicKey, notBefore, notAfter, userName, null, null, keyLen, caRequestAlgOid);
            // Each call overwrites this fixed file with the encoded request. If it cannot be
            // opened or written, the error is only logged and the request is still sent.
            String path = "/home/a.asn1";
            dumpRequest(path, caRequest.getEncoded());
            //构建taskNo
            ASN1Integer taskNoInteger = new ASN1Integer(tastNo);
            String kmCaCertPath = configPath+"swxa/certs/ck/"+"swxaCa.cer";
            String kmSm2 = configPath+"swxa/SSL_Config.ini";
            logger.debug("kmSM2Path:" + kmSm2);
            logger.debug("kmCaCertPath:" + kmCaCertPath);
            //与密管系统通信
            CA2KMC ca2KMC = new CA2KMC(kmConfigBean.getIp(), kmConfigBean.getPort(), CertUtil.getCertFromB64File(new File(kmCaCertPath)), kmSm2);
            KMCKey kmcKey = ca2KMC.applyKey(taskNoInteger, caRequest.getEncoded());

            logger.info("密管系统申请公私钥对成功，sn:" + kmcKey.getUserCertNo() + ",pubKey=" + kmcKey.getcPubKey() + "taskNo," + kmcKey.getTaskNo());
            return new ResponseBean(kmcKey.getcPubKey(), kmcKey.getcPriKey());
        } catch (Exception e) {
            logger.debug("向密管系统申请公私钥对请求处理失败,encSn = " + encSn);
            // Every failure ends here, from reading files to the remote call. The cause is kept
            // inside the ServiceException, but this method logs it only at debug level.
            throw new ServiceException("申请公私钥失败", e);
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
        }
    }

    /**
     * 构建发送消息的算法标志
     */
    private CaRequestAlgOid buildCaRequestAlgOid(int keyAlg) {
        // The key types follow the key algorithm the caller asks for (the template's or the
        // certificate's), not the admin CA's.
        if (keyAlg == AlgTypeEnum.SM2.getValue()) {
            //摘要--hashAlid
            AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
            //签名--signAlgid
            AlgorithmIdentifier signAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
            //秘钥类型--alliedPKAlgId
            AlgorithmIdentifier appKeyType = new AlgorithmIdentifier(GMObjectIdentifiers.sm2p256v1);
            //返回秘钥对类型
            AlgorithmIdentifier retAsymAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2p256v1);
            //返回秘钥类型
            AlgorithmIdentifier retSymAlg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104"));
            //返回摘要类型
            AlgorithmIdentifier retHashAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
            // Both branches use the same digest and signature identifiers and the same returned
            // symmetric type. They differ only in the key types and the returned hash: SM3 for
            // SM2, the fixed PKCS OID for RSA.
            return new CaRequestAlgOid(digestAlg, signAlg, appKeyType, retAsymAlg, retSymAlg, retHashAlg);
        } else if (keyAlg == AlgTypeEnum.RSA.getValue()) {
            //摘要--hashAlid
            AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
            //签名--signAlgid
            AlgorithmIdentifier signAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
            //秘钥类型--alliedPKAlgId
            AlgorithmIdentifier appKeyType = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
            //返回秘钥对类型
            AlgorithmIdentifier retAsymAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
            //返回秘钥类型
            AlgorithmIdentifier retSymAlg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104"));
            //返回摘要类型
            AlgorithmIdentifier retHashAlg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
            return new CaRequestAlgOid(digestAlg, signAlg, appKeyType, retAsymAlg, retSymAlg, retHashAlg);
        } else {
            // Any other keyAlg value yields null. The caller stores that null in the field and
            // passes it straight to the request generator.
            return null;
        }
    }

    /**
     * Asks the key management system to revoke the key pair of serial encSn. Only the task number,
     * the serial and the algorithm identifiers go into the request. Nothing is returned, so
     * success shows only as the absence of a ServiceException.
     */
    @Override
    public void revokeEncKey(CaInfoVO caInfoVO, BigInteger encSn, int keyAlg) {
        logger.debug("收到向密管系统撤销密钥请求，encSn=" + encSn);
        //生成任务号
        int tastNo = getTaskNo(encSn);
        logger.info("applyEncKey>>>>>tastNo=" + tastNo);
        //构建发往密管的签名算法标识
        caRequestAlgOid = buildCaRequestAlgOid(keyAlg);
        // As in applyEncKey, this step must come before createCaRequestGenerator, which needs the
        // pair in BC mode.
        caInfoVO.setKmsoftKeyPair(getKeyPair());
        FileOutputStream fos = null;
        try {
            //构造CaRequest消息
            KmConfigBean kmConfigBean = caInfoVO.getKmConfigBean();
            String kmCommCertPath = configPath+"swxa/certs/ck/"+"swxaComm.cer";
            logger.debug("kmCommCertPath:" + kmCommCertPath);
            logger.debug("KmCommCertFile:" + new File(kmCommCertPath).exists());
            X509Certificate commCert = CertUtil.getCertFromB64File(new File(kmCommCertPath));
            logger.debug("获取KM通信证书:"+commCert.getSubjectDN().toString());
            CaRequestGenerator caRequestGenerator = createCaRequestGenerator(commCert, caInfoVO, kmConfigBean);
            CaRequest caRequest = caRequestGenerator.createRevokeKeyRequest(tastNo, encSn, caRequestAlgOid);
            String path = "/home/a.asn1";
            dumpRequest(path, caRequest.getEncoded());
            //构建taskNo
            ASN1Integer taskNoInteger = new ASN1Integer(tastNo);
            String kmCaCertPath = configPath+"swxa/certs/ck/"+"swxaCa.cer";
            String kmSm2 = configPath+"swxa/SSL_Config.ini";
            logger.debug("kmSM2Path:" + kmSm2);
            logger.debug("kmCaCertPath:" + kmCaCertPath);
            //与密管系统通信
            CA2KMC ca2KMC = new CA2KMC(kmConfigBean.getIp(), kmConfigBean.getPort(), CertUtil.getCertFromB64File(new File(kmCaCertPath)), kmSm2);
            // The returned KMCKey is used only for the log line that follows.
            KMCKey kmcKey = ca2KMC.revokeKey(taskNoInteger, caRequest.getEncoded());
            logger.debug("向密管系统撤销密钥请求处理成功，encSn=" + kmcKey.getUserCertNo() + ",taskNo=" + kmcKey.getTaskNo());
        } catch (Exception e) {
            logger.debug("向密管系统撤销密钥处理失败");
            throw new ServiceException("撤销密钥失败", e);
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
        }
    }

    /**
     * Asks the key management system to send back the key pair for serial encSn, given together
     * with the signing public key. The keys are wrapped in a ResponseBean the same way as in
     * applyEncKey.
     */
    @Override
    public ResponseBean restoreEncKey(CaInfoVO caInfoVO, BigInteger encSn, PublicKey signPublicKey, int keyAlg) {
        logger.debug("收到向密管系统恢复公私钥对请求,encSn = " + encSn);
        //生成任务号
        int tastNo = getTaskNo(encSn);
        logger.info("applyEncKey>>>>>tastNo=" + tastNo);
        CaRequest caRequest = null;
        //构建发往密管的签名算法标识
        caRequestAlgOid = buildCaRequestAlgOid(keyAlg);
        caInfoVO.setKmsoftKeyPair(getKeyPair());
        FileOutputStream fos = null;

        try {
            //构造CaRequest消息
            KmConfigBean kmConfigBean = caInfoVO.getKmConfigBean();
            String kmCommCertPath = configPath+"swxa/certs/ck/"+"swxaComm.cer";
            logger.debug("kmCommCertPath:" + kmCommCertPath);
            logger.debug("KmCommCertFile:" + new File(kmCommCertPath).exists());
            X509Certificate commCert = CertUtil.getCertFromB64File(new File(kmCommCertPath));
            logger.debug("获取KM通信证书:"+commCert.getSubjectDN().toString());
            CaRequestGenerator caRequestGenerator = createCaRequestGenerator(commCert, caInfoVO, kmConfigBean);
            caRequest = caRequestGenerator.createRestoreKeyRequest(tastNo, encSn, signPublicKey, caRequestAlgOid);
            String path = "/home/a.asn1";
            dumpRequest(path, caRequest.getEncoded());
            //构建taskNo
            ASN1Integer taskNoInteger = new ASN1Integer(tastNo);

            String kmCaCertPath = configPath+"swxa/certs/ck/"+"swxaCa.cer";
            String kmSm2 = configPath+"swxa/SSL_Config.ini";
            logger.debug("kmSM2Path:" + kmSm2);
            logger.debug("kmCaCertPath:" + kmCaCertPath);
            //与密管系统通信
            CA2KMC ca2KMC = new CA2KMC(kmConfigBean.getIp(), kmConfigBean.getPort(), CertUtil.getCertFromB64File(new File(kmCaCertPath)), kmSm2);
            // Only the task number and the encoded request are sent. The signing public key
            // reaches the key management system solely through the request built above.
            KMCKey kmcKey = ca2KMC.restoreKey(taskNoInteger, caRequest.getEncoded());

            logger.info("密管系统恢复公私钥对成功");
            return new ResponseBean(kmcKey.getcPubKey(), kmcKey.getcPriKey());
        } catch (Exception e) {
            logger.debug("向密管系统恢复公私钥对请求处理失败,encSn = " + encSn);
            throw new ServiceException("恢复公私钥失败", e);
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
        }
    }

    @Override
    public ResponseBean testApplyEncKey(Map<String, Object> keyAlg, BigInteger encSn, PublicKey signPublicKey, Date validityNotBefore, Date validityNotAfter, String dn, Object alg, Object propertyStr, int keyLen, String algorithm, String mac) {
        return null;
    }


    /**
     * Chooses the signing source from the global device type. In BC mode it uses the private key
     * that getKeyPair stored on caInfoVO; that pair must not be null or getPrivate throws. In any
     * other mode it uses the device key index and PIN from the KM config.
     */
    private CaRequestGenerator createCaRequestGenerator(X509Certificate commCert, CaInfoVO caInfoVO, KmConfigBean kmConfigBean) {
        CaRequestGenerator caRequestGenerator = null;
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            caRequestGenerator = new CaRequestGenerator(commCert, caInfoVO.getKmsoftKeyPair().getPrivate());
        } else {
            caRequestGenerator = new CaRequestGenerator(commCert, kmConfigBean.getKeyIndex(), kmConfigBean.getPrivateKeyPin());
        }
        return caRequestGenerator;
    }

    /**
     * Returns a value in 10..20000. nextInt gives 0..19999, which is reduced modulo 19991 and then
     * raised by 10. For example, 500 gives 510 and 19995 gives 4 + 10 = 14. Values can repeat
     * across calls.
     */
    public int getRandomInt() {
        int max = 20000;
        int min = 10;
        return random.nextInt(max) % (max - min + 1) + min;
    }

    /**
     * The task number is the low 64 bits of encSn minus 2^28 (268435456); for example, encSn
     * 268435556 gives 100. A serial below 2^28 gives a negative value, so a random one is used
     * instead, as it is when the difference does not fit an int.
     */
    private int getTaskNo(BigInteger encSn) {
        long diff = encSn.longValue() - 268435456L;
        return (diff < 0 || diff > Integer.MAX_VALUE) ? getRandomInt() : (int) diff;
    }

    /**
     * Synchronized so that concurrent key operations write the shared file one at a time rather
     * than interleaving their bytes. The try-with-resources block closes the stream even when the
     * write fails.
     */
    private synchronized void dumpRequest(String path, byte[] encoded) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(encoded);
        } catch (Exception e) {
            logger.error("写入请求文件异常", e);
        }
    }

    /**
     * get Key Pair
     */
    private KeyPair getKeyPair() {
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // The PEM files under configPath + "km/" are read only when the crypto device is BC
        // (software); otherwise null is returned and stored on caInfoVO.
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
            // Both files are read again on every key operation, so replacing them on disk takes
            // effect on the next call.
            PublicKey publicKey = CertUtil.getPublicKey(configPath + "km/appSignPublickey.pem");
            PrivateKey privateKey = CertUtil.getPrivateKey(configPath + "km/appSignPrivate.key");
            return new KeyPair(publicKey, privateKey);
        } else {
            return null;
        }
    }
}
