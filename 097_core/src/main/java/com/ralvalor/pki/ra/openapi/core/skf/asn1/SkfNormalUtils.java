/*
 * Converts an SM2-based signed-and-enveloped message into an SKF EnvelopedKeyBlob by reading the
 * CMS structures, parsing the wrapped key as an Sm2Cipher and padding every EC coordinate to 64
 * bytes. The conversion takes the first recipient's encrypted key, the content encryption
 * algorithm and the encrypted content from the SignedAndEnvelopedData. It also takes the public
 * key's point and the C1 point, hash and cipherText of the wrapped key. These are assembled into
 * EccPublicKeyBlob, EccCipherBlob and finally SkfEnvelopedKeyBlob, whose DER encoding is returned.
 * The class holds no state.
 */
package com.ralvalor.pki.ra.openapi.core.skf.asn1;

import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.util.encoders.Base64;

public class SkfNormalUtils {


    /**
     * Runs one conversion end to end: it loads a base64 certificate list through CertUtils,
     * decodes a base64 SignedAndEnvelopedData, converts it with the first certificate's public key
     * and prints the base64 result.
     */
    public static void main(String[] args) throws Exception{

        String p7b = "MIIGwQYJKoZIhvcNAQcCoIIGsjCCBq4CAQExADALBgkqhkiG9w0BBwGgggaWMIIBmTCCAUCgAwIBAgIEEAAAADAKBggqgRzPVQGDdTAyMQswCQYDVQQGEwJDTjENMAsGA1UECgwEWERKQTEUMBIGA1UEAwwL5qC5Q0Hor4HkuaYwIBcNMjAwMzA1MDI0MzI3WhgPMjA1MDAyMjYwMjQzMjdaMDIxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARYREpBMRQwEgYDVQQDDAvmoLlDQeivgeS5pjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABCRpPnrExe9fDUKrZjomT1QE+UxKEfY/LGmMvP4I8T9ExT4tDOn1gjSPSDgh0pdiIwHUMwpVCMid6rkgNbmi9UujQjBAMB0GA1UdDgQWBBQM2kkKJZ5dsk5EhULLeEmjSJhWwTAOBgNVHQ8BAf8EBAMCAQYwDwYDVR0TAQH/BAUwAwEB/zAKBggqgRzPVQGDdQNHADBEAiBDCkI+wmHyUmwScP7ehhVibxZK+IRAWczzz1KP+NJyxQIgaST1iXpri4OsQjwXrb+u7DzJ4UNmJ1lrD+TKs7mA1YQwggIKMIIBr6ADAgECAgQQAAAZMAoGCCqBHM9VAYN1MDIxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARYREpBMRQwEgYDVQQDDAvmoLlDQeivgeS5pjAgFw0yMDAzMDUwNjMyMTVaGA8yMDUwMDIyNTA2MzIxNVowMTELMAkGA1UEBhMCQ04xDzANBgNVBAoMBlhESkFaSTERMA8GA1UEAwwIc20y5a2QY2EwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATNv6mb+s50V4mKimdeBBJLxtvqNbnCigebFSUOxTrtUwPyCbLQSWQdJCawXxXZ5KuSsNmIVs18yCTXBEm33uKfo4GxMIGuMF0GA1UdIwRWMFSAFAzaSQolnl2yTkSFQst4SaNImFbBoTakNDAyMQswCQYDVQQGEwJDTjENMAsGA1UECgwEWERKQTEUMBIGA1UEAwwL5qC5Q0Hor4HkuaaCBBAAAAAwDQYDVR02AQH/BAMCARQwHQYDVR0OBBYEFFhcRutXbLCUzdanIuNJVCfcRrI/MA4GA1UdDwEB/wQEAwIBBjAPBgNVHRMBAf8EBTADAQH/MAoGCCqBHM9VAYN1A0kAMEYCIQCX95qaLrRj9o89u+PEgrHUZfmmtkLB9ZAE6OShekc7WQIhAKGpNPOKSCbD9w6p6LHnZHkyIQLvlMvqES7QeuIEyn5zMIIC5zCCAoqgAwIBAgIEEAAZJjAMBggqgRzPVQGDdQUAMDExCzAJBgNVBAYTAkNOMQ8wDQYDVQQKDAZYREpBWkkxETAPBgNVBAMMCHNtMuWtkGNhMB4XDTIwMDUyMjA5NDkwMloXDTIzMDUyMjA5NDkwMlowUTELMAkGA1UEBhMCQ04xDzANBgNVBAoMBlhESkFaSTEKMAgGA1UEBAwBMTElMCMGA1UEAwwc5p2O6YCN6YGlIDQ1MjExMjE5OTUxMDIxNDIyNTBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABNMROrIxgR9AnXCckYPjYNTA6TeJT14zjoLyboY1sip5vH9Npv3CcU4ApcxnvcITpSCMYktc8pL1QaebYb5TR5yjggFsMIIBaDBoBgNVHS4EYTBfMF2gW6BZhldsZGFwOi8vMTEuMTIuMTEwLjkyOjM4OS9jbj1jcmw2NCxvPXNtMuWtkGNhQ1JMLE89WERKQVpJLEM9Q04/ZGVsdGFSZXZvY2F0aW9uTGlzdDtiaW5hcnkwDgYDVR0PAQH/BAQDAgM4MG4GA1UdHwRnMGUwY6BhoF+GXWxkYXA6Ly8xMS4xMi4xMTAuOTI6Mzg5L2NuPWNybDY0LG89c20y5a2QY2FDUkwsTz1YREpBWkksQz1DTj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0O2JpbmFyeTBdBgNVHSMEVjBUgBRYXEbrV2ywlM3WpyLjSVQn3EayP6E2pDQwMjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBFhESkExFDASBgNVBAMMC+aguUNB6K+B5LmmggQQAAAZMB0GA1UdDgQWBBTKSY4pP164091ERH0OFHVEoiN98TAMBggqgRzPVQGDdQUAA0kAMEYCIQDqnWml6i0aepNMI5EZ/hUAZElznSPvOGzQTx4f+8ol+QIhAOwbzRgyv82EC6VwpMESkrkEPd9gN5GxYdp1NW4056dNMQA=";

        // CertUtils receives the raw bytes of the base64 text, not decoded DER.
        List<X509Certificate> x509CertificateList = CertUtils.getCertListFromB64(p7b.getBytes());

        String signedAndEnvelopedDataStr = "MIICHwIBATGB6zCB6AIBADBaMFExCzAJBgNVBAYTAkNOMQ8wDQYDVQQKDAZYREpBWkkxCjAIBgNVBAQMATExJTAjBgNVBAMMHOadjumAjemBpSA0NTIxMTIxOTk1MTAyMTQyMjUCBQJoRBiTMAsGCSqBHM9VAYItAwR6MHgCIEsfHxk6/VQEvvPCC75t1TFYg4a9nJ7wssupo6LpqTHmAiBCN5Le5RLfAWbmJ6B9UjjN21MQzpRIYpjyFldbxGHqMAQgB8HXJRV1YkBv8ccA+gCftz3823gXRZALsr2azrPybkUEEMMIpDUuSeWokxFifjNBlYwxDDAKBggqgRzPVQGDETBWBgcqgRzPVQFoMAkGByqBHM9VAWiAQDF175MnFf/l1Z/TOfY/5q0xde+TJxX/5dWf0zn2P+atLSVA4mQLyKCyXt97hs356j9lYgN6YQWMTk7mKpbDuAwxgcUwgcICAQEwWjBRMQswCQYDVQQGEwJDTjEPMA0GA1UECgwGWERKQVpJMQowCAYDVQQEDAExMSUwIwYDVQQDDBzmnY7pgI3pgaUgNDUyMTEyMTk5NTEwMjE0MjI1AgUCaEQYkzAKBggqgRzPVQGDETALBgkqgRzPVQGCLQEESDBGAiEAiDncp0vl7lFCtduDpiB0Tia7EGVCG4H1Mzpi6Kz0BhECIQDA0wzB+Otidw+GMqAuBitbwTO6vALctsF6qZQBkS+6kg==";
        SignedAndEnvelopedData signedAndEnvelopedData = SignedAndEnvelopedData.getInstance(Base64.decode(signedAndEnvelopedDataStr));
        // Only the first certificate of the list is used, and its key becomes the public key
        // embedded in the blob.
        X509Certificate cert = x509CertificateList.get(0);
        PublicKey encPublicKey = cert.getPublicKey();

        byte[] bytes = changeSignedAndEnvelopedDataToSkfEnvelopedKeyBlob(encPublicKey, signedAndEnvelopedData);

        System.out.println("========================================" + Base64.toBase64String(bytes));


    }

    /**
     * 将数字信封转换为 SKF 格式的 EnvelopedKeyBlob
     *
     * @param publicKey 加密公钥
     */
    public static byte[] changeSignedAndEnvelopedDataToSkfEnvelopedKeyBlob(PublicKey publicKey, SignedAndEnvelopedData signedAndEnvelopedData) throws
            IOException {

        // The recipient set and the encrypted content come from the same message, so the wrapped
        // key and the payload stay paired.
        ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();
        EncryptedContentInfo encryptedContentInfo = signedAndEnvelopedData.getEncryptedContentInfo();

        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
        ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

        //recipientInfo
        ASN1Encodable objectAt = recipientInfos.getObjectAt(0);

        // Only the first recipient is read, and it must be a key-transport recipient; other
        // recipients in the set are ignored.
        KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
        keyTransRecipientInfo.getKeyEncryptionAlgorithm();
        ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();
        // The encrypted key octets must be a DER SM2Cipher SEQUENCE of x, y, hash and cipherText.
        // Its hash, C1 point and cipherText are taken from it here.
        Sm2Cipher sm2Cipher = Sm2Cipher.getInstance(keyTransRecipientInfo.getEncryptedKey().getOctets());
        // The hash is copied as-is from the SM2Cipher with no length check, so its size is
        // whatever the sender encoded.
        byte[] hash = sm2Cipher.getHash();
        // 公钥坐标
        BigInteger affineX = ((BCECPublicKey) publicKey).getW().getAffineX();
        BigInteger affineY = ((BCECPublicKey) publicKey).getW().getAffineY();


        // BigInteger.toByteArray is minimal and signed, so a 32-byte coordinate with its top bit
        // set comes back as 33 bytes with a leading zero. Left-padding to 64 puts it at offset 31
        // and keeps the value unchanged, so both coordinates always occupy fixed 64-byte fields.
        byte[] x = fillByteArrayWithZeroInHead(affineX.toByteArray(),64);
        byte[] y = fillByteArrayWithZeroInHead(affineY.toByteArray(),64);
        //pubKey
        EccPublicKeyBlob eccPublicKeyBlob = new EccPublicKeyBlob(x.length + y.length, x, y);
        // The C1 point coordinates and the cipherText part are stored, together with its length.
        byte[] c1x = fillByteArrayWithZeroInHead(sm2Cipher.getxCoordinate().toByteArray(), 64);
        byte[] c1y = fillByteArrayWithZeroInHead(sm2Cipher.getyCoordinate().toByteArray(), 64);
        EccCipherBlob eccCipherBlob = new EccCipherBlob(c1x, c1y, hash, sm2Cipher.getCipherText().length, sm2Cipher.getCipherText());


        //EnvelopedKeyBlob
        SkfEnvelopedKeyBlob skfEnvelopedKeyBlob = new SkfEnvelopedKeyBlob(1, contentEncryptionAlgorithm.getAlgorithm(), 256, encryptedContent.getOctets(), eccPublicKeyBlob, eccCipherBlob);

        return skfEnvelopedKeyBlob.getEncoded();

    }

    /**
     * Left-pads ss with zero bytes to exactly len bytes, copying it to offset len - ss.length. For
     * example, 3 bytes with len 5 land at offsets 2 to 4. If ss is longer than len, the offset is
     * negative and System.arraycopy throws IndexOutOfBoundsException.
     */
    public static byte[] fillByteArrayWithZeroInHead(byte[] ss, int len){

        byte[] bs = new byte[len];
        Arrays.fill(bs, (byte) 0);

        System.arraycopy(ss, 0, bs, len-ss.length, ss.length);
       return bs;

    }


}
