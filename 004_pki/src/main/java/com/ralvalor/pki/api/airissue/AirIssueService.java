package com.ralvalor.pki.api.airissue;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.airissue.AuthenticationByPhoneVO;
import com.ralvalor.pki.vo.airissue.CertApplyVO;
import com.ralvalor.pki.vo.airissue.CertRevokeVO;
import com.ralvalor.pki.vo.airissue.CertSearchVO;

/**
 * Every operation but checkPhoneNo takes a header string next to its VO. Of these, only certApply
 * declares a checked exception.
 */
public interface AirIssueService {

  /**
   * 下发证书认证信息
   *
   * @param certAuthVO
   * @param header
   * @return
   */
  Result authentication(AuthenticationByPhoneVO certAuthVO, String header);

  /**
   * 申请证书
   *
   * @param certApplyVO
   * @param header
   * @return
   */
  Result certApply(CertApplyVO certApplyVO, String header) throws Exception;

  /**
   * 吊销证书
   *
   * @param certRevokeVO
   * @param header
   * @return
   */
  Result certRevoke(CertRevokeVO certRevokeVO, String header);

  /**
   * 根据手机号查询证书
   *
   * @param certSearchVO
   * @param header
   * @return
   */
  Result certSearch(CertSearchVO certSearchVO, String header);

  /**
   * 校验该手机是否绑定过
   * @param phoneNo
   * @return
   */
  Result checkPhoneNo(String phoneNo);
}
