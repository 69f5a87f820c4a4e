/*
 * Collects the parts of an SKF enveloped key and writes them as one byte array. Version, algorithm
 * identifier and bit count come first as 4-byte little-endian values, then the raw encrypted
 * private key, the public key blob and the ECC cipher blob. pubKey and eccCipherblob must be set
 * before getBytes, which calls getBytes on each of them.
 */
package com.ralvalor.pki.ra.openapi.core.skf;

import java.io.IOException;

/**
 * SKF密钥结构
 */
public class SKF_ENVELOPEDKEYBLOB {

	long Version; //版本号，当前版本为1
	long ulSymmAlgID; //对称加密算法标识
	long ulBits; //位数
	byte[] cbEncryptedPrivKey;          //私钥的密文
	ECCPUBLICKEYBLOB pubKey;
	ECCCIPHERBLOB eccCipherblob;             //对称密钥加密后的密文

	public SKF_ENVELOPEDKEYBLOB() {

		// Defaults the bit count to 512 until setUlBits replaces it, as makeSkf does.
		this.ulBits = SKFConstant.ECC_MAX_XCOORDINATE_BITS_LEN;
	}

	public byte[] getBytes() throws IOException {

		ByteArrayBufferUtils baf = new ByteArrayBufferUtils();
		baf.write(SKFUtils.uInt2Bytes(this.Version));
		baf.write(SKFUtils.uInt2Bytes(this.ulSymmAlgID));
		baf.write(SKFUtils.uInt2Bytes(this.ulBits));
		// The encrypted private key has no length prefix, so the public key blob starts right
		// after its last byte.
		baf.write(this.cbEncryptedPrivKey);
		baf.write(this.pubKey.getBytes());
		baf.write(this.eccCipherblob.getBytes());

		return baf.toByteArray();
	}

	public long getVersion() {
		return Version;
	}

	public void setVersion(long version) {
		Version = version;
	}

	public long getUlSymmAlgID() {
		return ulSymmAlgID;
	}

	public void setUlSymmAlgID(String ulSymmAlgID) {
		// Looks up the OID in SKFConstant.OID_SYMM_ALG_ID and unboxes the result into a long, so
		// an OID missing from the map throws NullPointerException.
		this.ulSymmAlgID = SKFConstant.OID_SYMM_ALG_ID.get(ulSymmAlgID);
	}

	public long getUlBits() {
		return ulBits;
	}

	public void setUlBits(long ulBits) {
		this.ulBits = ulBits;
	}

	public byte[] getCbEncryptedPrivKey() {
		return cbEncryptedPrivKey;
	}

	public void setCbEncryptedPrivKey(byte[] cbEncryptedPrivKey) {
		this.cbEncryptedPrivKey = cbEncryptedPrivKey;
	}

	public ECCPUBLICKEYBLOB getPubKey() {
		return pubKey;
	}

	public void setPubKey(ECCPUBLICKEYBLOB pubKey) {
		this.pubKey = pubKey;
	}

	public ECCCIPHERBLOB getEccCipherblob() {
		return eccCipherblob;
	}

	public void setEccCipherblob(ECCCIPHERBLOB eccCipherblob) {
		this.eccCipherblob = eccCipherblob;
	}
}
