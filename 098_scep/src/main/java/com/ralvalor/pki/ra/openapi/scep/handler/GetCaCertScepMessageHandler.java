/*
 * Answers a SCEP CA-certificate request with a PEM PKCS#7 chain. The chain comes from the
 * service's RA signing-certificate p7b. When the configured key algorithm is not SM2, the RA
 * encryption certificate is appended. The list is re-encoded by P7bUtils as a certs-only bundle. A
 * failed service lookup returns the service Result unchanged, while exceptions become
 * CREATE_CERT_REP_STRUCTURE_EXCEPTION.
 */
package com.ralvalor.pki.ra.openapi.scep.handler;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.openapi.core.handler.IScepCaMessageHandler;
import com.ralvalor.pki.ra.openapi.scep.common.P7bUtils;
import com.ralvalor.pki.ra.service.manager.scep.ScepCertService;

import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("getCaCertScepMessageHandler")
public class GetCaCertScepMessageHandler implements IScepCaMessageHandler {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    ScepCertService scepCertService;

    /**
     * 处理获取CA证书链消息
     * @return
     */
    public Result handleMessage() {
        Result result = new Result();
        try {
            //获取ra签名证书
            result = scepCertService.getRaCert(2);
            if (!result.isSuccess()) {
                logger.info("获取RA签名证书失败 "+JsonUtils.object2Json(result));
                return result;
            }
            //从p7b字符串中获取证书集合
            String raCertP7b = (String)result.getInfo();
            List<X509Certificate> certListFromP7b = P7bUtils.resolveCertChain(raCertP7b);
            // For SM2 the response carries only the signing chain; for other algorithms,
            // getRaCert(3) supplies a single encryption certificate that joins the list.
            boolean single = CommonVariable.getKeyAlgName().equals("SM2");
            if(!single){
                //判断加密方式，获取ra加密证书
                result = scepCertService.getRaCert(3);
                if (!result.isSuccess()) {
                    logger.info("获取RA加密证书失败 "+JsonUtils.object2Json(result));
                    return result;
                }
                //从证书字符串中获取证书对象
                String raEncCert = (String)result.getInfo();
                X509Certificate encCert = CertUtils.getCertFromStr(raEncCert);
                //将sign证书和enc证书结合
                certListFromP7b.add(encCert);
            }
            //转换为p7b格式的pem字符串
            String certChainByCerts = P7bUtils.createCertChainByCerts(certListFromP7b);
            result.setInfo(certChainByCerts);
            result.setContentType("application/x-509-ca-ra-cert");
            logger.info("服务端返回的数据内容为："+certChainByCerts);
        } catch (Exception e) {
            logger.error("构建返回数据结构内部异常",e);
            result.setError(ErrorEnum.CREATE_CERT_REP_STRUCTURE_EXCEPTION);
            return result;
        }
        return result;
    }
}
