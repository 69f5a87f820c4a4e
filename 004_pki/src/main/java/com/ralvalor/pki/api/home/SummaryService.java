/*
 * Supplies the home page's basic information, and getBasic may throw a checked Exception.
 */
package com.ralvalor.pki.api.home;

import com.ralvalor.pki.common.bean.Result;

public interface SummaryService {

  /**
   * 首页基本信息
   *
   * @return 首页基本信息
   */
  Result getBasic() throws Exception;

}
