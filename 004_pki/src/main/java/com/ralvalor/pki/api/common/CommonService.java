/*
 * Shared service contract covering system information, algorithm and dictionary lookups,
 * templates, file download, certificate revocation, binding and PIN checks, random generation and
 * a generic lock and unlock pair. Most methods wrap their outcome in a Result, but the dictionary,
 * template, password and lock methods return plain values.
 */
package com.ralvalor.pki.api.common;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CertTypeEnum;
import com.ralvalor.pki.vo.common.DictVO;
import com.ralvalor.pki.vo.common.RevokeCertParam;
import com.ralvalor.pki.vo.common.TemplateVO;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

public interface CommonService {

  /**
   * 系统的版本信息
   *
   * @return
   */
  Result getSystemInfo();
  Result getAlgInfoBeforeIssue(CertTypeEnum certType);

  Result restartSystem() throws Exception;

  Result fileDownLoad(String certManageSystemType, CertTypeEnum certType,
      HttpServletResponse response) throws Exception;

  Map<String, DictVO> getDictGroupByParentCode(String algType);

  TemplateVO getTemplate(CertTypeEnum certTypeEnum);

  Result listDicByParentCode(String parentCode);

  Result revokeCert(RevokeCertParam param);

  /**
   * The requested length arrives as a String, not a number.
   */
  Result random(String length);

  Result isBind(String certSn);

  Result isMatch(String certSn, String userPin);

  /**
   * Returns a plain boolean instead of a Result, so callers branch on it directly.
   */
  boolean checkPassword(String sn, String certPin, String label);

  Result managerKeyLogin(Integer keyType);

  <T> boolean lock(T key, Integer timeOut, TimeUnit timeUnit);

  <T> void unlock(T key);




}
