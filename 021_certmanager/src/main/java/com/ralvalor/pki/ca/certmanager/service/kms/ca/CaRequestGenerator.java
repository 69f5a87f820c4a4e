/*
 * Builds signed ASN.1 requests that a CA sends to a key-management system to apply for, restore or
 * revoke a user's encryption key. Each public builder wraps its own body in a Request and hands it
 * to generateCARequest. That method adds the CA's identity (subject, hash of its public key,
 * serial), the current time and a task number in a KSRequest, signs that structure's DER encoding
 * and returns a CaRequest. Signing uses either an in-memory PrivateKey or a device key index and
 * PIN, chosen by Constants.CRYPT_DEVICE_TYPE. The BC path reads privateKey, set only by the second
 * constructor, and the device path reads keyIndex and privateKeyPin, set only by the first;
 * getRootPrivateKey separately loads a key pair from a PEM file.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import com.ralvalor.pki.ca.certmanager.ans1.request.bean.AppUserInfo;
import com.ralvalor.pki.ca.certmanager.ans1.request.bean.EntName;
import com.ralvalor.pki.ca.certmanager.asn1.request.req.ApplyKeyReq;
import com.ralvalor.pki.ca.certmanager.asn1.request.req.RestoreKeyReq;
import com.ralvalor.pki.ca.certmanager.asn1.request.req.RevokeKeyReq;
import com.ralvalor.pki.ca.certmanager.service.util.CaRequestAlgOid;
import com.ralvalor.pki.ca.certmanager.service.util.KmDnUtils;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaRequestGenerator {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**签名证书的主题信息**/
    private String commSubjectInfo;

    /**签名证书的序列号**/
    private BigInteger commSerialNum;

    /**签名证书的公钥**/
    private PublicKey commPublicKey;

    /**密管系统提供调用者签名证书的私钥的访问密码**/
    private String privateKeyPin;

    /**签名证书私钥的索引**/
    private Integer keyIndex;

    /**签名证书私钥（用于BC密码计算）**/
    private PrivateKey privateKey;

    /**
     * Takes the subject DN, serial and public key from the CA's signing certificate, with the DN
     * string passed through DnUtil.convertEToEmailAddress before it goes into every request;
     * privateKey stays null, so this form suits the device signing path.
     */
    public CaRequestGenerator(X509Certificate commComCert, int keyIndex, String privateKeyPin) {
        this.commSubjectInfo = DnUtil.convertEToEmailAddress(commComCert.getSubjectDN().toString());
        this.commSerialNum = commComCert.getSerialNumber();
        this.commPublicKey = commComCert.getPublicKey();
        this.keyIndex = keyIndex;
        this.privateKeyPin = privateKeyPin;
    }

    /**
     * Same certificate fields as above, but keyIndex and privateKeyPin stay null, so this form
     * suits the BC signing path.
     */
    public CaRequestGenerator(X509Certificate commComCert, PrivateKey privateKey) {
        this.commSubjectInfo = DnUtil.convertEToEmailAddress(commComCert.getSubjectDN().toString());
        this.commSerialNum = commComCert.getSerialNumber();
        this.commPublicKey = commComCert.getPublicKey();
        this.privateKey = privateKey;
    }

    /**
     * 创建申请密钥的加密密钥请求
     * @param itaskNo 密管系统的标识
     * @param appUserCertNo 申请所需受益人加密证书序列号
     * @param kmPublicKey 申请所需用户的公钥
     * @param notBefore 公钥有效期
     * @param notAfter 公钥有效期
     * @param appUserDn 用户DN
     * @param dsCode dsCode
     * @param extendInfo 扩展信息
     * @param keyLen 密钥长度
     * @return 向密管系统发送的请求
     * @throws Exception
     */
    public CaRequest createApplyKeyRequest(int itaskNo, BigInteger appUserCertNo, PublicKey kmPublicKey,
                                           Date notBefore, Date notAfter, String appUserDn, String dsCode,
                                           String extendInfo, int keyLen, CaRequestAlgOid caRequestAlgOid) throws Exception {
        AppUserInfo appUserInfo;
        try {
            // The user DN goes through KmDnUtils.convertKmDn first; an IOException from building
            // AppUserInfo becomes a ServiceException, while other failures propagate as thrown.
            appUserInfo = new AppUserInfo(appUserCertNo, kmPublicKey, notBefore, notAfter, KmDnUtils.convertKmDn(appUserDn), dsCode, extendInfo);

        } catch (IOException e) {
            throw new ServiceException("Generat AppUserInfo error ", e);
        }
        // keyLen is encoded as given; ApplyKeyReq receives it alongside the four algorithm
        // identifiers taken from caRequestAlgOid.
        ASN1Integer appKeyLen = new ASN1Integer(keyLen);
        AlgorithmIdentifier appKeyType = caRequestAlgOid.getAppKeyType();                //申请钥类型
        AlgorithmIdentifier retAsymAlg = caRequestAlgOid.getRetAsymAlg();                //密管系统加密密钥使用的非对称加密算法
        AlgorithmIdentifier retSymAlg = caRequestAlgOid.getRetSymAlg();                   //密钥系统加密私钥对称密钥使用的对称加密算法
        AlgorithmIdentifier retHashAlg = caRequestAlgOid.getRetHashAlg();               //密钥系统导出受益人密钥对的摘要算法
        ApplyKeyReq applyKeyReq = new ApplyKeyReq(appKeyType, appKeyLen, retAsymAlg,
                retSymAlg, retHashAlg, appUserInfo);
        Request request = new Request(applyKeyReq);
        // caRequestAlgOid is passed on, so the envelope's digest and signature algorithms come
        // from the same object as the request's algorithms.
        return generateCARequest(itaskNo, request, caRequestAlgOid);

    }


    /**
     * 创建密钥恢复请求
     * @param itaskNo 密管系统的标识
     * @param appUserCertNo 申请所需受益人加密证书序列号
     * @param kmPublicKey 申请所需用户的公钥
     * @return 向密管系统发送的请求
     * @throws Exception 生成请求过程中可能抛出的异常
     */
    public CaRequest createRestoreKeyRequest(int itaskNo, BigInteger appUserCertNo, PublicKey kmPublicKey, CaRequestAlgOid caRequestAlgOid) throws Exception {
        AlgorithmIdentifier retAsymAlg = caRequestAlgOid.getRetAsymAlg();                //密管系统加密密钥使用的非对称加密算法
        AlgorithmIdentifier retSymAlg = caRequestAlgOid.getRetSymAlg();                   //密钥系统加密私钥对称密钥使用的对称加密算法
        AlgorithmIdentifier retHashAlg = caRequestAlgOid.getRetHashAlg();               //密钥系统导出受益人密钥对的摘要算法
        // Unlike an apply, a restore carries no key length, validity or user details, only the
        // return algorithms, the certificate number and the user's public key.
        RestoreKeyReq restoreKeyReq = new RestoreKeyReq(retAsymAlg, retSymAlg, retHashAlg, appUserCertNo, kmPublicKey);
        Request request = new Request(restoreKeyReq);
        return generateCARequest(itaskNo, request, caRequestAlgOid);

    }


    /**
     * 创建密钥作废请求
     * @param itaskNo 密管系统的标识
     * @param appUserCertNo 申请所需受益人加密证书序列号
     * @return 向密管系统发送的请求
     * @throws Exception 生成请求过程中可能抛出的异常
     */
    public CaRequest createRevokeKeyRequest(int itaskNo, BigInteger appUserCertNo, CaRequestAlgOid caRequestAlgOid) throws Exception {
        // A revoke carries only the certificate number; caRequestAlgOid is used solely for the
        // envelope's digest and signature.
        RevokeKeyReq revokeKeyReq = new RevokeKeyReq(appUserCertNo);
        Request request = new Request(revokeKeyReq);
        return generateCARequest(itaskNo, request, caRequestAlgOid);
    }

    /**
     * 生成向密管系统发送的请求
     * @param itaskNo 密管系统的标识
     * @param request 用户的请求
     * @return 向密管系统发送的请求
     */
    private CaRequest generateCARequest(int itaskNo, Request request, CaRequestAlgOid caRequestAlgOid) throws Exception {

        //CA hash算法类型
        String caHashAlgorithmOID = caRequestAlgOid.getDigestAlg().getAlgorithm().getId();
        // The CA key hash uses the digest from caRequestAlgOid, and that digest's OID is stored
        // beside the hash in EntName.
        byte[] caPubKeyHash = this.convertPublicKey(commPublicKey, caRequestAlgOid.getDigestAlg());
        logger.info("签名证书dn" + this.commSubjectInfo);
        EntName caName = new EntName(caHashAlgorithmOID, this.commSubjectInfo, caPubKeyHash, this.commSerialNum);

        ASN1EncodableVector requests = new ASN1EncodableVector();
        // The list holds exactly one request.
        requests.add(request);
        ASN1Sequence requestList = new DERSequence(requests);

        // The request time is the moment of building, so two builds of the same request differ in
        // encoding and signature.
        DERGeneralizedTime requestTime = new DERGeneralizedTime(new Date());

        ASN1Integer taskNo = new ASN1Integer(itaskNo);
        KSRequest ksRequest = new KSRequest(caName, requestList, requestTime, taskNo);
        //签名算法标识
        ASN1ObjectIdentifier sigAlgObjectIdentifier = caRequestAlgOid.getSignAlg().getAlgorithm();
        byte[] signResult = null;
        try {
            //判断sm2还是rsa
            if (sigAlgObjectIdentifier.getId()
                    .equalsIgnoreCase(GMObjectIdentifiers.sm2sign_with_sm3.getId())) {
                // In BC mode the in-memory privateKey signs; otherwise the YUNHSM device signs
                // with keyIndex and privateKeyPin. Both sign ksRequest.getEncoded(), the same
                // structure the CaRequest carries.
                if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                    signResult = GMSSLSM2SignUtils.signByBC(privateKey, ksRequest.getEncoded());
                } else {
                    signResult = GMSSLSM2SignUtils.signBySdf(SdfCryptoType.YUNHSM, keyIndex, privateKeyPin, ksRequest.getEncoded());
                }
            } else if (sigAlgObjectIdentifier.getId()
                    .equalsIgnoreCase(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId())) {
                if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                    signResult = GMSSLRSASignUtils.signByBC(SignAlgTypeEnum.SHA1_WITH_RSA.getAlgName(), privateKey, ksRequest.getEncoded());
                } else {
                    signResult = GMSSLRSASignUtils.signBySdf(SdfCryptoType.YUNHSM, SignAlgTypeEnum.SHA1_WITH_RSA.getAlgName(), keyIndex, privateKeyPin, ksRequest.getEncoded());
                }
            }

        } catch (Exception e) {
            // Any signing failure is logged and rethrown as a ServiceException with the cause
            // attached.
            logger.error(e.getMessage(), e);
            throw new ServiceException("signature error", e);
        }
        // signResult is null here only when no algorithm branch matched; this throw sits outside
        // the try, so it is not wrapped again.
        if (signResult == null) {
            throw new ServiceException("unsupported signature algorithm: " + sigAlgObjectIdentifier.getId());
        }
        DEROctetString signstureValue = new DEROctetString(signResult);
        // The signature AlgorithmIdentifier is rebuilt from the OID alone, without any parameters
        // that caRequestAlgOid's identifier may hold.
        return new CaRequest(ksRequest, new AlgorithmIdentifier(sigAlgObjectIdentifier), signstureValue);

    }


    /**
     * 将签名证书的公钥信息转换成bit string的hash值
     *
     * @param publicKey 签名证书公钥
     * @return 签名证书公钥的hash值
     * @throws Exception 转换过程中可能抛出的异常
     */
    private byte[] convertPublicKey(PublicKey publicKey, AlgorithmIdentifier digestAlg) throws Exception {

        // Hashes the CA key with the digest named by digestAlg from the BC provider. RSA keys hash
        // the public-key BIT STRING without its header, and EC keys hash the 65-byte uncompressed
        // point. Both branches read this.commPublicKey and use the argument only to pick the branch.
        MessageDigest msg = MessageDigest.getInstance(digestAlg.getAlgorithm().getId(), "BC");
        if (publicKey instanceof RSAPublicKey) {
            SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(this.commPublicKey.getEncoded());
            // Dropping the header removes the tag, the length bytes and the unused-bits byte,
            // leaving the DER RSAPublicKey. For a 2048-bit key the header is 03 82 01 0F 00.
            byte[] keyBitString = subjectPublicKeyInfo.getPublicKeyData().getEncoded();
            // Worked example: for a 2048-bit key, byte 1 is 0x82 and its high bit is set, so hdr =
            // 3 + (0x82 & 0x7F) = 5; a key whose length fits in one byte below 0x80 gives hdr = 3.
            int hdr = (keyBitString[1] & 0x80) == 0 ? 3 : 3 + (keyBitString[1] & 0x7F);
            byte[] rsaKeyDer = new byte[keyBitString.length - hdr];
            System.arraycopy(keyBitString, hdr, rsaKeyDer, 0, keyBitString.length - hdr);
            msg.update(rsaKeyDer);
            return msg.digest();

        } else if (publicKey instanceof ECPublicKey) {
            // Layout: byte 0 is 0x04, bytes 1 to 32 hold X and bytes 33 to 64 hold Y.
            byte[] array = new byte[65]; // 0x04 + pointX + pointY

            byte[] flag = new byte[1];
            flag[0] = 0x04;

            System.arraycopy(flag, 0, array, 0, 1);

            // The stored key must be a BouncyCastle EC key; any other ECPublicKey implementation
            // fails this cast with ClassCastException.
            BCECPublicKey commEcPublicKey = (BCECPublicKey) this.commPublicKey;

            // asUnsignedByteArray(32, ...) returns exactly 32 bytes, so the source offset x.length
            // - 32 in the copies below is 0.
            byte[] x = BigIntegers.asUnsignedByteArray(32, commEcPublicKey.getW().getAffineX());
            byte[] y = BigIntegers.asUnsignedByteArray(32, commEcPublicKey.getW().getAffineY());

            // Each coordinate is written as exactly 32 unsigned bytes, left-padded with zeros.
            System.arraycopy(x, x.length - 32, array, 1, 32);
            System.arraycopy(y, y.length - 32, array, 33, 32);
            msg.update(array);
            return msg.digest();
        } else {
            // Neither this exception nor a failed cast is caught in generateCARequest, since the
            // hash is computed before its try block.
            throw new RuntimeException("不支持的非对称密钥算法类型");
        }
    }


    /**
     * 读取私钥
     *
     * @param path 私钥文件路径
     * @return 私钥，文件不存在时返回null
     */
    public PrivateKey getRootPrivateKey(String path) {
        try {
            File file = new File(path);
            // A missing file gives null rather than an exception, so callers must check the result
            // before signing with it.
            if (!file.exists()) {
                return null;
            }
            Object object;
            // try-with-resources closes the parser and its FileReader before the key is converted.
            try (PEMParser pemParser = new PEMParser(new FileReader(file))) {
                object = pemParser.readObject();
            }
            PEMDecryptorProvider decProv =
                    new JcePEMDecryptorProviderBuilder().build(null);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            KeyPair kp = null;
            // An encrypted PEM key pair is decrypted with the provider built above; every other
            // object is cast to an unencrypted PEMKeyPair.
            if (object instanceof PEMEncryptedKeyPair) {
                kp = converter.getKeyPair(((PEMEncryptedKeyPair) object)
                        .decryptKeyPair(decProv));
            } else {
                // A PEM holding anything else, such as a bare private key or a certificate, or an
                // empty file, fails here and is caught below.
                kp = converter.getKeyPair((PEMKeyPair) object);
            }
            // Only the private half of the pair is returned.
            return kp.getPrivate();
        } catch (Exception e) {
            // Only the message of the original failure is kept in the ServiceException; the cause
            // is not attached.
            throw new ServiceException("读取公钥私服时异常："+e.getMessage());
        }
    }
}
