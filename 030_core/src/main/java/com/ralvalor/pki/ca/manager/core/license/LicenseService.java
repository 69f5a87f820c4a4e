/*
 * Declares license handling: reading license details from an uploaded file, storing an upload,
 * reading and verifying the current license, and counting certificates.
 */
package com.ralvalor.pki.ca.manager.core.license;

import com.ralvalor.pki.ca.core.common.Result;

import org.springframework.web.multipart.MultipartFile;

public interface LicenseService {

    Result getLicenseInfoByFile(MultipartFile file);

    Result uploadLicenseFile(MultipartFile file);

    Result getCurrentLicenseInfoByFile();

    void increaseCurrentCertCount();

    Result verifyLicense();
}
