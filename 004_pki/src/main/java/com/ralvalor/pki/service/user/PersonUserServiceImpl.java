/*
 * Maintains person user records through PersonUserDao, mapping between VO and DO by hand (name to
 * username, cardNo to identityNo, optional text fields defaulted to empty). apply finds a user by
 * identity number, optionally confirms that an existing certificate belongs to that identity, and
 * returns a fresh double code from UserCertIssuer. issuePersonUserCert parses a PKCS#10 request
 * and always asks for the DOUBLE pattern, returning the signing certificate, the encryption
 * certificate and the encrypted-private-key envelope.
 */
package com.ralvalor.pki.service.user;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.user.PersonUserService;
import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.user.PersonUserDao;
import com.ralvalor.pki.models.CertDO;
import com.ralvalor.pki.models.PersonUserDO;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.openapi.IssueCertResp;
import com.ralvalor.pki.vo.user.PersonUserIssueCertVO;
import com.ralvalor.pki.vo.user.PersonUserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 个人用户：用户信息维护、证书申请（产生两码）、双证书签发
 */
@Service
public class PersonUserServiceImpl implements PersonUserService {

    /** 证件类型：身份证 */
    private static final int CARD_TYPE_ID_CARD = 1;

    /** 个人证书默认有效期（年） */
    private static final int DEFAULT_VALIDITY = 1;

    @Autowired
    private PersonUserDao personUserDao;

    /**
     * Used only by apply, to look up an existing certificate by serial number.
     */
    @Autowired
    private CertDao certDao;

    @Autowired
    private UserCertIssuer userCertIssuer;

    /**
     * @param email  证件号码
     * @param cardNo 手机号码
     */
    @Override
    public Result pageListUser(String name, String email, String cardNo, int pageNum, int pageSize) {
        // The three filters go to the DAO in this order; each entity on the page is then mapped to
        // a VO.
        PageInfo<PersonUserDO> pageInfo = personUserDao.pageUserInfo(name, email, cardNo, pageNum, pageSize);
        List<PersonUserVO> list = new ArrayList<>();
        for (PersonUserDO personUserDO : pageInfo.getList()) {
            list.add(toVO(personUserDO));
        }
        return Result.success(PageUtil.toMap(pageInfo, list));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.PERSON_USER, desc = "新增个人用户")
    public Result createUser(PersonUserVO personUserVO) {
        // isBlank rejects null, empty and whitespace-only values.
        if (StringUtils.isBlank(personUserVO.getName()) || StringUtils.isBlank(personUserVO.getCardNo())) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // Identity numbers must be unique among person users.
        if (personUserDao.identityNoExits(personUserVO.getCardNo())) {
            return Result.failure(ErrorEnum.USER_IS_EXIST);
        }
        PersonUserDO personUserDO = toDO(personUserVO);
        personUserDO.setGmtCreate(new Date());
        personUserDO = personUserDao.saveUserInfo(personUserDO);
        return new ResultWithLogContent(Result.success(personUserDO.getId()),
                LogContentBuilder.buildPersonUserLog("新增", personUserVO.getName(), personUserVO.getCardNo()));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.PERSON_USER, desc = "修改个人用户")
    public Result modifyUser(PersonUserVO personUserVO) {
        // Existence is checked first, so a missing id reports USER_NOT_EXIST even when the fields
        // are also blank.
        if (null == personUserDao.getById(personUserVO.getId())) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        if (StringUtils.isBlank(personUserVO.getName()) || StringUtils.isBlank(personUserVO.getCardNo())) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // The record itself is excluded, so keeping the same card number is allowed.
        if (personUserDao.identityNoExitsNotSelf(personUserVO.getCardNo(), personUserVO.getId())) {
            return Result.failure(ErrorEnum.USER_IS_EXIST);
        }
        // The DO carries the request's id and no creation time.
        personUserDao.modifyUser(toDO(personUserVO));
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildPersonUserLog("修改", personUserVO.getName(), personUserVO.getCardNo()));
    }

    @Override
    public Result getById(Long id) {
        PersonUserDO personUserDO = personUserDao.getById(id);
        return null == personUserDO ? Result.failure(ErrorEnum.USER_NOT_EXIST) : Result.success(toVO(personUserDO));
    }

    /**
     * 证书申请：按证件号码找到用户，产生签发所用的两码；更新证书时原证书须属于该用户
     *
     * @param ids      证件号码
     * @param certType 证件类型
     * @param reason   原证书序列号，可为空
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.PERSON_USER, desc = "个人用户证书申请")
    public Result apply(String ids, Integer certType, String reason) {
        PersonUserDO personUserDO = personUserDao.queryUserInfo(ids);
        if (null == personUserDO) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        // Only checked when reason is non-blank; it is treated as a serial number, and that
        // certificate's card number must equal ids exactly (for example "A1" against "a1" fails
        // with CERT_NOT_EXIST).
        if (StringUtils.isNotBlank(reason)) {
            CertDO oldCert = certDao.queryCertBySn(reason);
            if (null == oldCert || !ids.equals(oldCert.getCardNo())) {
                return Result.failure(ErrorEnum.CERT_NOT_EXIST);
            }
        }
        // Insertion order keeps userId ahead of doubleCode in the response.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", personUserDO.getId());
        // Each call stores a new double code and leaves earlier ones as they are.
        info.put("doubleCode", userCertIssuer.createDoubleCode(personUserDO.getId()));
        return new ResultWithLogContent(Result.success(info),
                LogContentBuilder.buildPersonUserLog("证书申请", personUserDO.getUsername(), ids));
    }

    /**
     * 签发个人用户双证书：签名证书来自申请书，加密密钥由系统提供并以数字信封返回
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发个人用户证书")
    public Result issuePersonUserCert(PersonUserIssueCertVO personUserIssueCertVO) {
        // A null user id skips the DAO call and is reported as a missing user.
        PersonUserDO personUserDO = null == personUserIssueCertVO.getUserId() ? null
                : personUserDao.getById(personUserIssueCertVO.getUserId());
        if (null == personUserDO) {
            return Result.failure(ErrorEnum.USER_NOT_EXIST);
        }
        PKCS10CertificationRequest p10;
        try {
            // Only parse failures map to P10_IS_ERROR; key-extraction failures in the next block
            // are wrapped as IllegalStateException instead.
            p10 = CertUtil.parseP10(personUserIssueCertVO.getP10());
        } catch (Exception e) {
            return Result.failure(ErrorEnum.P10_IS_ERROR);
        }
        try {
            // The certificate's common name is the stored username, the card number is the
            // identity number, and the card type is always CARD_TYPE_ID_CARD; a null validity
            // becomes DEFAULT_VALIDITY.
            Result result = userCertIssuer.issue(UserTypeEnum.PERSON_USER.type, personUserDO.getId(),
                    CertUtil.getPublicKey(p10.getSubjectPublicKeyInfo()), personUserDO.getUsername(),
                    personUserDO.getIdentityNo(), CARD_TYPE_ID_CARD, null == personUserIssueCertVO.getValidity()
                            ? DEFAULT_VALIDITY : personUserIssueCertVO.getValidity(), CertPatternTemplageEnum.DOUBLE);
            if (result.isNotSuccess()) {
                return result;
            }
            Map<?, ?> info = (Map<?, ?>) result.getInfo();
            // The response carries the signing certificate, the encryption certificate and the
            // envelope, in that order; the signing serial goes only into the log text.
            return new ResultWithLogContent(Result.success(new IssueCertResp((String) info.get(
                    Constants.PARAM_SIGN_CERT), (String) info.get(Constants.PARAM_ENC_CERT),
                    (String) info.get(Constants.PARAM_ENC_PRIVATE))), LogContentBuilder.buildIssueUserCertLog(
                    "个人用户", (String) info.get(UserCertIssuer.SIGN_SN), personUserDO.getIdentityNo()));
        } catch (Exception e) {
            throw new IllegalStateException("签发个人用户证书失败", e);
        }
    }

    /**
     * Explicit mapping from stored fields to response fields.
     */
    private PersonUserVO toVO(PersonUserDO personUserDO) {
        PersonUserVO personUserVO = new PersonUserVO();
        personUserVO.setId(personUserDO.getId());
        personUserVO.setName(personUserDO.getUsername());
        personUserVO.setCardNo(personUserDO.getIdentityNo());
        personUserVO.setPhone(personUserDO.getPhone());
        personUserVO.setEmail(personUserDO.getEmail());
        personUserVO.setCompanyName(personUserDO.getCompanyName());
        personUserVO.setNote(personUserDO.getNote());
        return personUserVO;
    }

    /**
     * Only optional fields are defaulted with defaultString, so a null name or card number stays
     * null.
     */
    private PersonUserDO toDO(PersonUserVO personUserVO) {
        PersonUserDO personUserDO = new PersonUserDO();
        personUserDO.setId(personUserVO.getId());
        personUserDO.setUsername(personUserVO.getName());
        personUserDO.setIdentityNo(personUserVO.getCardNo());
        personUserDO.setPhone(StringUtils.defaultString(personUserVO.getPhone()));
        personUserDO.setEmail(StringUtils.defaultString(personUserVO.getEmail()));
        personUserDO.setCompanyName(StringUtils.defaultString(personUserVO.getCompanyName()));
        personUserDO.setNote(StringUtils.defaultString(personUserVO.getNote()));
        return personUserDO;
    }
}
