/*
 * Creates a fresh elliptic-curve key pair and describes it as a JWK. The chained setters crv, kId
 * and keyUse must run before generatorES256, which generates the pair on the chosen curve and
 * fills a JWKey through its build methods. Coordinates and the private scalar are stored as
 * Base64URL strings, and any failure is logged and returned as null instead of thrown.
 */
package com.ralvalor.pki.oas.common.jwt;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECKeyUtils;
import com.ralvalor.pki.oas.common.enums.CRV;
import com.ralvalor.pki.oas.common.enums.KeyUse;
import com.ralvalor.pki.oas.common.jwt.base64.Base64URL;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import lombok.Data;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwkGenerator {

    private static final Logger log = LoggerFactory.getLogger(JwkGenerator.class);

    private CRV crv;

    private String kid;

    private KeyUse use;

    public JwkGenerator crv(CRV crv) {
        this.crv = crv;
        return this;
    }

    public JwkGenerator kId(String kid) {
        this.kid = kid;
        return this;
    }

    public JwkGenerator keyUse(KeyUse use) {
        this.use = use;
        return this;
    }

    /**
     * Both stages sit in try blocks that catch Exception, so an unset crv or use, or a key that is
     * not a Bouncy Castle EC key, ends in a logged error and a null result that callers must
     * check. A null kid is simply copied.
     */
    public JwkGenerator.JWKey generatorES256() {
        KeyPair keyPair;
        try {
            keyPair = GMSSLECKeyUtils.generateECKeyPair(crv.value);
        } catch (Exception e) {
            log.error("密钥生成失败", e);
            return null;
        }

        try {
            return new JWKey()
                .buildKty("EC")
                .buildUse(use.value)
                .buildCrv(crv.value)
                .buildKid(kid)
                .buildAlg("ES256")
                .buildXAndY(keyPair.getPublic())
                .buildD(keyPair.getPrivate());
        } catch (Exception e) {
            log.error("JWK生成失败", e);
            return null;
        }
    }

    @Data
    public class JWKey {

        private String kty;

        private String use;

        private String crv;

        private String kid;

        private String alg;

        /**
         * Left out of fastjson serialization, so the JSON form carries only the public part, while
         * d is still readable through its getter.
         */
        @JSONField(serialize = false)
        private String d;

        private String x;

        private String y;

        public JWKey buildKty(String kty) {
            this.kty = kty;
            return this;
        }

        public JWKey buildUse(String use) {
            this.use = use;
            return this;
        }

        public JWKey buildCrv(String crv) {
            this.crv = crv;
            return this;
        }

        public JWKey buildKid(String kid) {
            this.kid = kid;
            return this;
        }

        public JWKey buildAlg(String alg) {
            this.alg = alg;
            return this;
        }

        public JWKey buildXAndY(PublicKey publicKey) {
            BCECPublicKey bcecPublicKey = (BCECPublicKey) publicKey;
            // asUnsignedByteArray returns the minimal unsigned bytes, which can be shorter than 32
            // when a coordinate has leading zero bytes, so each value is passed through
            // changeByteArrayLength with a length of 32 before encoding.
            byte[] x = GMSSLByteArrayUtils.changeByteArrayLength(BigIntegers.asUnsignedByteArray(bcecPublicKey.getW().getAffineX()), 32);
            byte[] y = GMSSLByteArrayUtils.changeByteArrayLength(BigIntegers.asUnsignedByteArray(bcecPublicKey.getW().getAffineY()), 32);
            this.x = Base64URL.encode(x);
            this.y = Base64URL.encode(y);
            return this;
        }

        public JWKey buildD(PrivateKey privateKey) {
            BCECPrivateKey bcecPrivateKey = (BCECPrivateKey) privateKey;
            // The private scalar gets the same 32-byte treatment, and the cast fails for private
            // keys from other providers.
            byte[] d = GMSSLByteArrayUtils.changeByteArrayLength(BigIntegers.asUnsignedByteArray(bcecPrivateKey.getD()), 32);
            this.d = Base64URL.encode(d);
            return this;
        }
    }
}
