/*
 * Exposes three HTTP endpoints that receive PKI protocol messages, pass the bytes to a proxy or
 * handler bean fetched by name from the Spring context, and write the encoded reply straight to
 * the servlet response. Two POST endpoints read the whole body and call pkiMessageService with
 * type 1 or 2, which dispatches to cmpProxyBeanImpl and sends back a Base64-encoded PKIMessage.
 * The GET endpoint branches on the operation parameter into scepMessageService or
 * scepCaCertMessageService. An endpoint returns null when the reply was already written through
 * ResponseHelper, and otherwise returns an error object built from ErrorEnum or from the Result.
 */
package com.ralvalor.pki.ra.openapi.core;

import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.core.util.spring.SpringUtils;
import com.ralvalor.pki.ra.openapi.core.common.PKIMessageException;
import com.ralvalor.pki.ra.openapi.core.handler.IScepCaMessageHandler;
import com.ralvalor.pki.ra.openapi.core.helper.ResponseHelper;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OpenApiController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Endpoint for Base64-encoded CMP messages: the body is read in full, decoded, and dispatched
     * with type 1. A non-null Result means dispatch failed and is turned into the response; on
     * success the reply has already been written.
     */
    @RequestMapping(value = "/v1/tbox/cmp", method = RequestMethod.POST)
    public Object genCmpPkiMessage(HttpServletRequest request, HttpServletResponse response) {
        logger.info(" ========================================================== 接收到TBox的CMP消息请求 >>>>>>>>>> 【开始】");

        try {
            //读取输入流
            ServletInputStream sin = request.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = 0;
            int bytesRead = 0;
            // Copies the body in 1 KB chunks until read returns -1, so the whole message is
            // buffered in memory before any parsing starts.
            while (-1 != (n = sin.read(buf))) {
                bytesRead += n;
                output.write(buf, 0, n);
            }

            // Unlike the normal endpoint, this body is Base64 text and is decoded first; a
            // malformed body makes Base64.decode throw a runtime exception, which reaches the last
            // catch and yields ILLEGAL_REQUEST_PARAMETER.
            Result result = pkiMessageService(org.bouncycastle.util.encoders.Base64.decode(output.toByteArray()), 1, response);
            if (result != null) {
                return result.resp(response, result);
            }

            logger.info(" ========================================================== 接收到TBox的CMP消息请求 >>>>>>>>>> 【结束】\n\n\n");
            // Returning null adds no body of its own; any reply was written by pkiMessageService
            // through ResponseHelper.
            return null;
        } catch (PKIMessageException pkiMessageException) {
            logger.error("缺少必要请求参数", pkiMessageException);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        } catch (IOException ioException) {
            logger.error("服务器内部IO异常", ioException);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
        } catch (Exception e) {
            logger.error("处理数据输入流异常", e);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
        }
    }

    /**
     * Same flow as the TBox endpoint, but the body is raw DER rather than Base64, and dispatch
     * uses type 2 so CmpProxyBeanImpl picks the cmpNormal handler set; start, end and result
     * logging happen only at debug level.
     */
    @RequestMapping(value = "/v1/normal/cmp", method = RequestMethod.POST)
    public Object genCmpNormalPkiMessage(HttpServletRequest request, HttpServletResponse response) {
        if (logger.isDebugEnabled()) {
            logger.debug(" ========================================================== 接收到normal的CMP消息请求 >>>>>>>>>> 【开始】");
        }

        try {
            //读取输入流
            ServletInputStream sin = request.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = 0;
            int bytesRead = 0;
            while (-1 != (n = sin.read(buf))) {
                bytesRead += n;
                output.write(buf, 0, n);
            }

            // Raw bytes go straight to dispatch, yet the reply is still Base64-encoded by
            // pkiMessageService.
            Result result = pkiMessageService(output.toByteArray(), 2, response);
            if (logger.isDebugEnabled()) {
                logger.debug("result:{}", JsonUtils.object2Json(result));
            }
            if (result != null) {
                return result.resp(response, result);
            }

            if (logger.isDebugEnabled()) {
                logger.debug(" ========================================================== 接收到normal的CMP消息请求 >>>>>>>>>> 【结束】 \n\n\n");
            }
            return null;
        } catch (PKIMessageException pkiMessageException) {
            logger.error("缺少必要请求参数 ", pkiMessageException);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        } catch (IOException ioException) {
            logger.error("服务器内部IO异常 ", ioException);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
        } catch (Exception e) {
            logger.error("处理数据输入流异常 ", e);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
        }
    }

    /**
     * SCEP GET endpoint; operation is compared case-insensitively, so PKIOperation and
     * pkioperation behave the same, and any other value yields ILLEGAL_REQUEST_PARAMETER.
     */
    @RequestMapping(value = "/v1/scep", method = RequestMethod.GET)
    public Object genScepPkiMessage(@RequestParam("operation") String operation, @RequestParam(value = "message", required = false) String message, HttpServletResponse response) {
        logger.info(" ========================================================== 接收到SCEP的消息请求 >>>>>>>>>> 【开始】");

        try {
            //情况一@RequestParam("operation") pkiOperation + message
            if ("PKIOperation".equalsIgnoreCase(operation)) {

                // message is optional at binding so that GetCACert works without it, but
                // PKIOperation needs it to hold non-blank Base64.
                if (StringUtils.isBlank(message)) {
                    logger.error("message请求参数错不可为空");
                    return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
                }
                Result result = scepMessageService(org.bouncycastle.util.encoders.Base64.decode(message), response);
                // On failure scepMessageService has already written a signed failure reply, so
                // this branch only logs and returns null instead of writing an error object over
                // it.
                if (!result.isSuccess()) {
                    logger.info("PKIOperation处理SCEP请求消息内部错误======:{}", JsonUtils.object2Json(result.getErrorBean()));
                    return null;
                }

            } else if ("GetCACert".equalsIgnoreCase(operation)) {
                //场景二 仅@RequestParam("operation") getCacert
                Result result = scepCaCertMessageService(response);
                // On failure scepCaCertMessageService has set status 400 and written no body;
                // returning null keeps that empty 400 reply.
                if (!result.isSuccess()) {
                    logger.info("GetCACert处理SCEP请求消息内部错误======:{}", JsonUtils.object2Json(result));
                    return null;
                }

            } else {
                logger.error("不支持的operation请求参数");
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
            }

        } catch (Exception e) {
            // Also catches Base64 decoding, dispatch and encoding failures from both branches, all
            // mapped to SERVER_INTERNAL_EXCEPTION.
            logger.error("服务器内部异常 ", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
        }
        response.setStatus(HttpServletResponse.SC_OK);
        logger.info(" ========================================================== 接收到SCEP的消息请求 >>>>>>>>>> 【结束】");
        return null;
    }

    /**
     * 接收到类型为CMP的数据处理
     *
     * @param openApiMessageBytes
     * @param type                1: 表示客户端和TBox通信的CMP数据
     *                            2：表示外部系统数据
     * @return
     * @throws Exception
     */
    private Result pkiMessageService(
            byte[] openApiMessageBytes, Integer type, HttpServletResponse response) throws Exception {

        byte[] decodeOpenApiMessageByte = openApiMessageBytes;
        // Debug logging re-encodes the bytes it receives, so on the TBox path it shows the decoded
        // DER in Base64, not the original body text.
        if (logger.isDebugEnabled()) {
            logger.debug("接收到通用接口请求的数据原文 经Base64编码 ==== :{}", org.bouncycastle.util.encoders.Base64
                    .toBase64String(decodeOpenApiMessageByte));
        }
        // The cmpProxyBeanImpl bean is looked up by name on every call; its dispatch picks a
        // handler from type and the body tag.
        RaProxyBeanApi raProxyBeanImpl;
        //设置当前服务端处理操作的消息类型
        raProxyBeanImpl = (RaProxyBeanApi) SpringBeanUtils.getBean("cmpProxyBeanImpl");
        // 开始分发
        Result dispatchResult = raProxyBeanImpl.dispatch(decodeOpenApiMessageByte, type);
        // A failed Result is handed back unchanged for the endpoint to turn into the HTTP reply,
        // while success returns null so the endpoint writes nothing more.
        if (!dispatchResult.isSuccess()) {
            return dispatchResult;
        }
        if (dispatchResult.getInfo() != null) {
            // On success info must be a PKIMessage; its DER encoding is Base64-encoded and sent as
            // application/octet-stream, and with null info no body is written.
            PKIMessage respPkiMessage = (PKIMessage) dispatchResult.getInfo();
            byte[] encodedPkiMsg = respPkiMessage.getEncoded();
            ResponseHelper.sendBinaryBytes(org.bouncycastle.util.encoders.Base64.encode(encodedPkiMsg), response,
                    "application/octet-stream");
        }
        return null;
    }

    /***
     * @Description:    SCEP数据处理
     * @param openApiMessageBytes  SCEP请求数据
     * @return: com.ralvalor.pki.ra.core.common.Result
     **/
    private Result scepMessageService(byte[] openApiMessageBytes, HttpServletResponse response) throws Exception {
        // Dispatches to scepProxyBeanImpl with a null type and answers with a ContentInfo on both
        // outcomes, so dispatch failures reach the client as a protocol reply rather than an HTTP
        // error.
        RaProxyBeanApi raProxyBeanImpl;
        raProxyBeanImpl = (RaProxyBeanApi) SpringBeanUtils.getBean("scepProxyBeanImpl");
        // 开始分发
        Result dispatchResult = raProxyBeanImpl.dispatch(openApiMessageBytes, null);
        ContentInfo contentInfo = null;
        if (!dispatchResult.isSuccess()) {
            //业务处理错误 设置http状态码为200
            response.setStatus(HttpServletResponse.SC_OK);
            logger.error("Service层返回的处理错误结果：{}", JsonUtils.object2Json(dispatchResult.getErrorBean()));
            //针对业务处理错误原因做处理  返回失败的单独处理
            int failInfoByErrorCode = CertRepUtils.getFailInfoByErrorCode(dispatchResult.getErrorBean().getErrCode());
            SignedData repSignedData = CertRepUtils.createRepSignedData(null, CommonVariable.getRaServiceCert(), null,
                    "3", "2", null, null, failInfoByErrorCode);
            // Wraps the failure SignedData under the PKCS#7 signedData OID, giving it the same
            // ContentInfo shape as a successful reply.
            contentInfo = CertRepUtils.createContentInfo(PKCSObjectIdentifiers.signedData, repSignedData);
        } else {
            logger.info("Service层返回正常处理结果");
            contentInfo = (ContentInfo) dispatchResult.getInfo();
        }

        // getEncoded("DL") asks Bouncy Castle for definite-length encoding; the bytes are
        // Base64-encoded before sending, and the content type comes from the dispatch Result in
        // both cases.
        logger.info("服务端返回的数据内容为:{}", Base64.toBase64String(contentInfo.getEncoded("DL")));
        ResponseHelper.sendBinaryBytes(org.bouncycastle.util.encoders.Base64.encode(contentInfo.getEncoded("DL")), response
                , dispatchResult.getContentType());
        // The dispatch Result is returned even on failure so the endpoint can log it; the reply
        // has already been sent by this point.
        return dispatchResult;
    }

    /***
     * @Description:    获取CA证书接口
     * @return: com.ralvalor.pki.ra.core.common.Result
     **/
    private Result scepCaCertMessageService(HttpServletResponse response) throws Exception {
        // The named handler returns a Result whose info, on success, is cast to String and sent as
        // the body.
        IScepCaMessageHandler getCertScepMessageHandler = (IScepCaMessageHandler) SpringUtils.getBean("getCaCertScepMessageHandler");
        Result result = getCertScepMessageHandler.handleMessage();
        if (!result.isSuccess()) {
            //业务处理错误 设置http状态码为400
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return result;
        }
        logger.info("服务端返回的数据内容为:{}", result.getInfo());
        // String.getBytes() with no charset argument uses the platform default encoding.
        ResponseHelper.sendBinaryBytes(((String) result.getInfo()).getBytes(), response
                , result.getContentType());
        return result;
    }
}
