/*
 * Signs data with an EC private key and returns an OER Signature holding the curve identifier and
 * the r and s values. An SdfPrivateKey is signed on the YUNHSM device, and the EccCurveTypeEnum
 * argument picks SM2 or SHA256withECDSA. Any other key is cast to BCECPrivateKey, and its own
 * curve decides the algorithm. Both paths yield a DER signature, which is split into r and s
 * before the Signature is filled.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.oer.base.OERObject;
import com.ralvalor.pki.oer.core.BCUtils;
import com.ralvalor.pki.oer.core.calculate.CalculateFactory;
import com.ralvalor.pki.oer.core.calculate.CalculateService;
import com.ralvalor.pki.oer.gbt.asn1.EccCurve;
import com.ralvalor.pki.oer.gbt.asn1.Signature;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;

import java.security.PrivateKey;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Curve;

public class SignatureBuilder {

    public static Signature build(PrivateKey privateKey, OERObject tobeSign) throws Exception {

        // Signs the object's OER encoding, so the bytes signed are exactly what getEncode returns.
        return build(privateKey, tobeSign.getEncode());
    }

    public static Signature build(PrivateKey privateKey, byte[] data) throws Exception {

        // Defaults to SM2. The curve argument affects only hardware keys, because software keys
        // are classified by their own curve.
        return build(privateKey, data, EccCurveTypeEnum.SGD_SM2);
    }

    public static Signature build(PrivateKey privateKey, byte[] data, EccCurveTypeEnum eccCurveTypeEnum) throws Exception {

        byte[] r;
        byte[] s;
        EccCurve eccCurve;

        try {
            byte[] sign;

            // 使用加密机 进行 签名。
            if (privateKey instanceof SdfPrivateKey) {
                if (eccCurveTypeEnum == EccCurveTypeEnum.SGD_SM2) {
                    // 使用加密机 带用户ID 进行 SM2 签名
                    sign = GMSSLSM2SignUtils.signBySdfWithUserId(SdfCryptoType.YUNHSM, ((SdfPrivateKey) privateKey).getIndex(),
                            new String(((SdfPrivateKey) privateKey).getPassword()), "China".getBytes(), data);
                    eccCurve = new EccCurve(EccCurve.SGD_SM2);
                } else if (eccCurveTypeEnum == EccCurveTypeEnum.NIST_P_256) {
                    // NIST 用 SHA256withECDSA 算法签名。注意传参【未摘要】
                    sign = GMSSLECSignUtils.signByYunHsm(((SdfPrivateKey) privateKey).getIndex(),
                            new String(((SdfPrivateKey) privateKey).getPassword()),
                            data, GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
                    eccCurve = new EccCurve(EccCurve.NIST_P_256);
                } else {
                    throw new Exception("暂不支持该曲线 " + eccCurveTypeEnum);
                }
            }
            // 使用BC私钥进行签名。
            else {

                // A key that is neither an SdfPrivateKey nor a BCECPrivateKey fails this cast, and
                // the catch below wraps it like any other error.
                BCECPrivateKey key = (BCECPrivateKey) privateKey;

                if (key.getParameters().getCurve() instanceof SM2P256V1Curve) {
                    // 使用BC 计算服务 带用户ID 进行 SM2 签名
                    CalculateService calculateService = CalculateFactory.getInstance(CalculateFactory.CalculateType.BC);
                    sign = calculateService.sm2SignWithUserId(privateKey, data);
                    eccCurve = new EccCurve(EccCurve.SGD_SM2);
                } else if (key.getParameters().getCurve() instanceof SecP256R1Curve) {
                    sign = GMSSLBCSignUtils.generateSignature(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                            privateKey, data); // 注意传参【未摘要】
                    eccCurve = new EccCurve(EccCurve.NIST_P_256);
                } else {
                    throw new Exception("暂不支持该曲线类型 " + key.getParameters().getCurve());
                }
            }

            // Both signing paths return DER, so one decoder serves SM2 and ECDSA alike. The assert
            // is checked only when assertions are enabled.
            byte[][] derDecode = BCUtils.sm2SignDerDecode(sign);
            assert derDecode != null && derDecode.length == 2;
            r = derDecode[0];
            s = derDecode[1];

        } catch (Exception e) {
            // Every failure, including an unsupported curve, surfaces as a plain Exception whose
            // cause is the original exception.
            throw new Exception(e);
        }

        Signature signature = new Signature();
        signature.setEccCurve(eccCurve);
        signature.setR(r);
        signature.setS(s);
        return signature;
    }
}
