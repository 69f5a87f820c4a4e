/*
 * Lets third-party systems issue, revoke and look up end-user certificates, and read the
 * user-system CA base DNs. Issuance resolves a template by name and decodes the double code into a
 * user id and verify code. It then resolves the person or device user for the common name, parses
 * the PKCS#10 request for its public key, and has UserCertIssuer check the double code and issue
 * the certificate. Revocation goes straight to CommonService; lookups first resolve a serial
 * number, either from the request or from a card number.
 */
package com.ralvalor.pki.service.openapi;

import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.api.openapi.OpenApiCertService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.template.TemplateDao;
import com.ralvalor.pki.dao.user.DeviceUserDao;
import com.ralvalor.pki.dao.user.PersonUserDao;
import com.ralvalor.pki.models.CertDO;
import com.ralvalor.pki.models.DeviceUserDO;
import com.ralvalor.pki.models.PersonUserDO;
import com.ralvalor.pki.models.TemplateDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.user.UserCertIssuer;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.openapi.IssueCertResp;
import com.ralvalor.pki.vo.openapi.QueryCertResp;
import com.ralvalor.pki.vo.user.IssueUserCertVo;
import com.ralvalor.pki.vo.user.RevokeCertVo;
import com.ralvalor.pki.vo.user.UserDoubleCodeVo;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 开放接口：第三方系统为终端用户申请（凭两码）、查询、吊销证书，及获取CA的BaseDn
 */
@Service
public class OpenApiCertServiceImpl implements OpenApiCertService {

    @Autowired
    private TemplateDao templateDao;

    @Autowired
    private PersonUserDao personUserDao;

    @Autowired
    private DeviceUserDao deviceUserDao;

    @Autowired
    private CertDao certDao;

    @Autowired
    private UserCertIssuer userCertIssuer;

    @Autowired
    private CommonService commonService;

    @Autowired
    private CaManager caManager;

    /**
     * 凭两码按模板签发证书，有效期不超过模板最大有效期
     */
    @Override
    public Result createUserCert(IssueUserCertVo vo) throws Exception {
        TemplateDO template = templateDao.getTemplateByName(vo.getTemplateName());
        if (null == template) {
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // A user id part that is not a number is reported as a wrong double code rather than
        // thrown.
        UserDoubleCodeVo doubleCode = new UserDoubleCodeVo(vo.getDoubleCode());
        Long userId;
        try {
            userId = doubleCode.getUserId();
        } catch (NumberFormatException e) {
            return Result.failure(ErrorEnum.DOUBLE_CODE_IS_ERROR);
        }
        // Any userType other than the device type, including null, is treated as a person user.
        boolean device = UserTypeEnum.DEVICE_USER.type.equals(vo.getUserType());
        String cn;
        if (device) {
            DeviceUserDO deviceUserDO = null == userId ? null : deviceUserDao.getById(userId);
            // The common name is the device name for devices and the username for persons; a null
            // id, a missing user or a null name all fail as a wrong double code.
            cn = null == deviceUserDO ? null : deviceUserDO.getDeviceName();
        } else {
            PersonUserDO personUserDO = null == userId ? null : personUserDao.getById(userId);
            cn = null == personUserDO ? null : personUserDO.getUsername();
        }
        if (null == cn) {
            return Result.failure(ErrorEnum.DOUBLE_CODE_IS_ERROR);
        }
        PublicKey publicKey;
        try {
            // The P10 is parsed before the double code is used, so a malformed request returns
            // P10_IS_ERROR without reaching useDoubleCode.
            publicKey = CertUtil.getPublicKey(CertUtil.parseP10(vo.getP10()).getSubjectPublicKeyInfo());
        } catch (Exception e) {
            return Result.failure(ErrorEnum.P10_IS_ERROR);
        }
        if (!userCertIssuer.useDoubleCode(userId, doubleCode.getCertVerifyCode())) {
            return Result.failure(ErrorEnum.DOUBLE_CODE_IS_ERROR);
        }
        // The template caps validity: with a maximum of 365, a request of 730 gives 365, 90 stays
        // 90 and no value gives 365.
        int validity = null == vo.getValidity() ? template.getMaxValidity()
                : Math.min(vo.getValidity(), template.getMaxValidity());
        // Only a template pattern equal to SINGLE issues as SINGLE; every other stored value
        // issues as DOUBLE.
        Result result = userCertIssuer.issue(device ? UserTypeEnum.DEVICE_USER.type : UserTypeEnum.PERSON_USER.type,
                userId, publicKey, cn, vo.getCardNo(), vo.getCardType(), validity,
                CertPatternTemplageEnum.SINGLE.value == template.getCertPattern() ? CertPatternTemplageEnum.SINGLE
                        : CertPatternTemplageEnum.DOUBLE);
        if (result.isNotSuccess()) {
            return result;
        }
        // The issuer's map supplies the signing certificate, encryption certificate and encrypted
        // private key; absent entries pass through as null.
        Map<?, ?> info = (Map<?, ?>) result.getInfo();
        return Result.success(new IssueCertResp((String) info.get(Constants.PARAM_SIGN_CERT),
                (String) info.get(Constants.PARAM_ENC_CERT), (String) info.get(Constants.PARAM_ENC_PRIVATE)));
    }

    @Override
    public Result deleteUserCert(RevokeCertVo vo) {
        return commonService.revokeCert(vo);
    }

    /**
     * 按签名证书序列号，或卡类型+卡号查询证书状态（过期的为过期）及签名、加密证书
     */
    @Override
    public Result queryUserCert(RevokeCertVo vo) {
        String sn = vo.getSn();
        // A serial number in the request wins; card type and number are used only when sn is
        // blank, and a blank card number fails as CERT_NOT_EXIST without a query.
        if (StringUtils.isBlank(sn)) {
            CertDO certDO = StringUtils.isBlank(vo.getCardNo()) ? null
                    : certDao.queryCertByCardNo(vo.getCardType(), vo.getCardNo());
            if (null == certDO) {
                return Result.failure(ErrorEnum.CERT_NOT_EXIST);
            }
            sn = certDO.getSn();
        }
        // Fields are read from this map by column name; an empty map means no certificate under
        // that serial.
        Map<String, Object> certs = certDao.queryUserCertsBySn(sn);
        if (certs.isEmpty()) {
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        QueryCertResp resp = new QueryCertResp();
        resp.setStatus(CertStatusEnum.getStatus((Integer) certs.get("status"), (Date) certs.get("notAfterTime"))
                .value);
        resp.setSignCert((String) certs.get(Constants.PARAM_SIGN_CERT));
        resp.setEncCert((String) certs.get(Constants.PARAM_ENC_CERT));
        return Result.success(resp);
    }

    /**
     * 用户体系各CA的BaseDn
     */
    @Override
    public Object getCaBaseDn() {
        List<String> baseDns = new ArrayList<>();
        // Each algorithm's user-system CA adds one base DN; algorithms with no CA are skipped, so
        // the list can be empty.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg.alg);
            if (null != ca) {
                baseDns.add(CertUtil.getBaseDn(ca.getCert()));
            }
        }
        return baseDns;
    }
}
