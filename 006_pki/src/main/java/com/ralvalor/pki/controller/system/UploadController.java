/*
 * Accepts an upgrade package upload and saves it under /tp using only the last name component of
 * the client file name. It then computes the saved file's MD5 and returns the path and the digest
 * as a 32-character lowercase hex string.
 */
package com.ralvalor.pki.controller.system;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/v1/system/upgradeBin")
public class UploadController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 上传升级包
     *
     * @return result
     * @throws Exception ex
     */
    @PostMapping("/upload")
    public Object uploadSystemBin(
            @RequestParam(value = "file", required = false) MultipartFile multipartFile
    ) throws Exception {
        logger.info("上传{}升级包");
        // A missing part or a zero-byte file is rejected before anything is written to disk.
        if (multipartFile == null || multipartFile.getSize() == 0) {
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        logger.info("升级包大小为:{},原名称为:{}", multipartFile.getSize(), multipartFile.getOriginalFilename());
        // 只保留文件名部分，防止路径穿越
        String originalFilename = multipartFile.getOriginalFilename();
        // The null check avoids building a File from null. For an upload named ../x/pkg.bin,
        // getName keeps only pkg.bin, giving /tmp/pkg.bin.
        String fileName = originalFilename == null ? null : new File(originalFilename).getName();
        String fileFullPath = "/tmp/" + fileName;
        File file = new File(fileFullPath);
        multipartFile.transferTo(file);
        String MD5;
        // The hash is taken from the file saved on disk, and try-with-resources closes the stream
        // even if hashing fails.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MD5 = new BigInteger(1, DigestUtils.md5Digest(inputStream)).toString(16);
        }

        // BigInteger.toString(16) drops leading zeros, so a digest whose first byte is 0x0a
        // renders as 31 hex characters starting with a. This loop prepends one 0 to restore the
        // fixed 32-character width.
        while (MD5.length() < 32) {
            MD5 = "0" + MD5;
        }
        Map<String, String> map = new HashMap<>();
        map.put("path", fileFullPath);
        map.put("MD5", MD5);
        return Result.success(map);
    }
}
