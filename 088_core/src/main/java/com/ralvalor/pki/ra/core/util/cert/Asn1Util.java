/*
 * Repackages a Base64 SignedAndEnvelopedData as an SM2EnvelopedKey. The content encryption
 * algorithm and the encrypted content carry over as the symmetric algorithm and the encrypted
 * private key. The first recipient's encrypted key is reparsed as an Sm2Cipher, and the given EC
 * public key is written as an uncompressed point. The result is returned as Base64.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.ra.core.pkcs7.SM2EnvelopedKey;
import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.pkcs7.Sm2Cipher;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.util.encoders.Base64;

public class Asn1Util {

    public static  String convertSignDataEnvelop2Sm2Envelop(String signDataEnvelop, PublicKey publicKey) throws Exception {
        SignedAndEnvelopedData signedAndEnvelopedData = SignedAndEnvelopedData.getInstance(Base64.decode(signDataEnvelop));
        SM2EnvelopedKey sm2EnvelopedKey = new SM2EnvelopedKey();
        sm2EnvelopedKey.setSymAlgID(signedAndEnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm());
        // Only the first recipient is used.
        KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(signedAndEnvelopedData.getRecipientInfos().getObjectAt(0));
        sm2EnvelopedKey.setSymEncryptedKey(Sm2Cipher.getInstance(keyTransRecipientInfo.getEncryptedKey().getOctets()));
        ECPublicKey ecPublicKey = (ECPublicKey)publicKey;
        ECPoint point = ecPublicKey.getW();
        // 04 + X + Y
        byte[] sm2key = new byte[65];
        sm2key[0]=0x04;
        copyCoordinate(point.getAffineX(), sm2key, 1);
        copyCoordinate(point.getAffineY(), sm2key, 33);
        sm2EnvelopedKey.setSm2PubicKey(new DERBitString(sm2key));
        sm2EnvelopedKey.setSm2EncryptedPrivateKey(new DERBitString(signedAndEnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets()));
        return Base64.toBase64String(sm2EnvelopedKey.getEncoded());

    }

    // 坐标按32字节右对齐写入，去掉符号位的前导0，不足时左侧补0
    private static void copyCoordinate(BigInteger value, byte[] dest, int offset) {
        // toByteArray is big-endian two's complement, so a 32-byte coordinate with its top bit set
        // comes out as 33 bytes with a leading 0x00, which keeping the last 32 bytes drops. A
        // 31-byte value lands at offset+1, and the byte before it stays zero from the new array.
        byte[] bytes = value.toByteArray();
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, dest, offset + 32 - length, length);
    }

}
