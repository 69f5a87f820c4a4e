/*
 * Authenticates administrators by three routes and ends the session on logout. Challenge login
 * needs generateRandom first: it stores a random hex challenge and its creation time in the Shiro
 * session, and login then consumes the challenge, checks its age and verifies a PKCS#7 signature
 * over it with the stored certificate. The certificate route takes a serial number from the
 * request, and the password route checks the password through CommonService. All three end in
 * doLogin, which logs the subject into Shiro, stores the Operator with its menus and records its
 * rpc permissions in Cache.rpcAuthority under the session id, which logout removes.
 */
package com.ralvalor.pki.service.login;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.api.login.LoginService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.admin.AdminDao;
import com.ralvalor.pki.dao.admin.RoleDao;
import com.ralvalor.pki.models.FunctionDO;
import com.ralvalor.pki.models.ManagerCertDO;
import com.ralvalor.pki.models.ManagerUserDO;
import com.ralvalor.pki.models.RoleDO;
import com.ralvalor.pki.security.bean.Menu;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;
import com.ralvalor.pki.service.security.SecurityServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.login.UserVO;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 管理员登录：挑战值签名登录、客户端证书登录、口令登录（融合版）及登出
 */
@Service
public class LoginServiceImpl implements LoginService {

    /** 管理员身份已由本服务校验，Shiro 认证时使用的固定凭据（见 CustomShiroRealm） */
    private static final String SHIRO_CREDENTIAL = "111111";

    /**
     * Session attribute names shared by generateRandom, which writes them, and login, which reads
     * them.
     */
    private static final String SESSION_CHALLENGE = "challenge";

    private static final String SESSION_CHALLENGE_TIME = "challengeTime";

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Challenge lifetime in seconds, 300 unless configured; login multiplies it by 1000 to compare
     * with elapsed milliseconds.
     */
    @Value("${login.challenge.expires:300}")
    private long challengeExpires;

    @Autowired
    private AdminDao adminDao;

    @Autowired
    private CommonService commonService;

    @Autowired
    private RoleDao roleDao;

    /**
     * 产生登录挑战值，存入会话
     */
    @Override
    public Result generateRandom() {
        // 16 random bytes give a 32-character lowercase hex challenge, which is the exact text the
        // client must sign.
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String challenge = Hex.toHexString(random);
        Session session = SecurityUtils.getSubject().getSession();
        session.setAttribute(SESSION_CHALLENGE, challenge);
        // A later call overwrites both attributes, so only the latest challenge of a session can
        // be signed.
        session.setAttribute(SESSION_CHALLENGE_TIME, System.currentTimeMillis());
        Map<String, Object> info = new HashMap<>();
        info.put(SESSION_CHALLENGE, challenge);
        info.put("expires", challengeExpires);
        return Result.success(info);
    }

    /**
     * 挑战值签名登录
     *
     * @param accessToken Base64编码的PKCS#7签名数据，原文为会话中的挑战值，签名者为管理员证书
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ADMIN_LOGIN, desc = "管理员登录系统")
    public Result login(String accessToken) {
        Session session = SecurityUtils.getSubject().getSession();
        Object challenge = session.getAttribute(SESSION_CHALLENGE);
        Object challengeTime = session.getAttribute(SESSION_CHALLENGE_TIME);
        // The challenge is removed before any check, so each one is single use and a failed or
        // expired attempt needs a fresh generateRandom.
        session.removeAttribute(SESSION_CHALLENGE);
        if (null == challenge
                || System.currentTimeMillis() - (Long) challengeTime > challengeExpires * 1000) {
            return Result.failure(ErrorEnum.CHALLENGE_IS_INVALID);
        }
        ManagerCertDO managerCert;
        try {
            CMSSignedData signedData = new CMSSignedData(Base64.decode(accessToken));
            SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
            // Only the first signer counts. Its serial is looked up as lowercase hex without
            // leading zeros, as BigInteger.toString(16) gives, so serial 255 looks up "ff".
            managerCert = getNormalCert(signer.getSID().getSerialNumber().toString(16));
            if (null == managerCert) {
                return Result.failure(ErrorEnum.ADMIN_CERT_NOT_EXIST);
            }
            X509Certificate cert = CertUtil.readCert(managerCert.getCertData());
            // A detached signature has no encapsulated content; it becomes an empty array and then
            // fails the challenge comparison.
            byte[] content = null == signedData.getSignedContent() ? new byte[0]
                    : (byte[]) signedData.getSignedContent().getContent();
            if (!challenge.equals(new String(content, StandardCharsets.UTF_8))
                    || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
                logger.info("管理员登录失败，挑战值签名验证不通过，证书sn[{}]", managerCert.getSn());
                return Result.failure(ErrorEnum.CHALLENGE_IS_INVALID);
            }
        } catch (Exception e) {
            // Bad Base64 or CMS, a signer set with no signers and any verification exception all
            // end as CHALLENGE_IS_INVALID.
            logger.info("管理员登录失败，签名数据无法解析", e);
            return Result.failure(ErrorEnum.CHALLENGE_IS_INVALID);
        }
        // doLogin reports ADMIN_NOT_EXIST when no admin is bound to the certificate.
        return doLogin(adminDao.getAdminByCertId(managerCert.getId()), managerCert.getSn());
    }

    /**
     * 客户端证书登录，证书序列号由HTTPS双向认证得到
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ADMIN_LOGIN, desc = "管理员登录系统")
    public Result login(UserVO userVO, HttpServletRequest request) throws Exception {
        // The serial comes from signSn, and getNormalCert applies the same status and expiry
        // checks as the challenge route.
        ManagerCertDO managerCert = getNormalCert(userVO.getSignSn());
        if (null == managerCert) {
            return Result.failure(ErrorEnum.ADMIN_CERT_NOT_EXIST);
        }
        return doLogin(adminDao.getAdminByCertId(managerCert.getId()), managerCert.getSn());
    }

    /**
     * 口令登录（融合版）
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ADMIN_LOGIN, desc = "管理员登录系统")
    public Result loginWithNoCert(UserVO userVO, HttpServletRequest request) throws Exception {
        // A blank user name skips the lookup; an unknown name and a wrong password both give
        // PASSWORD_IS_ERROR.
        ManagerUserDO admin = StringUtils.isBlank(userVO.getUserName()) ? null
                : adminDao.getByName(userVO.getUserName());
        if (null == admin || !commonService.checkPassword(null, userVO.getPassword(), admin.getPassword())) {
            return Result.failure(ErrorEnum.PASSWORD_IS_ERROR);
        }
        // No certificate is involved, so userInfo carries a null sn.
        return doLogin(admin, null);
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ADMIN_LOGOUT, desc = "管理员登出系统")
    public Result logout() {
        Subject subject = SecurityUtils.getSubject();
        // The operator is captured before logout so the logout log entry still names who left.
        Operator operator = OperatorUtil.getOperator();
        // The rpc entry is keyed by the current session id and is removed before subject.logout
        // ends that session.
        Cache.rpcAuthority.remove(subject.getSession().getId());
        subject.logout();
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildLogoutLog(), operator);
    }

    /**
     * 当前会话的登录管理员
     */
    @Override
    public Result test() {
        Operator operator = OperatorUtil.getOperator();
        if (null == operator) {
            return Result.failure(ErrorEnum.UNAUTHENTICATED);
        }
        Map<String, Object> info = new HashMap<>();
        info.put("name", operator.getUserName());
        info.put("roleName", operator.getRoleName());
        return Result.success(info);
    }

    /**
     * Returns the certificate only when the serial is non-blank, a row exists, its status is
     * NORMAL and notAfterTime is not yet past; otherwise null.
     */
    private ManagerCertDO getNormalCert(String sn) {
        ManagerCertDO managerCert = StringUtils.isBlank(sn) ? null : adminDao.getCertBySn(sn);
        if (null == managerCert || CertStatusEnum.NORMAL.value != managerCert.getStatus()
                || managerCert.getNotAfterTime().before(new Date())) {
            return null;
        }
        return managerCert;
    }

    /**
     * 建立登录会话：Shiro 认证，操作员及其菜单权限、rpc接口权限存入会话
     */
    private Result doLogin(ManagerUserDO admin, String sn) {
        if (null == admin) {
            return Result.failure(ErrorEnum.ADMIN_NOT_EXIST);
        }
        Subject subject = SecurityUtils.getSubject();
        // Shiro gets the admin name and the fixed credential; SecurityServiceImpl.doAuthen only
        // checks that the name exists, so the real check is the caller's.
        subject.login(new UsernamePasswordToken(admin.getUserName(), SHIRO_CREDENTIAL));
        // A missing role leaves roleName null without stopping the login.
        RoleDO role = roleDao.getById(admin.getRoleId());
        List<FunctionDO> functions = roleDao.getFunctionsByRoleId(admin.getRoleId());
        // toMenus keeps only menu and API functions; rpc functions are collected from the same
        // list below.
        Map<String, Menu> menus = SecurityServiceImpl.toMenus(functions);
        Operator operator = new Operator(admin.getUserName(), menus, admin);
        operator.setId(admin.getId());
        operator.setRoleName(null == role ? null : role.getName());
        OperatorUtil.setOperator(operator);
        Set<String> rpcMethods = new HashSet<>();
        for (FunctionDO function : functions) {
            // Only FUNCTION_RPC entries become per-session rpc permissions; whitelist entries are
            // loaded at startup by RpcServiceImpl.
            if (SecurityServiceImpl.FUNCTION_RPC == function.getType()) {
                rpcMethods.add(function.getPermissionKey());
            }
        }
        Cache.rpcAuthority.put(subject.getSession().getId(), rpcMethods);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("name", admin.getUserName());
        userInfo.put("roleId", admin.getRoleId());
        userInfo.put("roleName", operator.getRoleName());
        userInfo.put("sn", sn);
        Map<String, Object> info = new HashMap<>();
        info.put("userInfo", userInfo);
        info.put("menus", menus.values());
        logger.info("管理员[{}]登录成功", admin.getUserName());
        // The payload is paired with the login log content and the operator for the
        // @LogPersistence logging.
        return new ResultWithLogContent(Result.success(info), LogContentBuilder.buildLoginLog(), operator);
    }
}
