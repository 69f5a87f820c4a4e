/*
 * Reads and writes values in the session of the current Shiro subject, so every call works on
 * whichever user is bound to the calling thread. getOperator finds only what setOperator, or
 * setAttribute with the key "operator", stored earlier in that session.
 */
package com.ralvalor.spas.platform.auth.utils;

import com.ralvalor.spas.platform.auth.bean.Operator;

import org.apache.shiro.SecurityUtils;

public class OperatorUtil {

    public static final Operator getOperator(){
        return (Operator) SecurityUtils.getSubject().getSession().getAttribute("operator");
    }

    public static final void setOperator(Operator operator){
        SecurityUtils.getSubject().getSession().setAttribute("operator", operator);
    }

    /**
     * The cast is unchecked, so asking for the wrong T fails with a ClassCastException where the
     * caller assigns the result, not inside this method.
     */
    public static final <T> T getAttribute(String key){
        return (T) SecurityUtils.getSubject().getSession().getAttribute(key);
    }

    public static final void setAttribute(String key, Object object){
        SecurityUtils.getSubject().getSession().setAttribute(key, object);
    }
}
