/*
 * Issues paired signing and encryption certificates to third-party applications with keys
 * generated on the server, stores them through ThirdAppCertDao, and writes a zip to the caller's
 * OutputStream. The zip holds two PKCS#12 files, their shared random password, and the CA chain.
 * The signing key pair is made here, while CertService.generateUserCert returns both certificates
 * and the encryption key pair. The class also pages stored certificates, revokes them, returns
 * either certificate by serial, and finds a normal signing certificate by a DN filter.
 */
package com.ralvalor.pki.service.thirdapp;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.thirdApp.ThirdAppCertService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.CertTypeEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.dao.thirdApp.ThirdAppCertDao;
import com.ralvalor.pki.dao.thirdApp.ThirdAppDao;
import com.ralvalor.pki.models.ThirdAppCertDO;
import com.ralvalor.pki.models.ThirdAppInfoDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.cert.CertServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.thirdApp.ThirdAppCertVO;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 第三方应用证书：系统产生密钥签发双证书，打包为zip（签名、加密PKCS#12及口令、CA证书链）；
 * 签名证书用于第三方应用调用开放接口时的身份验证
 */
@Service
public class ThirdAppCertServiceImpl implements ThirdAppCertService {

    @Autowired
    private ThirdAppDao thirdAppDao;

    @Autowired
    private ThirdAppCertDao thirdAppCertDao;

    @Autowired
    private CertService certService;

    @Autowired
    private CaManager caManager;

    @Override
    public Result pageList(String appName, String sn, Integer status, Integer pageNum, Integer pageSize) {
        PageInfo<ThirdAppCertDO> pageInfo = thirdAppCertDao.pageInfo(appName, sn, status, pageNum, pageSize);
        List<ThirdAppCertVO> list = new ArrayList<>();
        for (ThirdAppCertDO certDO : pageInfo.getList()) {
            CertStatusEnum statusEnum = CertStatusEnum.getStatus(certDO.getStatus(), certDO.getNotAfterTime());
            ThirdAppCertVO certVO = new ThirdAppCertVO();
            certVO.setDn(certDO.getSubject());
            certVO.setSignCertSn(certDO.getSignSn());
            certVO.setEncCertSn(certDO.getEncSn());
            certVO.setSignAlgName(certDO.getSignAlg());
            certVO.setStatus(statusEnum.value);
            certVO.setStatusStr(statusEnum.name);
            certVO.setBeforeTime(DateTimeUtil.dateToStr(certDO.getNotBeforeTime()));
            certVO.setAfterTime(DateTimeUtil.dateToStr(certDO.getNotAfterTime()));
            list.add(certVO);
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    /**
     * @param expireTime 有效期（年）
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发第三方应用证书")
    public Result issueThirdAppCert(Long appId, Integer expireTime, OutputStream outputStream) {
        ThirdAppInfoDO app = thirdAppDao.getThirdAppInfoById(appId);
        // A missing app is detected through a null id on the returned object, not through a null
        // return.
        if (null == app.getId()) {
            return Result.failure(ErrorEnum.APP_NOT_EXIST);
        }
        // SM2 is chosen when CaManager has a USER_SYSTEM CA for it; otherwise RSA is used. For
        // example, with no SM2 CA the keys become RSA. The same alg later selects the CA chain.
        int alg = null != caManager.getCa(SystemEnum.USER_SYSTEM, AlgTypeEnum.SM2.alg) ? AlgTypeEnum.SM2.alg
                : AlgTypeEnum.RSA.alg;
        try {
            // Only the signing key pair is generated locally. The encryption key pair comes back
            // from generateUserCert under CertServiceImpl.PARAM_ENC_KEY_PAIR.
            KeyPair signKeyPair = CertUtil.generateKeyPair(alg, null);
            Result result = certService.generateUserCert(signKeyPair.getPublic(), app.getAppName(), expireTime,
                    CertPatternTemplageEnum.DOUBLE, new HashMap<>());
            if (result.isNotSuccess()) {
                return result;
            }
            Map<?, ?> issued = (Map<?, ?>) result.getInfo();
            X509Certificate signCert = (X509Certificate) issued.get(Constants.PARAM_SIGN_CERT);
            X509Certificate encCert = (X509Certificate) issued.get(Constants.PARAM_ENC_CERT);
            KeyPair encKeyPair = (KeyPair) issued.get(CertServiceImpl.PARAM_ENC_KEY_PAIR);

            ThirdAppCertDO certDO = new ThirdAppCertDO();
            certDO.setThirdAppInfoId(app.getId());
            certDO.setCaCertId((Long) issued.get(CertServiceImpl.PARAM_CA_ID));
            // Both serials are stored as lowercase hex, via BigInteger.toString(16). This is the
            // form that revoke and download compare against.
            certDO.setSignSn(signCert.getSerialNumber().toString(16));
            certDO.setEncSn(encCert.getSerialNumber().toString(16));
            certDO.setSubject(CertUtil.dn(signCert.getSubjectX500Principal()));
            certDO.setIssuer(CertUtil.dn(signCert.getIssuerX500Principal()));
            certDO.setPublicKeyAlg(alg);
            // The key size is read from the signing certificate's public key. The encryption key
            // is not measured.
            certDO.setPrivateKeySize(CertUtil.getKeyLength(signCert.getPublicKey()));
            certDO.setNotBeforeTime(signCert.getNotBefore());
            certDO.setNotAfterTime(signCert.getNotAfter());
            certDO.setSignAlg(signCert.getSigAlgName());
            certDO.setSignCertData(CertUtil.toBase64(signCert));
            certDO.setEncCertData(CertUtil.toBase64(encCert));
            certDO.setStatus(CertStatusEnum.NORMAL.value);
            certDO.setGmtCreate(new Date());
            // The record is saved before the zip is written. A failure while zipping throws, but
            // the certificates stay stored.
            thirdAppCertDao.saveThirdAppCert(certDO);

            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg);
            // 16 random bytes become a 32-character hex password. The same password protects both
            // PKCS#12 files and is also written out as password.txt.
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            char[] password = Hex.toHexString(random).toCharArray();
            // The zip wraps the caller's stream. finish() writes the zip's closing data without
            // closing the underlying stream, which stays the caller's to close.
            ZipOutputStream zip = new ZipOutputStream(outputStream);
            // Each PKCS#12 pairs its private key with a chain that starts with its own
            // certificate, followed by the CA chain.
            zipEntry(zip, "sign.p12", CertUtil.toP12(signKeyPair.getPrivate(), chain(signCert, ca), password));
            zipEntry(zip, "enc.p12", CertUtil.toP12(encKeyPair.getPrivate(), chain(encCert, ca), password));
            zipEntry(zip, "password.txt", new String(password).getBytes(StandardCharsets.US_ASCII));
            // ca.p7b carries only the CA chain, without either issued certificate.
            zipEntry(zip, "ca.p7b", CertUtil.toP7b(ca.getCertChain()));
            zip.finish();
            zip.flush();
            return new ResultWithLogContent(Result.success(),
                    LogContentBuilder.buildIssueThirdAppCertLog(app.getAppName(), certDO.getSignSn()));
        } catch (Exception e) {
            // Failures are rethrown unchecked. Any partial zip output already written to the
            // stream is not undone.
            throw new IllegalStateException("签发第三方应用证书失败", e);
        }
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.REVOKE_CERT, desc = "吊销第三方应用证书")
    public Result revokeThirdAppCert(String sn, Integer reason, String remark) {
        // Existence is checked through queryThirdAppCert, the same lookup the download uses for
        // either serial.
        if (null == thirdAppCertDao.queryThirdAppCert(sn)) {
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        thirdAppCertDao.revokeThirdAppCert(sn, reason, remark);
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildCertRevokeLog(CertTypeEnum.THIRD_APP, sn));
    }

    /**
     * 签名或加密证书（DER）
     */
    @Override
    public byte[] downloadThirdAppCertBySn(String sn) {
        ThirdAppCertDO certDO = thirdAppCertDao.queryThirdAppCert(sn);
        if (null == certDO) {
            return null;
        }
        // A serial equal to the stored encSn returns the encryption certificate. Any other
        // matching serial returns the signing certificate.
        return Base64.decode(sn.equals(certDO.getEncSn()) ? certDO.getEncCertData() : certDO.getSignCertData());
    }

    @Override
    public ThirdAppCertDO querySignCertBySn(String sn) {
        // Delegates directly to ThirdAppCertDao.queryThirdAppSignCert without any checks.
        return thirdAppCertDao.queryThirdAppSignCert(sn);
    }

    /**
     * 主题包含指定DN的最新正常状态签名证书
     */
    @Override
    public ThirdAppCertDO queryThirdAppSignCert(String dn) {
        // dn is passed as the first (app name) filter together with NORMAL status, on page 1 with
        // size 1. The first row is returned, or null when no row matches.
        List<ThirdAppCertDO> list = thirdAppCertDao.pageInfo(dn, null, CertStatusEnum.NORMAL.value, 1, 1).getList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Builds the chain with the given certificate first, followed by the CA chain, as a PKCS#12
     * expects.
     */
    private X509Certificate[] chain(X509Certificate cert, CaInfo ca) {
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(cert);
        chain.addAll(ca.getCertChain());
        return chain.toArray(new X509Certificate[0]);
    }

    /**
     * Each entry is opened, written and closed before the next, because ZipOutputStream only
     * accepts data for the currently open entry.
     */
    private void zipEntry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
