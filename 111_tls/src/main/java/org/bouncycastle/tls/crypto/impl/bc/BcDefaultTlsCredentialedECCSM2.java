/*
 * Server credentials holding two private keys: the signature key drives the inherited signer, and
 * the encryption key decrypts the client's pre-master secret. The constructor gives the parent a
 * signer built by makeSigner and a one-certificate chain holding only the signing leaf.
 * getCertificate, however, returns the full combined chain stored here. Both makeSigner and
 * decrypt branch on the crypto type. With BcTlsCrypto, the key is parsed from its encoding into
 * Bouncy Castle parameters; with BcTlsCryptoSdf, the key must be an SdfPrivateKey and goes to the
 * Sdf classes.
 */
package org.bouncycastle.tls.crypto.impl.bc;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfECEngine;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;

import java.io.IOException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.DefaultTlsCredentialedSigner;
import org.bouncycastle.tls.GMSSLUtils;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsCredentialedDecryptor;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsSecret;
import org.bouncycastle.tls.crypto.TlsSigner;
import org.bouncycastle.tls.crypto.impl.AbstractTlsCrypto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BcDefaultTlsCredentialedECCSM2
        extends DefaultTlsCredentialedSigner
        implements TlsCredentialedDecryptor {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * For BcTlsCrypto, the key's encoding must be a PrivateKeyInfo that PrivateKeyFactory turns
     * into ECPrivateKeyParameters. Any other result, or a parse IOException, becomes
     * IllegalArgumentException.
     */
    private static TlsSigner makeSigner(AbstractTlsCrypto crypto, PrivateKey privateKey ) {
        if (crypto instanceof BcTlsCrypto) {
            PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(privateKey.getEncoded());
            if (privateKeyInfo == null) {
                throw new IllegalArgumentException("'privateKey' type not supported: " + privateKey.getClass().getName());
            }
            AsymmetricKeyParameter parameter ;
            try {
                parameter = PrivateKeyFactory.createKey(privateKeyInfo);
            } catch (IOException e) {
                throw new IllegalArgumentException("'privateKey' type not supported: " + privateKey.getClass().getName());
            }
            if (parameter instanceof ECPrivateKeyParameters){
                TlsSigner signer = new BcTlsSM2Signer((BcTlsCrypto)crypto, parameter);
                return signer;
            }
            throw new IllegalArgumentException("'privateKey' type not supported: " + privateKey.getClass().getName());
        }else if (crypto instanceof BcTlsCryptoSdf) {
            if (!(privateKey instanceof SdfPrivateKey)) {
                throw new IllegalArgumentException("'privateKey' type not supported: " + privateKey.getClass().getName());
            }
            return new BcTlsSM2SignerSdf((BcTlsCryptoSdf)crypto, new SdfECKeyParameters((SdfPrivateKey)privateKey));
        }else {
            throw new IllegalArgumentException("un supported: " + crypto.getClass().getName());
        }
    }
    /**
     * Wraps only index 0 of the combined chain, so the parent class sees just the signing leaf.
     */
    private static Certificate makeSignerCertificate(Certificate gmsslCertificate) {
        return new Certificate(new TlsCertificate[]{GMSSLUtils.getSignatureCertificate(gmsslCertificate)});
    }
    /**
     * Kept so that decrypt can choose its branch and key after construction.
     */
    protected AbstractTlsCrypto crypto;
    protected PrivateKey signaturePrivateKey;
    protected PrivateKey encryptionPrivateKey;
    protected Certificate gmsslCertificate;

    public BcDefaultTlsCredentialedECCSM2(TlsCryptoParameters cryptoParams, AbstractTlsCrypto crypto,
                                          Certificate gmsslCertificate, PrivateKey signaturePrivateKey,
                                          PrivateKey encryptionPrivateKey,SignatureAndHashAlgorithm signatureAndHashAlgorithm) {
        // makeSigner and makeSignerCertificate are static because they run inside the super call,
        // before any field of this object is set.
        super(cryptoParams, makeSigner(crypto,signaturePrivateKey), makeSignerCertificate(gmsslCertificate), signatureAndHashAlgorithm);

        this.gmsslCertificate = gmsslCertificate;
        this.signaturePrivateKey = signaturePrivateKey;
        this.encryptionPrivateKey = encryptionPrivateKey;
        this.crypto = crypto;
    }

    /**
     * Sends the full chain with both leaves, not the single-certificate chain given to super.
     */
    @Override
    public Certificate getCertificate() {
        return gmsslCertificate;
    }

    @Override
    public TlsSecret decrypt(TlsCryptoParameters cryptoParams, byte[] ciphertext) throws IOException {

        // With BcTlsCrypto, the encryption key is parsed again on every call and cast to
        // ECKeyParameters, so it must be an EC key.
        if (crypto instanceof BcTlsCrypto) {
            PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(encryptionPrivateKey.getEncoded());
            if (privateKeyInfo == null) {
                throw new IllegalArgumentException("'privateKey' type not supported: " + encryptionPrivateKey.getClass().getName());
            }
            AsymmetricKeyParameter parameter = PrivateKeyFactory.createKey(privateKeyInfo);
            return safeDecryptPreMasterSecret((ECKeyParameters) parameter, ciphertext);
        } else if (crypto instanceof BcTlsCryptoSdf) {
            return  safeDecryptPreMasterSecretSdf((BcTlsCryptoSdf)crypto, ciphertext);
        } else {
            throw new IllegalArgumentException("'crypto' type not supported: " + crypto.getClass().getName());
        }
    }

    /**
     * Any failure in decryption or secret creation becomes a decrypt_error alert, with the cause
     * attached.
     */
    protected TlsSecret safeDecryptPreMasterSecret(ECKeyParameters ecServerPrivateKey , byte[] encryptedPreMasterSecret)
            throws TlsFatalAlert {
        try {

            //解密
            byte[] M = GMSSLSM2EncryptUtils.decryptASN1ByBC(ecServerPrivateKey,encryptedPreMasterSecret);

            return crypto.createSecret(M);
        } catch (Exception e) {
            throw new TlsFatalAlert(AlertDescription.decrypt_error, e);
        }
    }
    /**
     * The engine is initialised for decryption and released in finally, whether decryption
     * succeeds or throws. Every exception, including a failed cast of a key that is not an
     * SdfPrivateKey, becomes decrypt_error.
     */
    protected TlsSecret safeDecryptPreMasterSecretSdf(BcTlsCryptoSdf crypto, byte[] encryptedPreMasterSecret)
            throws TlsFatalAlert {
        try {

            SdfPrivateKey pPrivateKey = (SdfPrivateKey) encryptionPrivateKey;
            SdfECKeyParameters parameters = new SdfECKeyParameters(pPrivateKey);
            SdfECEngine pSM2Engine = new SdfECEngine(crypto.getSdfCryptoType());
            byte[] M;
            try {
                //初始化SM2引擎
                pSM2Engine.init(false, parameters);
                //SM2解密
                M = pSM2Engine.decryptASN1(encryptedPreMasterSecret);
            } finally {
                //释放资源
                pSM2Engine.release();
            }
            return crypto.createSecret(M);
        } catch (Exception e) {
            throw new TlsFatalAlert(AlertDescription.decrypt_error, e);
        }
    }

    /**
     * Reads index 0 of the combined chain.
     */
    public TlsCertificate getSignatureCertificate() {
        return GMSSLUtils.getSignatureCertificate(gmsslCertificate);
    }

    /**
     * Reads index 1 of the combined chain.
     */
    public TlsCertificate getEncryptionCertificate() {
        return GMSSLUtils.getEncryptionCertificate(gmsslCertificate);
    }
}
