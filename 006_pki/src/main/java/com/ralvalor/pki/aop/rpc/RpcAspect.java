/*
 * Controls access to every RpcController method by the called RPC method name. It parses the
 * cached request body into RpcReqVO to find that name. It lets the call through when
 * initialization is not complete, the name is whitelisted, the authority switch is off, or the
 * current session's set in Cache.rpcAuthority contains the name. Otherwise it returns a failed
 * Result with UNAUTHENTICATED and the controller does not run.
 */
package com.ralvalor.pki.aop.rpc;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.common.enums.SwitchEnum;
import com.ralvalor.pki.security.util.OperatorUtil;
import com.ralvalor.pki.vo.gateway.RpcReqVO;

import java.util.Collections;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.WebUtils;

/**
 * @desc:rpc 认证
 */
@Aspect
@Component
public class RpcAspect {
    @Pointcut(value = "execution(public * com.ralvalor.pki.controller.rpc.RpcController.*(..))")
    public void pointCut(){}

    @Around(value = "pointCut()")
    public Object Authenticate(ProceedingJoinPoint point) throws Throwable{
        //1. 获取request对象
        ServletRequestAttributes attributes = (ServletRequestAttributes)RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = attributes.getRequest();
        // 从当前请求对象中获取 输入流
        ContentCachingRequestWrapper cache = WebUtils.getNativeRequest(request, ContentCachingRequestWrapper.class);
        // Needs a ContentCachingRequestWrapper that already holds the body; the bytes are decoded
        // with the platform default charset.
        String body = new String(cache.getContentAsByteArray());
        RpcReqVO rpcReqVO = JSON.parseObject(body,RpcReqVO.class);
        //2. 未初始化完成不进行鉴权
        if(ConfigJson.readInitComplete() == IsOrNotEnum.NOT.value){
            // Before initialization is complete, every call goes through without a permission
            // check.
            return point.proceed();
        }
        //3. 当前rpc接口在白名单、鉴权开关关闭或当前会话有该接口权限时放行
        if(Cache.rpcWhiteList.contains(rpcReqVO.getMethod())
                || ConfigJson.readSwitchAuthority() == SwitchEnum.OFF.value
                || ((Set) Cache.rpcAuthority.getOrDefault(OperatorUtil.getCurrentSessionId(), Collections.emptySet())).contains(rpcReqVO.getMethod())){
            return point.proceed();
        } else {    //没权限不执行方法 返回错误
            // ResultAspect's pointcut also covers this controller, so this failed Result is turned
            // into the UNAUTHENTICATED error response there.
            return Result.failure(ErrorEnum.UNAUTHENTICATED);
        }
    }



}
