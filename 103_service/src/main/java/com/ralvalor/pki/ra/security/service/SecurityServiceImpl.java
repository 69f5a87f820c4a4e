/*
 * Authenticates RA administrators and supplies the access-control data that the security layer
 * asks for. doAuthen asks the CA service for the administrator record behind the
 * signing-certificate serial and checks the admin type and certificate status. It then verifies
 * the PKCS#7 signature with the CA-supplied certificate and requires the signed content to equal
 * the session challenge. For admin types 1 and 2 whose signing certificate is not yet stored,
 * authorizationAdminInfo records the signing and encryption certificates and a role link. The
 * class also builds the menu tree from function rows, lists the URL patterns exempt from login and
 * returns the error codes for unauthenticated and unauthorized responses.
 */
package com.ralvalor.pki.ra.security.service;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.AdminRoleDao;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.FunctionDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.FunctionDO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.security.bean.AdminCertCardNoToken;
import com.ralvalor.pki.security.bean.AuthenticationInfo;
import com.ralvalor.pki.security.bean.Menu;
import com.ralvalor.pki.security.service.SecurityService;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class SecurityServiceImpl implements SecurityService {

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    FunctionDao functionDao;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    AdminCertDao adminCertDao;

    @Autowired
    CaCertDao caCertDao;

    @Autowired
    AdminRoleDao adminRoleDao;

    /**
     * Runs as one transaction, so the rows inserted by authorizationAdminInfo share it. A failure
     * is reported by throwing an AuthenticationException whose message is the numeric ErrorEnum
     * code.
     */
    @Transactional
    @Override
    public AuthenticationInfo doAuthen(AuthenticationToken authToken) {
        logger.debug("doAuthen:[{}]", authToken);

        if (authToken == null) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_LOGIN_AUTHEN_EXCEPTION.code));
        }

        // The cast throws ClassCastException for any other token type.
        AdminCertCardNoToken adminCertCardNoToken = (AdminCertCardNoToken) authToken;
        String cardNo = adminCertCardNoToken.getCardNo();
        //获取签名证书 SN
        String signSn = adminCertCardNoToken.getSignSn();
        //本会话签发的挑战值
        String challengeCode = adminCertCardNoToken.getChallengeCode();
        //签名值
        String signData = adminCertCardNoToken.getSignData();
        // The challenge is required up front because the final check compares it with the signed
        // content.
        if (challengeCode == null) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.CHALLENGE_CODE_IS_EMPTY.code));
        }

        //DO1、调用CA的登录认证接口

        Result result;
        // Any exception from the CA call is logged and replaced by the CA open-API error code; the
        // cause is not attached to the thrown exception.
        try {
            //登录认证
            result = caBusinessManager.raAdminLoginAuthen(signSn);
        } catch (Exception e) {
            logger.error("CA的登录认证接口异常{}", e);
            throw new AuthenticationException(String.valueOf(ErrorEnum.CA_OPEN_API_SERVICE_EXCEPTION.code));
        }

        if (!result.isSuccess()) {
            logger.info("=============== CA服务返回登录认证失败 =========== " + JsonUtils.object2Json(result));
            throw new AuthenticationException(String.valueOf(ErrorEnum.CA_SERVICE_RETURN_LOGIN_AUTHEN_ERROR.code));
        }

        // The CA reply is read as a map holding adminType, signCertStatus, signCertData and
        // encCertData. A null or empty map is rejected just below, since CollectionUtils.isEmpty
        // treats both alike.
        Map<String, Object> caAuthenMap = (Map<String, Object>) result.getInfo();
        logger.info("CA返回的认证信息 ============ " + JsonUtils.object2Json(caAuthenMap));

        if (CollectionUtils.isEmpty(caAuthenMap)) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY.code));
        }

        //拿到后台管理员的类型
        int adminType = (Integer) caAuthenMap.get("adminType");
        //判断当前管理员的类型
        if (0 == adminType) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_ROLE_TYPE_IS_ERROR.code));
        }

        int signCertStatus = (Integer) caAuthenMap.get("signCertStatus");
        //判断证书的状态是否正常
        if (1 != signCertStatus) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_CERT_STATUS_IS_NOT_NORMAL.code));
        }

        //获取签名证书 并获取签名证书公钥
        String signCertData = (String) caAuthenMap.get("signCertData");
        // The key comes from the certificate the CA returned for signSn, not from anything the
        // client sent, so the signature is bound to the CA's record of that serial.
        PublicKey publicKey = com.ralvalor.pki.ra.core.util.cert.CertUtils.getCertFromStr(signCertData).getPublicKey();

        //用签名证书公钥对签名值进行验签
        boolean verifyResult;
        logger.info(" ================ 验证挑战值 =============");
        // Any exception thrown during verification is reported as the HSM-utility error, not as a
        // failed signature.
        try {
            verifyResult = SignedDataUtils.verifySignedData(signData, publicKey);
        } catch (Exception e) {
            logger.error("密码机国密算法工具类-验证签名-异常,{}", e);
            throw new AuthenticationException(String.valueOf(ErrorEnum.GMSSL_HSM_UTILS_IS_EXCEPTION.code));
        }

        // 验签结果
        if (!verifyResult) {
            logger.info("对登录的挑战值进行验签失败");
            throw new AuthenticationException(String.valueOf(ErrorEnum.ADMIN_LOGIN_AUTHEN_EXCEPTION.code));
        }

        //签名原文须为本会话签发的挑战值
        SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(Base64.decode(signData)).getContent().toASN1Primitive());
        byte[] signContent = ASN1OctetString.getInstance(signedData.getContentInfo().getContent().toASN1Primitive()).getOctets();
        if (!challengeCode.equals(new String(signContent, StandardCharsets.UTF_8))) {
            throw new AuthenticationException(String.valueOf(ErrorEnum.CHALLENGE_CODE_VERIFY_IS_ERROR.code));
        }

        // Read only after the signature and challenge checks, and may be null if the CA omits it;
        // it is passed on as is.
        String encCertData = (String) caAuthenMap.get("encCertData");
        // 是操作员和 审计员 才进行授权
        if (adminType == 1 || adminType == 2) {
            //先判断管理员证书是否授权过
            AdminCertDO adminCertInfo = adminCertDao.getAdminCertInfo(signSn, 2);
            // Only types 1 and 2 reach this lookup. The 2 matches the certType that
            // authorizationAdminInfo gives signing certificates, so certificates are stored only
            // when no signing-certificate row exists for this serial. Other non-zero types log in
            // without any stored rows.
            if (adminCertInfo == null) {
                logger.info("该sn【{}】未进行过授权，将进行授权操作！", signSn);
                try {
                    // Any exception here becomes the DN-format error code. A returned Result with
                    // an error is thrown as that error's code. Both throws are runtime exceptions,
                    // so the transaction is marked for rollback. A signing-certificate row
                    // inserted before a later failure is then undone, provided the DAOs join this
                    // transaction.
                    result = authorizationAdminInfo(cardNo, signCertData, encCertData, adminType, signCertStatus);
                } catch (Exception e) {
                    logger.error("进行授权操作接口异常{}", e);
                    throw new AuthenticationException(String.valueOf(ErrorEnum.CERT_DN_IS_NOT_FORMAT.code));
                }

                if (!result.isSuccess()) {
                    logger.info("授权业务管理员和审计员信息出错");
                    throw new AuthenticationException(String.valueOf(result.getError().code));
                }
            }
        }

        //将用户信息赋值给AuthenticationInfo
        AuthenticationInfo authenticationInfo = new AuthenticationInfo();
        // Holds only the values the CA returned; cardNo and signSn are not copied into the result.
        authenticationInfo.setAdminType(adminType);
        authenticationInfo.setSignCertStatus(signCertStatus);
        authenticationInfo.setSignCertData(signCertData);
        authenticationInfo.setEncCertData(encCertData);

        return authenticationInfo;
    }

    @Override
    public Collection<Menu> getFunctions() {
        // Rows are used in the order the DAO returns them, and only top-level menus are returned,
        // with descendants reachable through their children.
        List<FunctionDO> functionDOList = functionDao.queryAllFunctions();
        Map<String, Menu> stringMenuMap = queryMapFunctions(functionDOList);
        return stringMenuMap.values();
    }

    @Override
    public Collection<String> getWhiteLink() {
        // A new mutable list is built on each call. The entries are Ant-style patterns, where *
        // matches one path segment and ** matches any number of segments.
        List<String> links = new ArrayList<>();

        // 恢复接口
        links.add("/v1/init/system/recovery");
        links.add("/v1/init/system/isRecoveryOver");
        links.add("/v1/login/manager");
        links.add("/v1/login/challenge/*");
        links.add("/v1/logout");
        links.add("/v1/init/ra/config/**");
        links.add("/v1/init/hsm/connect/**");
        links.add("/v1/init/hsm/config/**");
        links.add("/v1/init/isinit");
        links.add("/v1/init/update/*");
        links.add("/v1/init/step");
        links.add("/v1/init/recover");
        links.add("/v1/init/ca/config/**");
        links.add("/v1/init/ca/connect/**");
        links.add("/v1/init/admin/author/**");

        links.add("/v1/init/ra/system");
        links.add("/v1/init/ra/restart");
        links.add("/v1/init/ra/hsm");
        links.add("/v1/init/ra/p10");
        links.add("/v1/init/ra/certReq");
        links.add("/v1/init/hsm/no");
        links.add("/v1/init/key/name");
        links.add("/v1/init/caCert/info");
        links.add("/v1/init/swxahsm/config");
        links.add("/v1/init/swxahsm/connect");
        links.add("/v1/init/encrypt/localkey");
        links.add("/v1/init/encrypt/key");
        links.add("/v1/init/deployment/type");
        // 字典接口
        links.add("/v1/dic/*");
        links.add("/v1/tbox/**");
        links.add("/v1/normal/**");

        links.add("/v1/ra-openapi/**");

        // 开放 scep 接口
        links.add("/v1/scep/**");
        // 中间件接口：业务系统逐个请求签名，由HeaderVerifyAspect校验
        links.add("/v1/middle/**");

        return links;
    }

    @Override
    public String unAuthenticationContent() {
        // Returns the numeric code as text, the same form used in the exception messages in
        // doAuthen.
        return String.valueOf(ErrorEnum.UNAUTHENTICATED.code);
    }

    @Override
    public String unAuthorizationContent() {
        return String.valueOf(ErrorEnum.UNAUTHORIZED_REQUEST.code);
    }

    /**
     * Builds the tree in one pass. A parent id of 0 marks a root, and any other row is attached to
     * a parent only if that parent appeared earlier in the list. For rows (1,parent 0), (2,parent
     * 1), (3,parent 2), the result is {"1": menu 1 → child 2 → child 3}. If row 2 came before row
     * 1, menu 2 would not be attached anywhere and neither would its subtree. A repeated id
     * replaces the earlier entry in both maps.
     */
    public Map<String, Menu> queryMapFunctions(List<FunctionDO> functionList) {
        Map<String, Menu> functions = new LinkedHashMap<>();
        Map<Long, Menu> tempFunctions = new LinkedHashMap<>();
        Menu menu = null;
        for (FunctionDO function : functionList) {
            menu = function2Menu(function);
            if (function.getParentId() == 0) {
                tempFunctions.put(function.getId(), menu);
                functions.put(String.valueOf(function.getId()), menu);
                continue;
            }
            Menu parentFunc = tempFunctions.get(function.getParentId());
            if (parentFunc != null) {
                parentFunc.addChild(menu);
            }
            tempFunctions.put(function.getId(), menu);
        }
        tempFunctions = null;
        return functions;
    }

    /**
     * The id becomes a string to match the map keys in queryMapFunctions; isShow 1 maps to true
     * and any other value to false.
     */
    private Menu function2Menu(FunctionDO function) {
        Menu menu = new Menu();
        menu.setId(String.valueOf(function.getId()));
        menu.setName(function.getName());
        menu.setPermissionKey(function.getPermissionKey());
        menu.setPermission(function.getPermission());
        menu.setIcon(function.getIcon());
        menu.setLink(function.getLink());
        menu.setObjName(function.getObjName());
        menu.setOrder(function.getOrderNum());
        menu.setShow(function.getIsShow() == 1);
        return menu;
    }

    /**
     * Sorts a copy, so the given collection is left unchanged. Collections.sort is stable, so
     * menus with equal order values keep their input order.
     */
    private List<Menu> sortMenuList(
            Collection<Menu> menuCollection) {

        List<Menu> menuList = new ArrayList<>();
        menuList.addAll(menuCollection);
        Collections.sort(menuList, new MenuComparator());
        return menuList;
    }

    /**
     * 比较器类
     */
    private class MenuComparator implements Comparator<Object> {

        /**
         * Orders ascending by the menu order value. Both arguments are cast to Menu, so any other
         * element type throws ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            int orderNum1 = ((Menu) o1).getOrder();
            int orderNum2 = ((Menu) o2).getOrder();
            if (orderNum1 > orderNum2) {
                return 1;
            } else if (orderNum1 < orderNum2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    //把业务管理员和审计员授权信息，存进数据库
    @Override
    public Result authorizationAdminInfo(String cardNo, String signCert, String encCert, int adminType, int signCertStatus) {
        // Problems are returned as a Result error, not thrown, and each check returns as soon as
        // it fails. The steps run in order: signing-certificate row, encryption-certificate row,
        // then the role row that needs the signing row's id.
        Result result = new Result();
        CaCertDO caCertDO = caCertDao.getNewCaCertInfo();
        // Without a CA certificate there is no caCertId for the rows, so the method stops before
        // inserting anything.
        if (caCertDO == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        String caSubject = caCertDO.getCertDn();

        //生成证书对 ID
        long pairCertIndex = System.nanoTime();

        // Both rows share the nanoTime value as pairCertIndex, which links them as one pair. Admin
        // type 1 gets the business-administrator label and any other type gets the auditor label.
        String roleInfo = adminType == 1 ? "业务管理员" : "审计员";

        //1、保存 操作员/审计员签名证书信息
        AdminCertDO adminCertSignCertDO = new AdminCertDO();
        adminCertSignCertDO.setCardNo(cardNo);
        adminCertSignCertDO.setAdminType(adminType);
        adminCertSignCertDO.setCaCertId(caCertDO.getId());
        adminCertSignCertDO.setCertInfo(signCert);
        //证书对ID
        adminCertSignCertDO.setPairCertIndex(pairCertIndex);
        //证书类型 这里是签名证书
        adminCertSignCertDO.setCertType(2);
        //角色 只有 操作员/ 审计员，才会走进该方法
        adminCertSignCertDO.setRoleInfo(roleInfo);
        //获取证书对象
        X509Certificate userCertificate = null;
        // A certificate that cannot be parsed stops the method here, before any insert.
        userCertificate = CertUtils.getCertFromStr(signCert);
        if (userCertificate == null) {
            logger.info("CA返回的管理员证书信息中，签名证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);
            return result;
        }

        //获取公钥长度
        int publicKeyLength = 0;
        // The public-key length found here is stored in the row's privateKeyLength field.
        try {
            publicKeyLength = CertUtils.getPublicKeyLength(userCertificate);
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }
        //证书sn
        adminCertSignCertDO.setCertSn(userCertificate.getSerialNumber().toString(16).toLowerCase());
        // The serial set just before is stored as lowercase hex, for example serial 255 becomes
        // "ff".
        adminCertSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(userCertificate));
        adminCertSignCertDO.setSignAlg(userCertificate.getSigAlgName());
        adminCertSignCertDO.setCertStatus(signCertStatus);
        adminCertSignCertDO.setPrivateKeyLength(publicKeyLength);
        //密钥算法
        String publicKeyAlg = null;
        try {
            publicKeyAlg = CertUtils.getKeyAlg(userCertificate);
            adminCertSignCertDO.setPublicKeyAlg(publicKeyAlg);
        } catch (Exception e) {
            logger.error("获取证书密钥算法异常", e);
            result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
            return result;
        }

        //证书有效期及 证书生效失效时间
        Date startDate = userCertificate.getNotBefore();
        Date endDate = userCertificate.getNotAfter();
        // Validity is counted in whole days and truncated. A span of 2 days and 23 hours gives 2,
        // and 365.9 days gives 365.
        adminCertSignCertDO.setCertValidity((int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24)));
        adminCertSignCertDO.setEffectiveTime(new Timestamp(startDate.getTime()));
        adminCertSignCertDO.setFailureTime(new Timestamp(endDate.getTime()));

        adminCertSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        adminCertSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        // The returned object's id is used later for the role row, so insertAdminCert must return
        // it with its id filled.
        AdminCertDO operatorSignCertDO = adminCertDao.insertAdminCert(adminCertSignCertDO);


        //2、保存 业务管理员/审计员加密证书信息
        AdminCertDO adminCertEncCertDO = new AdminCertDO();
        adminCertEncCertDO.setCardNo(cardNo);
        adminCertEncCertDO.setAdminType(adminType);
        adminCertEncCertDO.setCaCertId(caCertDO.getId());
        adminCertEncCertDO.setCertInfo(encCert);
        //证书对ID
        adminCertEncCertDO.setPairCertIndex(pairCertIndex);
        //证书类型 这里是加密证书
        adminCertEncCertDO.setCertType(3);
        //角色 只有 操作员/ 审计员，才会走进该方法
        adminCertEncCertDO.setRoleInfo(roleInfo);
        //获取证书对象
        X509Certificate encCertificate = null;
        // Failing here returns after the signing row was already inserted; the throw in doAuthen
        // is what would undo that row.
        encCertificate = CertUtils.getCertFromStr(encCert);
        if (encCertificate == null) {
            logger.info("CA返回的管理员证书信息中，加密证书错误");
            result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);
            return result;
        }

        //证书sn
        adminCertEncCertDO.setCertSn(encCertificate.getSerialNumber().toString(16).toLowerCase());
        adminCertEncCertDO.setCertDn(CertUtils.getSubjectByX509Cert(encCertificate));
        adminCertEncCertDO.setSignAlg(encCertificate.getSigAlgName());
        // The CA reply gives only the signing certificate's status, so the encryption row reuses
        // it.
        adminCertEncCertDO.setCertStatus(signCertStatus);
        try {
            adminCertEncCertDO.setPrivateKeyLength(CertUtils.getPublicKeyLength(encCertificate));
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }
        try {
            adminCertEncCertDO.setPublicKeyAlg(CertUtils.getKeyAlg(encCertificate));
        } catch (Exception e) {
            logger.error("获取证书密钥算法异常", e);
            result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
            return result;
        }

        //证书有效期及 证书生效失效时间
        adminCertEncCertDO.setCertValidity((int) ((encCertificate.getNotAfter().getTime() - encCertificate.getNotBefore().getTime()) / (1000 * 60 * 60 * 24)));
        adminCertEncCertDO.setEffectiveTime(new Timestamp(encCertificate.getNotBefore().getTime()));
        adminCertEncCertDO.setFailureTime(new Timestamp(encCertificate.getNotAfter().getTime()));

        adminCertEncCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        adminCertEncCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        adminCertDao.insertAdminCert(adminCertEncCertDO);

        //3、保存管理员角色关系信息
        AdminRoleDO adminRoleDO = new AdminRoleDO(operatorSignCertDO.getId(), (long) adminType,
                new Timestamp(System.currentTimeMillis()), new Timestamp(System.currentTimeMillis()));
        // Links the signing-certificate row id to adminType, used here as the role id.
        adminRoleDao.insertAdminRole(adminRoleDO);


        // Reached only when every step succeeded, with no error set on the result.
        return result;
    }

}
