/*
 * Maps algorithm names, OIDs and public keys onto the identifiers in AlgorithmConstants, matching
 * names by case-insensitive substring and keys by their Java key interface. Each lookup returns
 * null when nothing matches, so callers must check the result.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

public class AlgorithmTools {
	/**
	 * Supported signature names for each key family, filled once by the static block.
	 */
	private static final List<String> SIG_ALGS_RSA;
	private static final List<String> SIG_ALGS_SM2;
	
	static{
		SIG_ALGS_RSA = new LinkedList<String>();
		SIG_ALGS_SM2 = new LinkedList<String>();
		
		SIG_ALGS_RSA.add(AlgorithmConstants.SIGALG_SHA1_WITH_RSA);
		SIG_ALGS_RSA.add(AlgorithmConstants.SIGALG_SHA256_WITH_RSA);
		
		SIG_ALGS_SM2.add(AlgorithmConstants.SIGALG_SM3_WITH_SM2);
	}
	
	
	/**
	 * Checks run in order on the upper-cased name, so "sha1WithRSA" yields the SHA-1 OID and
	 * "SM3WithSM2" yields the SM3 OID; digest must be non-null.
	 */
	public static String getDigestOID( String digest ){
		if( digest.toUpperCase().indexOf("SHA1") > -1 ){
			return AlgorithmConstants.DIGEST_SHA1_OID;
		}else if( digest.toUpperCase().indexOf("SHA256") > -1 ){
			return AlgorithmConstants.DIGEST_SHA256_OID;
		}else if( digest.toUpperCase().indexOf("MD5") > -1 ){
			return AlgorithmConstants.DIGEST_MD5_OID;
		}else if( digest.toUpperCase().indexOf("SM3") > -1 ){
			return AlgorithmConstants.DIGEST_SM3_OID;
		}else{
			return null;
		}
	}
	
	public static String getSymKeyAlgorithm( ASN1ObjectIdentifier oid ){
		String keyAlg = null;
		// Compares dotted-string forms, so identifiers match by value rather than by instance.
		if( oid.getId().equals(GMObjectIdentifiers.sms4_ecb.getId()) ){
			keyAlg = "SM4";
		}else if( oid.getId().equals(AlgorithmConstants.ID_AES128_ECB_OID) ){
			keyAlg = "AES";
		}
		
		return keyAlg;
	}
	
	public static String getEncryptOID( String ecnAlg ){		
		if( ecnAlg.toUpperCase().indexOf("SM4") > -1 ){
			return AlgorithmConstants.ENCALG_SM4_ECB_OID;
		}else if( ecnAlg.toUpperCase().indexOf("AES") > -1 ){
			return AlgorithmConstants.ID_AES128_ECB_OID;
		}else{
			return null;
		}
	}



	/**
	 * RSA keys give "RSA", any EC public key gives "SM2", and other types or null give null.
	 */
	public static String getKeyAlgorithm( PublicKey publickey ){
		
		String keyAlg = null;
		
		if( publickey instanceof RSAPublicKey ){
			keyAlg = "RSA";
		}else if( publickey instanceof ECPublicKey ){
			keyAlg = "SM2";
		}
		
		return keyAlg;
	}
	
	
}
