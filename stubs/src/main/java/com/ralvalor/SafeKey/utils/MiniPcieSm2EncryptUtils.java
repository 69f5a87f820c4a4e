// Stand-in for the mini-PCIe (XKF) card SDK's SM2 encryption helper: encrypts and decrypts with
// the card, giving 04||C1||C2||C3 or, when asn1 is set, the GM/T 0009 SM2Cipher structure.
package com.ralvalor.SafeKey.utils;

import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.bean.MiniPcieIndexEnum;

import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

public final class MiniPcieSm2EncryptUtils {

    private MiniPcieSm2EncryptUtils() {
    }

    public static byte[] encrypt(byte[] data, PublicKey publicKey, boolean asn1) throws Exception {
        byte[] cipher = MiniPcieXKFUtils.sm2Encrypt(data, new Sm2PublicKey(publicKey));
        if (!asn1) {
            return cipher;
        }
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(cipher, 1, 33))));
        vector.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(cipher, 33, 65))));
        vector.add(new DEROctetString(Arrays.copyOfRange(cipher, cipher.length - 32, cipher.length)));
        vector.add(new DEROctetString(Arrays.copyOfRange(cipher, 65, cipher.length - 32)));
        return new DERSequence(vector).getEncoded();
    }

    /** @param index key container whose encryption private key decrypts */
    public static byte[] decrypt(byte[] data, int index, String pin, boolean asn1) throws Exception {
        byte[] cipher = data;
        if (asn1) {
            ASN1Sequence sequence = ASN1Sequence.getInstance(data);
            byte[] x = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue());
            byte[] y = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue());
            byte[] hash = ASN1OctetString.getInstance(sequence.getObjectAt(2)).getOctets();
            byte[] c2 = ASN1OctetString.getInstance(sequence.getObjectAt(3)).getOctets();
            cipher = Arrays.concatenate(new byte[]{0x04}, Arrays.concatenate(x, y), Arrays.concatenate(c2, hash));
        }
        return MiniPcieXKFUtils.sm2Decrypt(cipher, MiniPcieIndexEnum.getInfoFromIndex(index).getEncPrivateIndex(), pin);
    }
}
