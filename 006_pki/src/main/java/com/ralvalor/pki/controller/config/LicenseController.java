/*
 * Exposes license handling under /v1/license. Two POST endpoints read an uploaded multipart file
 * into bytes and hand them to LicenseService, one to parse the license and one to save it. A GET
 * endpoint returns the service's disk serial number reading. Failures while parsing or saving
 * become a PARSE_LICENSE_FAILURE result instead of an exception.
 */
package com.ralvalor.pki.controller.config;

import com.ralvalor.pki.api.config.LicenseService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/v1/license")
public class LicenseController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private LicenseService licenseService;

    @RequestMapping(value = "/info", method = RequestMethod.POST)
    public Object initParseLicense(@RequestParam MultipartFile license) {
        // MultipartFile.getName returns the form field name, here "license", not the uploaded
        // file's original name.
        logger.debug("开始解析License内容: [{}]", license.getName());
        try {
            Result result = licenseService.initParseLicense(license.getBytes());
            // Debug arguments are evaluated even when debug is off, so an exception while building
            // this message, such as from a null info, is also caught and reported as a parse
            // failure.
            logger.debug("解析License内容完成: [{}]", result.getInfo().toString());
            return result;
        } catch (Exception e) {
            logger.error("license解析失败", e);
            return Result.failure(ErrorEnum.PARSE_LICENSE_FAILURE);
        }
    }

    @RequestMapping(value = "/info/update", method = RequestMethod.POST)
    public Object initSaveLicense(@RequestParam MultipartFile license) {
        logger.debug("开始导入License内容: [{}]", license.getName());
        try {
            Result result = licenseService.initSaveLicense(license.getBytes());
            logger.debug("导入License内容处理完成: [{}]", result);
            return result;
        } catch (Exception e) {
            // Any exception, from reading the bytes or from the service, ends here and yields the
            // same PARSE_LICENSE_FAILURE code used by the parse endpoint.
            e.printStackTrace();
            return Result.failure(ErrorEnum.PARSE_LICENSE_FAILURE);
        }
    }

    @GetMapping("/sn")
    public Object readSn() throws Exception {
        logger.debug("开始读取硬盘序列号");
        return licenseService.readSn();
    }

}
