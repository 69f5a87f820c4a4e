/*
 * Snapshot of the logged-in operator: the constructor flattens the given menu trees into a set of
 * permission strings, and getPermissions exposes that set read-only. The current user object is
 * stored untyped and is cast back to whatever type the caller asks for.
 */
package com.ralvalor.pki.security.bean;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**当前操作人信息*/
public class Operator implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String username;
    private String roleName;
    private Object currUser;
    private Set<String> permissions = new HashSet<>();

    /**
     * A null menu map leaves the permissions empty; only the map's values are walked, and the keys
     * are ignored.
     */
    public <T> Operator(String username, Map<String, Menu> menus, T currUser) {
        this.username = username;
        if (null != menus) {
            parserPermission(menus.values());
        }
        this.currUser = currUser;
    }

    private void parserPermission(Collection<Menu> items) {
        for (Menu item : items) {
            // Null or blank permissions are skipped, but their children are still visited, so a
            // parent without a permission can group permitted children; duplicates collapse in the
            // set.
            if (null != item.getPermission() && !item.getPermission().trim().isEmpty()) {
                permissions.add(item.getPermission());
            }
            parserPermission(item.getChildren());
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return username;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    public <T> void setCurrUser(T currUser) {
        this.currUser = currUser;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCurrUser() {
        return (T) currUser;
    }
}
