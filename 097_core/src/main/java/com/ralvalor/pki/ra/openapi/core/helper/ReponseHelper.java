/*
 * Writes a byte array to a servlet response under a given content type and flushes it. An IO
 * failure is logged with the byte count and swallowed, so callers cannot tell whether the write
 * succeeded.
 */
package com.ralvalor.pki.ra.openapi.core.helper;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ReponseHelper {

    private static Logger logger = Logger.getLogger(ReponseHelper.class);

    public static void sendBinaryBytes(byte[] bytes, HttpServletResponse out, String contentType) {
        // The content type is set before the output stream is taken, so it is in place before any
        // bytes are committed.
        out.setContentType(contentType);
        try {
            ServletOutputStream os = out.getOutputStream();
            os.write(bytes);
            // flushBuffer commits the status and headers together with the written bytes.
            out.flushBuffer();
        }
        catch (IOException e) {
            logger.error("Failed to send " + bytes.length + " bytes to client", e);
            // Returning here skips the success debug log below.
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Sent " + bytes.length + " bytes to client");
        }
    }

}
