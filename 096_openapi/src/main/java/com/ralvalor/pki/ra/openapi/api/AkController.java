/*
 * Exposes one POST endpoint that takes an AK request as raw XML text and routes it by the head
 * method value. It parses the text twice with the XML converter's ObjectMapper. The first parse is
 * a tree read to find the method; the second binds the text to the request class for that method.
 * The matching AkService call then runs. A successful Result returns its info as the XML response
 * body. A failed Result, or an unknown method, writes an error response through the given
 * HttpServletResponse.
 */
package com.ralvalor.pki.ra.openapi.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.service.manager.ak.AkService;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertApplyReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertDownReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertRevokeReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.CertUpdateReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.KeyRestoreReq;
import com.ralvalor.pki.ra.service.manager.ak.xml.request.UserRegisterReq;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.converter.xml.MappingJackson2XmlHttpMessageConverter;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * AK接口：XML请求按报文头的 method 交给 AkService，应答为XML（ConfigXml 配置的XML转换器）
 */
@RestController
public class AkController {

    @Autowired
    private AkService akService;
    @Autowired
    private MappingJackson2XmlHttpMessageConverter xmlConverter;

    @RequestMapping(value = "/v1/ra-openapi/ak", method = RequestMethod.POST, produces = MediaType.APPLICATION_XML_VALUE)
    public Object ak(@RequestBody String xml, HttpServletResponse resp) throws IOException {
        // Borrows the injected converter's mapper, so requests are read with the same XML settings
        // used to write responses.
        ObjectMapper mapper = xmlConverter.getObjectMapper();
        Result result;
        // Jackson's XML tree leaves out the root element name, so the path starts at datagram.
        // path() gives a missing node rather than null, so an absent element becomes "" and falls
        // to default.
        switch (mapper.readTree(xml).path("datagram").path("head").path("method").asText()) {
            case "userRegister":
                // Parses the same XML text a second time into the typed request. Malformed or
                // mismatched XML makes readValue throw IOException, which leaves the method
                // uncaught.
                result = akService.userRegister(mapper.readValue(xml, UserRegisterReq.class));
                break;
            case "certApply":
                result = akService.certApply(mapper.readValue(xml, CertApplyReq.class));
                break;
            case "certDown":
                result = akService.certDown(mapper.readValue(xml, CertDownReq.class));
                break;
            case "certUpdate":
                result = akService.certUpdate(mapper.readValue(xml, CertUpdateReq.class));
                break;
            case "certRevoke":
                result = akService.certRevoke(mapper.readValue(xml, CertRevokeReq.class));
                break;
            case "keyRestore":
                result = akService.keyRestore(mapper.readValue(xml, KeyRestoreReq.class));
                break;
            default:
                // Any method string outside the six cases, including an empty one, ends here
                // without calling AkService.
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // On success only the info payload is returned, and Spring serializes it as XML. Otherwise
        // the Result writes its own error to the response.
        return result.isSuccess() ? result.getInfo() : result.resp(resp, result);
    }
}
