/*
 * Issues a signed JWT access token to a registered client. token finds the registration by
 * client_id, checks the request signature against the registered public key, then requires the
 * grant type to match the registered one and the scope to be the apply scope. Only then does
 * createJwtToken sign a token with the client's stored private JWK. Each failure comes back as a
 * failed Result with an error code instead of an exception, and the configured lifetime sets both
 * the token expiry and expires_in.
 */
package com.ralvalor.pki.oas.service.token.impl;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;
import com.ralvalor.pki.oas.common.bean.Result;
import com.ralvalor.pki.oas.common.config.SystemProperties;
import com.ralvalor.pki.oas.common.enums.ErrorCode;
import com.ralvalor.pki.oas.common.enums.SCOPE;
import com.ralvalor.pki.oas.common.jwt.JwtGenerator;
import com.ralvalor.pki.oas.common.jwt.base64.Base64URL;
import com.ralvalor.pki.oas.common.utils.KeyUtil;
import com.ralvalor.pki.oas.dao.JwkDao;
import com.ralvalor.pki.oas.dao.RegisterDao;
import com.ralvalor.pki.oas.entity.JwkDO;
import com.ralvalor.pki.oas.entity.RegisterInfoDO;
import com.ralvalor.pki.oas.service.token.TokenService;
import com.ralvalor.pki.oas.vo.TokenReq;
import com.ralvalor.pki.oas.vo.TokenResp;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.time.Instant;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TokenServiceImpl implements TokenService {

    private static final Logger log = LoggerFactory.getLogger(TokenServiceImpl.class);

    @Autowired
    SystemProperties systemProperties;

    @Autowired
    RegisterDao registerDao;

    @Autowired
    JwkDao jwkDao;

    @Override
    public Result token(TokenReq tokenReq) {

        RegisterInfoDO registerInfoDO = registerDao.findByClientId(tokenReq.getClient_id());
        if (null == registerInfoDO) {
            log.error("未找到注册信息.");
            return Result.fail(ErrorCode.INVALID_CLIENT);
        }

        try {
            byte[] signature = Base64URL.decode(tokenReq.getSign());
            //验证身份
            PublicKey publicKey = KeyUtil.getPublicKeyFromStr(registerInfoDO.getPubKey());
            // The signed data is the registered client name, encoded with the platform default
            // charset, so the client must sign exactly that name with the SM2 key matching its
            // registered public key.
            boolean flag = GMSSLECSignUtils.verify(publicKey, registerInfoDO.getClientName().getBytes(), signature, null,
                    GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName());
            if (!flag) {
                log.error("身份验证失败.");
                return Result.fail(ErrorCode.INVALID_CLIENT);
            }

            //grant_type校验
            flag = StringUtils.equals(tokenReq.getGrant_type(), registerInfoDO.getGrantTypes());
            // The check is exact and case-sensitive against the whole stored grant types string,
            // so a stored list of several types only accepts that same full string.
            if (!flag) {
                log.error("grant_type验证失败,注册的为:{}, 传入的为:{}", registerInfoDO.getGrantTypes(), tokenReq.getGrant_type());
                return Result.fail(ErrorCode.UNSUPPORTED_GRANT_TYPE);
            }

            //scope校验
            flag = StringUtils.equals(tokenReq.getScope(), SCOPE.APPLY.scope);
            if (!flag) {
                log.error("scope 错误, 需要值为:{}, 传入值为:{}", SCOPE.APPLY.scope, tokenReq.getScope());
                return Result.fail(ErrorCode.INVALID_SCOPE);
            }

            //组装返回Token
            String token = createJwtToken(registerInfoDO.getClientName(), registerInfoDO.getClientId());
            // createJwtToken returns null when no JWK exists or signing throws; isBlank treats
            // null as blank, so both cases become an internal error.
            if (StringUtils.isBlank(token)) {
                log.error("生成token失败.");
                return Result.fail(ErrorCode.SERVER_INTERNAL_EXCEPTION);
            }
            TokenResp tokenResp = new TokenResp();
            tokenResp.setAccess_token(token);
            tokenResp.setExpires_in(systemProperties.getExpires());
            return Result.success(tokenResp);
        } catch (Exception e) {
            // Any exception from decoding, key parsing or verification is reported as an internal
            // error, not as an invalid client.
            return Result.fail(ErrorCode.SERVER_INTERNAL_EXCEPTION);
        }
    }


    /**
     * Loads the private component d of the client's JWK, turns it into an SM2 key and signs. Times
     * are epoch milliseconds: with expires 3600 and issue time 1,000,000, exp is 4,600,000.
     */
    private String createJwtToken(String clientName, String clientId) {
        //组装头
        JwtGenerator.Header header = new JwtGenerator().new Header("ES256", "JWT");
        //颁发token 与过期时间
        Instant instant = Instant.now();
        JwtGenerator.Payload payload = new JwtGenerator().new Payload(systemProperties.getIss(), clientName,
                instant.plusSeconds(systemProperties.getExpires()).toEpochMilli(), instant.toEpochMilli(), clientId);

        //获取private jwk
        JwkDO jwkDO = jwkDao.findByClientId(clientId);
        if (null == jwkDO) {
            log.error("JWT 生成失败, 未找到clienId[{}] 对应的JWK", clientId);
            return null;
        }
        try {
            byte[] key = Base64URL.decode(jwkDO.getD());
            PrivateKey privateKey = GMSSLX509Utils.convertSM2PrivateKey(key);
            String token = new JwtGenerator().buildHeader(header).buildPayload(payload).buildPrivateKey(privateKey).generatorJwtES256();
            return token;
        } catch (Exception e) {
            log.error("JWT 生成失败, {}", e);
            return null;
        }
    }
}
