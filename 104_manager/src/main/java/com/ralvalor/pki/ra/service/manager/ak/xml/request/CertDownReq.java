package com.ralvalor.pki.ra.service.manager.ak.xml.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.Request;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.CertDownReqVO;

/**
 * AK证书下载请求xml对象
 */
@JacksonXmlRootElement(localName = "request")
public class CertDownReq extends Request<CertDownReqVO> {
}
