/*
 * Manages administrator accounts, their roles, passwords and certificates through AdminDao and
 * RoleDao, with certificates issued through CertService. The mutating methods look up the admin or
 * role first and return Result.failure with an ErrorEnum when it is missing; on success they wrap
 * the result in a ResultWithLogContent whose text goes to the @LogPersistence operation log.
 * createAdmin and issueCert are the shared steps: addAdmin only creates, issueAdminCert only
 * issues, and addAdminInfoAndCert does both, deleting the new admin again if issuing is refused.
 * Passwords are stored as DefaultPasswordService hashes, and some methods read a numeric id from a
 * parameter named userName.
 */
package com.ralvalor.pki.service.admin;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.admin.AdminService;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.CertTypeEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.TemplateTypeEnum;
import com.ralvalor.pki.dao.admin.AdminDao;
import com.ralvalor.pki.dao.admin.RoleDao;
import com.ralvalor.pki.models.ManagerCertDO;
import com.ralvalor.pki.models.ManagerUserDO;
import com.ralvalor.pki.models.RoleDO;
import com.ralvalor.pki.service.cert.CertServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.Constants;
import com.ralvalor.pki.vo.admin.AdminEditVO;
import com.ralvalor.pki.vo.admin.AdminListQueryVO;
import com.ralvalor.pki.vo.admin.IssueAdminCertVO;
import com.ralvalor.pki.vo.init.SystemAdminVO;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 管理员管理：管理员增删改查、口令、角色分配、管理员证书签发与注销
 */
@Service
public class AdminServiceImpl implements AdminService {

    @Autowired
    private AdminDao adminDao;

    @Autowired
    private CommonService commonService;

    @Autowired
    private RoleDao roleDao;

    @Autowired
    private CertService certService;

    /**
     * 三员分立：设置权限开关并重新分配管理员角色
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "三员分立设置")
    public Result updateAuthority(Integer switchStatus, List<AdminEditVO> assignments) {
        // Every assignment is checked before any update, so one unknown admin or role returns a
        // failure with nothing changed.
        List<ManagerUserDO> admins = new ArrayList<>();
        for (AdminEditVO assignment : assignments) {
            ManagerUserDO admin = adminDao.getByName(assignment.getName());
            if (null == admin || null == roleDao.getById(assignment.getRoleId())) {
                // When both the admin and the role are missing, the admin error is returned.
                return Result.failure(null == admin ? ErrorEnum.ADMIN_NOT_EXIST : ErrorEnum.ROLE_NOT_EXIST);
            }
            admin.setRoleId(assignment.getRoleId());
            admins.add(admin);
        }
        for (ManagerUserDO admin : admins) {
            adminDao.updateAdmin(admin);
        }
        // The switch is written to the config only after all role updates, so it is never reached
        // on a failure.
        ConfigJson configJson = ConfigJson.read();
        configJson.setSwitchAuthority(switchStatus);
        ConfigJson.write(configJson);
        return new ResultWithLogContent(Result.success(), "三员分立设置：" + switchStatus);
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "新增管理员")
    public Result addAdmin(AdminEditVO admin) {
        if (StringUtils.isBlank(admin.getName()) || StringUtils.isBlank(admin.getPassword())) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // A null roleId skips the lookup and ends in ROLE_NOT_EXIST, like an unknown id.
        RoleDO role = null == admin.getRoleId() ? null : roleDao.getById(admin.getRoleId());
        if (null == role) {
            return Result.failure(ErrorEnum.ROLE_NOT_EXIST);
        }
        // An existing name is refused before anything is inserted.
        if (null != adminDao.getByName(admin.getName())) {
            return Result.failure(ErrorEnum.ADMIN_IS_EXIST);
        }
        ManagerUserDO managerUser = createAdmin(admin.getName(), admin.getPassword(), role.getId(),
                admin.getCardNo());
        return new ResultWithLogContent(Result.success(managerUser.getId()),
                LogContentBuilder.buildAddAdminLog(admin.getName(), role.getName()));
    }

    /**
     * 为已有管理员签发证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "签发管理员证书")
    public Result issueAdminCert(IssueAdminCertVO issueAdminCert) throws Exception {
        ManagerUserDO admin = adminDao.getByName(issueAdminCert.getName());
        if (null == admin) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // A failure from issueCert is returned unchanged; on success its info map holds "sn",
        // which is read below for the log.
        Result result = issueCert(admin, issueAdminCert.getCardNo(), issueAdminCert.getP10(),
                issueAdminCert.getValidity());
        if (result.isNotSuccess()) {
            return result;
        }
        return new ResultWithLogContent(result, LogContentBuilder.buildAdminUserCertLog(admin.getUserName(),
                ((Map<?, ?>) result.getInfo()).get("sn").toString()));
    }

    /**
     * 注销管理员证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.REVOKE_CERT, desc = "注销管理员证书")
    public Result deleteAdminCert(Long id) {
        ManagerCertDO managerCert = adminDao.getCertById(id);
        // The owner is looked up only when the certificate row exists, so both a missing
        // certificate and a certificate with no owner give CERT_NOT_EXIST.
        ManagerUserDO admin = null == managerCert ? null : adminDao.getAdminByCertId(id);
        if (null == admin) {
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        // Revokes this one certificate id under its owning admin, with 0 as the certType argument.
        adminDao.revokeCerts(admin.getId(), Collections.singletonList(id), 0, "注销管理员证书");
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildCertRevokeLog(CertTypeEnum.ADMIN, managerCert.getSn()));
    }

    /**
     * 卡号是否已绑定管理员证书
     */
    @Override
    public Result getIsBind(String adminName) {
        // The argument is used as a device number among normal-status certificates; when one is
        // bound, the owning admin's name is added to the reply.
        ManagerCertDO managerCert = adminDao.getNormalCertByDeviceNo(adminName);
        Map<String, Object> info = new HashMap<>();
        info.put("isBind", null != managerCert);
        if (null != managerCert) {
            info.put("adminName", adminDao.getAdminByCertId(managerCert.getId()).getUserName());
        }
        return Result.success(info);
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "修改管理员")
    public Result updateAdmin(AdminEditVO admin) {
        ManagerUserDO managerUser = adminDao.getById(admin.getAdminId());
        if (null == managerUser) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // A null roleId keeps the current role and a blank cardNo keeps the current card number;
        // only the values given are changed.
        if (null != admin.getRoleId()) {
            if (null == roleDao.getById(admin.getRoleId())) {
                return Result.failure(ErrorEnum.ROLE_NOT_EXIST);
            }
            managerUser.setRoleId(admin.getRoleId());
        }
        if (StringUtils.isNotBlank(admin.getCardNo())) {
            managerUser.setCardNo(admin.getCardNo());
        }
        adminDao.updateAdmin(managerUser);
        // The role name is read again after the update, so the log shows the role now in force.
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildEditAdminLog(
                managerUser.getUserName(), roleDao.getById(managerUser.getRoleId()).getName()));
    }

    @Override
    public Result queryAdminListByPage(AdminListQueryVO pageParam) {
        // Paging and the name filter are done in the DAO; PageUtil.toMap shapes the page into the
        // reply.
        return Result.success(PageUtil.toMap(adminDao.pageList(pageParam.getName(), pageParam.getPageNo(),
                pageParam.getPageSize())));
    }

    @Override
    public Result getAdminDetailById(String id) {
        // A non-numeric id, including null or "", reaches adminDetail as null and gives
        // ADMIN_NOT_EXIST; a digit string beyond the long range makes Long.valueOf throw
        // NumberFormatException.
        return adminDetail(StringUtils.isNumeric(id) ? adminDao.getById(Long.valueOf(id)) : null);
    }

    /**
     * 吊销管理员的全部证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.REVOKE_CERT, desc = "吊销管理员证书")
    public Result revokeAdminCert(String userName, int certType, String reason) {
        ManagerUserDO admin = adminDao.getByName(userName);
        if (null == admin) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // Passes a null id list, where deleteAdminCert passes a single id; certType and reason are
        // passed through as given.
        adminDao.revokeCerts(admin.getId(), null, certType, reason);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildCertRevokeLog(CertTypeEnum.ADMIN,
                userName));
    }

    @Override
    public Result getAdminDetailByUserName(String userName) {
        return adminDetail(adminDao.getByName(userName));
    }

    /**
     * 删除管理员并吊销其证书
     *
     * @param userName 管理员ID
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "删除管理员")
    public Result deleteAdmin(String userName) {
        // userName is read as a numeric admin id; non-numeric input gives ADMIN_NOT_EXIST.
        ManagerUserDO admin = StringUtils.isNumeric(userName) ? adminDao.getById(Long.valueOf(userName)) : null;
        if (null == admin) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // Certificates are revoked while the admin row still exists, and only then is the row
        // deleted.
        adminDao.revokeCerts(admin.getId(), null, 0, "删除管理员");
        adminDao.deleteAdmin(admin.getId());
        return new ResultWithLogContent(Result.success(), "删除管理员：" + admin.getUserName());
    }

    /**
     * 修改口令：password 为原口令，newPassword 为新口令
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "修改管理员口令")
    public Result updateAdminPassword(AdminEditVO admin) {
        ManagerUserDO managerUser = adminDao.getByName(admin.getName());
        if (null == managerUser) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // A blank new password is rejected before the old one is checked, and both cases return
        // the same PASSWORD_IS_ERROR.
        if (StringUtils.isBlank(admin.getNewPassword())
                || !commonService.checkPassword(null, admin.getPassword(), managerUser.getPassword())) {
            return Result.failure(ErrorEnum.PASSWORD_IS_ERROR);
        }
        // Only the hash of the new password is stored.
        managerUser.setPassword(new DefaultPasswordService().encryptPassword(admin.getNewPassword()));
        adminDao.updateAdmin(managerUser);
        return new ResultWithLogContent(Result.success(), "修改管理员口令：" + managerUser.getUserName());
    }

    /**
     * 重置为随机口令并返回
     *
     * @param userName 管理员ID
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "重置管理员口令")
    public Result resetAdminPassword(String userName) {
        ManagerUserDO managerUser = StringUtils.isNumeric(userName) ? adminDao.getById(Long.valueOf(userName)) : null;
        if (null == managerUser) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // 6 random bytes give a 12-character lowercase hex password, for example bytes 0a 0b 0c 0d
        // 0e 0f give "0a0b0c0d0e0f"; the plain value goes back in the result and only its hash is
        // stored.
        byte[] random = new byte[6];
        new SecureRandom().nextBytes(random);
        String password = Hex.toHexString(random);
        managerUser.setPassword(new DefaultPasswordService().encryptPassword(password));
        adminDao.updateAdmin(managerUser);
        return new ResultWithLogContent(Result.success(password), "重置管理员口令：" + managerUser.getUserName());
    }

    @Override
    public Result getRoleList() {
        List<Map<String, Object>> roles = new ArrayList<>();
        for (RoleDO role : roleDao.getAll()) {
            // LinkedHashMap keeps "id" before "name" in each item.
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", role.getId());
            item.put("name", role.getName());
            roles.add(item);
        }
        return Result.success(roles);
    }

    /**
     * 新增管理员（无口令，以证书登录）并签发其证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "新增管理员并签发证书")
    public Result addAdminInfoAndCert(SystemAdminVO systemAdmin) {
        RoleDO role = roleDao.getById(systemAdmin.getRoleId());
        if (null == role) {
            return Result.failure(ErrorEnum.ROLE_NOT_EXIST);
        }
        if (null != adminDao.getByName(systemAdmin.getName())) {
            return Result.failure(ErrorEnum.ADMIN_IS_EXIST);
        }
        // The admin is created with a null password, and the row is inserted before issuing
        // because issueCert needs its id.
        ManagerUserDO admin = createAdmin(systemAdmin.getName(), null, role.getId(), systemAdmin.getCardNo());
        Result result;
        try {
            result = issueCert(admin, systemAdmin.getCardNo(), systemAdmin.getP10(), systemAdmin.getValidity());
        } catch (Exception e) {
            // A thrown issuing error is rethrown unchecked, with the original exception kept as
            // the cause.
            throw new IllegalStateException("签发管理员证书失败", e);
        }
        if (result.isNotSuccess()) {
            // A refused issue deletes the admin created above and returns the failure as is.
            adminDao.deleteAdmin(admin.getId());
            return result;
        }
        return new ResultWithLogContent(result, LogContentBuilder.buildAdminUserCertLog(admin.getUserName(),
                ((Map<?, ?>) result.getInfo()).get("sn").toString()));
    }

    /**
     * Returns what adminDao.insert returns; callers use its id to save certificates and to delete
     * the admin.
     */
    private ManagerUserDO createAdmin(String name, String password, Long roleId, String cardNo) {
        ManagerUserDO managerUser = new ManagerUserDO();
        managerUser.setUserName(name);
        // A null password stays null rather than being hashed.
        managerUser.setPassword(null == password ? null : new DefaultPasswordService().encryptPassword(password));
        managerUser.setRoleId(roleId);
        managerUser.setCardNo(cardNo);
        managerUser.setGmtCreate(new Date());
        return adminDao.insert(managerUser);
    }

    /**
     * 由管理体系CA签发管理员证书并保存
     *
     * @return 证书序列号及Base64证书
     */
    private Result issueCert(ManagerUserDO admin, String cardNo, String p10, Integer validity) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The P10 request and validity go to generateInnerCert under the ADMIN template, with the
        // admin's user name.
        params.put("p10", p10);
        params.put(CertServiceImpl.PARAM_VALIDITY, validity);
        Result result = certService.generateInnerCert(admin.getUserName(), TemplateTypeEnum.ADMIN, params);
        if (result.isNotSuccess()) {
            return result;
        }
        Map<?, ?> issued = (Map<?, ?>) result.getInfo();
        // The issued map supplies the certificate under Constants.PARAM_SIGN_CERT and the issuing
        // CA id under CertServiceImpl.PARAM_CA_ID.
        X509Certificate cert = (X509Certificate) issued.get(Constants.PARAM_SIGN_CERT);
        ManagerCertDO managerCert = new ManagerCertDO();
        managerCert.setCaCertId((Long) issued.get(CertServiceImpl.PARAM_CA_ID));
        // A blank card number falls back to the one already stored on the admin.
        managerCert.setDeviceNo(StringUtils.defaultIfBlank(cardNo, admin.getCardNo()));
        // The serial is stored as lowercase hex without leading zeros, for example 255 becomes
        // "ff"; this string is the "sn" returned to callers and written to the log.
        managerCert.setSn(cert.getSerialNumber().toString(16));
        managerCert.setSubject(CertUtil.dn(cert.getSubjectX500Principal()));
        managerCert.setIssuer(CertUtil.dn(cert.getIssuerX500Principal()));
        managerCert.setPublicKeyAlg(CertUtil.getAlg(cert.getPublicKey()));
        managerCert.setPrivateKeySize(CertUtil.getKeyLength(cert.getPublicKey()));
        managerCert.setNotBeforeTime(cert.getNotBefore());
        managerCert.setNotAfterTime(cert.getNotAfter());
        managerCert.setSignAlg(cert.getSigAlgName());
        managerCert.setCertName(admin.getUserName());
        managerCert.setCertData(CertUtil.toBase64(cert));
        managerCert.setStatus(CertStatusEnum.NORMAL.value);
        managerCert.setGmtCreate(new Date());
        adminDao.saveCert(managerCert, admin.getId());
        // LinkedHashMap keeps "sn" before "cert" in the reply.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("sn", managerCert.getSn());
        info.put("cert", managerCert.getCertData());
        return Result.success(info);
    }

    private Result adminDetail(ManagerUserDO admin) {
        if (null == admin) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        // A role id with no role row still returns the admin, with roleName set to null.
        RoleDO role = roleDao.getById(admin.getRoleId());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", admin.getId());
        info.put("name", admin.getUserName());
        info.put("cardNo", admin.getCardNo());
        info.put("roleId", admin.getRoleId());
        info.put("roleName", null == role ? null : role.getName());
        return Result.success(info);
    }
}
