package com.ralvalor.pki.ra.service.manager.ak.xml.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.Request;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertApplyReqVO;

/**
 * AK证书申请请求xml对象
 */
@JacksonXmlRootElement(localName = "request")
public class CertApplyReq extends Request<CertApplyReqVO> {
}
