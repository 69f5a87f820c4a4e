// Stand-in for the Sanc (quatetix devicev4) HSM SDK interface ISDSCrypto: the members the
// gmssl crypto utils call, served in software by CMDCrypto.
package com.quatetix.devicev4.api;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

public interface ISDSCrypto {

    byte[] generateRandom(int length) throws Exception;

    SM2refPublicKey getSM2PublicKey(int index, int keyType) throws Exception;

    /** Signs a 32-byte SM3 digest (already preprocessed with Z) with the key at index. */
    SM2refSignature sm2Sign(int index, int keyType, byte[] digest) throws Exception;

    boolean sm2Verify(SM2refPublicKey publicKey, byte[] digest, SM2refSignature signature) throws Exception;

    SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] data) throws Exception;

    byte[] sm2Decrypt(int index, int keyType, SM2refCipher cipher) throws Exception;

    IRSArefPublicKey getRSAPublicKey(int index, int keyType) throws Exception;

    /** Raw RSA private operation on one modulus-sized block. */
    byte[] rsaPrivateKeyOperation(int index, int keyType, byte[] data) throws Exception;

    /** Raw RSA public operation on one modulus-sized block. */
    byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] data) throws Exception;
}
