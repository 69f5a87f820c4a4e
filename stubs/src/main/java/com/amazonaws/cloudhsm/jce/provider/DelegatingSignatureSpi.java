// Stand-in for the AWS CloudHSM JCE ECDSA signatures: signs and verifies in BouncyCastle.
package com.amazonaws.cloudhsm.jce.provider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Each initSign or initVerify first calls CloudHsmProvider.checkLogin and then replaces the held
 * BouncyCastle Signature with a new one. An algorithm that BouncyCastle lacks shows up as
 * InvalidKeyException at init time.
 */
class DelegatingSignatureSpi extends SignatureSpi {

    private final String algorithm;
    private Signature signature;

    DelegatingSignatureSpi(String algorithm) {
        this.algorithm = algorithm;
    }

    private Signature newSignature() throws InvalidKeyException {
        CloudHsmProvider.checkLogin();
        try {
            return Signature.getInstance(algorithm, CloudHsmProvider.BC);
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        signature = newSignature();
        signature.initVerify(publicKey);
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        signature = newSignature();
        signature.initSign(privateKey);
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        signature.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        signature.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        return signature.sign();
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        return signature.verify(sigBytes);
    }

    @Override
    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        throw new InvalidParameterException("no parameters");
    }

    @Override
    @Deprecated
    protected Object engineGetParameter(String param) {
        throw new InvalidParameterException("no parameters");
    }
}
