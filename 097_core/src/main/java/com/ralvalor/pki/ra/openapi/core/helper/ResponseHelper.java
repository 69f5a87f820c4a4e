/*
 * Writes a byte array as the whole body of a servlet response under a given content type, logging
 * write failures instead of throwing them.
 */
package com.ralvalor.pki.ra.openapi.core.helper;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ResponseHelper {
    private static Logger logger = Logger.getLogger(ResponseHelper.class);
    
    /**
    * @Description: Response返回信息
    */
    public static void sendBinaryBytes(byte[] bytes, HttpServletResponse out, String contentType) {
            // The content type is set before writing, because headers cannot change once the
            // response is committed.
            out.setContentType(contentType);
            try {
                ServletOutputStream os = out.getOutputStream();
                os.write(bytes);
                // flushBuffer commits the response and sends the headers and buffered bytes to the
                // client.
                out.flushBuffer();
            } catch (IOException e) {
                logger.error("响应处理异常", e);
            }        
            if (logger.isDebugEnabled()) {
                logger.debug("Sent "+bytes.length+" bytes to client");
            }
    }
}
