/*
 * Supplies the data Shiro needs: whether a named administrator exists, the menu tree of all
 * functions, the URL patterns open without login, and the JSON bodies for denied requests.
 * LoginServiceImpl and RpcServiceImpl share the function type constants. LoginServiceImpl also
 * uses toMenus to build each administrator's menus from their role's functions.
 */
package com.ralvalor.pki.service.security;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.common.util.SystemTypeUtil;
import com.ralvalor.pki.dao.admin.AdminDao;
import com.ralvalor.pki.dao.admin.RoleDao;
import com.ralvalor.pki.models.FunctionDO;
import com.ralvalor.pki.security.bean.AuthenticationInfo;
import com.ralvalor.pki.security.bean.Menu;
import com.ralvalor.pki.security.service.SecurityService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationToken;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Shiro 安全数据：管理员认证、功能权限、免登录白名单及未认证/未授权响应内容
 */
@Service
public class SecurityServiceImpl implements SecurityService {

    /** 功能类型：菜单 */
    public static final int FUNCTION_MENU = 1;

    /** 功能类型：接口 */
    public static final int FUNCTION_API = 2;

    /** 功能类型：rpc接口 */
    public static final int FUNCTION_RPC = 3;

    /** 功能类型：免鉴权rpc接口 */
    public static final int FUNCTION_RPC_WHITE = 4;

    /**
     * 免登录访问：初始化向导（不含重新初始化）、授权文件、登录、开放接口、CRL上报、rpc（由 RpcAspect 鉴权）、静态文件
     */
    private static final List<String> WHITE_LINKS = Arrays.asList("/v1/init/systemInfo", "/v1/init/systemInfo/**",
            "/v1/init/testConnection", "/v1/init/db/**", "/v1/init/dbConfig", "/v1/init/rootCA",
            "/v1/init/rootCA/**", "/v1/init/subCA/**", "/v1/init/systemAdmin", "/v1/init/systemAdmin/**",
            "/v1/init/restart", "/v1/license/**", "/v1/login", "/v1/login/**", "/v1/openapi/**", "/reportCrlFile",
            "/rpc", "/static/**", "/error");

    /**
     * 融合版初始化接口，仅融合版免登录访问
     */
    private static final String INTEGRATION_INIT_LINK = "/v1/init/integration/**";

    /**
     * getWhiteLink uses this to decide whether to open the integration init pattern; the
     * placeholder has no default, so startup fails if the property is missing.
     */
    @Value("${system.type}")
    private String systemType;

    @Autowired
    private AdminDao adminDao;

    @Autowired
    private RoleDao roleDao;

    /**
     * 认证令牌中的用户名为管理员名称；口令与证书已由登录服务校验
     */
    @Override
    public AuthenticationInfo doAuthen(AuthenticationToken token) {
        // Returns a bare AuthenticationInfo when the principal names an existing administrator and
        // null otherwise; no credential is compared.
        return null == adminDao.getByName(String.valueOf(token.getPrincipal())) ? null : new AuthenticationInfo();
    }

    @Override
    public Collection<Menu> getFunctions() {
        return toMenus(roleDao.getAllFunctions()).values();
    }

    @Override
    public Collection<String> getWhiteLink() {
        // Copied on each call so WHITE_LINKS itself is never changed; the integration pattern is
        // appended only for non-standalone system types.
        List<String> links = new ArrayList<>(WHITE_LINKS);
        if (!SystemTypeUtil.isStandaloneSystem(systemType)) {
            links.add(INTEGRATION_INIT_LINK);
        }
        return links;
    }

    @Override
    public String unAuthenticationContent() {
        return errorContent(ErrorEnum.UNAUTHENTICATED);
    }

    @Override
    public String unAuthorizationContent() {
        // Both denial cases use the UNAUTHENTICATED code and message.
        return errorContent(ErrorEnum.UNAUTHENTICATED);
    }

    @Override
    public Object authorizationAdminInfo(String adminName, String adminOu, String adminDesc, int status, int type) {
        throw new UnsupportedOperationException("authorizationAdminInfo");
    }

    /**
     * 功能权限转为菜单树（菜单及接口），顶级菜单按ID为键
     */
    public static Map<String, Menu> toMenus(List<FunctionDO> functions) {
        // First pass builds a Menu for each menu or API function, keyed by numeric id in input
        // order; rpc types 3 and 4 are skipped.
        Map<Long, Menu> all = new LinkedHashMap<>();
        for (FunctionDO function : functions) {
            if (function.getType() > FUNCTION_API) {
                continue;
            }
            Menu menu = new Menu();
            menu.setId(String.valueOf(function.getId()));
            menu.setName(function.getName());
            menu.setPermission(function.getPermission());
            menu.setPermissionKey(function.getPermissionKey());
            menu.setIcon(function.getIcon());
            menu.setLink(function.getLink());
            // A null sort becomes 0 and a null isShow counts as shown.
            menu.setOrder(null == function.getSort() ? 0 : function.getSort());
            menu.setShow(null == function.getIsShow() || IsOrNotEnum.IS.value == function.getIsShow());
            all.put(function.getId(), menu);
        }
        Map<String, Menu> roots = new LinkedHashMap<>();
        // Second pass links each built menu to its parent. One with no parent, or whose parent was
        // skipped or is absent, becomes a root, so an API function under an rpc function ends up
        // top level; children join in input order.
        for (FunctionDO function : functions) {
            Menu menu = all.get(function.getId());
            if (null == menu) {
                continue;
            }
            Menu parent = null == function.getParentId() ? null : all.get(function.getParentId());
            if (null == parent) {
                roots.put(menu.getId(), menu);
            } else {
                parent.addChild(menu);
            }
        }
        return roots;
    }

    private String errorContent(ErrorEnum errorEnum) {
        // LinkedHashMap keeps errorCode before errorMsg in the JSON.
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("errorCode", errorEnum.code);
        content.put("errorMsg", errorEnum.desc);
        return JSON.toJSONString(content);
    }
}
