/*
 * Turns an Apache HttpClient response into the project's HttpResponse, which holds the status code
 * and the body bytes. It reads the whole entity and then closes the response.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.apache.client.result.AdaptClientResult;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 适配http请求响应结果转换类 </p>
 */
public class AdaptClientResponseUtils {

    private static Logger logger = LoggerFactory.getLogger(AdaptClientResult.class);

    /**
     * 将HTTP的响应结果转化为项目语义响应内容
     *
     * @param httpResp 使用java的http组件返回的响应内容
     *                 不能为空
     * @return 项目语义返回内容
     * 如果响应内容无消息体则返回为空
     */
    public static HttpResponse changeClientResponseToHttpResponse(CloseableHttpResponse httpResp) throws IOException {

        // 拿到状态码
        int status = httpResp.getStatusLine().getStatusCode();
        logger.info("========== 执行调用远程状态码【" + status + "】");
        // 不论状态码如何，只要有消息体就连同状态码一起返回，由调用方自行解析
        HttpEntity entity = httpResp.getEntity();
        // Stays null when the response has no entity, so callers must handle a null result even
        // when the status is a success.
        HttpResponse result = null;
        try {
            if (entity != null) {
                result = new HttpResponse(status, EntityUtils.toByteArray(entity));
            }

            // Consumes any entity content that is left; the close in the finally block runs even
            // if reading the body throws.
            EntityUtils.consume(entity);
        } finally {
            httpResp.close();
        }

        return result;
    }
}
