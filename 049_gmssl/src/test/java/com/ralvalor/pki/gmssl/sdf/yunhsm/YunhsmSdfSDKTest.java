package com.ralvalor.pki.gmssl.sdf.yunhsm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

/**
 * YunhsmSdfSDK on the YunHSM library stand-in (java.library.path and $YUNHSMSDK_CONF are set in
 * this module's pom): keys by index behind their access code.
 */
class YunhsmSdfSDKTest {

    private static final int INDEX = 7;

    private static final byte[] PIN = "yunhsm-test".getBytes();

    @Test
    void signsAndOpensEnvelopesByKeyIndex() throws Exception {
        Path config = Paths.get(System.getenv("YUNHSMSDK_CONF"));
        Files.createDirectories(config.getParent());
        if (!Files.exists(config)) {
            Files.createFile(config);
        }
        YunhsmSdfSDK sdk = new YunhsmSdfSDK();
        byte[] digest = new byte[32];
        new SecureRandom().nextBytes(digest);

        SdfECCPublicKey signKey = sdk.exportSignPublicKeyEcc(INDEX);
        SdfECCSignature signature = sdk.internalSignECC(INDEX, PIN, digest);
        sdk.externalVerifyECC(signKey, digest, signature);
        assertThrows(SdfSDKException.class, () -> sdk.externalVerifyECC(signKey, new byte[32], signature));
        assertThrows(SdfSDKException.class, () -> sdk.internalSignECC(INDEX, "other".getBytes(), digest));

        SdfSymmetricKeyHandle envelope = sdk.generateKeyWithEpkEccKeyHandle(sdk.exportEncPublicKeyEcc(INDEX));
        byte[] cipher = sdk.encrypt(envelope.getHandle(), SdfAlgIdSymmetric.SGD_SM4_ECB, null, digest);
        sdk.destroyKey(envelope.getHandle());
        long[] opened = sdk.importKeyWithIskEcc(INDEX, PIN, envelope.getCipherKey());
        assertArrayEquals(digest, sdk.decrypt(opened, SdfAlgIdSymmetric.SGD_SM4_ECB, null, cipher));
        sdk.destroyKey(opened);
    }
}
