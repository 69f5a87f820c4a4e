/*
 * Parses raw DER bytes into a Bouncy Castle PKIMessage, reads the body's tag number and looks up a
 * named ICmpMessageHandler bean from one of two tables selected by type: 1 for TBox traffic, 2 for
 * the normal endpoint. The chosen handler processes the message inside a Spring transaction and
 * its Result is returned unchanged. Tags missing from the table return null, and any other type
 * throws.
 */
package com.ralvalor.pki.ra.openapi.core.porxy;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.util.spring.SpringUtils;
import com.ralvalor.pki.ra.openapi.core.RaProxyBeanApi;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class CmpProxyBeanImpl implements RaProxyBeanApi {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The transaction applies because callers obtain this bean from the Spring context; the
     * handler's work shares it and, by Spring's default, rolls back on a runtime exception.
     */
    @Transactional
    @Override
    public Result dispatch(byte[] decodeOpenApiMessageByte, Integer type) throws Exception {
        // getInstance throws if the bytes are not a valid PKIMessage encoding, and the exception
        // propagates to the controller.
        PKIMessage pkiMessage = PKIMessage.getInstance(decodeOpenApiMessageByte);
        PKIBody pkiBody = pkiMessage.getBody();
        // The tag is the CHOICE index of the body, for example 0 for an initialization request,
        // and drives the switches below.
        int tagno = pkiBody.getType();
        Result result;
        ICmpMessageHandler iCmpMessageHandler;
        // 此处根据类型不同 继续分发
        // 处理CMP证书申请请求
        if (type == 1) {
            // Tags 0 and 2 share one issuing handler; tag 11 goes to the bean named
            // cmpRecoveryCertReqHandler, and tag 9 is absent from this table.
            switch (tagno) {
                case 0://PKIBody.TYPE_INIT_REQ : 初始化请求
                case 2://PKIBody.TYPE_CERT_REQ ：证书定制请求
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpIssuerCertReqHandler");
                    break;
                case 7://PKIBody.TYPE_KEY_UPDATE_REQ: 密钥更新请求
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpUpdateCertReqHandler");
                    break;
                case 11://标签11 (PKIBody.TYPE_REVOCATION_REQ) 交由密钥恢复处理
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpRecoveryCertReqHandler");
                    break;
                case 23://PKI_ERROR_MESSAGE  错误信息
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpErrorMsgHandler");
                    break;
                case 24: //PKI_CERT_CONFIRM
                    //验证证书并返回结果 （证书确认消息）
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpConfirmReqHandler");
                    break;
                default:
                    // Unlisted tags return null without calling any handler.
                    return null;
            }
        } else if (type == 2) {
            // The normal table mirrors the TBox one with cmpNormal beans, except that tag 9 takes
            // the place of tag 11.
            switch (tagno) {
                case 0://PKIBody.TYPE_INIT_REQ : 初始化请求
                case 2://PKIBody.TYPE_CERT_REQ ：证书定制请求
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalIssuerCertReqHandler");
                    break;
                case 7://PKIBody.TYPE_KEY_UPDATE_REQ: 密钥更新请求
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalUpdateCertReqHandler");
                    break;
                case 9://PKIBody.TYPE_KEY_RECOVERY_REQ 密钥恢复请求
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalRecoveryCertReqHandler");
                    break;
                case 23://PKI_ERROR_MESSAGE  错误信息
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalErrorMsgHandler");
                    break;
                case 24:
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalConfirmReqHandler");
                    break;
                default:
                    return null;
            }

        }else{
            throw new Exception("暂不支持的CMP消息类型");
        }
        // Each branch that reaches this call has assigned a handler; the false flag is passed
        // through as is.
        result = iCmpMessageHandler.handleMessage(pkiMessage,false);
        return result;
    }
}
