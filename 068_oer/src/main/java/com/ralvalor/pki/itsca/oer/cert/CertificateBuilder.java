/*
 * Builds and signs certificates. Optional settings (validity times, AID and SSP lists, region and
 * key point formats) are kept on the builder and copied into a TbsCertBuilder to make the
 * to-be-signed part. The final build overload then sets the issuer, hashes the to-be-signed
 * encoding with SM3, signs with SM2 and attaches r and s as the signature. Settings stay on the
 * instance between calls, so a reused builder issues certificates that share them.
 */
package com.ralvalor.pki.itsca.oer.cert;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;
import com.ralvalor.pki.itsca.oer.asn1.Certificate;
import com.ralvalor.pki.itsca.oer.asn1.CertificateDigest;
import com.ralvalor.pki.itsca.oer.asn1.EccCurve;
import com.ralvalor.pki.itsca.oer.asn1.GeographicRegion;
import com.ralvalor.pki.itsca.oer.asn1.HashAlgorithm;
import com.ralvalor.pki.itsca.oer.asn1.HashedId8;
import com.ralvalor.pki.itsca.oer.asn1.IssuerId;
import com.ralvalor.pki.itsca.oer.asn1.RectangularRegion;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfItsAidList;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfItsAidSspList;
import com.ralvalor.pki.itsca.oer.asn1.SequenceOfRectangularRegion;
import com.ralvalor.pki.itsca.oer.asn1.Signature;
import com.ralvalor.pki.itsca.oer.asn1.TbsCert;
import com.ralvalor.pki.itsca.oer.asn1.Time32;
import com.ralvalor.pki.itsca.oer.asn1.base.Enumerated;
import com.ralvalor.pki.itsca.oer.asn1.base.Null;
import com.ralvalor.pki.itsca.oer.cert.bean.CertHashType;
import com.ralvalor.pki.itsca.oer.cert.bean.EccPointType;
import com.ralvalor.pki.itsca.oer.utils.BCUtils;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书构造类
 */
public class CertificateBuilder {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/* 可聚合功能 */

	private SequenceOfItsAidList itsAidList;
	/**
	 * These optional settings stay null until set. build copies only the non-null ones, so any
	 * left unset are never passed to TbsCertBuilder.
	 */
	private SequenceOfItsAidSspList itsAidSspList;
	private GeographicRegion geographicRegion;
	private Time32 startTime;
	private Time32 endTime;

	/* 可聚合功能 end */

	/* 签名公钥、加密公钥默认使用未压缩格式 */
	private EccPointType signKeyEccPointType = EccPointType.UNCOMPRESSED;
	private EccPointType encKeyEccPointType = EccPointType.UNCOMPRESSED;

	public void setSignKeyEccPointType(EccPointType signKeyEccPointType) {
		this.signKeyEccPointType = signKeyEccPointType;
	}

	public void setEncKeyEccPointType(EccPointType encKeyEccPointType) {
		this.encKeyEccPointType = encKeyEccPointType;
	}

	public void setStartTime(Time32 startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Time32 endTime) {
		this.endTime = endTime;
	}

	public void setItsAidList(SequenceOfItsAidList itsAidList) {
		this.itsAidList = itsAidList;
	}

	public void setItsAidSspList(SequenceOfItsAidSspList itsAidSspList) {
		this.itsAidSspList = itsAidSspList;
	}

	public void setGeographicRegion(GeographicRegion geographicRegion) {
		this.geographicRegion = geographicRegion;
	}

	/**
	 * Replaces any region set earlier, including one from the other overload, with a region
	 * holding exactly one rectangle built from the north-west and south-east corners.
	 */
	public void setGeographicRegion(int northWestLatitude, int northWestLongitude, int southEastLatitude,
			int southEastLongitude) {
		geographicRegion = new GeographicRegion();
		SequenceOfRectangularRegion sequenceOfRectangularRegion = new SequenceOfRectangularRegion();
		RectangularRegionBuilder rectangularRegionBuilder = new RectangularRegionBuilder();
		RectangularRegion rectangularRegion = rectangularRegionBuilder.build(northWestLatitude, northWestLongitude,
				southEastLatitude, southEastLongitude);
		sequenceOfRectangularRegion.addRectangularRegion(rectangularRegion);
		geographicRegion.setRectangularRegion(sequenceOfRectangularRegion);
	}

	/**
	 * The String overloads convert the name with getBytes(), which uses the platform default
	 * charset, so the same name can yield different bytes on differently configured hosts.
	 */
	public Certificate build(PrivateKey privateKey, PublicKey verifyPublicKey, PublicKey encPublicKey, String subjectName,
			byte[] issuedHashId, Enumerated.Value subjectTypeValue) throws Exception {
		return build(privateKey, verifyPublicKey, encPublicKey, subjectName.getBytes(),
				CertHashType.SGD_SM3, issuedHashId, subjectTypeValue);
	}

	/**
	 * Overloads without a hash type pass CertHashType.SGD_SM3.
	 */
	public Certificate build(PrivateKey privateKey, PublicKey verifyPublicKey, PublicKey encPublicKey, byte[] subjectName,
			byte[] issuedHashId, Enumerated.Value subjectTypeValue) throws Exception {
		return build(privateKey, verifyPublicKey, encPublicKey, subjectName, CertHashType.SGD_SM3,
				issuedHashId, subjectTypeValue);
	}

	public Certificate build(PrivateKey privateKey, PublicKey verifyPublicKey, PublicKey encPublicKey, String subjectName,
							 CertHashType hashType, byte[] issuedHashId, Enumerated.Value subjectTypeValue) throws Exception {
		return build(privateKey, verifyPublicKey, encPublicKey, subjectName.getBytes(),
				hashType, issuedHashId, subjectTypeValue);
	}

	public Certificate build(PrivateKey privateKey, PublicKey verifyPublicKey, PublicKey encPublicKey, byte[] subjectName,
							 CertHashType hashType, byte[] issuedHashId, Enumerated.Value subjectTypeValue) throws Exception {
		// A fresh TbsCertBuilder for each call keeps the state of one build out of the next.
		TbsCertBuilder tbsCertBuilder = new TbsCertBuilder();
		if (null != endTime) {
			tbsCertBuilder.setEndTime(endTime);
		}
		if (null != startTime) {
			tbsCertBuilder.setStartTime(startTime);
		}
		if (itsAidList != null) {
			tbsCertBuilder.setItsAidList(itsAidList);
		}
		if (itsAidSspList != null) {
			tbsCertBuilder.setItsAidSspList(itsAidSspList);
		}
		if (geographicRegion != null) {
			tbsCertBuilder.setGeographicRegion(geographicRegion);
		}
		// Point formats are always passed on, and stay uncompressed if never set.
		tbsCertBuilder.setSignKeyEccPointType(signKeyEccPointType);
		tbsCertBuilder.setEncKeyEccPointType(encKeyEccPointType);

		TbsCert tbsCert = tbsCertBuilder.build(verifyPublicKey, encPublicKey, subjectName, subjectTypeValue);

		// Hands off to the signing overload, which reads no builder fields.
		return build(privateKey, hashType, issuedHashId, tbsCert);
	}

	/**
	 * issueHash decides the issuer: non-null makes a digest issuer that points at that hash, and
	 * null makes a self-issued certificate. This overload reads none of the builder's fields, so a
	 * TbsCert made elsewhere can be signed directly. That TbsCert must be complete, because the
	 * signature covers its encoding as it stands here.
	 */
	public Certificate build(PrivateKey privateKey, CertHashType hashType, byte[] issueHash,
							 TbsCert tbsCert) throws Exception {
		Certificate certificate = new Certificate();
		ByteArrayUtils.printHexBinary(0, "Certificate SEQUENCE", null);
		ByteArrayUtils.printHexBinary(1, "Version Uint8 INTEGER", null);
		ByteArrayUtils.printHexBinary(1, "Version", ByteBuffer.allocate(2).putShort((short) 2).array());
		IssuerId issuerId = new IssuerId();
		if (issueHash != null) { // Ca Cert
			ByteArrayUtils.printHexBinary(1, "IssuerId CHOICE [index = 1]", null);
			ByteArrayUtils.printHexBinary(2, "CertificateDigest SEQUENCE", null);
			CertificateDigest certificateDigest = new CertificateDigest();
			ByteArrayUtils.printHexBinary(3, "HashAlgorithm ENUMERATED", null);
			HashAlgorithm hashAlgorithm;
			// Only SGD_SM3 maps to the SM3 algorithm; every other hash type is recorded as
			// SHA-256.
			if (hashType.id == CertHashType.SGD_SM3.id) {
				hashAlgorithm = new HashAlgorithm(HashAlgorithm.SGD_SM3);
			} else {
				hashAlgorithm = new HashAlgorithm(HashAlgorithm.SHA_256);
			}
			certificateDigest.setHashAlgorithm(hashAlgorithm);
			ByteArrayUtils.printHexBinary(3, "HashAlgorithm", hashAlgorithm.getEncode());
			ByteArrayUtils.printHexBinary(3, "HashedId8 OCTER STRING", null);
			byte[] hashId;
			try {
				// If cutting the 8-byte id fails, the exception is logged and passed on to the
				// caller.
				hashId = ByteArrayUtils.subByteHashId(issueHash, 8);
			} catch (Exception e) {
				logger.error("Failed to take the 8-byte hash id from the issuer hash", e);
				throw e;
			}
			HashedId8 hashedId8 = new HashedId8(hashId);
			certificateDigest.setHashedId8(hashedId8);
			ByteArrayUtils.printHexBinary(3, "HashedId8", hashedId8.getEncode());
			ByteArrayUtils.printHexBinary(2, "CertificateDigest", certificateDigest.getEncode());
			issuerId.setCertificateDigest(certificateDigest);
		} else {
			ByteArrayUtils.printHexBinary(1, "IssuerId CHOICE [index = 0]", null);
			Null aNull = new Null();
			// In the self-issued branch the issuer carries a NULL value.
			issuerId.setSelf(aNull);
		}
		certificate.setIssuerId(issuerId);
		ByteArrayUtils.printHexBinary(1, "IssuerId", issuerId.getEncode());
		ByteArrayUtils.printHexBinary(1, "TbsCert", null);
		certificate.setTbsCert(tbsCert);
		ByteArrayUtils.printHexBinary(1, "TbsCert", tbsCert.getEncode());

		// 待签数据：tbsCert摘要拼接签发者哈希
		byte[] tbsEncode = tbsCert.getEncode();
		byte[] data;
		if (issueHash != null) {// Ca Cert
			// The signed data is the SM3 digest of the TbsCert encoding followed by issueHash as
			// given, not the 8-byte cut.
			data = ByteArrayUtils.buildUpByte(GMSSLSM3DigestUtils.digestByYunhsm(tbsEncode), issueHash);
		} else {
			// The self-issued case uses the SM3 digest of an empty input as the second half.
			data = ByteArrayUtils.buildUpByte(GMSSLSM3DigestUtils.digestByYunhsm(tbsEncode),
					GMSSLSM3DigestUtils.digestByYunhsm("".getBytes()));
		}

		byte[] r, s;
		try {
			byte[] sign;
			// An SdfPrivateKey routes signing to the device by key index and password, with the
			// bytes of "China" as user id; any other key goes to BCUtils.sm2SignByBC. The result
			// is DER-encoded, hence the split into r and s below.
			if (privateKey instanceof SdfPrivateKey) {
				sign = GMSSLSM2SignUtils.signBySdfWithUserId(
						SdfCryptoType.YUNHSM,
						((SdfPrivateKey) privateKey).getIndex(),
						new String(((SdfPrivateKey) privateKey).getPassword()),
						"China".getBytes(),
						data);
			} else {
				sign = BCUtils.sm2SignByBC(privateKey, data);
			}
			/* 解析der */
			byte[][] derDecode = BCUtils.sm2SignDerDecode(sign);
			// Java assertions run only with -ea; without it, a null result throws
			// NullPointerException on the next line, which the catch below wraps.
			assert (derDecode != null && derDecode.length == 2);
			r = derDecode[0];
			s = derDecode[1];
		} catch (Exception e) {
			// Every signing or decoding failure comes back as a plain Exception with the original
			// as its cause.
			throw new Exception(e);
		}

		/* 组装证书签名 */
		Signature signature = new Signature();
		// The curve is always SGD_SM2, whatever hashType or key was given.
		EccCurve eccCurve = new EccCurve(EccCurve.SGD_SM2);
		signature.setEccCurve(eccCurve);

		/* 组装r、s */
		signature.setR(r);
		signature.setS(s);

		/* 组装到cert */
		certificate.setSignature(signature);
		ByteArrayUtils.printHexBinary(1, "Signature", signature.getEncode());
		// The returned certificate carries the issuer, TbsCert and signature; none of it is kept
		// on the builder.
		ByteArrayUtils.printHexBinary(0, "Certificate", certificate.getEncode());
		return certificate;
	}

}
