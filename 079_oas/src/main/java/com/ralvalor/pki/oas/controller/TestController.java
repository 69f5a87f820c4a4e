/*
 * A standalone main checks an SM2 signature over a fixed three-part dotted token. It prints the
 * decoded header and payload and rebuilds an SM2 public key from two Base64URL-encoded
 * coordinates. It then verifies the third part against the first two using SM3withSM2 and prints
 * the boolean result.
 */
package com.ralvalor.pki.oas.controller;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.oas.common.jwt.base64.Base64URL;

import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;

public class TestController {


    public static void main(String[] args) throws Exception {
        String token = "eyJ0eXAiOiJKV1QiLCJhbGciOiJFUzI1NiJ9" +
                ".eyJhdWQiOiIxMjM0NTY3ODkiLCJpc3MiOiJodHRwczovL3NlcnZlci5leGFtcGxlLmNvbSIsImNuZi" +
                "I6eyJraWQiOiJodHRwczovL3NlcnZlci5leGFtcGxlLmNvbS41NTU0ZTE4MDc0MjE0MDRjOGQzNmJiZD" +
                "YzYzFmYTUyYSJ9LCJleHAiOjE1OTQxOTQ2OTkwNzcsImlhdCI6MTU5NDIwMTg5OTA3N30" +
                ".304602210090bad77f7e61a73e11aff602e0fd7464ec41068af9f6edeff7f73681f58efced02210083" +
                "ee9650757d02b4903d5e03b22a765d5f4344e0b6560eb198e8f521ebbd0516";

        String[] strs = StringUtils.split(token, ".");
        String header = strs[0];
        String playload = strs[1];

        System.out.println(Base64URL.decodeToString(header));
        System.out.println(Base64URL.decodeToString(playload));
        String sign = strs[2];
        // The X and Y coordinates are Base64URL text here, unlike KeyUtil, which takes them as
        // hex.
        byte[] x = Base64URL.decode("SpW0DSaQCQnWhW4XjO0noa4bUqG7uglJiT6H1Bj5YEs");
        byte[] y = Base64URL.decode("VNrpvmMcdbL9pGCKvNinkgJbe5wYtnssdiagi_sJtzY");

        PublicKey publicKey = GMSSLX509Utils.convertSM2PublicKey(x, y);
        // The signed input is the first two parts still in encoded form, joined by a dot, not the
        // decoded JSON.
        String str = header + "." +playload;

        // The third part is read as hex rather than Base64URL. The message bytes come from
        // getBytes() in the platform default charset.
        boolean flag = GMSSLECSignUtils.verify(publicKey,
                str.getBytes(),
                Hex.decode(sign),
                null,
                GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
        System.out.println(flag);
    }

}
