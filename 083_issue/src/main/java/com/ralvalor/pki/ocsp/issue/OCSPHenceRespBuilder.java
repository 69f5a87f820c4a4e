/*
 * Builds an OCSPResp from a status code, an optional BasicOCSPResp and a numeric response type
 * taken from ResponseTypeEnum. The basic response is encoded, wrapped in an octet string and
 * placed in ResponseBytes under the object identifier that the type selects. A null response gives
 * a status-only reply. Encoding failures, unknown type codes and other response classes all
 * surface as OCSPException.
 */
package com.ralvalor.pki.ocsp.issue;

import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义OCSP的响应消息生成工具，用于实现对OCSP响应类型的扩展
 */
public class OCSPHenceRespBuilder extends OCSPRespBuilder {

    private Logger logger = LoggerFactory.getLogger(getClass());


    /**
     * 根据响应状态码、响应数据、响应类型编码响应数据
     *
     * @param status       响应状态码#{@link org.bouncycastle.asn1.ocsp.OCSPResponseStatus}
     * @param response     响应对象，为空时只编码状态码；否则须为#{@link BasicOCSPResp}，其编码按响应类型放入响应数据
     * @param responseType ResponseTypeEnum 1. id-pkix-ocsp ；2.id-pkix-ocsp-basic
     * @return response
     * @throws OCSPException 编码失败、响应类型或响应对象不受支持时抛出
     */
    public OCSPResp build(int status, Object response, int responseType) throws OCSPException {
        // A null response leaves ResponseBytes absent, so only the status is encoded and
        // responseType is never checked.
        if (response == null) {
            return new OCSPResp(new OCSPResponse(new OCSPResponseStatus(status), null));
        } else if (response instanceof BasicOCSPResp) {
            BasicOCSPResp ocspResponse = (BasicOCSPResp) response;
            DEROctetString octs;
            try {
                // An IOException while encoding is rethrown as OCSPException, so callers handle a
                // single exception type.
                octs = new DEROctetString(ocspResponse.getEncoded());
            } catch (IOException e) {
                throw new OCSPException("can't encode object.", e);
            }
            ResponseBytes bytes = null;
            // Type 1 tags the bytes as id_pkix_ocsp and type 2 as id_pkix_ocsp_basic; for example,
            // 2 marks the same payload as a basic response.
            if (ResponseTypeEnum.ID_PKIX_OCSP.type == responseType) {
                bytes = new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp, octs);
            } else if (ResponseTypeEnum.ID_PKIX_OCSP_BASIC.type == responseType) {
                bytes = new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic, octs);
            } else {
                logger.error("不支持的OCSP响应类型");
                throw new OCSPException("unsupported response type");
            }
            return new OCSPResp(new OCSPResponse(new OCSPResponseStatus(status), bytes));
        } else {
            // Non-null objects of any class other than BasicOCSPResp end here.
            throw new OCSPException("unknown response object");
        }
    }
}
