/*
 * Represents one recipient entry and supports only the two alternatives that carry a
 * PKRecipientInfo. The constructor records choice index 2 plus the type's id, then stores the info
 * in the field for that type. Decoding accepts tags 0x82 and 0x83, parses the PKRecipientInfo
 * after the tag and picks the type from the tag. Other tags throw. Encoding lists both fields, one
 * of which is null.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;
import com.ralvalor.pki.itsca.oer.app.bean.PKRecipientInfoType;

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
 * 支持 certRecipInfo 与 signedDataRecipInfo
 */
public class RecipientInfo extends Choice {

    private PKRecipientInfo certRecipInfo;
    private PKRecipientInfo signedDataRecipInfo;

    /**
     * CERT_RECIPINFO 为第 2 项，SIGNEDDATA_RECIPINFO 为第 3 项
     */
    public RecipientInfo(PKRecipientInfo pkRecipientInfo, PKRecipientInfoType type) {
        // The choice index is 2 plus the type's id. The field chosen below depends only on whether
        // the type is CERT_RECIPINFO.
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
        // Tag 0x82 minus 0x80 gives 2 and selects CERT_RECIPINFO; tag 0x83 gives 3 and selects
        // SIGNEDDATA_RECIPINFO.
        if (head.intValue() - 0x80 == 2 || head.intValue() - 0x80 == 3) {
            PKRecipientInfo pkRecipientInfo = PKRecipientInfo.getInstance(subContent);
            recipientInfo = new RecipientInfo(pkRecipientInfo, head.intValue() - 0x80 == 2
                    ? PKRecipientInfoType.CERT_RECIPINFO : PKRecipientInfoType.SIGNEDDATA_RECIPINFO);
            recipientInfo.setGoal(pkRecipientInfo.getGoal());
        } else {
            throw new Exception("unsupported RecipientInfo type " + head.intValue());
        }
        return recipientInfo;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        // Both slots are listed in alternative order, so the unset one stays null in its position.
        values.add(certRecipInfo);
        values.add(signedDataRecipInfo);
        return values;
    }
}
