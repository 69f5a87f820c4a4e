/*
 * Encode-only ASN.1 wrapper that places a KSRequest, its signature algorithm and its signature
 * value into one DER sequence. There is no decoding constructor. The three parts are supplied
 * fully formed by the caller and written back in that fixed order.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * CA向密管系统发送的签名请求：请求体KSRequest、签名算法和对KSRequest DER编码的签名值，依次排列
 * <pre>
 * CARequest ::= SEQUENCE {
 *     ksRequest           KSRequest,
 *     signatureAlgorithm  AlgorithmIdentifier,
 *     signatureValue      OCTET STRING }
 * </pre>
 */
public class CaRequest extends ASN1Object {

	private KSRequest ksRequest;

	private AlgorithmIdentifier signatureAlgorithm;

	private DEROctetString signatureValue;

	/**
	 * Nothing here computes or checks the signature. signatureValue is stored exactly as passed.
	 */
	public CaRequest(KSRequest ksRequest, AlgorithmIdentifier signatureAlgorithm, DEROctetString signatureValue) {
		this.ksRequest = ksRequest;
		this.signatureAlgorithm = signatureAlgorithm;
		this.signatureValue = signatureValue;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(ksRequest);
		v.add(signatureAlgorithm);
		v.add(signatureValue);
		return new DERSequence(v);
	}
}
