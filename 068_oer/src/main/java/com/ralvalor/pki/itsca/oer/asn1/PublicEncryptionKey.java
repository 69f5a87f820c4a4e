/*
 * Describes a recipient's encryption key as a supported symmetric algorithm, a curve and a public
 * point. Decoding chains the three parsers in that order, each reading from the previous one's
 * leftover, and stores the last leftover as the goal. A curve byte other than 0 to 2 makes
 * EccCurve throw. Encoding lists the fields in the same order.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * PublicEncryptionKey ::= SEQUENCE {
 *     supportedSymmAlg SymmetricAlgorithm,
 *     eccCurve EccCurve,
 *     publicKey EccPoint
 * }
 * </pre>
 */
public class PublicEncryptionKey extends Sequence {

    private SymmetricAlgorithm supportedSymmAlg;
    private EccCurve eccCurve;
    private EccPoint publicKey;

    public PublicEncryptionKey() {
        super(false, false);
    }

    public static PublicEncryptionKey getInstance(byte[] content) throws Exception {
        PublicEncryptionKey publicEncryptionKey = new PublicEncryptionKey();
        SymmetricAlgorithm supportedSymmAlg = SymmetricAlgorithm.getInstance(content);
        // The curve starts where the algorithm's bytes end.
        EccCurve eccCurve = EccCurve.getInstance(supportedSymmAlg.getGoal());
        EccPoint publicKey = EccPoint.getInstance(eccCurve.getGoal());
        publicEncryptionKey.setSupportedSymmAlg(supportedSymmAlg);
        publicEncryptionKey.setEccCurve(eccCurve);
        publicEncryptionKey.setPublicKey(publicKey);
        publicEncryptionKey.setGoal(publicKey.getGoal());
        return publicEncryptionKey;
    }

    public void setSupportedSymmAlg(SymmetricAlgorithm supportedSymmAlg) {
        this.supportedSymmAlg = supportedSymmAlg;
    }

    public void setEccCurve(EccCurve eccCurve) {
        this.eccCurve = eccCurve;
    }

    /**
     * Returns the OER point, which KekBuilder's EccPoint overload accepts for encrypting a key to
     * this recipient.
     */
    public EccPoint getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(EccPoint publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(supportedSymmAlg);
        values.add(eccCurve);
        values.add(publicKey);
        return values;
    }
}
