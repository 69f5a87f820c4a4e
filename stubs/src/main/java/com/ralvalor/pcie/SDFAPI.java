/*
 * Stand-in for the PCIe crypto card SDK class com.ralvalor.pcie.SDFAPI (vendor JNI library and
 * card, not available here). It keeps keys by index in memory and does the work in software with
 * BouncyCastle (see SoftSdfCore); SM1 requests are served with SM4, because SM1 has no public
 * spec. Every call returns an SDF status code, 0 on success. ECC values sit at the head of 64-byte
 * buffers, zeros at the foot, as the card's structures hold them.
 */
package com.ralvalor.pcie;

import com.ralvalor.pcie.base.DeviceInfo;
import com.ralvalor.pcie.base.ECCCipher;
import com.ralvalor.pcie.base.ECCPrivateKey;
import com.ralvalor.pcie.base.ECCPublicKey;
import com.ralvalor.pcie.base.ECCSignature;
import com.ralvalor.pcie.base.RSAPrivateKey;
import com.ralvalor.pcie.base.RSAPublicKey;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SDFAPI {

    private static final SoftSdfCore CARD = new SoftSdfCore();

    private static final Set<Long> DEVICES = new HashSet<>();

    private static final Set<Long> SESSIONS = new HashSet<>();

    private interface Call {
        void run() throws SoftSdfCore.SdfError;
    }

    private static int call(long session, Call call) {
        synchronized (SESSIONS) {
            if (!SESSIONS.contains(session)) {
                return SoftSdfCore.SDR_OPENSESSION;
            }
        }
        try {
            call.run();
            return SoftSdfCore.SDR_OK;
        } catch (SoftSdfCore.SdfError e) {
            return e.getCode();
        } catch (RuntimeException e) {
            return SoftSdfCore.SDR_INARGERR;
        }
    }

    private static byte[] head(byte[] value) {
        return Arrays.copyOf(value, 32);
    }

    private static byte[] foot64(byte[] value) {
        return Arrays.copyOf(value, 64);
    }

    public int openDevice(long[] dev) {
        dev[0] = CARD.newHandle();
        synchronized (DEVICES) {
            DEVICES.add(dev[0]);
        }
        return SoftSdfCore.SDR_OK;
    }

    public int closeDevice(long dev) {
        synchronized (DEVICES) {
            return DEVICES.remove(dev) ? SoftSdfCore.SDR_OK : SoftSdfCore.SDR_INARGERR;
        }
    }

    public int openSession(long dev, long[] ses) {
        synchronized (DEVICES) {
            if (!DEVICES.contains(dev)) {
                return SoftSdfCore.SDR_OPENDEVICE;
            }
        }
        ses[0] = CARD.newHandle();
        synchronized (SESSIONS) {
            SESSIONS.add(ses[0]);
        }
        return SoftSdfCore.SDR_OK;
    }

    public int closeSession(long ses) {
        CARD.closeSession(ses);
        synchronized (SESSIONS) {
            return SESSIONS.remove(ses) ? SoftSdfCore.SDR_OK : SoftSdfCore.SDR_INARGERR;
        }
    }

    public int getDeviceInfo(long ses, DeviceInfo deviceInfo) {
        return call(ses, () -> deviceInfo.set("software stand-in", "PCIE-SOFT", "0000000000000001", 0x100, 0x100));
    }

    public int generateRandom(long ses, int length, byte[] random) {
        return call(ses, () -> System.arraycopy(CARD.random(length), 0, random, 0, length));
    }

    public int getPrivateKeyAccessRight(long ses, int keyIndex, byte[] password, int passwordLength) {
        return call(ses, () -> CARD.getPrivateKeyAccessRight(ses, keyIndex, Arrays.copyOf(password, passwordLength)));
    }

    public int releasePrivateKeyAccessRight(long ses, int keyIndex) {
        return call(ses, () -> CARD.releasePrivateKeyAccessRight(ses, keyIndex));
    }

    public int generateKeyPairEcc(long ses, int algId, int keyBits, ECCPublicKey publicKey, ECCPrivateKey privateKey) {
        return call(ses, () -> {
            if (keyBits != 256) {
                throw new SoftSdfCore.SdfError(SoftSdfCore.SDR_ALGNOTSUPPORT);
            }
            byte[][] pair = CARD.generateSm2KeyPair();
            publicKey.setBits(keyBits);
            publicKey.setX(foot64(pair[0]));
            publicKey.setY(foot64(pair[1]));
            privateKey.setK(foot64(pair[2]));
        });
    }

    public int exportSignPublicKeyEcc(long ses, int keyIndex, ECCPublicKey publicKey) {
        return exportPublicKeyEcc(ses, keyIndex, true, publicKey);
    }

    public int exportEncPublicKeyEcc(long ses, int keyIndex, ECCPublicKey publicKey) {
        return exportPublicKeyEcc(ses, keyIndex, false, publicKey);
    }

    private int exportPublicKeyEcc(long ses, int keyIndex, boolean sign, ECCPublicKey publicKey) {
        return call(ses, () -> {
            byte[][] xy = CARD.exportSm2PublicKey(keyIndex, sign);
            publicKey.setBits(256);
            publicKey.setX(foot64(xy[0]));
            publicKey.setY(foot64(xy[1]));
        });
    }

    public int importSignPublicKeyEcc(long ses, int keyIndex, ECCPublicKey publicKey) {
        return call(ses, () -> CARD.importSm2Key(keyIndex, true, head(publicKey.getX()), head(publicKey.getY()), null, null));
    }

    public int importEncPublicKeyEcc(long ses, int keyIndex, ECCPublicKey publicKey) {
        return call(ses, () -> CARD.importSm2Key(keyIndex, false, head(publicKey.getX()), head(publicKey.getY()), null, null));
    }

    /**
     * password null keeps the access code the index already has
     */
    public int importSignPrivateKeyEcc(long ses, int keyIndex, byte[] password, ECCPrivateKey privateKey) {
        return call(ses, () -> CARD.importSm2Key(keyIndex, true, null, null, head(privateKey.getK()), password));
    }

    public int importEncPrivateKeyEcc(long ses, int keyIndex, byte[] password, ECCPrivateKey privateKey) {
        return call(ses, () -> CARD.importSm2Key(keyIndex, false, null, null, head(privateKey.getK()), password));
    }

    public int internalSignEcc(long ses, int keyIndex, byte[] data, int dataLength, ECCSignature signature) {
        return call(ses, () -> {
            byte[][] rs = CARD.sign(ses, keyIndex, Arrays.copyOf(data, dataLength));
            signature.setR(foot64(rs[0]));
            signature.setS(foot64(rs[1]));
        });
    }

    public int externalVerifyEcc(long ses, int algId, ECCPublicKey publicKey, byte[] data, int dataLength, ECCSignature signature) {
        return call(ses, () -> CARD.verify(head(publicKey.getX()), head(publicKey.getY()), Arrays.copyOf(data, dataLength),
                head(signature.getR()), head(signature.getS())));
    }

    public int externalEncryptEcc(long ses, int algId, ECCPublicKey publicKey, byte[] data, int dataLength, ECCCipher cipher) {
        return call(ses, () -> fill(cipher, CARD.encrypt(head(publicKey.getX()), head(publicKey.getY()), Arrays.copyOf(data, dataLength))));
    }

    private static void fill(ECCCipher cipher, byte[][] parts) {
        cipher.setX(foot64(parts[0]));
        cipher.setY(foot64(parts[1]));
        cipher.setM(parts[2]);
        cipher.setL(parts[3].length);
        cipher.setC(parts[3]);
    }

    public int internalDecryptEcc(long ses, int keyIndex, int algId, ECCCipher cipher, byte[] data, int[] dataLength) {
        return call(ses, () -> {
            byte[] plain = CARD.decrypt(ses, keyIndex, head(cipher.getX()), head(cipher.getY()), cipher.getM(),
                    Arrays.copyOf(cipher.getC(), cipher.getL()));
            if (plain.length > data.length) {
                throw new SoftSdfCore.SdfError(SoftSdfCore.SDR_INARGERR);
            }
            System.arraycopy(plain, 0, data, 0, plain.length);
            dataLength[0] = plain.length;
        });
    }

    public int generateKeyWithEpkEcc(long ses, int keyBits, int algId, ECCPublicKey publicKey, ECCCipher key, long[] keyHandle) {
        return call(ses, () -> {
            Object[] result = CARD.generateKeyWithEpk(head(publicKey.getX()), head(publicKey.getY()));
            keyHandle[0] = (Long) result[0];
            fill(key, (byte[][]) result[1]);
        });
    }

    public int importKeyWithIskEcc(long ses, int keyIndex, ECCCipher key, long[] keyHandle) {
        return call(ses, () -> keyHandle[0] = CARD.importKeyWithIsk(ses, keyIndex, head(key.getX()), head(key.getY()), key.getM(),
                Arrays.copyOf(key.getC(), key.getL())));
    }

    public int generateKeyWithKek(long ses, int keyBits, int algId, int kekIndex, byte[] key, int[] keyLength, long[] keyHandle) {
        return call(ses, () -> {
            Object[] result = CARD.generateKeyWithKek(keyBits, algId, kekIndex);
            byte[] encrypted = (byte[]) result[1];
            System.arraycopy(encrypted, 0, key, 0, encrypted.length);
            keyLength[0] = encrypted.length;
            keyHandle[0] = (Long) result[0];
        });
    }

    public int importKeyWithKek(long ses, int algId, int kekIndex, byte[] key, int keyLength, long[] keyHandle) {
        return call(ses, () -> keyHandle[0] = CARD.importKeyWithKek(algId, kekIndex, Arrays.copyOf(key, keyLength)));
    }

    public int importKey(long ses, byte[] key, int keyLength, long[] keyHandle) {
        return call(ses, () -> keyHandle[0] = CARD.importKey(Arrays.copyOf(key, keyLength)));
    }

    public int destroyKey(long ses, long keyHandle) {
        return call(ses, () -> CARD.destroyKey(keyHandle));
    }

    public int encrypt(long ses, long keyHandle, int algId, byte[] iv, byte[] data, int dataLength, byte[] cipher, int[] cipherLength) {
        return call(ses, () -> {
            byte[] out = CARD.encrypt(keyHandle, algId, iv, Arrays.copyOf(data, dataLength));
            System.arraycopy(out, 0, cipher, 0, out.length);
            cipherLength[0] = out.length;
        });
    }

    public int decrypt(long ses, long keyHandle, int algId, byte[] iv, byte[] cipher, int cipherLength, byte[] data, int[] dataLength) {
        return call(ses, () -> {
            byte[] out = CARD.decrypt(keyHandle, algId, iv, Arrays.copyOf(cipher, cipherLength));
            System.arraycopy(out, 0, data, 0, out.length);
            dataLength[0] = out.length;
        });
    }

    public int calculateMac(long ses, long keyHandle, int algId, byte[] iv, byte[] data, int dataLength, byte[] mac, int[] macLength) {
        return call(ses, () -> {
            byte[] out = CARD.mac(keyHandle, algId, iv, Arrays.copyOf(data, dataLength));
            System.arraycopy(out, 0, mac, 0, out.length);
            macLength[0] = out.length;
        });
    }

    /**
     * publicKey null: plain digest; otherwise (SM3) the digest starts with Z of id and publicKey
     */
    public int hashInit(long ses, int algId, ECCPublicKey publicKey, byte[] id, int idLength) {
        return call(ses, () -> CARD.hashInit(ses, algId, publicKey == null ? null : head(publicKey.getX()),
                publicKey == null ? null : head(publicKey.getY()), id == null ? null : Arrays.copyOf(id, idLength)));
    }

    public int hashUpdate(long ses, byte[] data, int dataLength) {
        return call(ses, () -> CARD.hashUpdate(ses, data, dataLength));
    }

    public int hashFinal(long ses, byte[] hash, int[] hashLength) {
        return call(ses, () -> {
            byte[] out = CARD.hashFinal(ses);
            System.arraycopy(out, 0, hash, 0, out.length);
            hashLength[0] = out.length;
        });
    }

    public int exportSignPublicKeyRsa(long ses, int keyIndex, RSAPublicKey publicKey) {
        return exportPublicKeyRsa(ses, keyIndex, publicKey);
    }

    public int exportEncPublicKeyRsa(long ses, int keyIndex, RSAPublicKey publicKey) {
        return exportPublicKeyRsa(ses, keyIndex, publicKey);
    }

    private int exportPublicKeyRsa(long ses, int keyIndex, RSAPublicKey publicKey) {
        return call(ses, () -> {
            byte[][] me = CARD.exportRsaPublicKey(keyIndex);
            publicKey.setBits(me[0].length * 8);
            publicKey.setM(me[0]);
            publicKey.setE(me[1]);
        });
    }

    public int generateKeyPairRsa(long ses, int keyBits, RSAPublicKey publicKey, RSAPrivateKey privateKey) {
        return call(ses, () -> {
            byte[][] v = CARD.generateRsaKeyPair(keyBits);
            publicKey.setBits(keyBits);
            publicKey.setM(v[0]);
            publicKey.setE(v[1]);
            privateKey.set(keyBits, v[0], v[1], v[2], new byte[][]{v[3], v[4]}, new byte[][]{v[5], v[6]}, v[7]);
        });
    }

    public int externalPublicKeyOperationRsa(long ses, RSAPublicKey publicKey, byte[] input, int inputLength, byte[] output, int[] outputLength) {
        return call(ses, () -> {
            byte[] out = CARD.rsaPublicOperation(publicKey.getM(), publicKey.getE(), Arrays.copyOf(input, inputLength));
            System.arraycopy(out, 0, output, 0, out.length);
            outputLength[0] = out.length;
        });
    }

    public int internalPrivateKeyOperationRsa(long ses, int keyIndex, byte[] input, int inputLength, byte[] output, int[] outputLength) {
        return call(ses, () -> {
            byte[] out = CARD.rsaPrivateOperation(ses, keyIndex, Arrays.copyOf(input, inputLength));
            System.arraycopy(out, 0, output, 0, out.length);
            outputLength[0] = out.length;
        });
    }
}
