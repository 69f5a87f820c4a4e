package com.ralvalor.pki.api.config;

import com.ralvalor.pki.common.bean.Result;

/**
 * Parsing and saving at initialization are separate calls, and only parsing declares a checked
 * exception.
 */
public interface LicenseService {

  /**
   * 初始化时解析授权文件
   * @param licenseFileByte 被授权文件字符串
   * @return
   */
  Result initParseLicense(byte[] licenseFileByte) throws Exception;

  /**
   * 初始化时存储授权文件
   * @param licenseFileByte 被授权文件字符串
   * @return
   */
  Result initSaveLicense(byte[] licenseFileByte);

  /**
   * 查看授权详情
   *
   * @return
   */
  Result loadLicenseInfo();

  /**
   * Declares a checked exception.
   */
  Result readSn() throws Exception;

  /**
   * 系统授权校验
   */
  Result checkLicense(boolean isBoot);

  /**
   * Takes the license as raw bytes, like the init methods.
   */
  Result systemUpdateLicense(byte[] license);
}
