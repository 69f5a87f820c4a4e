/*
 * Turns a PKCS#7 signed-and-enveloped encrypted private key, plus its encryption certificate, into
 * the flat SKF envelope bytes. makeSkf reads the envelope's algorithm and encrypted key and builds
 * the public key blob from the certificate's EC point. It parses the first recipient's encrypted
 * key as an ECC ciphertext sequence, then lets SKF_ENVELOPEDKEYBLOB.getBytes serialise everything.
 * The byte helpers below pad, strip and encode lengths for those blob classes. The static block
 * registers the Bouncy Castle provider when the class loads.
 */
package com.ralvalor.pki.ra.openapi.core.skf;

import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;

import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class SKFUtils {


    static {
        // Security.addProvider does nothing when a provider of that name is already installed, so
        // the repeat call in main has no further effect.
        Security.addProvider(new BouncyCastleProvider());
    }


    /**
     * 将数字信封格式的加密私钥转换为SKF密钥结构
     * @param encpritedPrivatekey 加密的私钥
     * @param x509EncCert 加密证书
     * @return SKF密钥结构字节
     * @throws Exception 解析或编码失败
     */
    public static byte[] makeSkf(byte[] encpritedPrivatekey,  X509Certificate x509EncCert) throws Exception {

        SignedAndEnvelopedData signedAndEnvelopedData = new SignedAndEnvelopedData(ASN1Sequence.getInstance(encpritedPrivatekey));
        SKF_ENVELOPEDKEYBLOB skf = new SKF_ENVELOPEDKEYBLOB();
        skf.setVersion(SKFConstant.SKF_VERSION);
        // This OID must be a key in SKFConstant.OID_SYMM_ALG_ID for the setter to find an
        // algorithm identifier.
        String oid = signedAndEnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm().getId();
        skf.setUlSymmAlgID(oid);

        byte[] cbEncryptedPrivKey = signedAndEnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets();
        skf.setCbEncryptedPrivKey(cbEncryptedPrivKey);
        // 加密证书公钥
        ECPublicKey ecpk = (ECPublicKey) x509EncCert.getPublicKey();
        // The cast above requires the certificate to carry an EC key. Its affine coordinates
        // become the public key blob.
        ECCPUBLICKEYBLOB eccpublickeyblob = new ECCPUBLICKEYBLOB(ecpk.getW().getAffineX(), ecpk.getW().getAffineY());
        // The bit count set next comes from x without its sign byte and replaces the default of
        // 512. For example, a 32-byte coordinate gives 256.
        skf.setPubKey(eccpublickeyblob);
        // 加密证书公钥位数
        skf.setUlBits(removeFirst0(ecpk.getW().getAffineX().toByteArray()).length * 8);
        // 随机密钥
        ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();
        // Only the first recipient is used. Its encrypted key octets hold a DER sequence, which is
        // parsed again into the ECC ciphertext blob.
        ASN1Encodable objectAt = recipientInfos.getObjectAt(0);
        KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
        ASN1Primitive primitive = ASN1Sequence.fromByteArray(keyTransRecipientInfo.getEncryptedKey().getOctets());
        ECCCIPHERBLOB cipherBlob = new ECCCIPHERBLOB(ASN1Sequence.getInstance(primitive));
        skf.setEccCipherblob(cipherBlob);
        return skf.getBytes();
    }


    // 去掉前面0
    public static byte[] removeFirst0(byte[] src) {

        // Strips at most one leading zero byte, the sign byte that BigInteger.toByteArray adds
        // when the top bit is set. For example, {0x00, 0x9A} becomes {0x9A}. src must be
        // non-empty.
        if (src[0] == 0) {
            byte[] dest = new byte[src.length - 1];
            System.arraycopy(src, 1, dest, 0, dest.length);
            return dest;
        } else {
            return src;
        }

    }

    // 填充0到前面
    static public byte[] fill0Left(byte[] src, int fullLen) {
        // An array of the right length is returned as is. A shorter one is copied right-aligned
        // into a zero-filled array, so 33 bytes into 64 leaves 31 leading zeros. src must not be
        // longer than fullLen, or arraycopy gets a negative offset and throws.
        if (src.length == fullLen) {
            return src;
        } else {
            byte[] bsFull = new byte[fullLen];
            System.arraycopy(src, 0, bsFull, fullLen - src.length, src.length);
            return bsFull;
        }
    }

    // 4字节表示一个长度的byte数组
    static public byte[] uInt2Bytes(long uInt) {

        int bytesLen = 4;
        byte[] bytesNum = new byte[bytesLen];
        // Writes the low 32 bits least-significant byte first and drops any higher bits. For
        // example, 256 gives 00 01 00 00.
        for (int i = 0; i < bytesLen; i++) {
            int offset = i * 8;
            bytesNum[i] = (byte) (uInt >> offset & 0xff);
        }
        return bytesNum;
    }

    /**
     * Runs makeSkf on an embedded sample envelope and certificate and prints the Base64 result.
     */
    public static void main(String[] args) throws Exception {

        Security.addProvider(new BouncyCastleProvider());

        String str = "MIACAQExgccwgcQCAQEwNDAsMQswCQYDVQQGEwJDTjEMMAoGA1UECgwDU00yMQ8wDQYDVQQDDAZzZXJ2ZXICBBAADVgwCwYJKoEcz1UBgi0DBHwwegIhAM4+ae8qeTkLOpYNrytgKt606F3MMtErCPctWVwr2qHhAiEA8uJ1m2zId7X6qKf6lkRNg4Jgu1VZMXwvnEitiqikRWwEIAHqmtVAtXOGJc+fp0MZCL1leGxU0r5f7G4KIaEkQjbEBBDioAx6L5UTVd1py+P0vni2MQwwCgYIKoEcz1UBgxEwgAYKKoEcz1UGAQQCATAJBgcqgRzPVQFooIAEQB+7LxLZEOvzMW+TZNHCch0fuy8S2RDr8zFvk2TRwnIdf90IsNom7ppMd/0Wm9o/x8V1y8pSOe++0ZbZUbUnSFcAAAAAoIIB0DCCAcwwggFzoAMCAQICBBAAABQwCgYIKoEcz1UBg3UwKjELMAkGA1UEBhMCQ04xDDAKBgNVBAoMA1NNMjENMAsGA1UEAwwEcm9vdDAeFw0xOTExMTUwNjA4MzNaFw0yNDExMTMwNjA4MzNaMCcxCzAJBgNVBAYTAkNOMQwwCgYDVQQKDANTTTIxCjAIBgNVBAMMATgwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATCZQrCLH7GaBqrHTHrJjVRIPVSRanHbZMc/tTvFn1ZmeO1hgzNu/cz3yY55aTrNqWzYoQkuH0lrFsSsUrD3SR3o4GJMIGGMB0GA1UdDgQWBBRGC68CHLcxY1ze2HCZdN9x5EHBoDBVBgNVHSMETjBMgBTlKFwjyrM2Rf1uYFkY1YPYfODgN6EupCwwKjELMAkGA1UEBhMCQ04xDDAKBgNVBAoMA1NNMjENMAsGA1UEAwwEcm9vdIIEEAAAADAOBgNVHQ8BAf8EBAMCBsAwCgYIKoEcz1UBg3UDRwAwRAIgFKInNIdWp6cnbVEwXi/QMaCwi16Pm/7L8RlBItwHGpwCIBLxkV9L5v2xO9HGmMFcJx9yxFUshxfzaRx7wamOU+HdMYGdMIGaAgEBMDIwKjELMAkGA1UEBhMCQ04xDDAKBgNVBAoMA1NNMjENMAsGA1UEAwwEcm9vdAIEEAAAFDAKBggqgRzPVQGDETALBgkqgRzPVQGCLQEESDBGAiEAigk7zv+jv9dR9V8YGHMaSd5trnhgYA7phWwB0SPOaRECIQDU9uVZch0XUuQ8YIXj10Nc8bFlu9o/1TIZrnxKA7A+eAAA";
        //加密证书
        String encCertStr = "MIIBQTCB6KADAgECAgEBMAoGCCqBHM9VAYN1MCsxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARYREpBMQ0wCwYDVQQDDARST09UMB4XDTIwMDQzMDA5MDE1NloXDTIwMDQzMDA5MDE1NlowKjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBFhESkExDDAKBgNVBAMMA2VuYzBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABFoqAKKbuje+ynWhevgBcp7yMp5hJyqwErnj2abwakMbhCi/SOwjsS9iV1I0hSXpSsB+NRbq47O4o2O9Ax4xOQ8wCgYIKoEcz1UBg3UDSAAwRQIgZDpdnbJyloDQg2YfuT+hJDELH6VdD//unhTuW0+zebcCIQDVZtUB/tycgGiplQwB4qo4ob8sg6yWmklz5KvAVpt+ng==";
        X509Certificate encCert = CertUtils.getCertFromStr(encCertStr);

        byte[] cc = makeSkf(Base64.decode(str), encCert);

        System.out.println(Base64.toBase64String(cc));

    }
}
