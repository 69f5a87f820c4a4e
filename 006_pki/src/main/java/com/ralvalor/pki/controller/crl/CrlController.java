/*
 * Receives a CRL file pushed by a node at /reportCrlFile and stores it through CrlService under
 * the given node UUID. The path has no class-level prefix.
 */
package com.ralvalor.pki.controller.crl;

import com.ralvalor.pki.api.crl.CrlService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class CrlController {

    @Autowired
    private CrlService crlService;

    @PostMapping(value = "/reportCrlFile")
    public Object receiveCrlFile(@RequestParam(value =  "nodeUUID") String nodeUUID,
                                 @RequestParam(value = "crlFile") MultipartFile crlFile,
                                 HttpServletResponse response) {
        try {
            Result result = crlService.saveReportCrl(nodeUUID, crlFile.getBytes());
            // On success the Result itself is the body. On failure, the Result's ErrorEnum is
            // applied to the servlet response through resp, and its return value becomes the body.
            if (result.isSuccess()) {
                return result;
            } else {
                return result.getErrorEnum().resp(response);
            }
        } catch (IOException e) {
            return ErrorEnum.SAVE_CRL_FILE_ERROR.resp(response);
        }

    }

}
