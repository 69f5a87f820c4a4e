/*
 * Contract for listing certificates and for downloading a CA certificate by system type and CA
 * name.
 */
package com.ralvalor.pki.api.certmanager;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.vo.certmanager.QueryCertVO;

import java.util.Map;

public interface CertManagerService {

  Result queryCertList(QueryCertVO queryCertVO);

  /**
   * Returns the certificate as raw bytes and may throw a checked exception.
   */
  byte[] downloadCaCert(SystemEnum systemType, String caName) throws Exception;

  /**
   * Returns the certificate inside a map together with extra information, and declares no checked
   * exception.
   */
  Map<String, Object> downloadCaCertWithInfo(SystemEnum systemType, String caName);

}
