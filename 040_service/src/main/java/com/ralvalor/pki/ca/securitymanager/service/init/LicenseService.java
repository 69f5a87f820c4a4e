package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.core.common.Result;

import org.springframework.web.multipart.MultipartFile;

/**
 * License handling: reading a license file, uploading it, checking the current grant, and raising
 * the issued certificate count by one.
 */
public interface LicenseService {


    /**
     * 根据文件内容获取授权信息
     * @param licenseFile 授权文件
     * @return
     */
    Result getLicenseInfoByFile(MultipartFile licenseFile);


    /**
     * 用于上传授权文件
     * @param licenseFile 授权文件
     * @return
     */
    Result uploadLicenseFile(MultipartFile licenseFile);


    /**
     * 获取当前license授权信息
     *
     * @return
     */
    Result getCurrentLicenseInfoByFile();


    /**
     * 当前已授权证书数量加一
     */
    public void increamCurrentCertCount();

    /**
     * 校验license授权
     *
     * @return
     */
    Result verifyLicense();

}
