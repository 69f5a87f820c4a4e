/*
 * Static helpers built on the JCA and Bouncy Castle for X.509 work: classifying certificates and
 * CRLs, converting between JCA objects and Bouncy Castle ASN.1 structures, hashing bytes, writing
 * and reading DER and PEM files, and checking a certificate's signature against a public key. The
 * static initializer registers the Bouncy Castle provider when the class loads, and every method
 * that asks for "BC" by name depends on that. Reading goes through getPEMParser, which finds a
 * path on the classpath or the file system; the readers cast the first PEM object and turn it into
 * a JCA object. Writing goes through writePEM.
 */
package com.ralvalor.pki.ldap.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jcajce.util.MessageDigestUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.x509.X509CertificatePair;

public class X509Utils {
	
	static {
		// Registering only when absent avoids adding a second provider if "BC" is already
		// installed; without any registration the getInstance(..., "BC") calls below throw
		// NoSuchProviderException.
		if (Security.getProvider("BC")==null){
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	/**
	 * 是否为CA证书
	 * @param certificate
	 * @return
	 */
	public static boolean isCACertificate(X509Certificate certificate){
		// getBasicConstraints gives -1 for a non-CA certificate or one with no basic constraints,
		// otherwise the path length limit (Integer.MAX_VALUE when unlimited), so a limit of 0
		// still counts as a CA.
		int basic = certificate.getBasicConstraints();
		System.out.println(certificate.getSubjectDN().getName()+": basic constraints is "+basic+" is ca "+(basic>=0));
		return (basic>=0);
	}
	
	/**
	 * 该吊销是否为增量CRL
	 * @param crl
	 * @return
	 */
	public static boolean isDRL(X509CRL crl) {
		// The critical OID set can be null when the CRL has no extensions, which is read as not
		// delta; only the critical set is checked, so a delta indicator not marked critical gives
		// false.
		Set<String> critical = crl.getCriticalExtensionOIDs();
		return (critical!=null && critical.contains(Extension.deltaCRLIndicator.getId()));
	}

    /**
     * 该吊销是否为权限CRL
     * @param crl
     * @return
     */
    public static boolean isARL(X509CRL crl) throws IOException {
		// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, which
		// is why two decoding passes follow: one to unwrap the octets and one to parse the issuing
		// distribution point itself.
		byte[] ext = crl.getExtensionValue(Extension.issuingDistributionPoint.getId());
		if (ext==null){
			return false;
		}
		
		ASN1InputStream aIn=new ASN1InputStream(ext);  
		ASN1OctetString octs = (ASN1OctetString)aIn.readObject();
		aIn=new ASN1InputStream(octs.getOctets());
		ASN1Primitive idp = aIn.readObject();
		IssuingDistributionPoint p = IssuingDistributionPoint.getInstance(idp);
		// True only when the issuing distribution point extension exists and its
		// onlyContainsCACerts flag is set; a CRL without the extension already returned false
		// above.
		return p.onlyContainsCACerts();
	}
	
	/**
	 * 构造ASN1X.509证书
	 * @param cert
	 * @return
	 * @throws CertificateEncodingException
	 * @throws IOException
	 */
	public static Certificate convertCertificate(X509Certificate cert) throws CertificateEncodingException, IOException{
    	// Goes through the DER encoding, so the result is a separate ASN.1 structure with the same
    	// content.
    	return Certificate.getInstance(ASN1Primitive.fromByteArray(cert.getEncoded()));
    }
	
	/**
	 * 构造X.509证书
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	public static X509Certificate convertCertificate(Certificate cert) throws Exception{
		// Uses the Bouncy Castle factory registered by the static block and parses the DER
		// re-encoding of the ASN.1 certificate.
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509","BC");
		return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
	}
	
	/**
	 * 构造X.509吊销
	 * @param certificateList
	 * @return
	 * @throws Exception
	 */
    public static X509CRL converCRL(CertificateList certificateList) throws Exception{
    	CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509","BC");
    	return (X509CRL) certificateFactory.generateCRL(new ByteArrayInputStream(certificateList.getEncoded()));
    }
    
    /**
     * Builds a Bouncy Castle pair from the forward and reverse certificates of the JDK's internal
     * pair type; the overload below does the reverse.
     */
    public static X509CertificatePair convertCertificatePair(sun.security.provider.certpath.X509CertificatePair pair) throws Exception{
    	return new X509CertificatePair(pair.getForward(), pair.getReverse());
    }
    
    public static sun.security.provider.certpath.X509CertificatePair convertCertificatePair(X509CertificatePair pair) throws Exception{
    	return new sun.security.provider.certpath.X509CertificatePair(pair.getForward(), pair.getReverse());
    }
    
	/**
	 * Make a DERSequence out of the passed in ASN1Encodables
	 * @param o
	 * @return
	 */
	public static DERSequence toSequence(ASN1Encodable[] o) {
		// A null array gives null rather than a sequence; an empty array gives an empty SEQUENCE,
		// and element order is kept.
		if(o != null){
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (int i=0; i<o.length; i++) {
				v.add(o[i]);
			}
			return new DERSequence(v);
		}else{
			return null;
		}
	}
	
	/**
	 * 传入的hash 算法标识
	 * @param b
	 * @param hashAlgorithm
	 * @return
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] messageDigest(byte[] b,ASN1ObjectIdentifier hashAlgorithm) throws NoSuchProviderException, NoSuchAlgorithmException{
		// The OID is mapped to a JCA digest name; an OID with no digest in the Bouncy Castle
		// provider makes getInstance throw NoSuchAlgorithmException.
		MessageDigest digest = MessageDigest.getInstance(MessageDigestUtils.getDigestName(hashAlgorithm),"BC");
		digest.update(b, 0, b.length);
		return digest.digest();
	}
	
	
	public static void writePEM(Object object,Writer writer) throws Exception{
		// Closing the PEM writer also closes the caller's writer, so that writer cannot be used
		// after this call.
		JcaPEMWriter pw = new JcaPEMWriter(writer);
        pw.writeObject(object);
        pw.flush();
        pw.close();
	}
	
	public static void printCertificate(X509Certificate certificate) throws Exception{
		StringWriter writer = new StringWriter();
		writePEM(certificate,writer);
		System.out.println(writer.toString());
	}
	
	public static void writeCertificate(String path,String name,X509Certificate certificate) throws Exception{
		// Path and name are joined with no separator, so the path must end with one: path "out/"
		// and name "ca" give out/ca.cer (raw DER) and then out/ca.pem.
		String filename = path+name+".cer";
		FileOutputStream out = new FileOutputStream(filename);
        out.write(certificate.getEncoded());
        out.close();
        
        System.out.println(filename+" write cer done!");
        
        filename = path+name+".pem";
        FileWriter writer = new FileWriter(filename);
        writePEM(certificate,writer);
        
        System.out.println(filename+" write pem done!");
	}
	
	public static void writePrivateKey(String path,String name,KeyPair keyPair) throws Exception{
		// Same naming rule as writeCertificate: "out/" and "ca" give out/ca_key.pem, written
		// through writePEM from the whole key pair.
		String filename = path+name+"_key.pem";
        FileWriter writer = new FileWriter(filename);
        writePEM(keyPair,writer);
        
        System.out.println(filename+" write key pem done!");
	}
	
	public static PEMParser getPEMParser(String path) throws Exception{
		// A classpath resource wins; only when none is found is the path opened as a file, which
		// throws FileNotFoundException if it is missing too.
		InputStream inputStream = ClassLoader.getSystemResourceAsStream(path);
		if(inputStream==null){
			inputStream = new FileInputStream(path);
		}
		InputStreamReader reader = new InputStreamReader(inputStream);  
		return new PEMParser(reader);
	}
	
	public static KeyPair getKeyPairFromPEM(String path) throws Exception{
		PEMParser pemParser = getPEMParser(path);
		PEMKeyPair pemPair;
		try {
			// The cast expects an unencrypted key pair as the first PEM object; an encrypted key
			// or a lone certificate is another type and the cast throws. The parser is closed
			// either way.
			pemPair = (PEMKeyPair)pemParser.readObject();
		} finally {
			pemParser.close();
		}
		KeyPair keyPair = new JcaPEMKeyConverter().setProvider("BC").getKeyPair(pemPair);
		return keyPair;
	}
	
	public static X509Certificate getX509CertificateFromPEM(String path) throws Exception{
		PEMParser pemParser = getPEMParser(path);
		X509CertificateHolder holder;
		try {
			holder = (X509CertificateHolder)pemParser.readObject();
		} finally {
			pemParser.close();
		}
		// The holder is re-encoded to DER so the Bouncy Castle factory can build a JCA certificate
		// from it.
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509","BC");
		InputStream inputStream = new ByteArrayInputStream(holder.getEncoded());  
		X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
		return certificate;
	}
	
	public static X509Certificate getX509CertificateFromCer(String path) throws Exception{
		// Unlike getPEMParser this looks only on the classpath, with no file system fallback.
		InputStream resourceStream = ClassLoader.getSystemResourceAsStream(path);
		try {
			X509Certificate certificate = (X509Certificate) 
					 CertificateFactory.getInstance("X.509","BC")
					.generateCertificate(resourceStream);
			return certificate;
		} finally {
			if (resourceStream != null) {
				resourceStream.close();
			}
		}
	}
	
	public static boolean verifyCert(X509Certificate cert, PublicKey publicKey)  
            throws Exception {  
        // The verifier is built before the try, so a failure here is not wrapped in the message
        // below.
        ContentVerifierProvider verifierProvider = new JcaContentVerifierProviderBuilder().setProvider("BC").build(publicKey);  
        try {  
        	Certificate certificate = convertCertificate(cert);
            // The verifier follows the signature algorithm named inside the certificate and checks
            // the signature over the DER bytes of the TBSCertificate; a mismatch returns false,
            // while parse or algorithm errors are rethrown wrapped.
            ContentVerifier verifier = verifierProvider.get(certificate.getSignatureAlgorithm());  
            OutputStream out = verifier.getOutputStream();  
            byte[] encoded = certificate.getTBSCertificate().getEncoded();  
            out.write(encoded);  
            return verifier.verify(certificate.getSignature().getOctets());  
        } catch (Exception e) {  
            throw new Exception("exception processing signature: " + e, e);  
        }  
    }  
}
