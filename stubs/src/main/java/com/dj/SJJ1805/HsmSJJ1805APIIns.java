/*
 * Stand-in for the DongJin SJJ1805 HSM SDK entry class com.dj.SJJ1805.HsmSJJ1805APIIns (JNA
 * binding of the vendor library and the HSM, not available here). The instance "connects" when its
 * configuration file (DJHsmAPI.ini) exists. Keys are held by index in memory and the work is done
 * in software with BouncyCastle (see com.ralvalor.pcie.SoftSdfCore); SM1 requests are served with
 * SM4, because SM1 has no public spec. Every SDF_ call returns an SDF status code, 0 on success.
 */
package com.dj.SJJ1805;

import com.ralvalor.pcie.SoftSdfCore;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.util.BigIntegers;

/**
 * All instances share one static SoftSdfCore, so state kept there is shared across instances,
 * while each instance tracks only the session ids it opened. Every SDF_ method goes through call,
 * which rejects a session this instance does not hold and turns each failure into a status code.
 */
public class HsmSJJ1805APIIns {

    private static final SoftSdfCore HSM = new SoftSdfCore();

    private final Set<Long> sessions = new HashSet<>();

    private boolean connected;

    private int errorCode;

    private HsmSJJ1805APIIns(boolean connected) {
        this.connected = connected;
        this.errorCode = connected ? SoftSdfCore.SDR_OK : SoftSdfCore.SDR_OPENDEVICE;
    }

    /**
     * Connects with the configuration file iniPath; a missing file leaves the instance unconnected.
     */
    public static HsmSJJ1805APIIns getHsmInstance(String iniPath) {
        return new HsmSJJ1805APIIns(new File(iniPath).isFile());
    }

    public boolean isconnectedHsm() {
        return connected;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public synchronized Pointer getSessionHande() {
        if (!connected) {
            errorCode = SoftSdfCore.SDR_OPENSESSION;
            return null;
        }
        long session = HSM.newHandle();
        sessions.add(session);
        return new Pointer(session);
    }

    public synchronized void releaseSessionHandle(Pointer session) {
        long id = Pointer.nativeValue(session);
        sessions.remove(id);
        HSM.closeSession(id);
    }

    public synchronized void releaseHsmInstance() {
        for (Long session : sessions) {
            HSM.closeSession(session);
        }
        sessions.clear();
        connected = false;
    }

    private interface Call {
        void run(long session) throws SoftSdfCore.SdfError;
    }

    /**
     * No failure escapes as an exception. An SdfError gives its own code, and any other
     * RuntimeException, such as an output array too short for System.arraycopy, gives
     * SDR_INARGERR. A null session is looked up as id 0.
     */
    private int call(Pointer session, Call call) {
        long id = session == null ? 0 : Pointer.nativeValue(session);
        synchronized (this) {
            if (!sessions.contains(id)) {
                return SoftSdfCore.SDR_OPENSESSION;
            }
        }
        try {
            call.run(id);
            return SoftSdfCore.SDR_OK;
        } catch (SoftSdfCore.SdfError e) {
            return e.getCode();
        } catch (RuntimeException e) {
            return SoftSdfCore.SDR_INARGERR;
        }
    }

    /**
     * The value is read as the last 32 bytes of a 64-byte field. A wider value makes
     * asUnsignedByteArray throw IllegalArgumentException, which call reports as SDR_INARGERR.
     */
    private static byte[] value(byte[] field) {
        return BigIntegers.asUnsignedByteArray(32, BigIntegers.fromUnsignedByteArray(field));
    }

    public int SDF_GetDeviceInfo(Pointer session, HsmSJJ1805Def.DEVICEINFO.ByReference deviceInfo) {
        // The device info is a fixed software record rather than one read from a device.
        return call(session, s -> deviceInfo.set("software stand-in", "SJJ1805-SOFT", "0000000000000001"));
    }

    public int SDF_GenerateRandom(Pointer session, int length, byte[] random) {
        return call(session, s -> System.arraycopy(HSM.random(length), 0, random, 0, length));
    }

    public int SDF_GetPrivateKeyAccessRight(Pointer session, int index, byte[] password, int passwordLength) {
        return call(session, s -> HSM.getPrivateKeyAccessRight(s, index, Arrays.copyOf(password, passwordLength)));
    }

    public int SDF_ReleasePrivateKeyAccessRight(Pointer session, int index) {
        return call(session, s -> HSM.releasePrivateKeyAccessRight(s, index));
    }

    /**
     * algId is ignored here, where in GM/T 0018 it names the algorithm. Only 256 bits is accepted;
     * any other size returns SDR_ALGNOTSUPPORT.
     */
    public int SDF_GenerateKeyPair_ECC(Pointer session, int algId, int keyBits, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey,
                                       HsmSJJ1805Def.ECCrefPrivateKey.ByReference privateKey) {
        return call(session, s -> {
            if (keyBits != 256) {
                throw new SoftSdfCore.SdfError(SoftSdfCore.SDR_ALGNOTSUPPORT);
            }
            byte[][] pair = HSM.generateSm2KeyPair();
            publicKey.setBits(keyBits);
            publicKey.setX(pair[0]);
            publicKey.setY(pair[1]);
            privateKey.setBits(keyBits);
            privateKey.setK(pair[2]);
        });
    }

    public int SDF_ExportSignPublicKey_ECC(Pointer session, int index, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey) {
        return exportPublicKey(session, index, true, publicKey);
    }

    public int SDF_ExportEncPublicKey_ECC(Pointer session, int index, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey) {
        return exportPublicKey(session, index, false, publicKey);
    }

    private int exportPublicKey(Pointer session, int index, boolean sign, HsmSJJ1805Def.ECCrefPublicKey publicKey) {
        return call(session, s -> {
            byte[][] xy = HSM.exportSm2PublicKey(index, sign);
            publicKey.setBits(256);
            publicKey.setX(xy[0]);
            publicKey.setY(xy[1]);
        });
    }

    public int SDF_InternalSign_ECC(Pointer session, int index, byte[] data, int dataLength, HsmSJJ1805Def.ECCSignature.ByReference signature) {
        return call(session, s -> {
            byte[][] rs = HSM.sign(s, index, Arrays.copyOf(data, dataLength));
            signature.setR(rs[0]);
            signature.setS(rs[1]);
        });
    }

    public int SDF_ExternalVerify_ECC(Pointer session, int algId, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey, byte[] data,
                                      int dataLength, HsmSJJ1805Def.ECCSignature.ByReference signature) {
        return call(session, s -> HSM.verify(value(publicKey.getX()), value(publicKey.getY()), Arrays.copyOf(data, dataLength),
                value(signature.getR()), value(signature.getS())));
    }

    public int SDF_ExternalEncrypt_ECC(Pointer session, int algId, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey, byte[] data,
                                       int dataLength, HsmSJJ1805Def.ECCCipher.ByReference cipher) {
        return call(session, s -> fill(cipher, HSM.encrypt(value(publicKey.getX()), value(publicKey.getY()), Arrays.copyOf(data, dataLength))));
    }

    private static void fill(HsmSJJ1805Def.ECCCipher cipher, byte[][] parts) {
        cipher.setX(parts[0]);
        cipher.setY(parts[1]);
        cipher.setM(parts[2]);
        cipher.setL(parts[3].length);
        cipher.setC(parts[3]);
    }

    public int SDF_InternalDecrypt_ECC(Pointer session, int index, int algId, HsmSJJ1805Def.ECCCipher.ByReference cipher, byte[] data,
                                       IntByReference dataLength) {
        return call(session, s -> {
            byte[] plain = HSM.decrypt(s, index, value(cipher.getX()), value(cipher.getY()), cipher.getM(), cipher.getC());
            if (plain.length > data.length) {
                throw new SoftSdfCore.SdfError(SoftSdfCore.SDR_INARGERR);
            }
            System.arraycopy(plain, 0, data, 0, plain.length);
            dataLength.setValue(plain.length);
        });
    }

    /**
     * keyBits and algId are not used, so the session key is whatever
     * SoftSdfCore.generateKeyWithEpk makes, whereas in GM/T 0018 keyBits sets its length.
     */
    public int SDF_GenerateKeyWithEPK_ECC(Pointer session, int keyBits, int algId, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey,
                                          HsmSJJ1805Def.ECCCipher.ByReference key, PointerByReference keyHandle) {
        return call(session, s -> {
            Object[] result = HSM.generateKeyWithEpk(value(publicKey.getX()), value(publicKey.getY()));
            fill(key, (byte[][]) result[1]);
            keyHandle.setValue(new Pointer((Long) result[0]));
        });
    }

    public int SDF_ImportKeyWithISK_ECC(Pointer session, int index, HsmSJJ1805Def.ECCCipher.ByReference key, PointerByReference keyHandle) {
        return call(session, s -> keyHandle.setValue(new Pointer(HSM.importKeyWithIsk(s, index, value(key.getX()), value(key.getY()),
                key.getM(), key.getC()))));
    }

    public int SDF_ImportKey(Pointer session, byte[] key, int keyLength, PointerByReference keyHandle) {
        return call(session, s -> keyHandle.setValue(new Pointer(HSM.importKey(Arrays.copyOf(key, keyLength)))));
    }

    public int SDF_ImportKeyWithKEK(Pointer session, int algId, int kekIndex, byte[] key, int keyLength, PointerByReference keyHandle) {
        return call(session, s -> keyHandle.setValue(new Pointer(HSM.importKeyWithKek(algId, kekIndex, Arrays.copyOf(key, keyLength)))));
    }

    public int SDF_GenerateKeyWithKEK(Pointer session, int keyBits, int algId, int kekIndex, byte[] key, IntByReference keyLength,
                                      PointerByReference keyHandle) {
        return call(session, s -> {
            Object[] result = HSM.generateKeyWithKek(keyBits, algId, kekIndex);
            byte[] encrypted = (byte[]) result[1];
            System.arraycopy(encrypted, 0, key, 0, encrypted.length);
            keyLength.setValue(encrypted.length);
            keyHandle.setValue(new Pointer((Long) result[0]));
        });
    }

    public int SDF_Encrypt(Pointer session, Pointer keyHandle, int algId, byte[] iv, byte[] data, int dataLength, byte[] encData,
                           IntByReference encDataLength) {
        return call(session, s -> {
            byte[] out = HSM.encrypt(Pointer.nativeValue(keyHandle), algId, iv, Arrays.copyOf(data, dataLength));
            System.arraycopy(out, 0, encData, 0, out.length);
            encDataLength.setValue(out.length);
        });
    }

    public int SDF_Decrypt(Pointer session, Pointer keyHandle, int algId, byte[] iv, byte[] encData, int encDataLength, byte[] data,
                           IntByReference dataLength) {
        return call(session, s -> {
            byte[] out = HSM.decrypt(Pointer.nativeValue(keyHandle), algId, iv, Arrays.copyOf(encData, encDataLength));
            System.arraycopy(out, 0, data, 0, out.length);
            dataLength.setValue(out.length);
        });
    }

    public int SDF_DestroyKey(Pointer session, Pointer keyHandle) {
        return call(session, s -> HSM.destroyKey(Pointer.nativeValue(keyHandle)));
    }

    /**
     * publicKey null: plain digest; otherwise (SM3) the digest starts with Z of id and publicKey
     */
    public int SDF_HashInit(Pointer session, int algId, HsmSJJ1805Def.ECCrefPublicKey.ByReference publicKey, byte[] id, int idLength) {
        return call(session, s -> HSM.hashInit(s, algId, publicKey == null ? null : value(publicKey.getX()),
                publicKey == null ? null : value(publicKey.getY()), id == null ? null : Arrays.copyOf(id, idLength)));
    }

    public int SDF_HashUpdate(Pointer session, byte[] data, int dataLength) {
        return call(session, s -> HSM.hashUpdate(s, data, dataLength));
    }

    public int SDF_HashFinal(Pointer session, byte[] hash, IntByReference hashLength) {
        return call(session, s -> {
            byte[] out = HSM.hashFinal(s);
            System.arraycopy(out, 0, hash, 0, out.length);
            hashLength.setValue(out.length);
        });
    }
}
