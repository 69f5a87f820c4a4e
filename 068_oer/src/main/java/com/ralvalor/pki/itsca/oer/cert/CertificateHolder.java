/*
 * Parses an OER certificate and returns only its verification public key, wrapped in an
 * OERCertificate. The key's ECC point is re-encoded and passed to EccPointHolder, whose result
 * supplies the PublicKey. A null result is treated as a certificate without a point value.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.cert.bean.OERCertificate;
import com.ralvalor.pki.itsca.oer.cert.bean.OEREccPoint;

/**
 * 解析 OER 编码的证书
 */
public class CertificateHolder {

    /**
     * @param encode 证书编码
     * @return 证书信息，验签公钥按 SM2 还原
     */
    public static OERCertificate build(byte[] encode) throws Exception {
        Certificate certificate = Certificate.getInstance(encode);
        OEREccPoint oerEccPoint = EccPointHolder.build(certificate.getTbsCert().getSubjectAttribute().getVerifyKey().getEccPoint().getEncode());
        if (oerEccPoint == null) {
            throw new Exception("certificate verify key has no point value");
        }
        OERCertificate oerCertificate = new OERCertificate();
        oerCertificate.setSignPublicKey(oerEccPoint.getPublicKey());
        return oerCertificate;
    }
}
