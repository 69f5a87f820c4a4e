/*
 * Signs the text "test sign" with the private key held in the HSM at key index 52. It then
 * verifies the signature twice against the public key exported from that slot and prints each
 * result. The first check runs under the HSM initialisation and the second runs after
 * getBCInstance is called.
 */
package com.ralvalor.pki.gmssl.main.cert.build.tools;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.security.PublicKey;

public class AmazonHsmInitTest {

    public static void main(String[] args) throws Exception {

        GMSSLPkiCryptoInit.getAmazonHsmInstance("hsm_operator","PASSWORD_PLACEHOLDER");

        // The same index selects both the exported public key and the SdfPrivateKey, so the check
        // holds only if they are one pair.
        int index = 52;
        PublicKey publicKey = GMSSLECKeyUtils.getPublicKeyFromHardware(index, GMSSLECKeyUtils.NISTp256, false);
        byte[] data = "test sign".getBytes();


        // Sign with the HSM-held private key, then verify once via the HSM and once via BC
        SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(index,"");
        byte[] sig = GMSSLECSignUtils.sign(sdfPrivateKey,data, null, GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        boolean boolByGMSSL = GMSSLECSignUtils.verify(publicKey,data, sig, null, GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        System.out.println(boolByGMSSL);

        // The public key and signature from the HSM session are reused unchanged, so this call
        // changes only the initialisation the second verify runs under.
        GMSSLPkiCryptoInit.getBCInstance();
        boolean boolByBC = GMSSLECSignUtils.verify(publicKey,data, sig, null, GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
        System.out.println(boolByBC);
    }
}
