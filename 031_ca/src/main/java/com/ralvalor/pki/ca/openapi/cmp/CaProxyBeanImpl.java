/*
 * Routes an incoming CMP PKIMessage to a handler bean chosen by the body's type tag and returns
 * that handler's Result. Initialization and certification requests share the issuing handler,
 * while key update, key recovery, revocation, certificate confirmation and error messages each
 * name their own bean. Any other tag returns null without calling a handler.
 */
package com.ralvalor.pki.ca.openapi.cmp;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.openapi.cmp.handler.ICmpMessageHandler;
import com.ralvalor.pki.core.utils.SpringBeanUtils;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import javax.naming.NamingException;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.springframework.stereotype.Component;

/**
 * CmpController creates this class with new, so handlers are looked up by bean name through
 * SpringBeanUtils instead of being injected, and the chosen one is held in the instance field
 * between the switch and the call.
 */
@Component
public class CaProxyBeanImpl {
    // 按消息类型从Spring容器中获取的处理器
    ICmpMessageHandler iCmpMessageHandler;

    /**
     * 分发具体请求解析的方法
     * @param pkiMessage {@link PKIMessage} cmp 请求消息对象
     * @return {@link Result} CA 返回 RA 的数据
     * @throws NamingException 上下文获取异常
     * @throws PKIMessageException PKI 消息对象非法抛出异常
     * @throws IOException io异常
     * @throws CertificateEncodingException 证书编码异常
     */
    public Result dispatch(PKIMessage pkiMessage)
        throws NamingException, PKIMessageException, IOException, CertificateEncodingException {
        PKIBody pkiBody = pkiMessage.getBody();
        int tagno = pkiBody.getType();

        // Each case names its handler by string, so renaming a handler's @Component value breaks
        // the lookup here.
        switch (tagno) {
            case PKIBody.TYPE_INIT_REQ:
            case PKIBody.TYPE_CERT_REQ:
                // 初始化请求/证书请求
                iCmpMessageHandler = (ICmpMessageHandler) SpringBeanUtils.getBean("cmpIssuerCertReqHandler");
                break;
            case PKIBody.TYPE_KEY_UPDATE_REQ:
                // 密钥更新请求
                iCmpMessageHandler = (ICmpMessageHandler) SpringBeanUtils.getBean("cmpUpdateCertReqHandler");
                break;
            case PKIBody.TYPE_KEY_RECOVERY_REQ:
                // 密钥恢复请求
                iCmpMessageHandler = (ICmpMessageHandler) SpringBeanUtils.getBean("cmpKeyRecoveryReqHandler");
                break;
            case PKIBody.TYPE_REVOCATION_REQ:
                // 撤销证书申请
                iCmpMessageHandler = (ICmpMessageHandler) SpringBeanUtils.getBean("cmpRevokeCertReqHandler");
                break;
            case PKIBody.TYPE_CERT_CONFIRM:
                // 证书确认消息
                iCmpMessageHandler = (ICmpMessageHandler) SpringBeanUtils.getBean("cmpConfirmReqHandler");
                break;
            case PKIBody.TYPE_ERROR:
                // 错误消息代码
                iCmpMessageHandler = (ICmpMessageHandler) SpringBeanUtils.getBean("cmpErrorMsgHandler");
                break;
            default:
                // 不支持的消息类型
                return null;
        }
        // Passes false as the authenticated flag; when the returned Result carries info,
        // CmpController encodes that info as the response PKIMessage.
        return iCmpMessageHandler.handleMessage(pkiMessage, false);
    }
}
