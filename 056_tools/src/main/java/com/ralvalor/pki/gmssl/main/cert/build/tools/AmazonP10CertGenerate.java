/*
 * Command-line tool that opens an HSM session with the given credentials and builds a PKCS#10
 * request for the key pair at a given index. The request is signed inside the HSM and verified. It
 * is written to a file, then verified again after getBCInstance is called. If either check fails
 * or any exception occurs, the process exits with status 1.
 */
package com.ralvalor.pki.gmssl.main.cert.build.tools;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLP10Utils;

import java.security.PublicKey;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmazonP10CertGenerate {

    private static Logger logger = LoggerFactory.getLogger(AmazonP10CertGenerate.class);

    public static void main(String[] args) throws Exception {
        // Takes six positional arguments: index, subject DN, signature algorithm, user, password
        // and output directory. Fewer than six, or a non-numeric index, throws before the HSM is
        // initialised.
        int index = Integer.valueOf(args[0]);
        String subjectDN = String.valueOf(args[1]);
        String sigAlg = String.valueOf(args[2]);
        String user = String.valueOf(args[3]);
        String password = String.valueOf(args[4]);
        String path = String.valueOf(args[5]);

        GMSSLPkiCryptoInit.getAmazonHsmInstance(user,password);
        AmazonP10CertGenerate.generateP10(index, subjectDN, sigAlg,path);
    }


    public static void generateP10(int index, String cn, String SigAlgorithmName,String path) {
        try {
            logger.debug("#####################generateP10  {} test start ########################", cn);
            int j = index;
            PublicKey publicKey = GMSSLECKeyUtils.getPublicKeyFromHardware(j, GMSSLECKeyUtils.NISTp256, false);

            logger.debug("导出对应索引公钥为：{}", publicKey);


            SdfPrivateKey sdfPrivateKey = new SdfPrivateKey(j,"");

            PKCS10CertificationRequest pkcs10CertificationRequest = GMSSLP10Utils.generateP10(cn, publicKey, sdfPrivateKey, SigAlgorithmName, false);
            boolean boolByGMSSL = GMSSLP10Utils.verifyP10(pkcs10CertificationRequest);


            // The output name joins the subject DN and the index; for example, "CN=demo" with
            // index 52 gives "CN=demo_52".
            String result = cn + "_" + j;
            GMSSLP10Utils.writeP10ToFile(path, result, pkcs10CertificationRequest);
            GMSSLPkiCryptoInit.getBCInstance();
            boolean boolByBC = GMSSLP10Utils.verifyP10(pkcs10CertificationRequest);
            logger.debug("verifyByHsm {} ", boolByGMSSL);
            logger.debug("verifyByBc {} ", boolByBC);
            // The file has already been written by this point, so a request that fails either
            // check still stays on disk.
            if (!boolByGMSSL || !boolByBC) {
                logger.error("#####################generateP10   test error ########################");
                System.exit(1);
            }
            logger.debug("#####################generateP10   test success ########################");
        } catch (Exception e) {
            logger.error("#####################generateP10   test error ########################", e);
            System.exit(1);
        }
    }

}
