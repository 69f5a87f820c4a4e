/*
 * Static helpers around the current Shiro subject's session. The logged-in Operator is stored
 * under the attribute "operator", and CustomShiroRealm reads it back to grant permissions. kickout
 * marks a session with a boolean "kickout" attribute. SecurityUtils.getSubject().getSession()
 * creates a session when none exists, so setOperator always has a session to write to.
 */
package com.ralvalor.pki.ra.security.util;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.ra.security.bean.Operator;

import java.security.Security;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class OperatorUtil {

    public static final Operator getOperator() {
        // Returns null when nothing has been stored under "operator" in this session.
        return (Operator) SecurityUtils.getSubject().getSession().getAttribute("operator");
    }

    public static final void setOperator(Operator operator) {
        SecurityUtils.getSubject().getSession().setAttribute("operator", operator);
    }

    /**
     * Does nothing for a null subject, and any exception while reaching or writing the session
     * (for example, on an already stopped session) is swallowed, so callers never see a failure.
     */
    public static final void kickout(Subject subject) {
        try {
            if (null != subject) {
                Session kickoutSession = subject.getSession();
                if (kickoutSession != null) {
                    kickoutSession.setAttribute("kickout", true);
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Registers the BouncyCastle provider first, then parses a Base64 DER SubjectPublicKeyInfo and
     * passes it to GMSSLX509Utils.convertSM2PublicKey.
     */
    public static void main(String[] args) throws Exception {

        Security.addProvider(new BouncyCastleProvider());

        String publicKeySr = "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEI+uvf/J15/nUSs8vBPrEuNMG7mEEZDgmhEudmXdF/H+SIYJ5b77wIi/ucPmiq91eVOeXh1Ai+JG8IA5hDK3zBg==";
        byte[] bb = Base64.decode(publicKeySr);
        ASN1Sequence asn1 = ASN1Sequence.getInstance(bb);


        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(asn1);
        GMSSLX509Utils.convertSM2PublicKey(subjectPublicKeyInfo);

        System.out.println();
    }
}
