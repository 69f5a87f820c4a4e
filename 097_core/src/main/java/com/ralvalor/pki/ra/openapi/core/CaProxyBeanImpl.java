/*
 * Chooses a CMP message handler bean from the Spring context, using the body tag of the incoming
 * PKIMessage and the channel type passed in, then hands the message to that handler and returns
 * its Result. The TBox and normal channels each have their own set of bean names, so the same tag
 * reaches a different handler on each channel. The chosen handler is kept in an instance field
 * between the switch and the final call, so each dispatch must set it before it is used in that
 * same call.
 */
package com.ralvalor.pki.ra.openapi.core;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.util.spring.SpringUtils;
import com.ralvalor.pki.ra.openapi.core.handler.ICmpMessageHandler;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.springframework.stereotype.Component;

@Component
public class CaProxyBeanImpl {

    /**
     * Not injected; only dispatch assigns it, so it holds whatever handler the latest dispatch
     * looked up.
     */
    ICmpMessageHandler iCmpMessageHandler ;

    public Result dispatch(PKIMessage pkiMessage, Integer type) throws Exception{
        PKIBody pkiBody = pkiMessage.getBody();
        // The PKIBody type is the tag of the body choice, for example 0 for an initialization
        // request and 2 for a certification request, which is why both tags share one issue
        // handler below.
        int tagno = pkiBody.getType();
        if(type == Constants.CMP_TYPE_TBOX){
            switch (tagno){
                case 0:
                case 2:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpIssuerCertReqHandler");
                    break;
                case 7:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpUpdateCertReqHandler");
                    break;
                case 11:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpRecoveryCertReqHandler");
                    break;
                case 23:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpErrorMsgHandler");
                    break;
                case 24:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpConfirmReqHandler");
                    break;
                default:
                    // An unsupported tag returns null without calling any handler, so the caller
                    // gets no Result at all rather than a failed one.
                    return null;
            }
        }else if(type == Constants.CMP_TYPE_NORMAL){
            // The normal channel uses tag 9 where the TBox channel uses tag 11 for its recovery
            // handler; the other tags match between the two switches.
            switch (tagno){
                case 0:
                case 2:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalIssuerCertReqHandler");
                    break;
                case 7:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalUpdateCertReqHandler");
                    break;
                case 9:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalRecoveryCertReqHandler");
                    break;
                case 23:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalErrorMsgHandler");
                    break;
                case 24:
                    // 根据业务处理类型，调用ca接口获取结果并返回
                    iCmpMessageHandler = (ICmpMessageHandler) SpringUtils.getBean("cmpNormalConfirmReqHandler");
                    break;
                default:
                    return null;
            }
        }else {
            // Any channel type other than the two constants is rejected before any bean lookup.
            throw new Exception("暂不支持的CMP消息类型");
        }
        // The message is passed to the selected handler with false as the second argument, and the
        // handler's Result is returned unchanged.
        return iCmpMessageHandler.handleMessage(pkiMessage,false);
    }
}
