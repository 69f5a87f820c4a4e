/*
 * Produces random bytes from whichever source the global crypto configuration names. The
 * HSM-server flag is checked first and sends requests to the core software generator; otherwise
 * the crypto type picks an SDF device, the MINI_PCI_E helper or the SANC connection. The Base64
 * variants funnel into generateRandomBySdf, which under the HSM-server or SANC_HSM settings falls
 * back to generateRandom and otherwise uses an SdfRandom, switched to DONGJIN when that device is
 * configured.
 */
package com.ralvalor.pki.gmssl.crypto.utils;

import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRandom;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class GMSSLRandomUtils {
    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * length is passed through unchanged to the chosen source. A new SdfRandom is built per call
     * on the SDF branches, and unknown types use the core software generator.
     */
    public static byte[] generateRandom(int length) throws Exception {
        if (GMSSLPkiCryptoInit.isHsmServer()) {
            return com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(length);
        }
        switch (GMSSLPkiCryptoInit.getCryptoType()){
            case PCI_E:
                SdfRandom pcieRandom = new SdfRandom(SdfCryptoType.PCIE);
                return pcieRandom.generateRandom(length);

            case XDJA_HSM:
                SdfRandom hsmRandom = new SdfRandom(SdfCryptoType.YUNHSM);
                return hsmRandom.generateRandom(length);

            case DONGJIN_HSM:
                SdfRandom dJRandom = new SdfRandom(SdfCryptoType.DONGJIN);
                return dJRandom.generateRandom(length);
            case MINI_PCI_E:
                return MiniPcieXKFUtils.generateRandom(length);
            case SANC_HSM:
                return GMSSLSancConnectionUtils.getCryptConnection().generateRandom(length);

            default:
                return com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils.generateRandom(length);
        }
    }

    /**
     * 由yunhsm数字信封生成指定长度的随机数
     * 生成的结果为Base64编码的byte[]
     *
     * @param len 生成随机数的长度
     * @return Base64编码的随机数
     */
    public static String generateRandomByYunhsm(int len) throws Exception {
        // 联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
                // 东进硬加密机
                || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM) {
            // On the HSM server the DONGJIN type chosen here makes no difference, since
            // generateRandomBySdf checks the same flag first and uses generateRandom.
            return generateRandomBySdf(SdfCryptoType.DONGJIN, len);
        } else {
            return generateRandomBySdf(SdfCryptoType.YUNHSM, len);
        }

    }

    /**
     * 数字信封pcie生成指定长度的随机数
     * 生成的结果为Base64编码的byte[]
     *
     * @param len 生成随机数的长度
     * @return Base64编码的随机数
     */
    public static String generateRandomByPcie(int len) throws Exception {
        return generateRandomBySdf(SdfCryptoType.PCIE, len);

    }

    public static String generateRandomBySdf(SdfCryptoType sdfCryptoType, int len) throws Exception {
        //联动服务器
        if (GMSSLPkiCryptoInit.isHsmServer()
                // sansec联动
                || GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.SANC_HSM) {
            // The result is Base64-encoded whichever source generateRandom selected, so callers
            // always get text, never raw bytes.
            return Base64.toBase64String(generateRandom(len));
        } else {
            // A configured DONGJIN_HSM overrides whatever type the caller asked for, so
            // generateRandomByPcie also draws from the DONGJIN device in that setup.
            if(GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM)
            sdfCryptoType = SdfCryptoType.DONGJIN;

            SdfRandom sdfRandom = new SdfRandom(sdfCryptoType);
            byte[] random = sdfRandom.generateRandom(len);
            return GMSSLByteArrayUtils.base64Encode(random);
        }
    }
}
