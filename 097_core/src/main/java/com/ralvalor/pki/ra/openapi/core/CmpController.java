/*
 * Exposes two POST endpoints that read the whole request body into memory and pass it to
 * pkiMessageService with a channel type. The TBox endpoint Base64-decodes the body first, while
 * the normal endpoint passes the bytes as sent. pkiMessageService parses the bytes as a CMP
 * PKIMessage and dispatches it through a new CaProxyBeanImpl. On success it writes the
 * Base64-encoded DER of the reply PKIMessage straight to the servlet response. A failed Result is
 * rendered by the endpoint instead, and PKIMessageException, IOException and other exceptions each
 * map to their own ErrorEnum response.
 */
package com.ralvalor.pki.ra.openapi.core;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.helper.ReponseHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CmpController {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     *  智能物联模块，处理设备的CMPD请求
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/v1/tbox/cmp", method = RequestMethod.POST)
    public Object genCmpPkiMessage(HttpServletRequest request, HttpServletResponse response) {
        logger.info(" ========================================================== 接收到TBox的CMP消息请求 >>>>>>>>>> 【开始】");
        try {
            ServletInputStream sin = request.getInputStream() ;
            ByteArrayOutputStream output= new ByteArrayOutputStream();
            byte[] buf=  new byte[1024];
            int  n=0, bytesRead=0;
            // Copies the body in 1024-byte chunks until read returns -1, so a body of any length
            // ends up whole in output.
            while (-1!=(n=sin.read(buf)))
            {
                bytesRead+=n;
                output.write(buf, 0, n);
            }
            // TBox devices send the PKIMessage Base64-encoded, so the body is decoded before
            // parsing; an exception from decoding falls to the last catch.
            Result result = pkiMessageService(Base64.decode(output.toByteArray()), Constants.CMP_TYPE_TBOX, response);
            // A non-null Result comes back only for a failed dispatch and is rendered here; null
            // means any CMP reply was already written to the response.
            if(result != null){return result.resp(response, result);}
            logger.info(" ========================================================== 接收到TBox的CMP消息请求 >>>>>>>>>> 【结束】");
            return null;
        } catch (PKIMessageException e) {
            logger.error("缺少必要请求参数,原因{}",e.getMessage());
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        }catch (IOException e){
            logger.error("服务器内部IO异常,原因{}",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
        }catch (Exception e){
            logger.error("处理数据输入流异常，原因{}",e);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
        }
    }


    /**
     *  通用工具，处理和证书相关的CMPD请求
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/v1/normal/cmp", method = RequestMethod.POST)
    public Object genCmpNormalPkiMessage(HttpServletRequest request, HttpServletResponse response) {
        logger.debug(" ========================================================== 接收到normal的CMP消息请求 >>>>>>>>>> 【开始】");
        try {
            ServletInputStream sin = request.getInputStream() ;
            ByteArrayOutputStream output= new ByteArrayOutputStream();
            byte[] buf=  new byte[1024];
            int  n=0, bytesRead=0;
            while (-1!=(n=sin.read(buf)))
            {
                bytesRead+=n;
                output.write(buf, 0, n);
            }
            // Unlike the TBox endpoint, this one passes the body through undecoded, so these
            // clients send the ASN.1 bytes directly.
            Result result = pkiMessageService(output.toByteArray(), Constants.CMP_TYPE_NORMAL, response);
            if(result != null){return result.resp(response, result); }
            logger.debug(" ========================================================== 接收到normal的CMP消息请求 >>>>>>>>>> 【结束】");
            return null;
        } catch (PKIMessageException e) {
            logger.error("缺少必要请求参数,原因{}",e.getMessage());
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        }catch (IOException e){
            logger.error("服务器内部IO异常,原因{}",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
        }catch (Exception e){
            logger.error("处理数据输入流异常，原因{}",e);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
        }
    }

    /**
     * Returns a Result only when dispatch fails; on success it writes the reply itself and returns
     * null. The reply is Base64-encoded on both channels, even though only the TBox request
     * arrives in Base64.
     */
    public Result pkiMessageService(byte[] pkiMessageBytes, Integer type, HttpServletResponse response) throws Exception{
        byte[] decodePkiMessageByte = pkiMessageBytes;
        logger.info("接收到通用接口请求的数据原文 经Base64编码 ==== " + Base64.toBase64String(pkiMessageBytes) );
        // 1. 解析PKiMessage，获取对应的业务类型
        PKIMessage pkiMessage = PKIMessage.getInstance(decodePkiMessageByte);
        // A new instance is made per request with new rather than taken from Spring, so its
        // handler field is not shared between requests; handlers are still looked up through
        // SpringUtils.
        CaProxyBeanImpl caProxyBeanImpl = new CaProxyBeanImpl();
        Result dispatchResult = caProxyBeanImpl.dispatch(pkiMessage, type);
        if(! dispatchResult.isSuccess()){
            return dispatchResult;
        }
        // A successful Result without info writes nothing here, so the request ends with no CMP
        // reply.
        if(dispatchResult.getInfo() != null){
            // The handler's info must be a PKIMessage; any other type raises ClassCastException
            // here.
            PKIMessage respPkiMessage = (PKIMessage) dispatchResult.getInfo();

            byte[] encodedPkiMsg = respPkiMessage.getEncoded();
            // 返回CMP给设备
            ReponseHelper.sendBinaryBytes(Base64.encode(encodedPkiMsg), response, "application/octet-stream");
        }
        return null;
    }
}
