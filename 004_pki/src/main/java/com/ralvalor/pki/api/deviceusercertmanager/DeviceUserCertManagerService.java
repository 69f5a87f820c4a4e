/*
 * Contract for device user records: add, delete and update by request VO, detail lookup by sn,
 * paged listing and certificate issuance.
 */
package com.ralvalor.pki.api.deviceusercertmanager;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.deviceusercertmanager.IssueCertReqVo;
import com.ralvalor.pki.vo.deviceusercertmanager.UserReqVO;

public interface DeviceUserCertManagerService {

  Result addUser(UserReqVO userReqVO);

  Result deleteUser(UserReqVO userReqVO);

  Result updateUser(UserReqVO userReqVO);

  Result getUserDetail(String sn);

  /**
   * Pages with currentPage and itemCount, and passes alg and type as extra parameters.
   */
  Result getUserList(Integer currentPage, Integer itemCount, String alg, Integer type);

  Result issueCert(IssueCertReqVo issueCertReqVo) throws Exception;
}
