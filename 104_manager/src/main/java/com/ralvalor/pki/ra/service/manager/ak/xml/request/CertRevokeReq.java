package com.ralvalor.pki.ra.service.manager.ak.xml.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.Request;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertRevokeReqVO;

/**
 * AK证书吊销请求xml对象
 */
@JacksonXmlRootElement(localName = "request")
public class CertRevokeReq extends Request<CertRevokeReqVO> {
}
