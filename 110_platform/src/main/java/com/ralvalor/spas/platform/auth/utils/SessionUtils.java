/*
 * Keeps a deque of session ids per user name in a Shiro cache and enforces MAX_SESSION concurrent
 * sessions. saveAndKickoutSession pushes the current session's id to the front. While the deque is
 * too long, it takes ids from one end and sets the KICKOUT attribute on those sessions, which the
 * filters then read to reject them. removeCacheSession drops a single id. Each method reads the
 * deque, changes it and puts it back whole.
 */
package com.ralvalor.spas.platform.auth.utils;

import java.io.Serializable;
import java.util.Deque;
import java.util.LinkedList;

import org.apache.shiro.cache.Cache;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.mgt.DefaultSessionKey;
import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.subject.Subject;

/**
 * 用户会话队列：缓存中按用户名保存其在线会话的id，超出允许数量的会话被标记为踢出
 */
public class SessionUtils {

    /**
     * 同一用户允许同时在线的会话数
     */
    private static final int MAX_SESSION = 1;

    /**
     * 会话被踢出的标记
     */
    public static final String KICKOUT = "kickout";

    /**
     * 从用户的会话队列中移除该会话
     * @param username 用户名
     * @param sessionId 会话id
     * @param cache 用户会话队列缓存
     */
    public static void removeCacheSession(String username, Serializable sessionId, Cache<String, Deque<Serializable>> cache) {
        Deque<Serializable> deque = cache.get(username);
        // A user with no entry has nothing to remove.
        if (null == deque) {
            return;
        }
        deque.remove(sessionId);
        // An empty deque is removed rather than stored, so an entry exists only while the user has
        // at least one queued id.
        if (deque.isEmpty()) {
            cache.remove(username);
        } else {
            cache.put(username, deque);
        }
    }

    /**
     * 将当前会话加入用户的会话队列，超出允许数量时标记踢出队列中的会话
     * @param cache 用户会话队列缓存
     * @param kickoutAfter true踢出后登录的会话，false踢出先登录的会话
     * @param sessionManager 会话管理器
     * @param subject 当前用户
     */
    public static void saveAndKickoutSession(Cache<String, Deque<Serializable>> cache, boolean kickoutAfter,
                                             SessionManager sessionManager, Subject subject) {
        // The cast requires a realm whose principal is the user name as a String.
        String username = (String) subject.getPrincipal();
        Session session = subject.getSession();
        Serializable sessionId = session.getId();
        Deque<Serializable> deque = cache.get(username);
        if (null == deque) {
            deque = new LinkedList<>();
        }
        // An id that is already queued is not added twice. A session that is already marked is not
        // re-added, so a kicked session's later requests cannot push out the session that replaced
        // it.
        if (!deque.contains(sessionId) && null == session.getAttribute(KICKOUT)) {
            // push adds at the front, so the front holds the newest id and the back holds the
            // oldest.
            deque.push(sessionId);
        }
        // Worked case with MAX_SESSION 1: after B logs in the deque is [B, A]. With kickoutAfter
        // false, removeLast takes A and marks session A; with true, removeFirst would take B
        // instead.
        while (deque.size() > MAX_SESSION) {
            Serializable kickoutSessionId = kickoutAfter ? deque.removeFirst() : deque.removeLast();
            try {
                // A stopped or expired session makes getSession throw SessionException, caught
                // below, and a null result is skipped. Either way the id has already left the
                // deque.
                Session kickoutSession = sessionManager.getSession(new DefaultSessionKey(kickoutSessionId));
                if (null != kickoutSession) {
                    kickoutSession.setAttribute(KICKOUT, true);
                }
            } catch (SessionException e) {
                // 会话已失效，无需标记
            }
        }
        // Stored even when nothing changed, which also creates the entry on a user's first login.
        cache.put(username, deque);
    }
}
