/*
 * Creates on the card the six files one key container needs: sign and encryption public keys (64
 * bytes each), the two private keys (32 bytes each) and the two certificates (2048 bytes each).
 * The public entry point maps a container number to its file IDs through MiniPcieIndexEnum and
 * then calls the private helper once per file. The helper creates the file with the class password
 * and stops the run at the first failure.
 */
package com.ralvalor.pki.gmssl.minipcie.demo;

import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;
import com.ralvalor.SafeKey.utils.MiniPcieXKFUtils;

import org.bouncycastle.util.encoders.Hex;

/**
 * 在卡内为密钥容器创建文件：签名/加密公钥、私钥及证书文件
 */
public class MiniPcieCreateFile {

    /**
     * Every createFile call in this class passes this same access password.
     */
    private static String password = "111111";

    /** 公钥文件：x(32) || y(32) */
    private static final int PUBLIC_KEY_SIZE = 64;
    /** 私钥文件：d(32) */
    private static final int PRIVATE_KEY_SIZE = 32;
    /** 证书文件 */
    private static final int CERT_SIZE = 2048;

    /**
     * Files are created in a fixed order: sign public, sign private, enc public, enc private, sign
     * cert, enc cert. If the helper throws part way through, the files already created stay on the
     * card, and the completion banner is printed only after all six succeed.
     */
    public static void createFile(int fileId) throws Exception {
        MiniPcieIndexEnum indexEnum = MiniPcieIndexEnum.getInfoFromIndex(fileId);
        createFile(indexEnum.getSignPublicKeyIndex(), PUBLIC_KEY_SIZE);
        createFile(indexEnum.getSignPrivateIndex(), PRIVATE_KEY_SIZE);
        createFile(indexEnum.getEncPublicKeyIndex(), PUBLIC_KEY_SIZE);
        createFile(indexEnum.getEncPrivateIndex(), PRIVATE_KEY_SIZE);
        createFile(indexEnum.getSignCertIndex(), CERT_SIZE);
        createFile(indexEnum.getEncCertIndex(), CERT_SIZE);
        System.out.println("#################################");
        System.out.println("##########创建" + fileId + "号容器文件完成#######");
        System.out.println("#################################");
    }

    private static void createFile(byte[] id, int size) throws Exception {
        // MiniPcieXKFUtils reports failure as false, not as an exception, so this turns it into an
        // exception that names the file ID in hex.
        if (!MiniPcieXKFUtils.createFile(id, size, password)) {
            throw new Exception("创建文件失败 " + Hex.toHexString(id));
        }
        System.out.println("创建文件 " + Hex.toHexString(id) + " 大小 " + size);
    }
}
