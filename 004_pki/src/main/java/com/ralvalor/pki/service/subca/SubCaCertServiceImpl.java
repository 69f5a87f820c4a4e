/*
 * Manages certificates issued to subordinate CAs: it parses PKCS#10 requests for display, issues a
 * certificate from a request through CertService, stores it with SubCaDao, and returns it as a
 * Base64 P7B followed by the issuing CA chain taken from CaManager. It also lists stored
 * certificates with a status derived from the stored code and the expiry time, returns the stored
 * certificate bytes by serial, and marks certificates revoked. Issuing and revoking carry
 * @LogPersistence and wrap their result in ResultWithLogContent with text built by
 * LogContentBuilder.
 */
package com.ralvalor.pki.service.subca;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.subca.SubCaCertService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.CertTypeEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.dao.subca.SubCaDao;
import com.ralvalor.pki.models.SubCaCertDO;
import com.ralvalor.pki.models.SubCaDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.cert.CertServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.subca.SubCaCertVO;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 下级CA证书：申请书解析、证书签发（返回含证书链的P7B）及列表
 */
@Service
public class SubCaCertServiceImpl implements SubCaCertService {

    @Autowired
    private SubCaDao subCaDao;

    @Autowired
    private CertService certService;

    @Autowired
    private CaManager caManager;

    /**
     * @param signSn    下级CA名称（为空时不过滤）
     * @param subCaName 证书序列号
     */
    @Override
    public Result listSubCaCert(String signSn, String subCaName, Integer status, int pageNum, int pageSize) {
        // Stays null when signSn is blank, so pageCertList runs with no sub CA restriction.
        Long subCaId = null;
        if (StringUtils.isNotBlank(signSn)) {
            // signSn is used as the sub CA name filter, and it is resolved by asking for page 1
            // with size 1. If the filter matches several sub CAs, only the first one returned is
            // used.
            PageInfo<SubCaDO> subCas = subCaDao.pageList(signSn, 1, 1);
            if (subCas.getList().isEmpty()) {
                // An unmatched name gives an empty page built from the requested pageNum, pageSize
                // and 0, rather than falling through and listing certificates of every sub CA.
                return Result.success(PageUtil.toMap(new PageInfo<>(pageNum, pageSize, 0), new ArrayList<>()));
            }
            subCaId = subCas.getList().get(0).getId();
        }
        // subCaName is passed as the second filter of pageCertList, next to the resolved sub CA id
        // and the status.
        PageInfo<SubCaCertDO> pageInfo = subCaDao.pageCertList(subCaId, subCaName, status, pageNum, pageSize);
        List<SubCaCertVO> list = new ArrayList<>();
        for (SubCaCertDO certDO : pageInfo.getList()) {
            // The displayed status comes from CertStatusEnum.getStatus, which uses both the stored
            // code and notAfter, not the stored code alone.
            CertStatusEnum statusEnum = CertStatusEnum.getStatus(certDO.getStatus(), certDO.getNotAfterTime());
            SubCaCertVO certVO = new SubCaCertVO();
            certVO.setId(certDO.getId());
            certVO.setCertDn(certDO.getSubject());
            certVO.setCertSn(certDO.getSn());
            certVO.setCertAlg(certDO.getSignAlg());
            certVO.setCertStatusCode(String.valueOf(statusEnum.value));
            certVO.setCertStatusName(statusEnum.name);
            certVO.setNotBeforeTime(DateTimeUtil.dateToStr(certDO.getNotBeforeTime()));
            certVO.setNotAfterTime(DateTimeUtil.dateToStr(certDO.getNotAfterTime()));
            list.add(certVO);
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    /**
     * 申请书内容：主题、公钥算法及密钥长度
     */
    @Override
    public Result resolveP10(MultipartFile P10File) {
        try {
            // The upload is decoded as US-ASCII text, so the request must arrive in a text
            // encoding. Raw binary bytes above 0x7F would not survive this decoding.
            PKCS10CertificationRequest request = CertUtil.parseP10(new String(P10File.getBytes(),
                    StandardCharsets.US_ASCII));
            PublicKey publicKey = CertUtil.getPublicKey(request.getSubjectPublicKeyInfo());
            Map<String, Object> info = new LinkedHashMap<>();
            // The BouncyCastle subject name is re-encoded into a JDK X500Principal, because
            // CertUtil.dn is called with that type everywhere else in this file.
            info.put("dn", CertUtil.dn(new javax.security.auth.x500.X500Principal(request.getSubject().getEncoded())));
            info.put("alg", CertUtil.getAlg(publicKey));
            info.put("keyLength", CertUtil.getKeyLength(publicKey));
            return Result.success(info);
        } catch (Exception e) {
            // Any exception, including a failure to read the upload, is reported as P10_IS_ERROR
            // and is not thrown.
            return Result.failure(ErrorEnum.P10_IS_ERROR);
        }
    }

    /**
     * 签发下级CA证书并保存，返回Base64编码的P7B（下级CA证书及本CA证书链）
     *
     * @param expireTime 有效期（年）
     * @param caChain    下级CA的证书申请书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发下级CA证书")
    public Result issuedCert(Long subCaId, int expireTime, MultipartFile caChain) {
        // The sub CA is checked before any signing work, so an unknown id never reaches
        // CertService.
        SubCaDO subCaDO = subCaDao.getById(subCaId);
        if (null == subCaDO) {
            return Result.failure(ErrorEnum.SUB_CA_NOT_EXIST);
        }
        try {
            Map<String, Object> params = new HashMap<>();
            // Despite its name, caChain carries the PKCS#10 request text. It is decoded as
            // US-ASCII, as in resolveP10.
            Result result = certService.generateSubCaCert(new String(caChain.getBytes(), StandardCharsets.US_ASCII),
                    expireTime, params);
            if (result.isNotSuccess()) {
                return result;
            }
            // On success, the info of the result is a map that holds the issued certificate under
            // Constants.PARAM_SIGN_CERT and the issuing CA record id under
            // CertServiceImpl.PARAM_CA_ID.
            Map<?, ?> issued = (Map<?, ?>) result.getInfo();
            X509Certificate cert = (X509Certificate) issued.get(Constants.PARAM_SIGN_CERT);
            SubCaCertDO certDO = new SubCaCertDO();
            certDO.setSubCaId(subCaId);
            certDO.setCaCertId((Long) issued.get(CertServiceImpl.PARAM_CA_ID));
            certDO.setSubject(CertUtil.dn(cert.getSubjectX500Principal()));
            certDO.setIssuer(CertUtil.dn(cert.getIssuerX500Principal()));
            // The serial is stored as lowercase hex with no leading zeros
            // (BigInteger.toString(16)). For example, serial 255 becomes "ff". Lookups by sn must
            // use this same form.
            certDO.setSn(cert.getSerialNumber().toString(16));
            certDO.setPublicKeyAlg(CertUtil.getAlg(cert.getPublicKey()));
            certDO.setSignAlg(cert.getSigAlgName());
            certDO.setNotBeforeTime(cert.getNotBefore());
            certDO.setNotAfterTime(cert.getNotAfter());
            certDO.setData(CertUtil.toBase64(cert));
            // The stored code is always NORMAL. Expiry is only reflected when the list is built,
            // through getStatus.
            certDO.setStatus(CertStatusEnum.NORMAL.value);
            certDO.setGmtCreate(new Date());
            // The row is inserted before the CA chain and the P7B are built. A failure after this
            // point throws, but the certificate stays stored.
            subCaDao.insertCert(certDO);
            // The CA chain is chosen by the public key algorithm of the newly issued certificate,
            // within USER_SYSTEM.
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, certDO.getPublicKeyAlg());
            List<X509Certificate> chain = new ArrayList<>();
            // The issued certificate goes first, followed by the CA chain in the order CaManager
            // holds it.
            chain.add(cert);
            chain.addAll(ca.getCertChain());
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("sn", certDO.getSn());
            info.put("p7b", Base64.toBase64String(CertUtil.toP7b(chain)));
            return new ResultWithLogContent(Result.success(info),
                    LogContentBuilder.buildIssueSubCaCertLog(subCaDO.getCaName(), certDO.getSn()));
        } catch (Exception e) {
            // Checked failures after validation are wrapped in an unchecked IllegalStateException,
            // so they reach the caller as exceptions instead of a failure Result.
            throw new IllegalStateException("签发下级CA证书失败", e);
        }
    }

    @Override
    public byte[] downloadSubCaCert(String sn) {
        SubCaCertDO certDO = subCaDao.getCertBySn(sn);
        // Returns null when no certificate has this serial. Otherwise it decodes the stored Base64
        // text back to the bytes that CertUtil.toBase64 encoded.
        return null == certDO ? null : Base64.decode(certDO.getData());
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.REVOKE_CERT, desc = "吊销下级CA证书")
    public Result revokeCert(String sn, int reason, String remark) {
        SubCaCertDO certDO = subCaDao.getCertBySn(sn);
        if (null == certDO) {
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        // The current status is not checked. Revoking an already revoked certificate rewrites its
        // reason, note and modified time.
        certDO.setStatus(CertStatusEnum.REVOKE.value);
        certDO.setRevokeReason(reason);
        certDO.setRevokeNote(remark);
        certDO.setGmtModified(new Date());
        subCaDao.updateCert(certDO);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildCertRevokeLog(CertTypeEnum.SUB_CA, sn));
    }
}
