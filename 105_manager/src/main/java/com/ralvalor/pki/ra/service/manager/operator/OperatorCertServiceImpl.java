/*
 * Manages operator certificates for an RA: it lists and shows stored certificates, issues and
 * renews them through the CA lifecycle manager, revokes them, and packages them for download.
 * Issue and update flows take the RA subject from the newest RA certificate and the CA DN from the
 * newest CA certificate. They obtain or generate public keys and call the CA, then insert a
 * signing row (type 2), an optional encryption row (type 3) sharing a pair index, and role-link
 * rows. Update flows record the old signing serial in the shared OperatorCertCache map under the
 * transaction ID, which genCertConfirm later reads to retire old rows and activate new ones;
 * genErrorMsgContent drops that entry and reports an error to the CA instead. Soft-certificate
 * flows also write a PKCS#12 file into a temporary folder, and downloadOperatorSoftCert serves
 * that file by bare file name.
 */
package com.ralvalor.pki.ra.service.manager.operator;

import com.ralvalor.ca.utils.SdkCertUtils;
import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.ca.vo.ManagerCertInfo;
import com.ralvalor.pki.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.OperatorCertCache;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.KeyAlgEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertDnVerifyUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.KeyStoreUtils;
import com.ralvalor.pki.ra.core.util.cert.KeyUtils;
import com.ralvalor.pki.ra.core.util.cert.RandomUtils;
import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.AdminRoleDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dto.AdminCertDTO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.manager.sdk.cmp.CertLifeCycleManager;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;
import com.ralvalor.pki.ra.service.manager.operator.bean.ManagerCertVO;
import com.ralvalor.pki.ra.service.manager.operator.bean.OperatorCertResp;
import com.ralvalor.pki.ra.service.manager.operator.bean.OperatorCertVO;
import com.ralvalor.pki.ra.service.manager.utils.CertContentInfoUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

@Service
public class OperatorCertServiceImpl implements OperatorCertService {

    /**
     * Logger named after the runtime class, so a subclass or proxy logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    AdminCertDao adminCertDao;

    @Autowired
    CertContentInfoUtil certContentInfoUtil;

    @Autowired
    CertLifeCycleManager certLifeCycleManager;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    RaCertDao raCertDao;

    @Autowired
    AdminRoleDao adminRoleDao;
    @Autowired
    private CertApplyService certApplyService;

    /**
     * Fetches one page of operator certificates filtered by DN and converts each row into a view
     * object with formatted dates. The response's page and record counts are taken from the DAO
     * page, or forced to zero when the page holds no rows.
     */
    public Result queryOperatorCertList(String certDN, int pageNo, int pageSize) {
        OperatorCertResp operatorCertResp = new OperatorCertResp();
        Result result = new Result();
        // A null page means the query itself failed, which is reported differently from a page
        // that simply has no rows.
        PageInfo<AdminCertDTO> adminCertDTOPageInfo = adminCertDao.listPageAdminCert(certDN,pageNo,pageSize);
        if (adminCertDTOPageInfo == null) {
            result.setError(ErrorEnum.QUERY_OPERATOR_CERT_LIST_ERROR);
            return result;
        }

        List<OperatorCertVO> operatorCertVOList = new ArrayList<>();
        List<AdminCertDTO> list = adminCertDTOPageInfo.getList();
        // 如果查询的list数据为空，则直接返回没有数据
        if (CollectionUtils.isEmpty(list)) {
            operatorCertResp.setRecordCount(0);
            operatorCertResp.setPageCount(0);
            operatorCertResp.setDatas(operatorCertVOList);
            result.setInfo(operatorCertResp);
            return result;
        }

        for (AdminCertDTO adminCertDTO : list) {
            OperatorCertVO operatorCertVO = new OperatorCertVO();
            BeanUtils.copyProperties(adminCertDTO, operatorCertVO);

            Timestamp effectiveTime = adminCertDTO.getEffectiveTime();
            Timestamp failureTime = adminCertDTO.getFailureTime();
            // A new formatter is built for each value; both timestamps are rendered as text, for
            // example 2024-01-31 08:00:00, so the view object carries strings rather than
            // Timestamp values.
            operatorCertVO.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(effectiveTime));
            operatorCertVO.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(failureTime));
            // Expiry is judged against the current clock only for this response: a certificate
            // whose failure time has passed is shown with status 2, while the stored status is
            // left untouched and non-expired rows keep the status copied from the DTO.
            if (System.currentTimeMillis() > failureTime.getTime()) {
                operatorCertVO.setCertStatus(2);
            }
            operatorCertVOList.add(operatorCertVO);
        }

        operatorCertResp.setDatas(operatorCertVOList);
        // Counts come from the DAO page rather than the converted list, so they describe the whole
        // filtered result set, not just this page.
        operatorCertResp.setPageCount(adminCertDTOPageInfo.getPageCount());
        operatorCertResp.setRecordCount(adminCertDTOPageInfo.getRecordCount());
        result.setInfo(operatorCertResp);
        return result;
    }

    /**
     * Looks up one stored certificate by serial and type, parses its stored text into an
     * X509Certificate and hands it to CertContentInfoUtil, whose map of fields becomes the result.
     */
    public Result getOperatorCertDetail(String certSn, int certType) {
        Result result = new Result();
        AdminCertDO adminCertInfo = adminCertDao.getAdminCertInfo(certSn, certType);
        if (adminCertInfo == null) {
            result.setError(ErrorEnum.GET_OPERATOR_CERT_INFO_EMPTY);
            return result;
        }

        String certInfo = adminCertInfo.getCertInfo();
        Map<String, Object> certContentInfo = null;
        try {
            // A parse failure or any exception from the content extraction is reported as a format
            // error rather than propagated, so callers always receive a Result.
            X509Certificate certificate = CertUtils.getCertFromStr(certInfo);
            certContentInfo = certContentInfoUtil.getCertContentInfo(certificate);
        } catch (Exception e) {
            logger.error("证书详情格式读取异常", e);
            result.setError(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
            return result;
        }

        result.setInfo(certContentInfo);
        return result;
    }

    /**
     * Returns the signing certificate row (type 2) for the given serial as a view object, adding
     * the number of whole days left before expiry.
     */
    public Result getOperatorCertInfo(String signSn) {
        Result result = new Result();
        AdminCertDO adminCertInfo = adminCertDao.getAdminCertInfo(signSn,2);
        if (adminCertInfo == null) {
            result.setError(ErrorEnum.GET_OPERATOR_CERT_INFO_EMPTY);
            return result;
        }

        OperatorCertVO operatorCertVO = new OperatorCertVO();
        BeanUtils.copyProperties(adminCertInfo, operatorCertVO);
        //计算剩余天数
        int leftValidity = (int) ((adminCertInfo.getFailureTime().getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
        operatorCertVO.setCertValidity(leftValidity);
        operatorCertVO.setEffectiveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(adminCertInfo.getEffectiveTime()));
        operatorCertVO.setFailureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(adminCertInfo.getFailureTime()));
        result.setInfo(operatorCertVO);
        return result;
    }

    /**
     * Builds downloadable certificate chains for an operator: the trusted CA certificates plus the
     * signing certificate, and, when an encryption certificate applies, a second chain with the
     * encryption certificate in its place.
     */
    public Result getOperatorCertBase64Info(String signSn) {
        Result result = new Result();
        Map<String, Object> adminCertBase64Info = new HashMap<>();
        try {
            // A DAO exception and a null map both end in the same empty-info error, so callers
            // cannot tell a failed lookup from a missing one.
            adminCertBase64Info = adminCertDao.getAdminCertBase64Info(signSn);
        } catch (Exception e) {
            result.setError(ErrorEnum.GET_OPERATOR_CERT_BASE64_INFO_EMPTY);
            return result;
        }

        if (adminCertBase64Info == null) {
            result.setError(ErrorEnum.GET_OPERATOR_CERT_BASE64_INFO_EMPTY);
            return result;
        }

        //签名证书
        String signCertStr = (String) adminCertBase64Info.get("signCert");
        String encCertStr = null;
        // Under the NISTP256 algorithm setting no encryption certificate is read, so only the
        // signing chain is produced in that mode.
        if (!"NISTP256".equalsIgnoreCase(CommonVariable.getKeyAlgName())){
            //加密证书
            encCertStr = (String) adminCertBase64Info.get("encCert");
        }

        List<Map<String, Object>> list = new ArrayList<>();
        // The signing certificate is parsed outside the try block below, so a parse exception here
        // propagates instead of becoming the chain-building error.
        X509Certificate signCert = CertUtils.getCertFromStr(signCertStr);

        String signTrustCert = null;
        String encTrustCert = null;
        try {
            List<X509Certificate> caTrustCert = CommonVariable.getTrustCaCerts();
            // The global trust list is copied before adding, so the shared list returned by
            // CommonVariable is not modified by the additions and removals below.
            List<X509Certificate> caTrust = new ArrayList<>(caTrustCert);
            caTrust.add(signCert);
            signTrustCert = SignedDataUtils.createCertChainByCerts(caTrust);
            //非NISTP256算法且存在加密证书时，封装加密证书的p7b证书链
            if (encCertStr != null && !"NISTP256".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                X509Certificate encCert = CertUtils.getCertFromStr(encCertStr);
                // Removing the signing certificate and appending the encryption certificate reuses
                // the same CA prefix, giving a chain of CA certificates followed by the encryption
                // certificate.
                caTrust.remove(signCert);
                caTrust.add(encCert);
                encTrustCert = SignedDataUtils.createCertChainByCerts(caTrust);
            }
        } catch (Exception e) {
            logger.error("sdk接口-封装证书链异常", e);
            result.setError(ErrorEnum.BUILD_TRAIN_CERT_P7b_IS_ERROR);
            return result;
        }

        // The signing subject is appended to the result's log text so the audit entry names whose
        // certificates were exported.
        result.setLogContent("，证书主体=" + CertUtils.getSubjectByX509Cert(signCert));

        Map<String, Object> signMap = new HashMap<>();
        signMap.put("name", "SignCert");
        signMap.put("suffix", "p7b");
        // Each entry is a map with name, suffix and buffer keys; the buffer is the chain string
        // encoded with the platform default charset.
        byte[] signByte = signTrustCert.getBytes();
        signMap.put("buffer", signByte);
        list.add(signMap);
        // The encryption entry is added only when its chain was built, so the list holds one entry
        // in NISTP256 mode or when no encryption certificate is stored, otherwise two.
        if(null != encTrustCert) {
            Map<String, Object> encMap = new HashMap<>();
            encMap.put("name", "EncCert");
            encMap.put("suffix", "p7b");
            byte[] encByte = encTrustCert.getBytes();
            encMap.put("buffer", encByte);
            list.add(encMap);
        }
        result.setInfo(list);
        return result;
    }

    /**
     * 获取业务模板证书信息的模板
     * @return
     */
    public Result getRaOperatorCertTemp() {
        // Fetches the operator certificate template from the CA business manager; a failed Result
        // is returned as is, and a successful one is rewrapped with only its info map.
        Result result = new Result();
        Result raOperatorCertTemp = caBusinessManager.getRaOperatorCertTemp();
        if (!raOperatorCertTemp.isSuccess()) {
            return raOperatorCertTemp;
        }
        Map<String, Object> map = (Map<String, Object>) raOperatorCertTemp.getInfo();
        result.setInfo(map);
        return result;
    }

    /**
     * 获取可选业务模板有效期的最大值，选择CA、模板最大值的小值作为最大值
     */
    public Result getOperatorCertMaxValidity(int updateKey,String signSn){
        Result result = new Result();
        Result raOperatorCertTemp = caBusinessManager.getRaOperatorCertTemp();
        if (!raOperatorCertTemp.isSuccess()) {
            return raOperatorCertTemp;
        }
        Map<String, Object> map = (Map<String, Object>) raOperatorCertTemp.getInfo();
        // The template map must hold an Integer under maxDate; any other type fails the cast with
        // a ClassCastException.
        int tempMaxValidity = (int)map.get("maxDate");


        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        Timestamp failureTime = newCaCertInfo.getFailureTime();
        long failTime = failureTime.getTime();
        long nowTime = System.currentTimeMillis();
        // Days left on the newest CA certificate, truncated: a CA expiring in 400.5 days gives
        // 400.
        int caValidity = (int)((failTime - nowTime) / (1000*60*60*24));

        // With a template maximum of 730 and 400 CA days left, the result is 400, so an operator
        // certificate cannot be offered beyond the CA's remaining lifetime.
        int min = Math.min(tempMaxValidity, caValidity);
        logger.info("操作员可选证书有效期中，管理CA最大有效期:{}，模板最大有效期:{}",caValidity, tempMaxValidity);
        result.setInfo(min);
        return result;
    }

    /**
     * Issues an operator certificate whose signing key comes from a PKCS#10 request and whose
     * encryption public key is supplied by the caller, then stores the returned certificates and
     * role links. The result carries the signing certificate, the encryption certificate as
     * returned by the CA, and the transaction ID that genCertConfirm or genErrorMsgContent must
     * later receive.
     */
    @Transactional
    public Result insertOperatorCert(AdminCertDTO adminCertDTO) {
        Result result = new Result();
        // The RA subject is checked first so nothing is sent to the CA when no usable RA
        // certificate exists.
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        String caServiceDnName = newCaCertInfo.getCertDn();
        // A fresh UUID identifies this CA exchange; the same value is returned to the caller for
        // the confirmation step.
        String transId = RandomUtils.getUUID();
        if (logger.isDebugEnabled()) {
            logger.debug("************************ gen TransID:[{}]", transId);
        }
        byte[] signPublicKey;
        try {
            //签名证书公钥从p10文件中取出
            signPublicKey = SdkP10Utils.p10ToPublicKey(adminCertDTO.getSignP10()).getEncoded();
        } catch (Exception e) {
            logger.info("sdk接口-从P10中获取公钥信息异常：{}",e);
            result.setError(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
            return result;
        }

        // Passes true as the first argument, whereas the soft-certificate flow passes false, and
        // forwards the card number, the encoded signing key, the caller's encryption key and the
        // template, algorithm, validity and DN taken from the DTO.
        Result issueResult = certLifeCycleManager.issueManageCert(true,
                adminCertDTO.getCardNo(), signPublicKey, adminCertDTO.getEncPubKey(),
                raServiceDnName, caServiceDnName, transId,
                adminCertDTO.getManagerTempNo(), adminCertDTO.getSignAlg(), adminCertDTO.getCertValidity(),
                adminCertDTO.getCertDn());
        if (!issueResult.isSuccess()) {
            logger.error("签发证书错误消息 ==== {}", issueResult.getErrorBean().getErrMsg());
            result.setErrorBean(issueResult.getErrorBean());
            return result;
        }

        // On success the info is a ManagerCertInfo holding the signing certificate text and the
        // encryption certificate in the form the CA returned it.
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) issueResult.getInfo();

        // The nanosecond clock value becomes the pair index shared by the signing and encryption
        // rows of this operator, which is how the two rows are tied together.
        long pairCertIndex = System.nanoTime();
        List<Integer> roles = adminCertDTO.getRoles();
        StringBuffer sb = new StringBuffer();
        // Only role IDs 3, 4 and 5 are accepted; any other ID stops the method with a role error,
        // and by then the CA has already issued the certificate.
        for (int role : roles) {
            if (role == 3) {
                sb.append("录入员、");
            } else if (role == 4) {
                sb.append("审核员、");
            } else if (role == 5) {
                sb.append("制证员、");
            } else {
                logger.info("操作员角色类型错误");
                result.setError(ErrorEnum.OPERATOR_ROLE_IS_ERROR);
                return result;
            }
        }
        // Role names are joined with the enumeration mark and the trailing mark is cut off, so
        // roles [3, 5] become "录入员、制证员".
        String roleInfo = sb.substring(0, sb.length() - 1);

        AdminCertDO adminCertSignCertDO = new AdminCertDO();
        BeanUtils.copyProperties(adminCertDTO, adminCertSignCertDO);
        // Admin type 3 marks the row as an operator, and cert type 2 marks it as the signing
        // certificate; encryption rows use type 3.
        adminCertSignCertDO.setAdminType(3);
        adminCertSignCertDO.setCaCertId(newCaCertInfo.getId());
        adminCertSignCertDO.setCertInfo(managerCertInfo.getSignCert());
        adminCertSignCertDO.setPairCertIndex(pairCertIndex);
        adminCertSignCertDO.setCertType(2);
        adminCertSignCertDO.setRoleInfo(roleInfo);

        // The stored serial, DN and validity are read from the certificate the CA actually issued
        // rather than from the request values.
        X509Certificate signCertStr = CertUtils.getCertFromStr(managerCertInfo.getSignCert());
        if (signCertStr == null) {
            logger.info("CA返回的管理员证书信息中，签名证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
            return result;
        }
        // The serial is stored as lowercase hexadecimal without leading zeros, for example serial
        // 255 becomes "ff"; lookups by serial elsewhere rely on this form.
        adminCertSignCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());
        adminCertSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
        logger.info("============== CA返回签发签名证书sn:" + adminCertSignCertDO.getCertSn());
        // The signing row never carries an encryption public key; only the encryption row stores
        // it.
        adminCertSignCertDO.setEncPubKey(null);
        int publicKeyLength = 0;
        String publicKeyAlg = null;
        try {
            // The signing certificate's public key length is stored in the private-key-length
            // column, and the same value is reused for the encryption row.
            publicKeyLength = CertUtils.getPublicKeyLength(signCertStr);
            adminCertSignCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }
        try {
            publicKeyAlg = CertUtils.getKeyAlg(signCertStr);
            adminCertSignCertDO.setPublicKeyAlg(publicKeyAlg);
        } catch (Exception e) {
            logger.error("获取证书密钥算法异常", e);
            result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
            return result;
        }

        Date startDate = signCertStr.getNotBefore();
        Date endDate = signCertStr.getNotAfter();
        adminCertSignCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        adminCertSignCertDO.setFailureTime(new Timestamp(endDate.getTime()));
        adminCertSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        adminCertSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

        // The returned object carries the generated ID, which the role-link rows below point to.
        AdminCertDO operatorSignCertDO = adminCertDao.insertAdminCert(adminCertSignCertDO);

        // 加密证书存在的时候入库
        if (StringUtils.isNotBlank(adminCertDTO.getEncPubKey())) {
            // The encryption row is written only when the caller supplied an encryption public
            // key, and it copies the signing certificate's DN and validity dates.
            AdminCertDO adminCertEncCertDO = new AdminCertDO();
            BeanUtils.copyProperties(adminCertDTO, adminCertEncCertDO);
            adminCertEncCertDO.setAdminType(3);
            adminCertEncCertDO.setCaCertId(newCaCertInfo.getId());
            // Here the encryption certificate is stored exactly as the CA returned it, unlike the
            // soft flow, which first unwraps it with the encryption private key.
            adminCertEncCertDO.setCertInfo(managerCertInfo.getEncEncCert());
            adminCertEncCertDO.setPairCertIndex(pairCertIndex);
            adminCertEncCertDO.setCertType(3);
            adminCertEncCertDO.setRoleInfo(roleInfo);
            adminCertEncCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
            adminCertEncCertDO.setEncPubKey(adminCertDTO.getEncPubKey());
            adminCertEncCertDO.setPrivateKeyLength(publicKeyLength);
            adminCertEncCertDO.setPublicKeyAlg(publicKeyAlg);
            adminCertEncCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
            adminCertEncCertDO.setFailureTime(new Timestamp(endDate.getTime()));
            adminCertEncCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            adminCertEncCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

            adminCertDao.insertAdminCert(adminCertEncCertDO);
        }

        // 操作员角色关联表
        for (int role : roles) {
            // One role-link row is written per role, each pointing at the signing row's ID, so
            // roles belong to the signing certificate.
            AdminRoleDO adminRoleDO = new AdminRoleDO(operatorSignCertDO.getId(), (long) role,
                    new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
            adminRoleDao.insertAdminRole(adminRoleDO);
        }

        // The same transaction ID goes back to the caller so the pending CA exchange can be
        // confirmed or rejected later.
        ManagerCertVO managerCertVO = new ManagerCertVO(managerCertInfo.getSignCert(), managerCertInfo.getEncEncCert(), transId);
        result.setInfo(managerCertVO);
        return result;
    }

    /**
     * Issues a soft operator certificate: the key pairs are generated locally, the CA is asked to
     * certify them, the rows are stored as in the hardware flow, and the signing key and
     * certificate are written to a PKCS#12 file. The result carries both serials, the file name,
     * the unwrapped encryption certificate and the transaction ID.
     */
    @Transactional
    public Result issueOperatorSoftCert(AdminCertDTO adminCertDTO) {
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            logger.info("签发业务操作员软证书时，获取RA服务器签名证书DN为空");
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("签发业务操作员软证书时，获取CA证书信息为空");
            return Result.failure(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
        }
        String caServiceDnName = newCaCertInfo.getCertDn();
        String transId = RandomUtils.getUUID();
        logger.debug("签发业务操作员软证书时，生成TransID:[{}]", transId);

        // 生成管理员公私钥对，签名公钥加密私钥
        KeyPair signKeyPair = genKeyPair(adminCertDTO.getKeyAlg(), adminCertDTO.getPrivateKeyLength());
        // genKeyPair throws on failure rather than returning null, and because it compiles without
        // a throws clause, ServiceException is unchecked, so throwing it rolls back this
        // transactional method.
        if (signKeyPair == null) {
            logger.error("生成管理员密钥对signKeyPair返回值为null");
            throw new ServiceException("生成管理员密钥对signKeyPair失败");
        }
        KeyPair encKeyPair = null;
        String encPubKey = null;
        // Under ECC only the signing key pair exists, so no encryption key is sent to the CA and
        // no encryption row is written.
        if (adminCertDTO.getKeyAlg() != KeyAlgEnum.ECC.value) {
            encKeyPair = genKeyPair(adminCertDTO.getKeyAlg(), adminCertDTO.getPrivateKeyLength());
            if (encKeyPair == null) {
                logger.error("生成管理员密钥对encKeyPair返回值为null");
                throw new ServiceException("生成管理员密钥对encKeyPair失败");
            }
            // The encryption public key is Base64 of the key's standard encoded form;
            // genCertConfirm decodes the stored copy as a SubjectPublicKeyInfo when confirming a
            // soft certificate.
            encPubKey = Base64.toBase64String(encKeyPair.getPublic().getEncoded());
        }

        // Passes false and a null card number, unlike the hardware flow, and sends the locally
        // generated signing public key instead of one taken from a request.
        Result issueResult = certLifeCycleManager.issueManageCert(false,
                null, signKeyPair.getPublic().getEncoded(), encPubKey,
                raServiceDnName, caServiceDnName, transId,
                adminCertDTO.getManagerTempNo(), adminCertDTO.getSignAlg(), adminCertDTO.getCertValidity(),
                adminCertDTO.getCertDn());
        if (!issueResult.isSuccess()) {
            logger.error("签发业务操作员软证书时，调用CA签发证书失败，错误消息：{}", issueResult.getErrorBean().getErrMsg());
            Result result = Result.failure(null);
            result.setErrorBean(issueResult.getErrorBean());
            return result;
        }

        ManagerCertInfo managerCertInfo = (ManagerCertInfo) issueResult.getInfo();
        // 一个操作员对应的密钥对标识，用于关联签名证书和加密证书
        long pairCertIndex = System.nanoTime();

        // Roles are validated only after the CA has issued; an empty list or an ID outside 3 to 5
        // yields a blank name and a role error.
        String roleInfo = getRoleName(adminCertDTO.getRoles());
        if (StringUtils.isBlank(roleInfo)) {
            return Result.failure(ErrorEnum.OPERATOR_ROLE_IS_ERROR);
        }

        X509Certificate signCertStr = CertUtils.getCertFromStr(managerCertInfo.getSignCert());
        if (signCertStr == null) {
            logger.info("签发业务操作员软证书时，解析CA返回的管理员证书失败");
            return Result.failure(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
        }

        // 管理员签名证书信息入库
        AdminCertDO adminCertSignCertDO = new AdminCertDO();
        BeanUtils.copyProperties(adminCertDTO, adminCertSignCertDO);
        adminCertSignCertDO.setAdminType(3);
        adminCertSignCertDO.setCaCertId(newCaCertInfo.getId());
        adminCertSignCertDO.setCertInfo(managerCertInfo.getSignCert());
        adminCertSignCertDO.setPairCertIndex(pairCertIndex);
        adminCertSignCertDO.setCertType(2);
        adminCertSignCertDO.setRoleInfo(roleInfo);
        adminCertSignCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());
        adminCertSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
        adminCertSignCertDO.setEncPubKey(null);
        int publicKeyLength = 0;
        String publicKeyAlg = null;
        try {
            publicKeyLength = CertUtils.getPublicKeyLength(signCertStr);
            adminCertSignCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("签发业务操作员软证书时，获取签名证书公钥长度异常", e);
            return Result.failure(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
        }
        try {
            publicKeyAlg = CertUtils.getKeyAlg(signCertStr);
            adminCertSignCertDO.setPublicKeyAlg(publicKeyAlg);
        } catch (Exception e) {
            logger.error("签发业务操作员软证书时，获取签名证书密钥算法异常", e);
            return Result.failure(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
        }
        Date startDate = signCertStr.getNotBefore();
        Date endDate = signCertStr.getNotAfter();
        adminCertSignCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        adminCertSignCertDO.setFailureTime(new Timestamp(endDate.getTime()));
        adminCertSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        adminCertSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        AdminCertDO operatorSignCertDO = adminCertDao.insertAdminCert(adminCertSignCertDO);

        // 加密证书存在的时候入库
        AdminCertDO adminCertEncCertDO = null;
        // Both conditions hold only when a non-ECC algorithm produced an encryption key pair.
        if (StringUtils.isNotBlank(encPubKey) && encKeyPair != null) {
            /**
             * 解包SU接口返回的加密证书
             */
            String encCertStr = CertUtils.getDataByEnvelopData(managerCertInfo.getEncEncCert(), encKeyPair.getPrivate());
            // The CA returns the encryption certificate wrapped in enveloped data for the
            // encryption key; unwrapping it with that private key gives the certificate text that
            // is parsed and stored.
            X509Certificate encCert = CertUtils.getCertFromStr(encCertStr);

            adminCertEncCertDO = new AdminCertDO();
            BeanUtils.copyProperties(adminCertDTO, adminCertEncCertDO);
            adminCertEncCertDO.setAdminType(3);
            adminCertEncCertDO.setCaCertId(newCaCertInfo.getId());
            adminCertEncCertDO.setCertInfo(encCertStr);
            adminCertEncCertDO.setPairCertIndex(pairCertIndex);
            adminCertEncCertDO.setCertType(3);
            adminCertEncCertDO.setRoleInfo(roleInfo);
            // Unlike the hardware flow, the encryption row gets its own serial from the unwrapped
            // certificate, while its DN and dates come from the signing certificate.
            adminCertEncCertDO.setCertSn(encCert.getSerialNumber().toString(16).toLowerCase());
            adminCertEncCertDO.setCertDn(adminCertSignCertDO.getCertDn());
            adminCertEncCertDO.setEncPubKey(encPubKey);
            adminCertEncCertDO.setPrivateKeyLength(publicKeyLength);
            adminCertEncCertDO.setPublicKeyAlg(publicKeyAlg);
            adminCertEncCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
            adminCertEncCertDO.setFailureTime(new Timestamp(endDate.getTime()));
            adminCertEncCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            adminCertEncCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            adminCertDao.insertAdminCert(adminCertEncCertDO);
        }

        // 操作员角色关联表信息入库
        for (int role : adminCertDTO.getRoles()) {
            // Role links point at the new signing row's ID, in the order the caller listed the
            // roles.
            AdminRoleDO adminRoleDO = new AdminRoleDO(operatorSignCertDO.getId(), (long) role,
                    new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
            adminRoleDao.insertAdminRole(adminRoleDO);
        }

        // 生成软证书文件
        String certFileName = null;
        try {
            // The PKCS#12 file holds only the signing private key and signing certificate, and its
            // name starts with the role-derived prefix.
            certFileName = KeyStoreUtils.genP12CertFile(PathConstants.SOFT_ALG_FOLDER_PATH_TEMP,
                    getFileNamePrefix(adminCertDTO.getRoles()), signKeyPair.getPrivate(), new X509Certificate[]{signCertStr});
        } catch (Exception e) {
            throw new ServiceException("签发业务操作员软证书时，生成P12文件失败", e);
        }

        // The encryption serial and certificate are null when no encryption row was written.
        ManagerSoftCertVO softCertVo = new ManagerSoftCertVO();
        softCertVo.setSignSn(adminCertSignCertDO.getCertSn());
        softCertVo.setEncSn(null != adminCertEncCertDO ? adminCertEncCertDO.getCertSn() : null);
        softCertVo.setCertName(certFileName);
        softCertVo.setEncCert(null != adminCertEncCertDO ? adminCertEncCertDO.getCertInfo() : null);
        softCertVo.setTransId(transId);
        return Result.success(softCertVo);
    }

    /**
     * Returns the bytes of one soft certificate file from the temporary folder; a missing file is
     * reported as a not-exist failure, and read errors become a ServiceException.
     */
    public Result downloadOperatorSoftCert(String fileName) {
        try {
            // 只允许下载临时目录下的文件，拒绝带路径的文件名
            if (fileName != null && !new File(fileName).getName().equals(fileName)) {
                // This branch is reached for names that contain a path, such as ../x.p12, where
                // getName yields x.p12; they get the same error as a missing file.
                logger.info("下载业务操作员软证书失败,原因：软证书文件{}不存在", fileName);
                return Result.failure(ErrorEnum.OPERATOR_SOFT_CERT_NOT_EXIST);
            }
            // The name is appended directly to the folder constant with no separator added.
            StringBuilder filePath = new StringBuilder(PathConstants.SOFT_ALG_FOLDER_PATH_TEMP);
            filePath.append(fileName);
            File file = new File(filePath.toString());
            if (!file.exists()) {
                logger.info("下载业务操作员软证书失败,原因：软证书文件{}不存在", fileName);
                return Result.failure(ErrorEnum.OPERATOR_SOFT_CERT_NOT_EXIST);
            }

            byte[] fileData = FileUtils.readByBinary(filePath.toString());
            return Result.success(fileData);
        } catch (Exception e) {
            // Any read failure is wrapped in a ServiceException rather than returned as a failed
            // Result.
            throw new ServiceException("下载业务操作员软证书失败", e);
        }
    }

    /**
     * Maps the numeric algorithm ID through KeyAlgEnum and generates a key pair of the requested
     * length, turning any failure into a ServiceException after logging the algorithm and length.
     */
    private KeyPair genKeyPair(int keyAlg, int keyLength) {
        try {
            return KeyUtils.genKeyPair(KeyAlgEnum.getValueFromId(keyAlg), keyLength);
        } catch (Exception e) {
            logger.error("生成管理员密钥对失败，密钥算法：{} 密钥长度：{}", KeyAlgEnum.getValueFromId(keyAlg), keyLength);
            throw new ServiceException("生成管理员密钥对失败", e);
        }
    }

    /**
     * Builds the display text for role IDs 3, 4 and 5, joined by the enumeration mark; it returns
     * null for an unknown ID or an empty list, so callers treat a blank value as a role error.
     */
    private String getRoleName(List<Integer> roles) {
        StringBuffer sb = new StringBuffer();

        for (int role : roles) {
            if (role == 3) {
                sb.append("录入员、");
            } else if (role == 4) {
                sb.append("审核员、");
            } else if (role == 5) {
                sb.append("制证员、");
            } else {
                logger.info("操作员角色类型错误");
                return null;
            }
        }

        // For roles [4] the buffer holds "审核员、" and the trailing mark is trimmed, giving "审核员".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : null;
    }

    /**
     * Chooses the PKCS#12 file name prefix from the role IDs by looking it up in a constant table;
     * only the first two roles are considered.
     */
    private String getFileNamePrefix(List<Integer> roles) {
        String fileNamePrefix = null;
        if (roles.size() > 1) {
            // With several roles the key joins the first two IDs in list order, for example [3, 4]
            // gives "3_4" while [4, 3] gives "4_3"; a single role uses its own ID, such as "5".
            String key = String.format("%s_%s", roles.get(0), roles.get(1));
            fileNamePrefix = (String) Constants.ADMIN_SOFT_FILE_NAME_PREFIX.get(key);
        } else {
            fileNamePrefix = (String) Constants.ADMIN_SOFT_FILE_NAME_PREFIX.get(String.valueOf(roles.get(0)));
        }
        return fileNamePrefix;
    }

    /**
     * Renews an operator certificate from a PKCS#10 request, optionally with a new key, and stores
     * the new signing and encryption rows alongside the old ones. The old rows keep their status
     * until genCertConfirm retires them using the serial cached here under the transaction ID.
     */
    @Transactional
    public Result updateOperatorCert(AdminCertDTO adminCertDTO) {
        Result result = new Result();
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        String caServiceDnName = newCaCertInfo.getCertDn();
        String transId = RandomUtils.getUUID();

        // 用于记录确认接口确认更新操作员时需要用的SN
        Map<String, Object> map = OperatorCertCache.getMap();
        // The cache entry maps the transaction ID to the old signing serial; genCertConfirm reads
        // it to know which rows to retire.
        map.put(transId, adminCertDTO.getSignCertSn());
        logger.info("缓存的操作员sn信息 ===== " + JsonUtils.object2Json(map));

        byte[] signPublicKey;
        try {
            //签名证书公钥从p10文件中取出
            signPublicKey = SdkP10Utils.p10ToPublicKey(adminCertDTO.getSignP10()).getEncoded();
        } catch (Exception e) {
            logger.info("sdk接口-从P10中获取公钥信息异常：{}",e);
            result.setError(ErrorEnum.GET_PUBLIC_KEY_FROM_P10_EXCEPTION);
            // The cache entry is removed on the early failures before and at the CA call, so no
            // retire instruction is left behind for an exchange that never happened.
            map.remove(transId);
            return result;
        }
        // 更新证书时带上原签名证书的sn
        Result updateResult = certLifeCycleManager.updateManageCert(true,
                adminCertDTO.getCardNo(), signPublicKey, adminCertDTO.getEncPubKey(),
                raServiceDnName, caServiceDnName, transId,
                adminCertDTO.getManagerTempNo(), adminCertDTO.getSignAlg(), adminCertDTO.getCertValidity(),
                adminCertDTO.getCertDn(), adminCertDTO.getSignCertSn(),adminCertDTO.isUpdateKey());
        if (!updateResult.isSuccess()) {
            logger.info("CA返回更新证书错误消息 ==== " + JsonUtils.object2Json(updateResult));
            map.remove(transId);
            result.setErrorBean(updateResult.getErrorBean());
            return result;
        }
        ManagerCertInfo managerCertInfo = (ManagerCertInfo) updateResult.getInfo();

        // The old signing row supplies the role text and the ID whose role links are copied to the
        // new row.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(adminCertDTO.getSignCertSn(),2);
        if (adminCertDO == null) {
            result.setError(ErrorEnum.GET_OPERATOR_CERT_INFO_EMPTY);
            return result;
        }

        // A fresh pair index links the new signing and encryption rows; it differs from the old
        // pair's index.
        long pairCertIndex = System.nanoTime();

        AdminCertDO adminCertSignCertDO = new AdminCertDO();
        BeanUtils.copyProperties(adminCertDTO, adminCertSignCertDO);
        adminCertSignCertDO.setAdminType(3);
        adminCertSignCertDO.setCaCertId(newCaCertInfo.getId());
        adminCertSignCertDO.setCertInfo(managerCertInfo.getSignCert());
        adminCertSignCertDO.setPairCertIndex(pairCertIndex);
        adminCertSignCertDO.setCertType(2);
        // The role text is inherited from the old signing row rather than from the DTO.
        adminCertSignCertDO.setRoleInfo(adminCertDO.getRoleInfo());

        X509Certificate signCertStr = CertUtils.getCertFromStr(managerCertInfo.getSignCert());
        if (signCertStr == null) {
            logger.info("CA返回的管理员证书信息中，签名证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
            return result;
        }
        adminCertSignCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());
        adminCertSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
        adminCertSignCertDO.setEncPubKey(null);
        int publicKeyLength = 0;
        String publicKeyAlg = null;
        try {
            publicKeyLength = CertUtils.getPublicKeyLength(signCertStr);
            adminCertSignCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }
        try {
            publicKeyAlg = CertUtils.getKeyAlg(signCertStr);
            adminCertSignCertDO.setPublicKeyAlg(publicKeyAlg);
        } catch (Exception e) {
            logger.error("获取证书密钥算法异常", e);
            result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
            return result;
        }

        Date startDate = signCertStr.getNotBefore();
        Date endDate = signCertStr.getNotAfter();
        adminCertSignCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        adminCertSignCertDO.setFailureTime(new Timestamp(endDate.getTime()));
        adminCertSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        adminCertSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

        AdminCertDO operatorSignCertDO = adminCertDao.insertAdminCert(adminCertSignCertDO);

        // 加密证书存在的时候入库
        if (StringUtils.isNotBlank(managerCertInfo.getEncEncCert())) {
            // Unlike issuance, the encryption row here depends on the CA having returned an
            // encryption certificate, and that certificate is stored in the form the CA returned.
            AdminCertDO adminCertEncCertDO = new AdminCertDO();
            BeanUtils.copyProperties(adminCertDTO, adminCertEncCertDO);
            adminCertEncCertDO.setAdminType(3);
            adminCertEncCertDO.setCaCertId(newCaCertInfo.getId());
            adminCertEncCertDO.setCertInfo(managerCertInfo.getEncEncCert());
            adminCertEncCertDO.setPairCertIndex(pairCertIndex);
            adminCertEncCertDO.setCertType(3);
            adminCertEncCertDO.setRoleInfo(adminCertDO.getRoleInfo());
            adminCertEncCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
            adminCertEncCertDO.setEncPubKey(adminCertDTO.getEncPubKey());
            adminCertEncCertDO.setPrivateKeyLength(publicKeyLength);
            adminCertEncCertDO.setPublicKeyAlg(publicKeyAlg);
            adminCertEncCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
            adminCertEncCertDO.setFailureTime(new Timestamp(endDate.getTime()));
            adminCertEncCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            adminCertEncCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

            adminCertDao.insertAdminCert(adminCertEncCertDO);
        }

        // 操作员角色关联表
        List<AdminRoleDO> adminRoleDOList = adminRoleDao.queryAdminRoleList(adminCertDO.getId());
        // An old signing row with no role links stops the method with an error after the new
        // certificate rows have been inserted.
        if (CollectionUtils.isEmpty(adminRoleDOList)) {
            result.setError(ErrorEnum.QUERY_ADMIN_ROLE_IS_EMPTY);
            return result;
        }
        // Each old role-link object is repointed to the new signing row's ID and inserted again,
        // so the new certificate carries the same roles as the old one.
        for (AdminRoleDO adminRoleDO : adminRoleDOList) {
            adminRoleDO.setAdminId(operatorSignCertDO.getId());
            adminRoleDO.setRoleId(adminRoleDO.getRoleId());
            adminRoleDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            adminRoleDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            adminRoleDao.insertAdminRole(adminRoleDO);
        }

        // The caller needs this transaction ID to confirm the renewal or report an error for it.
        ManagerCertVO managerCertVO = new ManagerCertVO(managerCertInfo.getSignCert(), managerCertInfo.getEncEncCert(), transId);
        result.setInfo(managerCertVO);
        return result;
    }

    /**
     * Renews a soft operator certificate: new key pairs are generated, the CA is asked to replace
     * the old signing certificate, the new rows and copied role links are stored, and a new
     * PKCS#12 file is written. As in updateOperatorCert, the old serial is cached under the
     * transaction ID for genCertConfirm.
     */
    @Transactional
    public Result updateOperatorSoftCert(AdminCertDTO adminCertDTO) {
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            logger.info("更新业务操作员软证书时，获取RA服务器签名证书DN为空");
            return Result.failure(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
        }
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("更新业务操作员软证书时，获取CA证书信息为空");
            return Result.failure(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
        }
        String caServiceDnName = newCaCertInfo.getCertDn();
        String transId = RandomUtils.getUUID();

        // 用于记录确认接口确认更新操作员时需要用的SN
        Map<String, Object> map = OperatorCertCache.getMap();
        // The cache entry is written before key generation, so a key-generation exception leaves
        // the entry in place.
        map.put(transId, adminCertDTO.getSignCertSn());
        logger.debug("更新业务操作员软证书时,缓存数据成功 [transId={}, signSn={}]",transId, adminCertDTO.getSignCertSn());

        // 生成管理员公私钥对，签名公钥加密私钥
        KeyPair signKeyPair = genKeyPair(adminCertDTO.getKeyAlg(), adminCertDTO.getPrivateKeyLength());
        if (signKeyPair == null) {
            logger.error("生成管理员密钥对signKeyPair返回值为null");
            throw new ServiceException("生成管理员密钥对signKeyPair失败");
        }
        KeyPair encKeyPair = null;
        String encPubKey = null;
        if (adminCertDTO.getKeyAlg() != KeyAlgEnum.ECC.value) {
            encKeyPair = genKeyPair(adminCertDTO.getKeyAlg(), adminCertDTO.getPrivateKeyLength());
            if (encKeyPair == null) {
                logger.error("生成管理员密钥对encKeyPair返回值为null");
                throw new ServiceException("生成管理员密钥对encKeyPair失败");
            }
            encPubKey = Base64.toBase64String(encKeyPair.getPublic().getEncoded());
        }

        // The last argument is always true because fresh key pairs are generated for every soft
        // renewal.
        Result updateResult = certLifeCycleManager.updateManageCert(false,
                adminCertDTO.getCardNo(), signKeyPair.getPublic().getEncoded(), encPubKey,
                raServiceDnName, caServiceDnName, transId,
                adminCertDTO.getManagerTempNo(), adminCertDTO.getSignAlg(), adminCertDTO.getCertValidity(),
                adminCertDTO.getCertDn(),adminCertDTO.getSignCertSn(),true);
        if (!updateResult.isSuccess()) {
            logger.info("更新业务操作员软证书时，调用CA签发证书失败，错误消息：{}", updateResult.getErrorBean().getErrMsg());
            map.remove(transId);
            Result result = Result.failure(null);
            result.setErrorBean(updateResult.getErrorBean());
            return result;
        }

        ManagerCertInfo managerCertInfo = (ManagerCertInfo) updateResult.getInfo();
        // The old signing row is looked up only after the CA call, and it supplies the roles and
        // role links of the new certificate.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(adminCertDTO.getSignCertSn(),2);
        if (adminCertDO == null) {
            logger.info("更新业务操作员软证书时，获取待更新业务操作员签名证书为空，signSn={}",adminCertDTO.getSignCertSn());
            return Result.failure(ErrorEnum.GET_OPERATOR_CERT_INFO_EMPTY);
        }

        // 一个操作员对应的密钥对标识，用于关联签名证书和加密证书
        long pairCertIndex = System.nanoTime();

        X509Certificate signCertStr = CertUtils.getCertFromStr(managerCertInfo.getSignCert());
        if (signCertStr == null) {
            logger.info("更新管理员软证书时，解析CA返回的管理员证书失败");
            return Result.failure(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
        }

        // 管理员签名证书信息入库
        AdminCertDO adminCertSignCertDO = new AdminCertDO();
        BeanUtils.copyProperties(adminCertDTO, adminCertSignCertDO);
        adminCertSignCertDO.setAdminType(3);
        adminCertSignCertDO.setCaCertId(newCaCertInfo.getId());
        adminCertSignCertDO.setCertInfo(managerCertInfo.getSignCert());
        adminCertSignCertDO.setPairCertIndex(pairCertIndex);
        adminCertSignCertDO.setCertType(2);
        // Role text is copied from the old signing row.
        adminCertSignCertDO.setRoleInfo(adminCertDO.getRoleInfo());
        adminCertSignCertDO.setCertSn(signCertStr.getSerialNumber().toString(16).toLowerCase());
        adminCertSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCertStr));
        adminCertSignCertDO.setEncPubKey(null);
        int publicKeyLength = 0;
        String publicKeyAlg = null;
        try {
            publicKeyLength = CertUtils.getPublicKeyLength(signCertStr);
            adminCertSignCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("更新管理员软证书时，获取签名证书公钥长度异常", e);
            return Result.failure(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
        }
        try {
            publicKeyAlg = CertUtils.getKeyAlg(signCertStr);
            adminCertSignCertDO.setPublicKeyAlg(publicKeyAlg);
        } catch (Exception e) {
            logger.error("更新管理员软证书时，获取签名证书密钥算法异常", e);
            return Result.failure(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
        }
        Date startDate = signCertStr.getNotBefore();
        Date endDate = signCertStr.getNotAfter();
        adminCertSignCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        adminCertSignCertDO.setFailureTime(new Timestamp(endDate.getTime()));
        adminCertSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        adminCertSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        AdminCertDO operatorSignCertDO = adminCertDao.insertAdminCert(adminCertSignCertDO);

        // 加密证书存在的时候入库
        AdminCertDO adminCertEncCertDO = null;
        // An encryption row is written only when a non-ECC algorithm produced an encryption key
        // pair.
        if (StringUtils.isNotBlank(encPubKey) && encKeyPair != null) {
            /**
             * 解包SU接口返回的加密证书
             */
            String encCertStr = CertUtils.getDataByEnvelopData(managerCertInfo.getEncEncCert(), encKeyPair.getPrivate());
            // The CA's enveloped encryption certificate is unwrapped with the freshly generated
            // encryption private key before it is parsed and stored.
            X509Certificate encCert = CertUtils.getCertFromStr(encCertStr);

            adminCertEncCertDO = new AdminCertDO();
            BeanUtils.copyProperties(adminCertDTO, adminCertEncCertDO);
            adminCertEncCertDO.setAdminType(3);
            adminCertEncCertDO.setCaCertId(newCaCertInfo.getId());
            adminCertEncCertDO.setCertInfo(encCertStr);
            adminCertEncCertDO.setPairCertIndex(pairCertIndex);
            adminCertEncCertDO.setCertType(3);
            adminCertEncCertDO.setRoleInfo(adminCertDO.getRoleInfo());
            adminCertEncCertDO.setCertSn(encCert.getSerialNumber().toString(16).toLowerCase());
            adminCertEncCertDO.setCertDn(adminCertSignCertDO.getCertDn());
            adminCertEncCertDO.setEncPubKey(encPubKey);
            adminCertEncCertDO.setPrivateKeyLength(publicKeyLength);
            adminCertEncCertDO.setPublicKeyAlg(publicKeyAlg);
            adminCertEncCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
            adminCertEncCertDO.setFailureTime(new Timestamp(endDate.getTime()));
            adminCertEncCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            adminCertEncCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            adminCertDao.insertAdminCert(adminCertEncCertDO);
        }

        // 操作员角色关联表
        List<AdminRoleDO> adminRoleDOList = adminRoleDao.queryAdminRoleList(adminCertDO.getId());
        if (CollectionUtils.isEmpty(adminRoleDOList)) {
            // Marks the surrounding transaction for rollback, so the certificate rows inserted
            // above are discarded even though the method returns a failure instead of throwing.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return Result.failure(ErrorEnum.QUERY_ADMIN_ROLE_IS_EMPTY);
        }
        // The role IDs collected from the old links decide the file name prefix, so the renewed
        // file is named like the original one.
        List<Integer> roles = new ArrayList<>();
        for (AdminRoleDO adminRoleDO : adminRoleDOList) {
            adminRoleDO.setAdminId(operatorSignCertDO.getId());
            adminRoleDO.setRoleId(adminRoleDO.getRoleId());
            adminRoleDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            adminRoleDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            adminRoleDao.insertAdminRole(adminRoleDO);
            roles.add(adminRoleDO.getRoleId().intValue());
        }

        // 生成软证书文件
        String certFileName = null;
        try {
            // Only the new signing key and certificate go into the file.
            certFileName = KeyStoreUtils.genP12CertFile(PathConstants.SOFT_ALG_FOLDER_PATH_TEMP,
                    getFileNamePrefix(roles), signKeyPair.getPrivate(), new X509Certificate[]{signCertStr});
        } catch (Exception e) {
            throw new ServiceException("更新管理员软证书时，生成P12文件失败", e);
        }

        ManagerSoftCertVO softCertVo = new ManagerSoftCertVO();
        softCertVo.setSignSn(adminCertSignCertDO.getCertSn());
        softCertVo.setEncSn(null != adminCertEncCertDO ? adminCertEncCertDO.getCertSn() : null);
        softCertVo.setCertName(certFileName);
        softCertVo.setEncCert(null != adminCertEncCertDO ? adminCertEncCertDO.getCertInfo() : null);
        softCertVo.setTransId(transId);
        return Result.success(softCertVo);
    }

    /**
     * Asks the CA to revoke an operator's signing certificate and, on success, marks the signing
     * and encryption rows found by that signing serial with status 3.
     */
    public Result revokeOperatorCert(String signSn, String certDn, int revokeType, String revokeReason) {
        Result result = new Result();
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // Revocation and confirmation take the CA DN from the parsed CA certificate's subject,
        // whereas the issue and update flows read the stored DN column.
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        // The revoke type and reason are forwarded to the CA unchanged.
        Result revokeResult = certLifeCycleManager.revokeManageCert(raServiceDnName, caServiceDnName, signSn, certDn, revokeType, revokeReason);
        if (!revokeResult.isSuccess()) {
            logger.info("CA返回撤销证书错误消息 ==== " + JsonUtils.object2Json(revokeResult));
            result.setErrorBean(revokeResult.getErrorBean());
            return result;
        }

        try {
            // Both rows are looked up by the signing serial, which is how the encryption row is
            // found without its own serial.
            adminCertDao.updateAdminSignCertStatus(3, signSn);
            adminCertDao.updateAdminEncCertStatus(3, signSn);
        } catch (Exception e) {
            logger.error("修改操作员证书状态异常{}", e);
            result.setError(ErrorEnum.UPDATE_OPERATOR_CERT_STATUS_EXCEPTION);
            return result;
        }
        return result;
    }

    /**
     * Sets the given status on the signing and encryption rows identified by one signing serial; a
     * DAO exception is reported as a status-update error.
     */
    public Result updateOperatorCertStatus(int certStatus, String certSn) {
        Result result = new Result();
        try {
            adminCertDao.updateAdminSignCertStatus(certStatus, certSn);
            adminCertDao.updateAdminEncCertStatus(certStatus, certSn);
        } catch (Exception e) {
            result.setError(ErrorEnum.UPDATE_OPERATOR_CERT_STATUS_EXCEPTION);
            return result;
        }
        return result;
    }

    /**
     * Finishes a pending issue or renewal. It first checks that the returned encryption
     * certificate's public key matches the one stored at request time, then sends the confirmation
     * to the CA. After that it retires any old certificates cached under the transaction ID, marks
     * the new signing serial active and stores the encryption certificate against it.
     */
    @Transactional
    public Result genCertConfirm(String transId, String signSn, String encSn, String encCert, boolean isSoft) {
        Result result = new Result();
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }
        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        String publicKeyStr = null;
        // The key check runs only when an encryption certificate is supplied and a stored
        // encryption public key exists for the signing serial.
        if (StringUtils.isNotBlank(encCert)) {
            String encPubKey = adminCertDao.getEncPubKeyBySignSn(signSn);
            if (StringUtils.isNotBlank(encPubKey)) {
                PublicKey publicKey = null;
                try {
                    // Hardware keys are decoded according to the configured algorithm name, while
                    // soft keys are always decoded as a full SubjectPublicKeyInfo.
                    if (!isSoft) {
                        if ("SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                            // An SM2 key is converted by the SDK helper from its stored string
                            // form.
                            publicKey = SdkCertUtils.convertSM2PublicKey(encPubKey);
                        } else if ("NISTP256".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                            // A NIST P-256 key is converted with the curve name looked up for
                            // secp256r1.
                            publicKey = SdkCertUtils.convertECPublicKey(encPubKey, NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
                        } else {//RSA
                            // The RSA branch treats the stored value as Base64 of the bare
                            // modulus, read as unsigned bytes, and pairs it with the public
                            // exponent 65537.
                            KeyFactory kf = KeyFactory.getInstance("RSA", new BouncyCastleProvider());
                            // A new BouncyCastle provider instance is passed directly, so no
                            // provider has to be registered globally.
                            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(
                                    BigIntegers.fromUnsignedByteArray(Base64.decode(encPubKey)), BigInteger.valueOf(65537));
                            publicKey = kf.generatePublic(rsaPublicKeySpec);
                        }
                    } else {//软证书从base64中获取和SdkP10Utils.p10ToPublicKey(adminCertDTO.getSignP10())一样的数据结构SubjectPublicKeyInfo
                        SubjectPublicKeyInfo keyInfo = null;
                        // The soft flow stored Base64 of the key's standard encoding, which
                        // decodes directly into this structure.
                        keyInfo = SubjectPublicKeyInfo.getInstance(Base64.decode(encPubKey));
                        publicKey = CertUtils.getPublicKeyFromSubjectPublicKey(keyInfo,"BC");
                    }
                } catch (Exception e) {
                    logger.error("获取证书请求时的公钥信息异常{}", e);
                    result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_EXCEPTION);
                    return result;
                }
                // Both sides are compared as Base64 of the encoded public key, so the stored key
                // and the certificate's key must have the same encoding for the check to pass.
                publicKeyStr = Base64.toBase64String(publicKey.getEncoded());
                logger.info("证书请求时的公钥信息 ==== " + publicKeyStr);
                if (StringUtils.isNotBlank(encCert)) {
                    logger.info("加密证书明文：" + encCert);
                    X509Certificate certificate = CertUtils.getCertFromStr(encCert);
                    String encCertPubKey = Base64.toBase64String(certificate.getPublicKey().getEncoded());
                    logger.info("加密证书中的公钥信息 ==== " + encCertPubKey);
                    // A mismatch stops the confirmation before anything is sent to the CA.
                    if (!publicKeyStr.equalsIgnoreCase(encCertPubKey)) {
                        logger.info("证书响应中的加密证书公钥和申请时的不一致");
                        result.setError(ErrorEnum.CERT_CONFIRM_PUB_KEY_NOT_SAME_REQ);
                        return result;
                    }
                }
            }
        }

        // 获取签发操作员证书接口中存储的签名证书序列号
        Map<String, Object> map = OperatorCertCache.getMap();
        // The cached serial exists only for renewals; for a first issuance nothing was cached, and
        // null is passed on to the status updates below.
        String oldSignSn = (String) map.get(transId);

        // The transaction ID ties this confirmation to the earlier issue or update request; the
        // type value 2 matches the one genErrorMsgContent sends.
        Result certRespResult = certLifeCycleManager.issueCertResp(raServiceDnName, caServiceDnName, 2, transId);
        if (!certRespResult.isSuccess()) {
            // 移除签名证书序列号的缓存信息
            map.remove(transId);
            // When the CA rejects the confirmation, the cache entry has already been dropped, and
            // the new rows keep their stored status.
            logger.info("签发管理员证书响应");
            result.setErrorBean(certRespResult.getErrorBean());
            return result;
        }

        // The old rows are retired with status 3 before the new ones are set to 1; the encryption
        // row is touched only when an encryption certificate came back.
        try {
            // 将原来的操作员证书置旧
            adminCertDao.updateAdminSignCertStatus(3, oldSignSn);
            if (StringUtils.isNotBlank(encCert)) {
                adminCertDao.updateAdminEncCertStatus(3, oldSignSn);
            }
        } catch (Exception e) {
            logger.error("修改操作员证书状态异常{}", e);
            result.setError(ErrorEnum.UPDATE_OPERATOR_CERT_STATUS_EXCEPTION);
            return result;
        }

        // 移除签名证书序列号的缓存信息
        map.remove(transId);

        // 将保存的签名证书序列号更新为正常
        try {
            // Status 1 activates the new signing row, and the encryption row when an encryption
            // certificate was returned.
            adminCertDao.updateAdminSignCertStatus(1, signSn);
            if (StringUtils.isNotBlank(encCert)) {
                adminCertDao.updateAdminEncCertStatus(1, signSn);
            }
        } catch (Exception e) {
            logger.error("修改操作员证书状态异常{}", e);
            result.setError(ErrorEnum.UPDATE_OPERATOR_CERT_STATUS_EXCEPTION);
            return result;
        }

        // 更新签名证书的序列号对应的加密证书信息
        if (StringUtils.isNotBlank(encCert)) {
            try {
                // The encryption row linked to the signing serial receives the encryption serial
                // and certificate text delivered at confirmation.
                adminCertDao.updateAdminEncCertInfoBySignSn(signSn, encSn, encCert);
            } catch (Exception e) {
                logger.error("修改操作员加密证书异常{}", e);
                // Throwing a RuntimeException makes Spring roll back every status change made
                // above in this transaction.
                throw new RuntimeException();
            }
        }

        return result;
    }

    /**
     * Validates a requested operator DN. It normalises the DN with RFC 4519 attribute names,
     * checks its length against the RA base DN, and then checks its content and its attribute
     * order; the first failing check's error is returned.
     */
    public Result verifyOperatorCertApplyDn(String certDn) {
        Result result = new Result();
        X500Name x500Name = null;
        try {
            // Normalisation turns the input into a standard X500Name form, so the checks below see
            // consistent attribute names and spacing.
            x500Name = DnUtil.getRFC4519X500Name(certDn);
            String certDnFormat = x500Name.toString();
            logger.info("格式化之后的操作员证书DN：" + certDnFormat);
            // The length check runs on the normalised text, not on the raw input.
            Result checkResult = checkCertDnCnValue(certDnFormat);
            if (!checkResult.isSuccess()) {
                logger.info("证书的DN的特殊符号校验有误");
                result.setError(checkResult.getError());
                return result;
            }

            // Content and ordering checks are delegated to CertDnVerifyUtils and run on the parsed
            // name.
            checkResult = CertDnVerifyUtils.checkDn(x500Name);
            if (!checkResult.isSuccess()) {
                result.setError(checkResult.getError());
                return result;
            }

            checkResult = CertDnVerifyUtils.checkCertDnSort(x500Name);
            if (!checkResult.isSuccess()) {
                logger.info("证书的DN的类型先后顺序有误");
                result.setError(checkResult.getError());
                return result;
            }
        } catch (Exception e) {
            // A DN that cannot be parsed, or any other exception during the checks, becomes a
            // generic DN error.
            logger.info("certDn不正确{}", e.getMessage());
            result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
            return result;
        }
        return result;
    }

    /**
     * Cancels a pending issue or renewal: the cached old serial for the transaction is dropped,
     * and a CMP error message with the caller's code and text is sent to the CA.
     */
    public Result genErrorMsgContent(String transId, int errorCode, String errorMsg) {
        Result result = new Result();
        String raServiceDnName = getRAServiceDnName();
        if (StringUtils.isBlank(raServiceDnName)) {
            result.setError(ErrorEnum.GET_RA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        String caServiceDnName = getCAServiceDnName();
        if (StringUtils.isBlank(caServiceDnName)) {
            result.setError(ErrorEnum.GET_CA_SERVICE_DN_NAME_ERROR);
            return result;
        }

        Map<String, Object> map = OperatorCertCache.getMap();
        // The cache entry is removed before the CA is contacted, so it is gone even if sending the
        // error fails.
        map.remove(transId);
        // Type value 2 and the transaction ID identify the exchange being rejected, matching the
        // confirmation call.
        Result errResult = certLifeCycleManager.sendErrorCMPMessage(raServiceDnName, caServiceDnName, 2, transId, errorCode, errorMsg);
        if (!errResult.isSuccess()) {
            logger.info("错误确认消息出错：" + JsonUtils.object2Json(errResult));
            result.setErrorBean(errResult.getErrorBean());
            return result;
        }

        return result;
    }

    /**
     * Accepts a DN only when it is longer than 3 characters and more than 3 characters longer than
     * the RA base DN, so the DN must add something beyond the base.
     */
    private Result checkCertDnCnValue(String certDn) {
        Result result = new Result();
        Result raBaseDNResult = certApplyService.getRaBaseDn();
        if (!raBaseDNResult.isSuccess()) {
            return raBaseDNResult;
        }
        String raBaseDN = (String) raBaseDNResult.getInfo();
        // With a 20-character base DN, a 24-character DN passes and a 23-character DN fails with a
        // length error.
        if (certDn.length() > 3 && (certDn.length() > raBaseDN.length() + 3)) {
            return result;
        }
        result.setError(ErrorEnum.OPERATOR_CERT_DN_LENGTH_IS_ERROR);
        return result;
    }

    /**
     * Returns the subject of the newest RA certificate, or null when there is no RA certificate or
     * reading or parsing it throws; callers treat null or blank as an error.
     */
    private String getRAServiceDnName() {
        RaCertDO newRaCertInfo = null;
        try {
            newRaCertInfo = raCertDao.getNewRaCertInfo();
            if (newRaCertInfo == null) {
                return null;
            }
            String certInfo = newRaCertInfo.getCertInfo();
            X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
            String raServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
            return raServiceDnName;
        } catch (Exception e) {
            logger.error("获取RA服务器证书异常{}", e);
            return null;
        }
    }

    /**
     * Returns the subject of the newest CA certificate, or null when the lookup throws or finds
     * nothing.
     */
    private String getCAServiceDnName() {
        CaCertDO newCaCertInfo = null;
        try {
            newCaCertInfo = caCertDao.getNewCaCertInfo();
        } catch (Exception e) {
            logger.error("获取CA服务器证书异常{}", e);
            return null;
        }
        if (newCaCertInfo == null) {
            return null;
        }
        // Parsing happens outside the try block, so an exception from parsing the stored CA
        // certificate propagates to the caller instead of producing null.
        String certInfo = newCaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String caServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return caServiceDnName;
    }

}
