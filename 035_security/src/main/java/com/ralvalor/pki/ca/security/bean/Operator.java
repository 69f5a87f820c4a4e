/*
 * Holds the logged-in operator's state, which is kept in the session under OPERATOR: a username,
 * an arbitrary current-user object, the given functions and a flat set of permission strings. The
 * constructor copies the functions and walks them recursively, so permissions from nested children
 * are flattened. Callers get the permissions through a read-only view.
 */
package com.ralvalor.pki.ca.security.bean;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**当前操作人信息*/
public class Operator implements Serializable{

    private static final long serialVersionUID = 1L ;
    
    /**session中operator*/
    public static final String OPERATOR = "operator" ;
    
    private String username ;
    private Object currUser ;
    /**权限集合*/
    private Set<Function> functions = new LinkedHashSet<>() ;

    /**
     * A HashSet, so a permission string found on several functions is stored only once.
     */
    private Set<String> permissions = new HashSet<>() ;

    public <T> Operator(String username, Collection<Function> functions, T currUser){
        this(username, functions) ;
        setCurrUser(currUser) ;
    }
    public Operator(String username, Collection<Function> functions){
        this.username = username ;
        // With null or empty functions, both sets stay empty and getPermissions returns an empty
        // set.
        if(null != functions && !functions.isEmpty()){
            this.functions.addAll(functions) ;
            //计算权限
            parserPermission(functions) ;
        }
    }

    /**
     * This is a depth-first walk that adds a parent's permission before its children's. A function
     * with a blank or null permission adds nothing, but its children are still visited.
     */
    private void parserPermission(Collection<Function> functions) {
        for(Function item : functions){
            if(StringUtils.isNotBlank(item.getPermission())){
                permissions.add(item.getPermission()) ;
            }
            parserPermission(item.getChildren());
        }
    }

    public String getUsername() {
        return username;
    }

    public Set<String> getPermissions(){
        return Collections.unmodifiableSet(permissions) ;
    }

    /**
     * <p>方法说明：获取一级菜单</p>
     * @return java.util.Collection<com.ralvalor.pki.ca.security.bean.Function>
     */
    public Collection<Function> getTopMenus(){
        // This returns the internal insertion-ordered set itself, not a copy.
        return functions ;
    }

    public <T> void setCurrUser(T currUser) {
        this.currUser = currUser ;
    }
    
    public <T> T getCurrUser(){
        // The cast is unchecked: a mismatched T fails with ClassCastException at the caller's
        // assignment.
        return (T)currUser ;
    }
    
}
