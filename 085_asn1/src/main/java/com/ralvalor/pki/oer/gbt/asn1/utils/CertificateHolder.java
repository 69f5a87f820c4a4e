/*
 * Decodes an OER certificate and returns only its signature verification public key, rebuilt from
 * the certificate's subject point on the curve the certificate names.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.gbt.asn1.Certificate;
import com.ralvalor.pki.oer.gbt.asn1.PublicVerifyKey;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OERCertificate;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OEREccPoint;

/**
 * 解析 OER 编码的证书
 */
public class CertificateHolder {

    /**
     * @param encode 证书编码
     * @return 证书信息；验签公钥按证书中的曲线还原
     */
    public static OERCertificate build(byte[] encode) throws Exception {
        Certificate certificate = Certificate.getInstance(encode);
        PublicVerifyKey verifyKey = certificate.getTbsCert().getSubjectAttribute().getVerifyKey();
        OEREccPoint oerEccPoint = EccPointHolder.build(verifyKey.getEccPoint().getEncode(), verifyKey.getEccCurve());
        // A null point is turned into an exception with a message here, instead of failing later
        // at getPublicKey.
        if (oerEccPoint == null) {
            throw new Exception("certificate verify key has no point value");
        }
        OERCertificate oerCertificate = new OERCertificate();
        oerCertificate.setSignPublicKey(oerEccPoint.getPublicKey());
        return oerCertificate;
    }
}
