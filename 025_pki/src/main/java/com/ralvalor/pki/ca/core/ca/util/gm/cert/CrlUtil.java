/*
 * Reads two things from an X509CRL: its CRL number extension, and the serial numbers of its
 * revoked entries as hex strings.
 */
package com.ralvalor.pki.ca.core.ca.util.gm.cert;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;

public class CrlUtil {
	
	public static BigInteger getSnByX509Crl(X509CRL crl) {
		byte[] snByte = crl.getExtensionValue(Extension.cRLNumber.getId());
		// getExtensionValue returns the DER OCTET STRING wrapper, so its content is unwrapped
		// before CRLNumber parses it.
		byte[] crlBaseOctet = DEROctetString.getInstance(snByte).getOctets() ;
		CRLNumber crlNumber = CRLNumber.getInstance(crlBaseOctet) ;
		BigInteger snCrl = crlNumber.getCRLNumber();
		return snCrl ;
	}
	
	/**
	 * 获取证书吊销列表中所有证书SN
	 * @param crl
	 * @return
	 */
	public static List<String> getRevokeCertSnList(X509CRL crl){
		List<String> snList = new ArrayList<String>() ;
    	Set setCrl = crl.getRevokedCertificates() ;
    	if (null == setCrl ) {
    		// A CRL with no revoked entries gives null rather than an empty list, so callers must
    		// check for null.
    		return null ;
    	}
		Iterator iterator = setCrl.iterator(); 
		while(iterator.hasNext()) {  
		    X509CRLEntry crlEntry = (X509CRLEntry)iterator.next();
		    //获取序列号
		    snList.add(crlEntry.getSerialNumber().toString(16));
		}
		return snList ;
	}
}
