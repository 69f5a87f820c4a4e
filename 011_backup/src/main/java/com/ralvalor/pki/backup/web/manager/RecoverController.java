/*
 * Exposes two HTTP endpoints: one starts a system recovery from an uploaded full backup file plus
 * an optional incremental file, and the other reports whether recovery has finished. Both hand the
 * work to RecoveryService and turn any thrown exception into the internal-server-error response. A
 * failed Result is returned through its own resp method; on success the result is logged as JSON
 * and only its info payload is returned.
 */
package com.ralvalor.pki.backup.web.manager;

import com.ralvalor.pki.backup.common.ErrorEnum;
import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.service.manager.RecoveryService;
import com.ralvalor.pki.backup.util.JsonUtils;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class RecoverController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RecoveryService recoveryService;

    /**
     * 恢复系统
     * @param totalFileData
     * @param incFileData
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/system/recovery", method = RequestMethod.POST)
    public Object recovery(@RequestParam("totalFileData") MultipartFile totalFileData,
                           @RequestParam(value = "incFileData", required = false) MultipartFile incFileData, HttpServletResponse resp) {

        // incFileData is optional and may be null, so only the required full backup file's name is
        // logged.
        logger.info("recovery()>>>>>>totalFileName:[{}] ", totalFileData.getOriginalFilename());
        Result result;
        try {
            // Both uploads go to the service as received; when the client omits the incremental
            // part it arrives as null.
            result = recoveryService.recovery(totalFileData, incFileData);
        } catch (Exception e) {
            logger.error("恢复系统异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A failed Result returns early, so the success log and the unwrapping to getInfo apply
        // only to successful results.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("recovery()<<<<<result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 判断恢复是否结束
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/system/isRecoveryOver", method = RequestMethod.GET)
    public Object isRecoveryOver(HttpServletResponse resp) {

        logger.info("isRecoveryOver()>>>>>>");
        Result result;
        try {
            result = recoveryService.isRecoveryOver();
        } catch (Exception e) {
            logger.error("备份是否结束异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("isRecoveryOver()<<<<<result:{}", JsonUtils.object2Json(result));
        // Only the info payload reaches the client, not the Result wrapper with its success flag.
        return result.getInfo();
    }
}
