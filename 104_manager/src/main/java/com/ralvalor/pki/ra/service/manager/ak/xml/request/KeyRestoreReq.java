package com.ralvalor.pki.ra.service.manager.ak.xml.request;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.ralvalor.pki.ra.service.manager.ak.xml.common.Request;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.vo.KeyRestoreReqVO;

/**
 * AK密钥恢复请求xml对象
 */
@JacksonXmlRootElement(localName = "request")
public class KeyRestoreReq extends Request<KeyRestoreReqVO> {
}
