/*
 * Holds the object identifiers for SCEP message attributes, both as plain strings and as
 * DERObjectIdentifier values. The attribute identifiers are built by appending arcs to a chain of
 * string prefixes, so changing one prefix shifts every identifier derived from it.
 */
package com.ralvalor.pki.ra.openapi.core.scep;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * scep协议中用到的对象标识符
 *
 */
public interface SCEPObjectIdentifiers {
	
	String id_verisign = "2.16.840.1.113733";
	String id_pki = id_verisign + ".1";
	String id_attr = id_pki + ".9";
	
	/**
	 * Each attribute identifier is id_attr plus one more arc. For example, id_messageType resolves
	 * to 2.16.840.1.113733.1.9.2. Interface fields are implicitly public static final.
	 */
	DERObjectIdentifier id_messageType = new DERObjectIdentifier(id_attr
			+ ".2"); // organization.number.company.pki.attributes.messageType
	DERObjectIdentifier id_pkiStatus = new DERObjectIdentifier(id_attr + ".3");
	DERObjectIdentifier id_failInfo = new DERObjectIdentifier(id_attr + ".4");
	DERObjectIdentifier id_senderNonce = new DERObjectIdentifier(id_attr
			+ ".5");
	DERObjectIdentifier id_recipientNonce = new DERObjectIdentifier(id_attr
			+ ".6");
	DERObjectIdentifier id_transId = new DERObjectIdentifier(id_attr + ".7");
	DERObjectIdentifier id_extensionReq = new DERObjectIdentifier(id_attr
			+ ".8");

	DERObjectIdentifier id_proxyIdentification = new DERObjectIdentifier(
			"1.3.6.1.4.1.4263.5.5");
	DERObjectIdentifier challengePassword = new DERObjectIdentifier(
			"1.2.840.113549.1.9.7");
	DERObjectIdentifier desEncryption = new DERObjectIdentifier(
			"1.2.840.10003.8.2");
	DERObjectIdentifier des_cbc = new DERObjectIdentifier("1.3.14.3.2.7");// DES CBC算法标识符

}
