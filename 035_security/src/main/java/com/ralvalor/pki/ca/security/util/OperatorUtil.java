/*
 * Static helpers over the current Shiro subject's session. They store and read the Operator under
 * Operator.OPERATOR, read and write arbitrary attributes, and flag a subject's session for
 * kickout. Each call gets the thread's subject from SecurityUtils, and getSession() creates a
 * session if none exists.
 */
package com.ralvalor.pki.ca.security.util;

import com.ralvalor.pki.ca.security.bean.Operator;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;

public class OperatorUtil {
    
    
    public static final Operator getOperator() {
        // Returns null when no Operator is stored; a non-Operator value under that key throws
        // ClassCastException.
        return (Operator)SecurityUtils.getSubject().getSession().getAttribute(Operator.OPERATOR) ;
    }

    public static final void setOperator(Operator operator) {
        SecurityUtils.getSubject().getSession().setAttribute(Operator.OPERATOR, operator) ;
    }

    public static final <T> T getAttribute(String key){
        // The cast is unchecked, so a wrong T fails at the caller.
        return (T)SecurityUtils.getSubject().getSession().getAttribute(key) ;
    }

    public static final void setAttribute(String key, Object object){
        SecurityUtils.getSubject().getSession().setAttribute(key, object) ;
    }

    /**清理用户在线状态，将其踢出（通过该用户代表的身份曾经登陆过）*/
    public static final  void kickout(Subject subject){
        // Any exception from fetching or updating the session is swallowed, so this call never
        // throws.
        try {
            if (null != subject) {
                Session kickoutSession = subject.getSession();
                if (kickoutSession != null) {
                    // This only sets a "kickout" flag; the session is not stopped or invalidated
                    // here.
                    kickoutSession.setAttribute("kickout", true);
                }
            }
        }catch (Exception e){}
    }

}
