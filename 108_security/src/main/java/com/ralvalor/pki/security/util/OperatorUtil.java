/*
 * Static helpers that read and write state on the current Shiro subject's session. They store the
 * Operator under the key "operator", return the session id and set a "kickout" flag on a given
 * subject's session. Nothing here ends a session. A main method registers Bouncy Castle and parses
 * a hard-coded Base64 public key into a SubjectPublicKeyInfo.
 */
package com.ralvalor.pki.security.util;

import com.ralvalor.pki.security.bean.Operator;

import java.io.Serializable;
import java.security.Security;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class OperatorUtil {
	
	public final static Operator getOperator(){
		// Returns null if setOperator has not run in this session. The cast throws
		// ClassCastException if another type sits under "operator".
		return (Operator)SecurityUtils.getSubject().getSession().getAttribute("operator");
	}
	
	public final static void setOperator(Operator operator){
		SecurityUtils.getSubject().getSession().setAttribute("operator", operator);
	}	

	/**
	 * 当前会话ID
	 */
	public final static Serializable getCurrentSessionId(){
		return SecurityUtils.getSubject().getSession().getId();
	}
	
	
	public static final void kickout(Subject subject){
	     // Only flags the session, leaving the session running; any exception is swallowed, so
	     // callers never see a failure.
	     try{
	          	if(null != subject){
			          Session kickoutSession = subject.getSession();
				      if(kickoutSession!=null){
				    	  kickoutSession.setAttribute("kickout", true);	
				      }
		        }
	      }catch(Exception e){
	      	 
	      }
	}

    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        String publicKeySr = "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEI+uvf/J15/nUSs8vBPrEuNMG7mEEZDgmhEudmXdF/H+SIYJ5b77wIi/ucPmiq91eVOeXh1Ai+JG8IA5hDK3zBg==";
        byte[] bb = Base64.decode(publicKeySr);
        // The DER bytes must form an ASN.1 SEQUENCE, or getInstance throws.
        ASN1Sequence asn1 = ASN1Sequence.getInstance(bb);
        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(asn1);
        System.out.println();
    }

}
