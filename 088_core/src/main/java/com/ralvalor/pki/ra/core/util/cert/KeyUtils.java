/*
 * Generates a key pair from an algorithm name, and only the RSA branch uses keyLength. "SM2" goes
 * to the SM2 generator, and every other name gets a curve key on secp256r1.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 秘钥 生成工具类
 *
 */
public class KeyUtils {

    private static Logger logger = LoggerFactory.getLogger(KeyUtils.class);

    /**
     * 生成密钥对
     * @param keyAlgName
     * @param keyLength
     * @return
     * @throws Exception
     */
    public static KeyPair genKeyPair(String keyAlgName, int keyLength) throws Exception {

        KeyPair keyPair = null;

        // The name match ignores case, so "rsa" also selects RSA.
        if("RSA".equalsIgnoreCase(keyAlgName)){
            KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA");
            kpGen.initialize(keyLength);
            return kpGen.generateKeyPair();
        }else if("SM2".equalsIgnoreCase(keyAlgName)){

            // 生成第三方国密SM2 密钥对
            keyPair = GMSSLX509Utils.generateSM2KeyPair();
        }else{
            //生成第三方ECDSA 密钥对
            keyPair = GMSSLECUtils.generateKeyPair(NISTNamedCurves.getName(SECObjectIdentifiers.secp256r1));
        }
        return keyPair;
    }

    /**
     * Generates an SM2 pair and logs any failure instead of throwing it.
     */
    public static void main(String[] args) {
        KeyPair keyPair = null;
        try {
            keyPair = genKeyPair("SM2", 256);
            keyPair.getPrivate();
        } catch (Exception e) {
            logger.error("获取密钥对异常",e);
        }
    }
}
