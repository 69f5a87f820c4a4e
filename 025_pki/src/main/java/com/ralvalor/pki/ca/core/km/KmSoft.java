/*
 * Produces a signed-and-enveloped structure that carries a private key protected for the holder of
 * a given public key. The key pair is either generated here (applyKey) or supplied by the caller
 * (restoreKey). A fresh 128-bit session key is wrapped for the protecting public key, using RSA
 * PKCS#1 or SM2, by makeRecipientInfos. makeEncryptedContentInfo then encrypts the private key
 * with SM4 ECB under that session key. makeSignerInfos signs the concatenated encodings of
 * version, recipientInfos, digestAlgorithms and encryptedContentInfo with the private key, so
 * those parts must be built before signing. The assembled SignedAndEnvelopedData is returned in a
 * RetKeyRespond.
 */
package com.ralvalor.pki.ca.core.km;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.pkcs7.Sm4;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state apart from the static logger; each call creates its own random source,
 * session key and ASN.1 objects.
 */
public class KmSoft {
    private static Logger logger = LoggerFactory.getLogger(KmSoft.class);

    // OID
    static final ASN1ObjectIdentifier smAlgorithm = new ASN1ObjectIdentifier("1.2.156.10197.1");
    //sm4
    static final ASN1ObjectIdentifier sm4 = smAlgorithm.branch("104");
    //sm2
    static final ASN1ObjectIdentifier sm2256 = smAlgorithm.branch("301");
    /**
     * Resolves to 1.2.156.10197.1.301.1 and is the digest-encryption algorithm written into SM2
     * signer infos.
     */
    static final ASN1ObjectIdentifier sm2256_sign = sm2256.branch("1");
    /**
     * Resolves to 1.2.156.10197.1.301.3 and is the key-encryption algorithm written into SM2
     * recipient infos.
     */
    static final ASN1ObjectIdentifier sm2256_encrypt = sm2256.branch("3");
    //sm3
    static final ASN1ObjectIdentifier sm3 = smAlgorithm.branch("401");
    //Sm3Withsm2
    static final ASN1ObjectIdentifier sm2SignWithSm3 = smAlgorithm.branch("501");
    //sm2 envolope data
    static final ASN1ObjectIdentifier sm2Envolpe = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2");
    static final ASN1ObjectIdentifier sm2Envolpe_data = sm2Envolpe.branch("1");


    //AES128_EBC
    static final ASN1ObjectIdentifier AES128_EBC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.1");
    // rsa算法的oid
    static final ASN1ObjectIdentifier rsa = new ASN1ObjectIdentifier("1.2.840.113549.1.1.1");
    //sha1算法的oid
    static final ASN1ObjectIdentifier sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
    static final ASN1ObjectIdentifier SHA1WithRSA = new ASN1ObjectIdentifier("1.2.840.113549.1.1.5");
    //envelope data 算法的oid
    static final String pkcs_7 = "1.2.840.113549.1.7";
    static final ASN1ObjectIdentifier pkcs_7_data = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");


    /**
     *
     * 申请用户密钥对
     *
     * @param protectPublicKeyCertIssuerDN 协助生成密钥的用户的签发者DN
     * @param protectPublicKeyCertSN 协助生成密钥的用户证书的序列号
     * @param protectPublicKey 协助生成密钥的用户的公钥
     */
    public RetKeyRespond applyKey( Integer caAlg ,int appKeyLen,
                                   String protectPublicKeyCertIssuerDN, BigInteger protectPublicKeyCertSN,
                                   PublicKey protectPublicKey ) throws Exception {
        try{
            // The provider must be registered because the getInstance calls below ask for "BC" by
            // name; Security.addProvider returns -1 and adds nothing when it is already installed,
            // so repeated calls do not stack copies.
            Security.addProvider(new BouncyCastleProvider());
            SecureRandom sr = new SecureRandom();

            KeyPairGenerator kpg = null;
            // Only a caAlg equal to Constants.RSA_ALG yields an RSA key of appKeyLen bits; any
            // other value yields a key on the sm2p256v1 curve, and appKeyLen then has no effect on
            // key size.
            if( Constants.RSA_ALG.intValue() == caAlg.intValue() ) {
                kpg = KeyPairGenerator.getInstance("RSA", "BC");
                kpg.initialize(appKeyLen, sr);
            }else{
                kpg = KeyPairGenerator.getInstance("EC", "BC");
                kpg.initialize( new ECGenParameterSpec("sm2p256v1"), sr);
            }

            KeyPair keypair = kpg.generateKeyPair();
            PublicKey publicKey = keypair.getPublic();
            PrivateKey privateKey = keypair.getPrivate();

            // An AES generator at 128 bits gives 16 raw random bytes, the key length SM4 uses; the
            // same bytes are wrapped for the recipient and used as the SM4 key for the private
            // key.
            KeyGenerator kGen = KeyGenerator.getInstance("AES");

            kGen.init(128, sr);

            SecretKey sessionKey = kGen.generateKey();

            ASN1Integer version = new ASN1Integer(1);

            ASN1Set recipientInfos = makeRecipientInfos(caAlg, protectPublicKeyCertIssuerDN, protectPublicKeyCertSN,
                    protectPublicKey, sessionKey.getEncoded());

            // Chooses SHA-1 when caAlg is 1 and SM3 otherwise; the signer's own digest is chosen
            // separately in makeSignerInfos from the private key type.
            ASN1Set digestAlgorithms = 1==caAlg.intValue()?new DERSet(new AlgorithmIdentifier(sha1)):new DERSet(new AlgorithmIdentifier(sm3));

            EncryptedContentInfo encryptedContentInfo = makeEncryptedContentInfo( caAlg, sessionKey, privateKey, appKeyLen );

            // The signature input is the four DER encodings concatenated in exactly this order; a
            // verifier must rebuild the same bytes, so changing the order or any of these fields
            // changes what is signed.
            ByteArrayOutputStream bab = new ByteArrayOutputStream();
            bab.write(version.getEncoded());
            bab.write(recipientInfos.getEncoded());
            bab.write(digestAlgorithms.getEncoded());
            bab.write(encryptedContentInfo.getEncoded());
            // The signer identifier names the protecting certificate's issuer and serial number,
            // while the signature itself is made with the newly generated private key.
            ASN1Set signerInfos = makeSignerInfos(protectPublicKeyCertIssuerDN, protectPublicKeyCertSN, privateKey, bab.toByteArray());

            SignedAndEnvelopedData envelopedData = new SignedAndEnvelopedData(version, recipientInfos, digestAlgorithms,
                    encryptedContentInfo, null, null, signerInfos);
            // The encoded bytes are only logged, as Base64 and hex; the response carries the
            // structure object rather than these bytes.
            byte[] data = envelopedData.toASN1Primitive().getEncoded();
            logger.info(Base64.toBase64String(data));
            logger.info(Hex.toHexString(data));

            // The response for a new key holds the public key and the envelope; the private key is
            // reachable only through the encrypted content.
            RetKeyRespond retKeyRespond = new RetKeyRespond();
            retKeyRespond.setPublicKey( publicKey );
            retKeyRespond.setEncryptedPrivateKey( envelopedData );
            return retKeyRespond;
        }catch (Exception e ) {
            logger.error(e.getMessage(), e);
            // The new Exception keeps only the message text, so the stack trace of the underlying
            // failure is available only in the log line above.
            throw new Exception("申请私钥对异常："+e.getMessage());
        }
    }



    /**
     * Returns a one-element set holding a KeyTransRecipientInfo; the issuer DN string is parsed by
     * DnUtil, which can throw NamingException on a malformed DN.
     */
    public ASN1Set makeRecipientInfos( Integer caAlg, String protectPublicKeyCertIssuerDN,
                                       BigInteger protectPublicKeyCertSN, PublicKey protectPublicKey, byte[] sessionKey ) throws NamingException, IllegalBlockSizeException, BadPaddingException, InvalidCipherTextException {
        RecipientIdentifier rid = new RecipientIdentifier(new IssuerAndSerialNumber(DnUtil.getRFC4519X500Name(protectPublicKeyCertIssuerDN), protectPublicKeyCertSN));

        AlgorithmIdentifier keyEncryptionAlgorithm = null;
        ASN1OctetString encryptedKey = null;

        if (Constants.RSA_ALG.intValue() == caAlg.intValue()) {
            keyEncryptionAlgorithm = new AlgorithmIdentifier(rsa);

            RSAPublicKey publicKey = (RSAPublicKey) protectPublicKey;

            // PKCS1Encoding over the blinded RSA engine applies PKCS#1 v1.5 encryption padding, so
            // the input may be at most the modulus length minus 11 bytes; for a 1024-bit key that
            // is 128 - 11 = 117 bytes, ample for the 16-byte session key.
            AsymmetricBlockCipher theEngine = new PKCS1Encoding(new RSABlindedEngine());

            // The false flag marks these parameters as a public key, which together with
            // init(true, ...) below selects public-key encryption.
            RSAKeyParameters rsaKeyParameters = new RSAKeyParameters(false, publicKey.getModulus(), publicKey.getPublicExponent());

            theEngine.init(true, rsaKeyParameters);

            encryptedKey = new DEROctetString(theEngine.processBlock(sessionKey, 0, sessionKey.length));
        }else{
            keyEncryptionAlgorithm = new AlgorithmIdentifier( sm2256_encrypt);

            try{
                // The session key is handed over as Base64 text and the returned Base64 string is
                // decoded, so the octet string holds raw ciphertext bytes.
                String encData = GMSSLSM2EncryptUtils.encryptASN1ByBC( protectPublicKey , GMSSLByteArrayUtils.base64Encode( sessionKey ) );
                encryptedKey = new DEROctetString( GMSSLByteArrayUtils.base64Decode( encData ) );

            }catch (Exception e ){
                logger.error( e.getMessage() , e );
                // Any SM2 failure becomes an unchecked exception with a fixed message; applyKey
                // and restoreKey still catch it through their general Exception handler.
                throw new RuntimeException("使用公钥加密会话密钥异常");
            }
        }


        KeyTransRecipientInfo keyTransRecipientInfo = new KeyTransRecipientInfo( rid, keyEncryptionAlgorithm, encryptedKey );

        return new DERSet(keyTransRecipientInfo );
    }


    /**
     * 用会话密钥对密钥信息加密(rsa算法使用 sm4对私钥编码后的字节流加密，sm2算法使用sm4对私钥加密)，然后放到 encryptedContent中
     *
     * @param privateKey
     * @param sessionKey
     */
    public EncryptedContentInfo makeEncryptedContentInfo( Integer caAlg , SecretKey sessionKey, PrivateKey privateKey , int appKeyLen ) {
        // The content type is the sm2Envolpe arc followed by 104, and it is used for both
        // algorithm branches.
        DERObjectIdentifier contentType = new DERObjectIdentifier( "1.2.156.10197.6.1.4.2.104" );

        AlgorithmIdentifier contentEncryptionAlgorithm = null;
        ASN1OctetString encryptedContent = null;

        if(Constants.RSA_ALG.intValue() == caAlg.intValue() ) {
            contentEncryptionAlgorithm = new AlgorithmIdentifier( sm4);

            try {
                RSAPrivateKey rsaPrivateKey = (RSAPrivateKey)privateKey;

                // getEncoded yields a PKCS#8 PrivateKeyInfo; parsePrivateKey unwraps the inner
                // RSAPrivateKey sequence, so the encrypted content is the PKCS#1 DER form without
                // the algorithm wrapper.
                PrivateKeyInfo pkInfo = PrivateKeyInfo.getInstance( rsaPrivateKey.getEncoded() );
                ASN1Encodable encodable = pkInfo.parsePrivateKey();
                ASN1Primitive primitive = encodable.toASN1Primitive();
                byte[] privateKeyPKCS1 = primitive.getEncoded();

                encryptedContent = new DEROctetString( Sm4.sm4_encrypt_ecb( sessionKey.getEncoded(), privateKeyPKCS1 ));
            }catch (Exception e ) {
                logger.error( e.getMessage() , e );
                throw new RuntimeException("加密异常："+e.toString());
            }
        }else{
            contentEncryptionAlgorithm = new AlgorithmIdentifier( sm4);

            ECPrivateKey ecPrivateKey = (ECPrivateKey) privateKey;
            // Only the private scalar is carried. BigInteger.toByteArray is minimal two's
            // complement, so it gives 32 bytes normally, 33 when the top bit is set (a leading
            // 0x00 sign byte), or fewer when high bytes are zero; the branches below normalise
            // this to 32 big-endian bytes.
            byte[] bsS = ecPrivateKey.getS().toByteArray();
            byte[] bsRequestS = new byte[32];

            if( bsS.length == 32 ){
                System.arraycopy(bsS, 0 , bsRequestS, 0 , bsS.length );
            }else if( bsS.length <= 31 ){
                // A shorter scalar is right-aligned with zero bytes in front; for example, 31
                // bytes land at offsets 1 to 31 and offset 0 is 0.
                System.arraycopy(bsS, 0 , bsRequestS, bsRequestS.length - bsS.length , bsS.length );

                for(int i = 0; i < bsRequestS.length - bsS.length ; i ++ )
                    bsRequestS[i] = 0;
            }else{
                // The 33-byte case copies the last 32 bytes: i = 0 moves bsS[32] to
                // bsRequestS[31], and i = 31 moves bsS[1] to bsRequestS[0], dropping the sign
                // byte; the length check always holds here because the length is at least 33.
                for( int i = 0 ; i < 32 ; i ++ ){
                    if( bsS.length >= i )
                        bsRequestS[31 - i ] = bsS[ bsS.length - 1 - i ];

                }
            }

            // The normalised 32-byte scalar is encrypted with a different Sm4 routine from the RSA
            // branch, which uses sm4_encrypt_ecb.
            encryptedContent = new DEROctetString( Sm4.sm4_encrypt_ecb_padbefore32byte( sessionKey.getEncoded(), bsRequestS ));
        }


        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(contentType, contentEncryptionAlgorithm, encryptedContent);

        return encryptedContentInfo;
    }


    /**
     * This overload encrypts the bytes that CertUtil.writeObjectToByteArray produces for the
     * certificate. Both branches encrypt the same way; the caAlg test only decides whether a
     * failure is wrapped in a RuntimeException or propagates directly.
     */
    public EncryptedContentInfo makeEncryptedContentInfo( Integer caAlg , SecretKey sessionKey, X509Certificate encCert ) throws Exception {
        DERObjectIdentifier contentType = new DERObjectIdentifier( "1.2.156.10197.6.1.4.2.104" );

        AlgorithmIdentifier contentEncryptionAlgorithm = null;
        ASN1OctetString encryptedContent = null;

        if(Constants.RSA_ALG.intValue() == caAlg.intValue() ) {
            contentEncryptionAlgorithm = new AlgorithmIdentifier( sm4);

            try {
                encryptedContent = new DEROctetString( Sm4.sm4_encrypt_ecb( sessionKey.getEncoded(), CertUtil.writeObjectToByteArray( encCert ) ));
            }catch (Exception e ) {
                logger.error( e.getMessage() , e );
                throw new RuntimeException("加密异常："+e.toString());
            }
        }else{
            contentEncryptionAlgorithm = new AlgorithmIdentifier( sm4);

            byte[] bsRequsetS = CertUtil.writeObjectToByteArray( encCert );

            encryptedContent = new DEROctetString( Sm4.sm4_encrypt_ecb( sessionKey.getEncoded(), bsRequsetS ));
        }

        EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(contentType, contentEncryptionAlgorithm, encryptedContent);

        return encryptedContentInfo;
    }


    /**
     * Logs a hex dump of 20 bytes per row, with a four-wide offset label and an extra gap after
     * every tenth byte; each fragment is a separate logger.info call, and a null array logs one
     * notice and returns.
     */
    public static void printBytes( byte[] bs )
    {
        if( bs == null ) { logger.info("bs is null =======================\n"); return;}

        for( int i = 0 ; i < bs.length; i ++ )
        {
            if( i % 20 == 0 ) {  logger.info(String.format("%4s:  ", i ));  }
            logger.info( toHex( bs[i] ) );
            if( i % 10 == 9 ) {  logger.info("  ");  }
            if( i % 20 == 19 ) { logger.info("\n");} else { logger.info(" "); }
        }
    }

    /**
     * Shift binds tighter than &, so the high nibble is (b >> 4) & 0xf, which strips sign
     * extension; for example, (byte)0xA5 is -91, -91 >> 4 is -6, and -6 & 0xf is 10, giving 'A',
     * while -91 & 0xf is 5, giving "A5".
     */
    public static final String toHex( byte b ) { return "" + "0123456789ABCDEF".charAt(0xf & b >> 4) + "0123456789ABCDEF".charAt(b & 0xf); }

    /**
     * The algorithm pair follows the private key's runtime type, not caAlg: an RSAPrivateKey gets
     * SHA-1 with RSA, and any other key type gets SM3withSM2 from the BC provider.
     */
    public static ASN1Set makeSignerInfos( String keyGeneraterCertIssuerDN, BigInteger keyGeneraterCertSN, PrivateKey privateKey, byte[] structData) throws NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeyException, NamingException {
        SignerIdentifier sid = new SignerIdentifier(new IssuerAndSerialNumber(DnUtil.getRFC4519X500Name(keyGeneraterCertIssuerDN), keyGeneraterCertSN));
        AlgorithmIdentifier digAlgorithm = null;
        AlgorithmIdentifier digEncryptionAlgorithm = null;
        ASN1OctetString encryptedDigest = null;

        if (privateKey instanceof RSAPrivateKey) {
            digAlgorithm = new AlgorithmIdentifier(sha1);
            digEncryptionAlgorithm = new AlgorithmIdentifier( rsa );

            Signature signature = Signature.getInstance( "SHA1WithRSAEncryption", "BC");
            signature.initSign(privateKey);

            signature.update(structData);
            encryptedDigest = new DEROctetString(signature.sign());
        }else{
            digAlgorithm = new AlgorithmIdentifier( sm3 );
            digEncryptionAlgorithm = new AlgorithmIdentifier( sm2256_sign );

            Signature signature = Signature.getInstance( "SM3withSM2","BC");
            signature.initSign(privateKey);

            signature.update(structData);
            encryptedDigest = new DEROctetString(signature.sign());
        }

        ASN1OctetString encryptedDigestString = ASN1OctetString.getInstance(encryptedDigest);
        ASN1Set asn1Set = null;

        // With no authenticated attributes, the signature covers structData directly;
        // unauthenticated attributes are also absent.
        SignerInfo signerInfo = new SignerInfo(sid, digAlgorithm, asn1Set,
                digEncryptionAlgorithm, encryptedDigestString, null);

        return new DERSet(signerInfo);
    }




    /**
     *
     *
     * @param protectPublicKeyCertIssuerDN 协助生成密钥的用户的签发者DN
     * @param protectPublicKeyCertSN 协助生成密钥的用户证书的序列号
     * @param protectPublicKey 协助生成密钥的用户的公钥
     */
    public RetKeyRespond restoreKey(Integer caAlg , int appKeyLen,
                                    String protectPublicKeyCertIssuerDN, BigInteger protectPublicKeyCertSN,
                                    PublicKey protectPublicKey, PrivateKey privateKey ) throws Exception {
        try{
            Security.addProvider(new BouncyCastleProvider());
            SecureRandom sr = new SecureRandom();

            KeyGenerator kGen = KeyGenerator.getInstance("AES");

            kGen.init(128, sr);

            SecretKey sessionKey = kGen.generateKey();

            ASN1Integer version = new ASN1Integer(1);

            ASN1Set recipientInfos = makeRecipientInfos(caAlg, protectPublicKeyCertIssuerDN, protectPublicKeyCertSN,
                    protectPublicKey, sessionKey.getEncoded());

            // caAlg is unboxed for the comparison with 1; a null value would already have failed
            // in makeRecipientInfos above.
            ASN1Set digestAlgorithms  = 1==caAlg?new DERSet(new AlgorithmIdentifier(sha1)):new DERSet(new AlgorithmIdentifier(sm3));

            EncryptedContentInfo encryptedContentInfo = makeEncryptedContentInfo( caAlg, sessionKey, privateKey, appKeyLen );

            ByteArrayOutputStream bab = new ByteArrayOutputStream();
            bab.write(version.getEncoded());
            bab.write(recipientInfos.getEncoded());
            bab.write(digestAlgorithms.getEncoded());
            bab.write(encryptedContentInfo.getEncoded());
            ASN1Set signerInfos = makeSignerInfos(protectPublicKeyCertIssuerDN, protectPublicKeyCertSN, privateKey, bab.toByteArray());

            SignedAndEnvelopedData envelopedData = new SignedAndEnvelopedData(version, recipientInfos, digestAlgorithms,
                    encryptedContentInfo, null, null, signerInfos);
            // Encoding here makes any encoding error surface inside this try, where it is reported
            // like the other failures; the bytes are not kept.
            envelopedData.toASN1Primitive().getEncoded();


            RetKeyRespond retKeyRespond = new RetKeyRespond();
            retKeyRespond.setEncryptedPrivateKey( envelopedData );
            retKeyRespond.setPrivateKey( privateKey );

            return retKeyRespond;
        }catch (Exception e ) {
            logger.error(e.getMessage(), e);
            // The failure message uses the same prefix as applyKey, so callers cannot tell the two
            // operations apart by message alone.
            throw new Exception("申请私钥对异常："+e.getMessage());
        }
    }


    /**
     * Runs applyKey once with a 1024-bit RSA protecting key, caAlg 1 and serial number 1; the
     * result is seen only through applyKey's log output.
     */
    public static void main( String[] args ) throws Exception {
        KmSoft kmSoft = new KmSoft();
        Security.addProvider(new BouncyCastleProvider());
        SecureRandom sr = new SecureRandom();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(1024, sr);

        KeyPair keypair = kpg.generateKeyPair();
        PublicKey publicKey = keypair.getPublic();

        kmSoft.applyKey( 1,1024,"CN=testuser", new BigInteger("1"),publicKey );
    }

}
