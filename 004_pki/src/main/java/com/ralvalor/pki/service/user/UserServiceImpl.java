/*
 * Open registration and issuance for person and device users, switched on userType. createUser
 * finds or creates the user and always returns a new double code. issueUserCert takes the common
 * name and card number from the stored user, then uses either a PKCS#10 public key or a generated
 * key pair. It delegates issuance to UserCertIssuer and, for generated keys, adds a Base64 PKCS#12
 * and its password to the issuer's result map.
 */
package com.ralvalor.pki.service.user;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.user.UserService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CertIssueTypeEnum;
import com.ralvalor.pki.common.enums.CertPatternTemplageEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.UserTypeEnum;
import com.ralvalor.pki.dao.user.DeviceUserDao;
import com.ralvalor.pki.dao.user.PersonUserDao;
import com.ralvalor.pki.models.DeviceUserDO;
import com.ralvalor.pki.models.PersonUserDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.openapi.RegisterUserResp;
import com.ralvalor.pki.vo.user.IssueCertVO;
import com.ralvalor.pki.vo.user.UserInfoVo;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 终端用户注册（返回两码）及按用户签发证书
 */
@Service
public class UserServiceImpl implements UserService {

    private static final int DEFAULT_VALIDITY = 1;

    @Autowired
    private PersonUserDao personUserDao;

    @Autowired
    private DeviceUserDao deviceUserDao;

    @Autowired
    private UserCertIssuer userCertIssuer;

    @Autowired
    private CaManager caManager;

    /**
     * 注册个人用户（证件号码已存在时沿用该用户）或设备用户，返回两码
     */
    @Override
    public Result createUser(UserInfoVo userInfoVo) {
        // Both fields are required before any branch; isBlank also rejects whitespace-only values.
        if (StringUtils.isBlank(userInfoVo.getUsername()) || StringUtils.isBlank(userInfoVo.getIdentityNo())) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        Long userId;
        // Only an exact match with DEVICE_USER's type takes this branch; any other value,
        // including null, registers a person user.
        if (UserTypeEnum.DEVICE_USER.type.equals(userInfoVo.getUserType())) {
            // The identity number serves as the device number; an existing device is reused
            // without updating its name or contacts.
            DeviceUserDO deviceUserDO = deviceUserDao.getUserByDeviceNo(userInfoVo.getIdentityNo());
            if (null == deviceUserDO) {
                deviceUserDO = new DeviceUserDO();
                deviceUserDO.setDeviceName(userInfoVo.getUsername());
                deviceUserDO.setDeviceNo(userInfoVo.getIdentityNo());
                deviceUserDO.setContactPhone(userInfoVo.getPhone());
                deviceUserDO.setContactEmail(userInfoVo.getEmail());
                deviceUserDO.setGmtCreate(new Date());
                deviceUserDO = deviceUserDao.createDeviceUserInfo(deviceUserDO);
            }
            userId = deviceUserDO.getId();
        } else {
            PersonUserDO personUserDO = new PersonUserDO();
            personUserDO.setUsername(userInfoVo.getUsername());
            personUserDO.setIdentityNo(userInfoVo.getIdentityNo());
            personUserDO.setPhone(userInfoVo.getPhone());
            personUserDO.setEmail(userInfoVo.getEmail());
            // The DAO decides whether to insert or update; either way the stored id is used for
            // the double code.
            userId = personUserDao.saveOrUpdateUserInfo(personUserDO).getId();
        }
        // A new double code is created on every call, even for an existing user.
        return Result.success(new RegisterUserResp(userCertIssuer.createDoubleCode(userId)));
    }

    /**
     * 签发用户证书：有申请书时签发双证书；系统产生密钥时签发单证书并返回PKCS#12（Base64）及其口令
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发用户证书")
    public Result issueUserCert(IssueCertVO issueCertVo) throws Exception {
        String cn;
        String cardNo;
        // The same userType test as createUser decides which table the id is looked up in.
        if (UserTypeEnum.DEVICE_USER.type.equals(issueCertVo.getUserType())) {
            DeviceUserDO deviceUserDO = deviceUserDao.getById(issueCertVo.getUserId());
            if (null == deviceUserDO) {
                return Result.failure(ErrorEnum.USER_NOT_EXIST);
            }
            cn = deviceUserDO.getDeviceName();
            cardNo = deviceUserDO.getDeviceNo();
        } else {
            PersonUserDO personUserDO = personUserDao.getById(issueCertVo.getUserId());
            if (null == personUserDO) {
                return Result.failure(ErrorEnum.USER_NOT_EXIST);
            }
            cn = personUserDO.getUsername();
            cardNo = personUserDO.getIdentityNo();
        }
        // Any issue type other than ISSUE_WITH_P10 generates a key pair here.
        boolean withP10 = CertIssueTypeEnum.ISSUE_WITH_P10.type == issueCertVo.getIssueType();
        PublicKey publicKey;
        KeyPair keyPair = null;
        if (withP10) {
            try {
                // Failure in parsing or key extraction maps to P10_IS_ERROR.
                publicKey = CertUtil.getPublicKey(CertUtil.parseP10(issueCertVo.getP10()).getSubjectPublicKeyInfo());
            } catch (Exception e) {
                return Result.failure(ErrorEnum.P10_IS_ERROR);
            }
        } else {
            keyPair = CertUtil.generateKeyPair(null == issueCertVo.getAlg() ? AlgTypeEnum.SM2.alg
                    : issueCertVo.getAlg(), null);
            publicKey = keyPair.getPublic();
        }
        // A request key gets DOUBLE, a generated key gets SINGLE; no card type is passed, and a
        // null validity becomes DEFAULT_VALIDITY.
        Result result = userCertIssuer.issue(issueCertVo.getUserType(), issueCertVo.getUserId(), publicKey, cn,
                cardNo, null, null == issueCertVo.getValidity() ? DEFAULT_VALIDITY : issueCertVo.getValidity(),
                withP10 ? CertPatternTemplageEnum.DOUBLE : CertPatternTemplageEnum.SINGLE);
        if (result.isNotSuccess()) {
            return result;
        }
        // Copied into a new map so p12 and password can be added after the issuer's entries.
        Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) result.getInfo());
        if (null != keyPair) {
            // 16 random bytes give a 32-character hex password for the PKCS#12.
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            String password = Hex.toHexString(random);
            // The chain's CA is chosen by the generated key's algorithm.
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, CertUtil.getAlg(publicKey));
            List<X509Certificate> chain = new ArrayList<>();
            // Leaf certificate first, rebuilt from its Base64 form, then the CA chain.
            chain.add(CertUtil.readCert((String) info.get(Constants.PARAM_SIGN_CERT)));
            chain.addAll(ca.getCertChain());
            // The PKCS#12 holding the private key is returned Base64-encoded in the response.
            info.put("p12", Base64.toBase64String(CertUtil.toP12(keyPair.getPrivate(),
                    chain.toArray(new X509Certificate[0]), password.toCharArray())));
            info.put("password", password);
        }
        // The log subject is the numeric userType as a string; checked exceptions from issuance or
        // PKCS#12 building propagate to the caller unwrapped.
        return new ResultWithLogContent(Result.success(info), LogContentBuilder.buildIssueUserCertLog(
                String.valueOf(issueCertVo.getUserType()), (String) info.get(UserCertIssuer.SIGN_SN), cardNo));
    }
}
