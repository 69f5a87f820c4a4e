/*
 * Serves the RA-facing CMP endpoint at /v1/cmp. A GET takes a transaction ID, draws a 16-byte
 * nonce from the crypto module, stores it under that ID in the shared CommonVariable map and
 * returns it Base64-encoded; the confirmation handler later removes that entry. A POST reads the
 * raw DER PKIMessage, hands it to CaProxyBeanImpl, and either writes the response message as
 * Base64 bytes or turns a failed Result or an exception into an ErrorEnum response.
 */
package com.ralvalor.pki.ca.openapi.cmp;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.openapi.cmp.vo.BaseCMPInfo;
import com.ralvalor.pki.ca.openpki.cmp.helper.ReponseHelper;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CmpController {
    private Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * 生成随机数接口
     * @param transId 当次交易ID
     * @param resp response对象
     * @return Base64编码的随机数
     */
    @RequestMapping(value = "/v1/cmp", method = RequestMethod.GET)
    public String genRandomNum(@RequestParam String transId, HttpServletResponse resp) {
        logger.debug("CmpController.genRandomNum>>>>>>transId:"+transId);
        //判断传入参数是否符合要求
        if (StringUtils.isBlank(transId)) {
            ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            return null;
        }
        byte[] caRecipNonce = new byte[16];
        // The 16-byte array only supplies the length and is replaced by the generated bytes; null
        // means the crypto module call failed.
        caRecipNonce = genRandomByHsm(caRecipNonce.length);
        if (caRecipNonce == null) {
            ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            return null;
        }
        // 保存服务端生成的随机数和transId到map中，用于后续pkimessage的校验，checkProtection
        Map<String, Object> map = CommonVariable.getMap();
        // The entry keyed by transId keeps the server nonce for later protection checks; a
        // repeated GET with the same transId overwrites the earlier nonce.
        map.put(transId, new BaseCMPInfo(null, caRecipNonce, transId, -1L, 0));
        return Base64.toBase64String(caRecipNonce);
    }

    /**
     * RA 向 CA 发送 CMP 消息入口
     *
     * @param request request对象
     * @param response response对象
     */
    @RequestMapping(value = "/v1/cmp", method = RequestMethod.POST)
    public Object genCmpPkiMessage(HttpServletRequest request, HttpServletResponse response) {
        logger.debug("接收到RA的CMP消息请求 >>>>>>>>>> 【开始】");
        try {
            ServletInputStream sin = request.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();  //初始化一个输出流对象
            byte[] buf = new byte[1024];
            int bytesRead = 0;
            int n = 0;
            // Copies the whole body in 1 KB chunks until read returns -1, so the complete DER
            // message is in memory before parsing.
            while (-1 != (n = sin.read(buf))) {
                bytesRead += n;
                output.write(buf, 0, n);  //依次将从输入流读出的数据写到输出流
            }
            //二进制的pkiMessage请求消息，抽取到方法里
            Result result = pkiMessageService(output.toByteArray(), response);
            // pkiMessageService returns a non-null Result only on failure, so its error becomes
            // the HTTP response; on success any response body has already been written.
            if (result != null) {
                return result.getError().resp(response);
            }
            logger.info("接收到RA的CMP消息请求 >>>>>>>>>> 【正常结束】");
        } catch (PKIMessageException e) {
            logger.error("缺少必要请求参数,原因{}", e.getMessage());
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        } catch (IOException e) {
            logger.error("服务器内部IO异常,原因{}", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(response);
        } catch (Exception e) {
            logger.error("处理数据输入流异常，原因{}", e);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(response);
        }
        return null;
    }

    /**
     * cmp请求分发
     * @param pkiMessageBytes 二进制的pkiMessage请求消息
     * @param response response对象
     * @return 处理失败时的结果，成功时为null
     * @throws NamingException 上下文获取异常
     * @throws PKIMessageException PKI 消息对象非法抛出异常
     * @throws IOException io异常
     * @throws CertificateEncodingException 证书编码异常
     */
    private Result pkiMessageService(byte[] pkiMessageBytes, HttpServletResponse response) throws NamingException, PKIMessageException, IOException, CertificateEncodingException {
        PKIMessage pkiMessage = PKIMessage.getInstance(pkiMessageBytes);
        CaProxyBeanImpl caProxyBeanImpl = new CaProxyBeanImpl();
        Result dispatchResult = caProxyBeanImpl.dispatch(pkiMessage);
        if (!dispatchResult.isSuccess()) {
            return dispatchResult;
        }
        // Only a Result carrying a PKIMessage produces a body: it is DER-encoded, then
        // Base64-encoded and sent as application/octet-stream. A success with no info writes
        // nothing.
        if (null != dispatchResult.getInfo()) {
            PKIMessage respPkiMessage = (PKIMessage) dispatchResult.getInfo();
            byte[] encodedPkiMsg = respPkiMessage.getEncoded();
            ReponseHelper.sendBinaryBytes(Base64.encode(encodedPkiMsg), response, "application/octet-stream");
        }
        return null;
    }

    /**
     * 从加密机获取随机数
     * @param length 随机数长度
     * @return 随机数，获取失败时为null
     */
    private byte[] genRandomByHsm(int length) {
        // Any exception from the random generator is logged and turned into null, so genRandomNum
        // answers with an internal-error response instead of propagating it.
        try {
            return GMSSLRandomUtils.generateRandom(length);
        } catch (Exception e) {
            logger.error("密码机国密算法工具类异常", e);
            return null;
        }
    }
}
