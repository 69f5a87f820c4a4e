/*
 * Parses an encoded EciesEncryptedKey and copies only its curve into an OEREciesEncryptedKey, as
 * an algorithm name in encryptType.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.itsca.oer.asn1.EccCurve;
import com.ralvalor.pki.itsca.oer.asn1.EciesEncryptedKey;
import com.ralvalor.pki.itsca.oer.cert.bean.OEREciesEncryptedKey;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

public class EciesEncryptedKeyHolder {

    public static OEREciesEncryptedKey build(byte[] buf) throws Exception {
        OEREciesEncryptedKey oereciesEncryptedKey = new OEREciesEncryptedKey();
        EciesEncryptedKey eciesEncryptedKey = EciesEncryptedKey.getInstance(buf);
        EccCurve eccCurve=  eciesEncryptedKey.getEccCurve();
        // The curve's encoded bytes are read as one unsigned integer. For example, 0x00 gives 0,
        // which maps to SGD_SM2.
        BigInteger value = BigIntegers.fromUnsignedByteArray(eccCurve.getEncode());
        if (value.intValue() == 0) {
            oereciesEncryptedKey.setEncryptType("SGD_SM2");
        } else if(value.intValue() == 1) {
            oereciesEncryptedKey.setEncryptType("NIST_P_256");
        } else {
            // Every value other than 0 and 1 lands here.
            oereciesEncryptedKey.setEncryptType("BRAINPOOL_P_256_R1");
        }
        return oereciesEncryptedKey;
    }

}
