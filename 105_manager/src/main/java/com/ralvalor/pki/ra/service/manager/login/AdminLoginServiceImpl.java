/*
 * Handles certificate-based administrator login on Apache Shiro. generateChallenge puts a random
 * challenge into the session. managerLogin takes that challenge out and sends a token with it to
 * Shiro's login. On success, managerLogin loads the certificate record and role types, applies the
 * audit-storage check and builds the admin's menu tree. It then stores an Operator for the session
 * and returns menus and user info. generateChallenge must run in the same session before
 * managerLogin, because the challenge is removed from the session when it is read. Menu trees are
 * built from flat function rows, pruned of hidden entries, and sorted by order at the root level.
 */
package com.ralvalor.pki.ra.service.manager.login;

import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.AdminRoleDao;
import com.ralvalor.pki.ra.manager.dao.FunctionDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.FunctionDO;
import com.ralvalor.pki.ra.manager.dao.model.RoleDO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.AdminCertCardNoToken;
import com.ralvalor.pki.security.bean.Menu;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.session.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class AdminLoginServiceImpl implements AdminLoginService {

    protected final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AdminCertDao adminCertDao;

    @Autowired
    private FunctionDao functionDao;    //功能菜单

    @Autowired
    private AdminRoleDao adminRoleDao;  //查询管理员证书对应角色

    @Autowired
    private AuditLogService auditLogService;

    @Autowired
    private Environment environment;

    /**
     * 安全管理员和管理员登录接口
     *
     * @param cardNo        管理员卡号
     * @param signSn        证书序列号
     * @param signData      挑战码签名值
     *
     * @param clientIpAddress      客户端ip
     * @param bean      审计接口需要对象
     */
    public Result managerLogin(String cardNo, String signSn, String signData, String clientIpAddress, AuditSignBean bean) {

        Result result = new Result();
        // Only AuthenticationException is caught here; any other exception thrown while building
        // the token or logging in propagates to the caller.
        try {
            // 证书登录系统填入默认密码
            AdminCertCardNoToken adminCertCardNoToken = new AdminCertCardNoToken(signSn, "111111");
            // The serial number goes in twice, once through the constructor and once through
            // setSignSn, so both values match.
            adminCertCardNoToken.setCardNo(cardNo);
            adminCertCardNoToken.setSignSn(signSn);
            adminCertCardNoToken.setSignData(signData);
            // 取出本会话签发的挑战值，用过即从会话中移除
            adminCertCardNoToken.setChallengeCode((String) SecurityUtils.getSubject().getSession().removeAttribute("challengeCode"));

            // token 交由 Realm 进行认证
            SecurityUtils.getSubject().login(adminCertCardNoToken);

        } catch (AuthenticationException e) {
            // The realm reports its failure reason as a code string in the exception message, and
            // the switch below maps each known code to an ErrorEnum value. An unknown code is
            // logged and reported as a generic authentication failure.
            String errorInfo = e.getMessage();
            switch (errorInfo) {
                case "20001":
                    result.setError(ErrorEnum.ADMIN_LOGIN_AUTHEN_EXCEPTION);     //管理员登录认证异常
                    break;
                case "20002":
                    result.setError(ErrorEnum.ADMIN_CERT_NOT_EXIST);     //管理员证书不存在
                    break;
                case "20003":
                    result.setError(ErrorEnum.ADMIN_CERT_STATUS_IS_NOT_NORMAL);     //管理员证书状态不正常
                    break;
                case "20004":
                    result.setError(ErrorEnum.ADMIN_ROLE_TYPE_IS_ERROR);     //管理员RoleType错误
                    break;
                case "20006":
                    result.setError(ErrorEnum.CA_OPEN_API_SERVICE_EXCEPTION);     //调用CA系统OpenApi提供的服务异常
                    break;
                case "20007":
                    result.setError(ErrorEnum.CHALLENGE_CODE_IS_EMPTY);     //获取挑战码为空
                    break;
                case "20008":
                    result.setError(ErrorEnum.CHALLENGE_CODE_VERIFY_IS_ERROR);     //验证挑战码失败
                    break;
                case "20317":
                    result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);     //获取CA证书信息为空
                    break;
                case "20505":
                    result.setError(ErrorEnum.CA_RESPONSE_USER_SIGN_CERT_ERROR);     //验证签名证书失败
                    break;
                case "20506":
                    result.setError(ErrorEnum.CA_RESPONSE_USER_ENC_CERT_ERROR);     //验证加密证书失败
                    break;
                case "20510":
                    result.setError(ErrorEnum.CA_SERVICE_RETURN_LOGIN_AUTHEN_ERROR);     //CA提供的用户认证服务返回-结果错误
                    break;
                case "20713":
                    result.setError(ErrorEnum.CA_RETURN_ADMIN_AUTHEN_INFO_IS_EMPTY);     //CA提供的用户认证服务返回-管理员认证信息不能为空
                    break;
                default:
                    logger.info("========== authentication_exception_errorInfo ========= " + errorInfo);
                    result.setError(ErrorEnum.AUTHENTICATION_EXCEPTION);     //认证失败
                    break;
            }
            // Returning here means no certificate lookup, menu loading or session setup happens
            // for a failed login.
            return result;
        }
        //根据序列号查询证书信息
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(signSn, 2);
        // Shiro login has already succeeded at this point, so each rejection from here on calls
        // logout before returning, to undo the authenticated state.
        if (null == adminCertDO) {
            SecurityUtils.getSubject().logout();
            result.setError(ErrorEnum.ADMIN_CERT_NOT_EXIST);
            return result;
        }

        // Collects the type of every role linked to the certificate, in DAO order and with
        // duplicates kept. isAuditor becomes true if any of them is type 2.
        List<Integer> roles = new ArrayList<>();
        boolean isAuditor = false;
        //根据管理员证书id查询其对应的管理员角色
        List<RoleDO> roleDOS = adminRoleDao.getRoleListByAdminCertId(adminCertDO.getId());
        for (RoleDO roleDO : roleDOS) {
            roles.add(roleDO.getType());
            //角色类型2为审计员
            if (2 == roleDO.getType()) {
                isAuditor = true;
            }
        }
        //审计已满，拒绝登陆
        boolean allowLogin = auditLogService.isAllowLogin();
        // Login is refused only when the audit store disallows logins and the admin has no auditor
        // role. For example, a certificate with role types [1, 2] still gets in when the store is
        // full, while [1, 3] does not.
        if (!allowLogin  //满
            && !isAuditor)  //不是审计
        {
            SecurityUtils.getSubject().logout();
            result.setError(ErrorEnum.MAX_AUDIT_LOG_STORAGE);
            return result;
        }

        String adminDnName;
        //管理员类型3为业务操作员，使用固定名称
        if (3 == adminCertDO.getAdminType()) {
            adminDnName = "业务操作员";
        } else {
            adminDnName = adminCertDO.getRoleInfo();
        }

        //是否使用密码机
        Integer isHsm = CommonVariable.getIsHsm();

        //查询管理员拥有的菜单
        Map<String, Menu> menuMap = queryFunctions(signSn, isHsm);

        // The admin name fills the {} placeholder, but the menu JSON is joined into the pattern
        // string beforehand.
        logger.info("【{}】管理员拥有的【权限】菜单 : " + JsonUtils.object2Json(menuMap), adminDnName);
        // 排除不显示的菜单
        menuMap = removeUserManagerMenu(menuMap);
        // Only root menus are sorted; child and grandchild lists keep the order in which the DAO
        // returned them.
        List<Menu> menus = this.sortMenuList(menuMap.values());

        logger.info("【{}】管理员拥有的【访问】菜单 :" + JsonUtils.object2Json(menus), adminDnName);


        CurrentAdminInfo currentAdminInfo = new CurrentAdminInfo();
        // Copies same-named properties from the certificate record, then sets roles and client IP,
        // which the record does not supply.
        BeanUtils.copyProperties(adminCertDO, currentAdminInfo);
        currentAdminInfo.setRoleList(roles);
        currentAdminInfo.setClientIpAddress(clientIpAddress);

        // The Operator receives the pruned map, not the raw permission map. removeUserManagerMenu
        // edits the map in place and returns the same instance, so hidden menus are absent here
        // too.
        OperatorUtil.setOperator(new Operator(signSn, menuMap, currentAdminInfo));
        //将session的id存入session属性
        Session session = SecurityUtils.getSubject().getSession();
        // The session id is stored as a string attribute in the session itself.
        session.setAttribute("sessionId", session.getId().toString());


        // The response info has two keys: "menus", the sorted root list, and "userInfo", holding
        // the display name, role type list and certificate serial.
        Map<String, Object> userInfoMap = new HashMap<>();
        userInfoMap.put("name", adminDnName);
        userInfoMap.put("role", roles);
        userInfoMap.put("sn", signSn);

        Map<String, Object> map = new HashMap<>();
        map.put("menus", menus);
        map.put("userInfo", userInfoMap);
        result.setInfo(map);
        logger.info("AdminLoginServiceImpl.managerLogin>>>>>>result:" + JsonUtils.object2Json(result));

        return result;

    }

    @Override
    public Result generateChallenge(String signSn) {
        Result result = new Result();

        //生成挑战码
        String challengeCode ;
        // Any nonzero setting uses the hardware module with a length argument of 20. Otherwise a
        // UUID without dashes is used, 36 - 4 = 32 hex characters. Either way the challenge is
        // kept in the session for the next login and returned.
        if (0 != CommonVariable.getIsHsm()) {
            //由密码机生成随机数
            try {
                challengeCode = GMSSLRandomUtils.generateRandomByYunhsm(20);
            } catch (Exception e) {
                // On an HSM failure the session is left untouched, so any challenge it already
                // held is kept.
                logger.error("密码机国密算法工具类-获取随机数-异常,{}", e);
                result.setError(ErrorEnum.GMSSL_HSM_UTILS_IS_EXCEPTION);
                return result;
            }
        } else {
            challengeCode = UUID.randomUUID().toString().replace("-", "");
        }

        logger.info("LoginManagerImpl.generateChallenge>>>>>>signSn:" + signSn + " challengeCode:" + challengeCode);
        // Each call overwrites the previous challenge, so only the most recently issued one is
        // offered to the next login. The serial number is only logged; it is not stored with the
        // challenge.
        SecurityUtils.getSubject().getSession().setAttribute("challengeCode", challengeCode);
        result.setInfo(challengeCode);
        return result;

    }

    @Override
    public Map<String,Object> getSoftStatus(){
        // Integer.parseInt throws NumberFormatException when the property is absent or not an
        // integer.
        Integer loginType = Integer.parseInt(environment.getProperty("sys.login.type"));
        Map<String, Object> result = new HashMap<>();
        // The status is false only for a setting of 0; any other integer, such as 1 or 2, yields
        // true.
        result.put("status", loginType==0 || loginType==null?false : true);
        logger.debug("==>获取系统软证书登录开启状态完成，当前状态为：{}",result.get("status"));
        return result;
    }

    /**
     * With a null serial every function row is returned and isHsm is ignored. Otherwise the DAO
     * selects rows by the serial together with isHsm.
     */
    public Map<String, Menu> queryFunctions(String signSn, Integer isHsm) {
        //1.查询管理员拥有的菜单
        List<FunctionDO> functions = new ArrayList<>();
        if (signSn == null) {
            //查询所有的菜单
            functions = functionDao.queryAllFunctions();
        } else {
            //查询管理员拥有的菜单
            functions = functionDao.queryFunctionsByAdminCertSn(signSn, isHsm);
        }
        return this.queryMapFunctions(functions);
    }


    /**
     * 将功能列表转换为以根节点为键的菜单树
     *
     * @param functionList 功能列表
     */
    private Map<String, Menu> queryMapFunctions(List<FunctionDO> functionList) {
        // functions keeps only root menus, keyed by id as a string in list order. tempFunctions
        // registers every node by numeric id so later rows can find their parent.
        Map<String, Menu> functions = new LinkedHashMap<>();

        //用来存放所有的菜单
        Map<Long, Menu> tempFunctions = new LinkedHashMap<>();

        Menu menu = null;
        for (FunctionDO function : functionList) {

            menu = this.function2Menu(function);
            //处理父子节点
            //根节点
            if ((function.getParentId()) == 0L) {
                tempFunctions.put(function.getId(), menu);
                functions.put(String.valueOf(function.getId()), menu);
                continue;
            }

            //父节点
            Menu parentFunc = tempFunctions.get(function.getParentId());
            if (parentFunc != null) {
                parentFunc.addChild(menu);
            }

            tempFunctions.put(function.getId(), menu);

        }
        return functions;
    }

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
        // A menu is shown only when isShow equals 1; any other value hides it.
        menu.setShow((function.getIsShow()) == 1);

        return menu;
    }

    private List<Menu> sortMenuList(Collection<Menu> menuCollection) {

        // Copying into a new list lets the sort run without reordering the map's values.
        List<Menu> menuList = new ArrayList<>();
        menuList.addAll(menuCollection);

        Collections.sort(menuList, new MenuComparator());

        return menuList;
    }


    /**
     * Sorts ascending by order. Collections.sort is stable, so menus with equal order keep their
     * map order. The raw Comparator casts each argument to Menu.
     */
    private class MenuComparator implements Comparator {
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


    /**
     * 去除不显示的菜单（最多三级）
     *
     * @param menuMap 菜单
     */
    private Map<String, Menu> removeUserManagerMenu(Map<String, Menu> menuMap) {
        // Prunes in place, working bottom-up within three levels: grandchildren first, then
        // children, then the root. Nodes below the grandchild level are never inspected. Hiding a
        // node removes its whole subtree, even the entries marked shown.
        Iterator<Map.Entry<String, Menu>> iterator = menuMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Menu> next = iterator.next();
            Collection<Menu> children = next.getValue().getChildren();
            if(CollectionUtils.isNotEmpty(children)) {
                Iterator<Menu> childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    Menu childNext = childIterator.next();
                    Collection<Menu> grandchildren = childNext.getChildren();
                    if (CollectionUtils.isNotEmpty(grandchildren)) {
                        Iterator<Menu> grandchildIterator = grandchildren.iterator();
                        while (grandchildIterator.hasNext()) {
                            Menu grandchild = grandchildIterator.next();
                            if (!grandchild.isShow()) {
                                grandchildIterator.remove();
                            }
                        }
                    }
                    if (!childNext.isShow()) {
                        childIterator.remove();
                    }
                }
            }
            // The root is checked only after its descendants are pruned, so a hidden root is
            // discarded even if visible children remained.
            if (!next.getValue().isShow()) {
                iterator.remove();
            }
        }
        // Returns the same map it received, now modified.
        return menuMap;
    }

}
