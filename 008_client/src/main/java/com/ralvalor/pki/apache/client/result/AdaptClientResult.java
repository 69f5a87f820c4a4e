/*
 * Turns an Apache HttpClient response into a result object for the caller. The whole body is read
 * into bytes first. A non-200 status turns those bytes into a JSON error object, and a 200 body is
 * Base64-decoded when possible. Two parallel methods follow this path: one fills a ClientResult
 * with a ClientErrorBean, and the other fills an RAClientResult and tries two JSON error layouts.
 */
package com.ralvalor.pki.apache.client.result;

import com.ralvalor.pki.apache.client.core.ClientErrorBean;
import com.ralvalor.pki.apache.client.core.ClientErrorEnum;
import com.ralvalor.pki.apache.client.utils.json.JsonUtils;
import com.ralvalor.pki.core.bean.ErrorBean;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdaptClientResult {

    protected static final transient Logger logger = LoggerFactory.getLogger(AdaptClientResult.class);

    /**
     * 从CloseableHttpResponse转为ClientResult
     *
     * @throws IOException
     */
    public static ClientResult getResultFromClientResponse(CloseableHttpResponse response) throws IOException {
        ClientResult clientResult = new ClientResult();
        int statusCode = response.getStatusLine().getStatusCode();
        logger.info("========== 执行调用远程状态码【" + statusCode + "】");
        byte[]body = null;
        HttpEntity entity =  response.getEntity();
        if(entity != null){
            // The body is read once into memory before the status check, so both the error branch
            // and the success branch work from the same bytes.
            body = EntityUtils.toByteArray(entity);
        }
        // 如果不是成功 返回错误信息
        if(statusCode != HttpStatus.SC_OK){
            clientResult.setCode(statusCode);
            try {
                // A null body makes new String throw, as does JSON that cannot map to
                // ClientErrorBean or a null errorBean at the log line; every such case falls to
                // the catch below.
                ClientErrorBean errorBean = JsonUtils.json2Object(new String(body), ClientErrorBean.class);
                logger.info("POST请求========= CA的外部接口返回非200状态信息:"+statusCode+" ====== errCode:"+errorBean.getErrCode() + " ====== errMsg:"+errorBean.getErrMsg());
                clientResult.setClientErrorBean(errorBean);
                return clientResult;
            } catch (Exception e) {
                logger.error(" ========== 异常信息:{}",e);
                // The fallback keeps the HTTP status as the error code, e.g. a 502 with an HTML
                // page yields a ClientErrorBean of 502 with the generic internal-exception
                // message.
                clientResult.setClientErrorBean(new ClientErrorBean(statusCode, ClientErrorEnum.SERVER_INTERNAL_EXCEPTION.errMsg));
                return clientResult;
            }
        }
        // An empty body of length 0 is treated like a missing entity and stores null info.
        if(null != body && body.length != 0){
            try {
                // The body is taken as Base64 text; if decoding throws, the raw bytes are kept
                // instead, so info may hold either decoded or original bytes.
                byte[] resp = Base64.decode(body);
                clientResult.setInfo(resp);

            }catch (Exception e){
                clientResult.setInfo(body);
            }

        }else{
            clientResult.setInfo(null);
        }
        // Releases the entity stream and then the response; the bytes already copied into body
        // stay usable afterwards.
        EntityUtils.consume(entity);
        response.close();
        return clientResult;
    }

    /**
     * Same steps as getResultFromClientResponse, but errors come back as an RAClientResult whose
     * success flag is false.
     */
    public static RAClientResult getClientResponse(CloseableHttpResponse response) throws IOException {
        RAClientResult raClientResult = new RAClientResult();
        int statusCode = response.getStatusLine().getStatusCode();
        logger.info("========== 执行调用远程状态码【" + statusCode + "】");
        byte[] body = null;
        HttpEntity entity = response.getEntity();
        if(entity != null){
            body = EntityUtils.toByteArray(entity);
        }

        // 如果不是成功 返回错误信息
        if(statusCode != HttpStatus.SC_OK){

            try {
                // The error body is first read as ErrorBean; a null errMsg is taken to mean the
                // body uses the ErrorMsg layout, so the same text is parsed again as ErrorMsg.
                ErrorBean errorBean = JsonUtils.json2Object(new String(body), ErrorBean.class);

                if(null == errorBean.getErrMsg()){
                    ErrorMsg errorMsg = JsonUtils.json2Object(new String(body), ErrorMsg.class);
                    logger.info("POST请求========= RA的外部接口返回非200状态信息"+errorMsg);
                    return RAClientResult.failure(errorMsg.getErrorCode(),errorMsg.getErrorMsg());
                }
                logger.info("POST请求========= RA的外部接口返回非200状态信息"+errorBean);
                return RAClientResult.failure(errorBean.getErrCode(),errorBean.getErrMsg());
            } catch (Exception e) {
                logger.error(" ========== 异常信息:{}",e);
                // setErrorMsg also clears the success flag, so this fallback result reports
                // failure just as the failure factory does.
                raClientResult.setErrorMsg(new ErrorMsg(statusCode, ClientErrorEnum.SERVER_INTERNAL_EXCEPTION.errMsg));
                return raClientResult;
            }

        }
        if(null != body && body.length != 0){
            try {
                byte[] resp = Base64.decode(body);
                raClientResult.setInfo(resp);
            }catch (Exception e){
                raClientResult.setInfo(body);
            }

        }else{
            raClientResult.setInfo(null);
        }
        EntityUtils.consume(entity);
        response.close();
        return raClientResult;
    }
}
