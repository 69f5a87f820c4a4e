/*
 * Parses and encodes the recipient choice for pre-shared key, certificate and signed-data
 * recipients. The first byte minus 0x80 selects the branch, the rest is parsed by
 * PreSharedKeyRecipientInfo or PKRecipientInfo, and that parser's remainder becomes the goal.
 * Certificate and signed-data recipients share one structure and differ only in which field holds
 * it and in the recorded index.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Choice;
import com.ralvalor.pki.oer.gbt.asn1.bean.PKRecipientInfoType;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * RecipientInfo ::= CHOICE {
 *     pskRecipInfo PreSharedKeyRecipientInfo,
 *     symmRecipInfo SymmRecipientInfo,
 *     certRecipInfo PKRecipientInfo,
 *     signedDataRecipInfo PKRecipientInfo,
 *     ...
 * }
 * </pre>
 * 不支持 symmRecipInfo
 */
public class RecipientInfo extends Choice {

    private PreSharedKeyRecipientInfo pskRecipInfo;
    private PKRecipientInfo certRecipInfo;
    private PKRecipientInfo signedDataRecipInfo;

    public RecipientInfo(PreSharedKeyRecipientInfo pskRecipInfo) {
        this.pskRecipInfo = pskRecipInfo;
    }

    /**
     * CERT_RECIPINFO 为第 2 项，SIGNEDDATA_RECIPINFO 为第 3 项
     */
    public RecipientInfo(PKRecipientInfo pkRecipientInfo, PKRecipientInfoType type) {
        // The index is 2 plus the type's id; CERT_RECIPINFO goes to certRecipInfo, and every other
        // type goes to signedDataRecipInfo.
        addIndex(2 + type.id);
        if (type == PKRecipientInfoType.CERT_RECIPINFO) {
            this.certRecipInfo = pkRecipientInfo;
        } else {
            this.signedDataRecipInfo = pkRecipientInfo;
        }
    }

    public static RecipientInfo getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        RecipientInfo recipientInfo;
        // 0x80 selects a pre-shared key, while 0x82 and 0x83 both parse a PKRecipientInfo, with
        // 0x83 marking it SIGNEDDATA_RECIPINFO. 0x81 for symmetric recipients, or any other byte,
        // throws.
        if (head.intValue() - 0x80 == 0) {
            PreSharedKeyRecipientInfo pskRecipInfo = PreSharedKeyRecipientInfo.getInstance(subContent);
            recipientInfo = new RecipientInfo(pskRecipInfo);
            recipientInfo.setGoal(pskRecipInfo.getGoal());
        } else if (head.intValue() - 0x80 == 2 || head.intValue() - 0x80 == 3) {
            PKRecipientInfo pkRecipientInfo = PKRecipientInfo.getInstance(subContent);
            recipientInfo = new RecipientInfo(pkRecipientInfo, head.intValue() - 0x80 == 2
                    ? PKRecipientInfoType.CERT_RECIPINFO : PKRecipientInfoType.SIGNEDDATA_RECIPINFO);
            recipientInfo.setGoal(pkRecipientInfo.getGoal());
        } else {
            throw new Exception("unsupported RecipientInfo type " + head.intValue());
        }
        return recipientInfo;
    }

    public PKRecipientInfo getCertRecipInfo() {
        return certRecipInfo;
    }

    public PKRecipientInfo getSignedDataRecipInfo() {
        return signedDataRecipInfo;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        // All three slots are returned; those not chosen are null.
        values.add(pskRecipInfo);
        values.add(certRecipInfo);
        values.add(signedDataRecipInfo);
        return values;
    }
}
