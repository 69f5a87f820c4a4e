/*
 * Stand-in for the YunHSM device behind the native library yunhsmsdf (and xdsdfjni, the third-party
 * HSM type): the JNI file src/main/c/yunhsmsdf.c hands each native of com.ralvalor.hsm.api.SdfApi that
 * the project calls, with the same arguments, to the static method of the same name here. The work is
 * done in software on the shared device (com.ralvalor.pcie.SoftSdfCore): SM2, SM3, SM4, RSA and
 * AES-CCM on BouncyCastle, SM1 served with SM4 (SM1 has no public spec). initialize(dev, config)
 * binds the device to the SDK config it is given: its keys by index, KEKs and access codes are kept
 * across runs in yunhsm-keys/keys.properties beside that config, which must exist. Values sit at the
 * foot of the beans' buffers, zeros at the head, as the device fills them; calls answer SdfApiCode.
 */
package com.ralvalor.yunhsmsdf;

import com.ralvalor.hsm.api.alg.AlgId;
import com.ralvalor.hsm.api.bean.DeviceInfo;
import com.ralvalor.hsm.api.bean.EccCipher;
import com.ralvalor.hsm.api.bean.EccPrivateKey;
import com.ralvalor.hsm.api.bean.EccPrivateKeyEx;
import com.ralvalor.hsm.api.bean.EccPublicKey;
import com.ralvalor.hsm.api.bean.EccPublicKeyEx;
import com.ralvalor.hsm.api.bean.EccSignature;
import com.ralvalor.hsm.api.bean.RsaPrivateKey;
import com.ralvalor.hsm.api.bean.RsaPublicKey;
import com.ralvalor.hsm.api.bean.SdfApiCode;
import com.ralvalor.pcie.SoftSdfCore;
import com.ralvalor.pcie.SoftSdfCore.SdfError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public final class SoftYunHsm {

    private static final int SGD_SM1_ECB = 0x101;

    private static final AtomicLong HANDLES = new AtomicLong(0x2000);

    /**
     * device handle to its device, null until initialize
     */
    private static final Map<Long, SoftSdfCore> DEVICES = new HashMap<>();

    private static final Map<Long, SoftSdfCore> SESSIONS = new HashMap<>();

    /**
     * one device per key file, shared by every handle on it
     */
    private static final Map<Path, SoftSdfCore> STORES = new HashMap<>();

    private SoftYunHsm() {
    }

    private interface Call {
        void run(SoftSdfCore core) throws Exception;
    }

    private static int call(long ses, Call call) {
        SoftSdfCore core;
        synchronized (SESSIONS) {
            core = SESSIONS.get(ses);
        }
        if (core == null) {
            return SdfApiCode.SDR_OPENSESSION;
        }
        try {
            call.run(core);
            return SdfApiCode.SDR_OK;
        } catch (SdfError e) {
            return e.getCode();
        } catch (Exception e) {
            return SdfApiCode.SDR_INARGERR;
        }
    }

    private static Path store(String config) {
        return Paths.get(config).toAbsolutePath().resolveSibling("yunhsm-keys").resolve("keys.properties");
    }

    /**
     * the device of $YUNHSMSDK_CONF (default /usr/local/yunhsmsdk/conf/yunhsmsdk.conf), as the
     * programs open it, for the stand-ins that work on its keys directly
     */
    public static SoftSdfCore device() {
        String config = System.getenv("YUNHSMSDK_CONF");
        return new SoftSdfCore(store(config != null ? config : "/usr/local/yunhsmsdk/conf/yunhsmsdk.conf"));
    }

    /**
     * the last length bytes of value, zeros at the head when it is shorter
     */
    private static byte[] foot(byte[] value, int length) {
        byte[] out = new byte[length];
        int n = Math.min(length, value.length);
        System.arraycopy(value, value.length - n, out, length - n, n);
        return out;
    }

    private static byte[] unsigned(byte[] value) {
        return BigIntegers.asUnsignedByteArray(new BigInteger(1, value));
    }

    private static void sm2(int algId) throws SdfError {
        if ((algId & 0xFFFF0000) != 0x00020000) {
            throw new SdfError(SdfApiCode.SDR_ALGNOTSUPPORT);
        }
    }

    /**
     * sets a field the bean has no setter for, as the device fills the structure
     */
    private static void set(Object bean, String name, Object value) throws ReflectiveOperationException {
        Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }

    // ---------------------------------------------------------------- device and session

    public static int openDevice(long[] dev) {
        dev[0] = HANDLES.incrementAndGet();
        synchronized (DEVICES) {
            DEVICES.put(dev[0], null);
        }
        return SdfApiCode.SDR_OK;
    }

    public static int openDeviceWithPath(String path, long[] dev) {
        return openDevice(dev);
    }

    public static int initialize(long dev, byte[] config) {
        String path = new String(config);
        if (!Files.isRegularFile(Paths.get(path))) {
            return SdfApiCode.SDR_OPENDEVICE;
        }
        synchronized (DEVICES) {
            if (!DEVICES.containsKey(dev)) {
                return SdfApiCode.SDR_OPENDEVICE;
            }
            DEVICES.put(dev, STORES.computeIfAbsent(store(path), SoftSdfCore::new));
        }
        return SdfApiCode.SDR_OK;
    }

    public static int closeDevice(long dev) {
        synchronized (DEVICES) {
            return DEVICES.remove(dev) != null ? SdfApiCode.SDR_OK : SdfApiCode.SDR_INARGERR;
        }
    }

    public static int openSession(long dev, long[] ses) {
        SoftSdfCore core;
        synchronized (DEVICES) {
            core = DEVICES.get(dev);
        }
        if (core == null) {
            return SdfApiCode.SDR_OPENDEVICE;
        }
        ses[0] = HANDLES.incrementAndGet();
        synchronized (SESSIONS) {
            SESSIONS.put(ses[0], core);
        }
        return SdfApiCode.SDR_OK;
    }

    public static int closeSession(long ses) {
        SoftSdfCore core;
        synchronized (SESSIONS) {
            core = SESSIONS.remove(ses);
        }
        if (core == null) {
            return SdfApiCode.SDR_INARGERR;
        }
        core.closeSession(ses);
        return SdfApiCode.SDR_OK;
    }

    /**
     * Every call fills the same fixed issuer, device name, serial number, versions, algorithm
     * abilities and buffer size whatever the session's device, while an SDF device reports its own
     * identity and abilities here.
     */
    public static int getDeviceInfo(long ses, DeviceInfo info) {
        return call(ses, core -> {
            set(info, "issuerName", Arrays.copyOf("software stand-in".getBytes(), 40));
            set(info, "deviceName", Arrays.copyOf("YUNHSM-SOFT".getBytes(), 16));
            set(info, "deviceSerial", Arrays.copyOf("0000000000000001".getBytes(), 16));
            set(info, "deviceVersion", 0x100);
            set(info, "standardVersion", 0x100);
            set(info, "asymAlgAbility", new int[]{AlgId.SGD_SM2 | AlgId.SGD_RSA, 256 | 2048});
            set(info, "symAlgAbility", AlgId.SGD_SM1_ECB | AlgId.SGD_SM4_ECB | AlgId.SGD_SM4_CBC);
            set(info, "hashAlgAbility", AlgId.SGD_SM3 | AlgId.SGD_SHA1 | AlgId.SGD_SHA256);
            set(info, "bufferSize", 0x10000);
        });
    }

    public static int generateRandom(long ses, int length, byte[] random) {
        return call(ses, core -> System.arraycopy(core.random(length), 0, random, 0, length));
    }

    public static int getPrivateKeyAccessRight(long ses, int keyIndex, byte[] password, int passwordLength) {
        return call(ses, core -> core.getPrivateKeyAccessRight(ses, keyIndex, Arrays.copyOf(password, passwordLength)));
    }

    // ---------------------------------------------------------------- SM2

    private static void fill(EccPublicKey publicKey, byte[][] xy) {
        publicKey.setBits(256);
        publicKey.setX(foot(xy[0], EccPublicKey.ECC_MAX_LEN));
        publicKey.setY(foot(xy[1], EccPublicKey.ECC_MAX_LEN));
    }

    private static void fill(EccPublicKeyEx publicKey, byte[][] xy) {
        publicKey.setBits(256);
        publicKey.setX(foot(xy[0], EccPublicKeyEx.ECC_MAX_LEN));
        publicKey.setY(foot(xy[1], EccPublicKeyEx.ECC_MAX_LEN));
    }

    private static void fill(EccCipher cipher, byte[][] parts) {
        cipher.setX(foot(parts[0], EccCipher.X_LEN));
        cipher.setY(foot(parts[1], EccCipher.Y_LEN));
        cipher.setM(parts[2]);
        cipher.setL(parts[3].length);
        cipher.setC(parts[3]);
    }

    public static int exportSignPublicKeyEcc(long ses, int keyIndex, EccPublicKey publicKey) {
        return call(ses, core -> fill(publicKey, core.exportSm2PublicKey(keyIndex, true)));
    }

    public static int exportEncPublicKeyEcc(long ses, int keyIndex, EccPublicKey publicKey) {
        return call(ses, core -> fill(publicKey, core.exportSm2PublicKey(keyIndex, false)));
    }

    public static int exportSignPublicKeyEccEx(long ses, int keyIndex, EccPublicKeyEx publicKey) {
        return call(ses, core -> fill(publicKey, core.exportSm2PublicKey(keyIndex, true)));
    }

    public static int exportEncPublicKeyEccEx(long ses, int keyIndex, EccPublicKeyEx publicKey) {
        return call(ses, core -> fill(publicKey, core.exportSm2PublicKey(keyIndex, false)));
    }

    public static int generateKeyPairEcc(long ses, int algId, int keyBits, EccPublicKey publicKey, EccPrivateKey privateKey) {
        return call(ses, core -> {
            byte[][] pair = generateSm2(core, algId, keyBits);
            fill(publicKey, pair);
            privateKey.setBits(keyBits);
            privateKey.setK(foot(pair[2], EccPrivateKey.ECC_MAX_LEN));
        });
    }

    public static int generateKeyPairEccEx(long ses, int algId, int keyBits, EccPublicKeyEx publicKey, EccPrivateKeyEx privateKey) {
        return call(ses, core -> {
            byte[][] pair = generateSm2(core, algId, keyBits);
            fill(publicKey, pair);
            privateKey.setBits(keyBits);
            privateKey.setK(foot(pair[2], EccPrivateKeyEx.ECC_MAX_LEN / 2));
        });
    }

    private static byte[][] generateSm2(SoftSdfCore core, int algId, int keyBits) throws SdfError {
        sm2(algId);
        if (keyBits != 256) {
            throw new SdfError(SdfApiCode.SDR_ALGNOTSUPPORT);
        }
        return core.generateSm2KeyPair();
    }

    /**
     * keyIndex: SdfApi names it algorithmId; the project passes the key index
     */
    public static int internalSignEcc(long ses, int keyIndex, byte[] data, int dataLength, EccSignature signature) {
        return call(ses, core -> {
            byte[][] rs = core.sign(ses, keyIndex, Arrays.copyOf(data, dataLength));
            signature.setR(foot(rs[0], EccSignature.ECC_MAX_LEN));
            signature.setS(foot(rs[1], EccSignature.ECC_MAX_LEN));
        });
    }

    public static int externalVerifyEcc(long ses, int algId, EccPublicKey publicKey, byte[] data, int dataLength, EccSignature signature) {
        return call(ses, core -> {
            sm2(algId);
            core.verify(foot(publicKey.getX(), 32), foot(publicKey.getY(), 32), Arrays.copyOf(data, dataLength),
                    foot(signature.getR(), 32), foot(signature.getS(), 32));
        });
    }

    public static int externalEncryptEcc(long ses, int algId, EccPublicKey publicKey, byte[] data, int dataLength, EccCipher cipher) {
        return call(ses, core -> {
            sm2(algId);
            fill(cipher, core.encrypt(foot(publicKey.getX(), 32), foot(publicKey.getY(), 32), Arrays.copyOf(data, dataLength)));
        });
    }

    public static int internalDecryptEcc(long ses, int keyIndex, int algId, EccCipher cipher, byte[] data, int[] dataLength) {
        return call(ses, core -> {
            sm2(algId);
            byte[] plain = core.decrypt(ses, keyIndex, foot(cipher.getX(), 32), foot(cipher.getY(), 32), cipher.getM(),
                    Arrays.copyOf(cipher.getC(), cipher.getL()));
            if (plain.length > data.length) {
                throw new SdfError(SdfApiCode.SDR_NOBUFFER);
            }
            System.arraycopy(plain, 0, data, 0, plain.length);
            dataLength[0] = plain.length;
        });
    }

    public static int generateKeyWithEpkEcc(long ses, int algId, int keyBits, EccPublicKey publicKey, EccCipher key, long[] keyHandle) {
        return call(ses, core -> {
            sm2(algId);
            Object[] made = core.generateKeyWithEpk(foot(publicKey.getX(), 32), foot(publicKey.getY(), 32));
            keyHandle[0] = (Long) made[0];
            fill(key, (byte[][]) made[1]);
        });
    }

    public static int importKeyWithIskEcc(long ses, int keyIndex, EccCipher key, long[] keyHandle) {
        return call(ses, core -> keyHandle[0] = core.importKeyWithIsk(ses, keyIndex, foot(key.getX(), 32), foot(key.getY(), 32),
                key.getM(), Arrays.copyOf(key.getC(), key.getL())));
    }

    // ---------------------------------------------------------------- session keys

    public static int generateKeyWithKek(long ses, int keyBits, int algId, int kekIndex, byte[] key, int[] keyLength, long[] keyHandle) {
        return call(ses, core -> {
            Object[] made = core.generateKeyWithKek(keyBits, algId, kekIndex);
            byte[] wrapped = (byte[]) made[1];
            System.arraycopy(wrapped, 0, key, 0, wrapped.length);
            keyLength[0] = wrapped.length;
            keyHandle[0] = (Long) made[0];
        });
    }

    public static int importKeyWithKek(long ses, int algId, int kekIndex, byte[] key, int keyLength, long[] keyHandle) {
        return call(ses, core -> keyHandle[0] = core.importKeyWithKek(algId, kekIndex, Arrays.copyOf(key, keyLength)));
    }

    public static int importKey(long ses, byte[] key, int keyLength, long[] keyHandle) {
        return call(ses, core -> keyHandle[0] = core.importKey(Arrays.copyOf(key, keyLength)));
    }

    public static int destroyKey(long ses, long keyHandle) {
        return call(ses, core -> core.destroyKey(keyHandle));
    }

    public static int encrypt(long ses, long keyHandle, int algId, byte[] iv, byte[] data, int dataLength, byte[] cipher, int[] cipherLength) {
        return call(ses, core -> {
            byte[] out = core.encrypt(keyHandle, algId, iv, Arrays.copyOf(data, dataLength));
            System.arraycopy(out, 0, cipher, 0, out.length);
            cipherLength[0] = out.length;
        });
    }

    public static int decrypt(long ses, long keyHandle, int algId, byte[] iv, byte[] cipher, int cipherLength, byte[] data, int[] dataLength) {
        return call(ses, core -> {
            byte[] out = core.decrypt(keyHandle, algId, iv, Arrays.copyOf(cipher, cipherLength));
            System.arraycopy(out, 0, data, 0, out.length);
            dataLength[0] = out.length;
        });
    }

    /**
     * SM4 CBC-MAC with the session key (the device's mac)
     */
    public static int calculateMac(long ses, long keyHandle, int algId, byte[] iv, byte[] data, int dataLength, byte[] mac, int[] macLength) {
        return call(ses, core -> {
            byte[] out = core.mac(keyHandle, algId, iv, Arrays.copyOf(data, dataLength));
            System.arraycopy(out, 0, mac, 0, out.length);
            macLength[0] = out.length;
        });
    }

    /**
     * AES-CCM with the session key; the tag goes to mac, the cipher text to aead
     */
    public static int encryptAead(long ses, long keyHandle, int algId, byte[] iv, int ivLength, byte[] aad, int aadLength,
                                  byte[] data, int dataLength, byte[] mac, int macLength, byte[] aead, int[] aeadLength) {
        return call(ses, core -> {
            byte[] out = ccm(true, core.sessionKey(keyHandle), algId, Arrays.copyOf(iv, ivLength), Arrays.copyOf(aad, aadLength),
                    macLength, Arrays.copyOf(data, dataLength));
            System.arraycopy(out, 0, aead, 0, dataLength);
            System.arraycopy(out, dataLength, mac, 0, macLength);
            aeadLength[0] = dataLength;
        });
    }

    public static int decryptAead(long ses, long keyHandle, int algId, byte[] iv, int ivLength, byte[] aad, int aadLength,
                                  byte[] aead, int aeadLength, byte[] mac, int macLength, byte[] data, int[] dataLength) {
        return call(ses, core -> {
            byte[] in = Arrays.copyOf(aead, aeadLength + macLength);
            System.arraycopy(mac, 0, in, aeadLength, macLength);
            byte[] out = ccm(false, core.sessionKey(keyHandle), algId, Arrays.copyOf(iv, ivLength), Arrays.copyOf(aad, aadLength),
                    macLength, in);
            System.arraycopy(out, 0, data, 0, out.length);
            dataLength[0] = out.length;
        });
    }

    private static byte[] ccm(boolean encrypt, byte[] key, int algId, byte[] nonce, byte[] aad, int macLength, byte[] in) throws SdfError {
        if (algId != AlgId.SGD_AES_CCM) {
            throw new SdfError(SdfApiCode.SDR_ALGNOTSUPPORT);
        }
        CCMBlockCipher ccm = new CCMBlockCipher(new AESEngine());
        ccm.init(encrypt, new AEADParameters(new KeyParameter(key), macLength * 8, nonce, aad));
        byte[] out = new byte[ccm.getOutputSize(in.length)];
        try {
            ccm.doFinal(out, ccm.processBytes(in, 0, in.length, out, 0));
        } catch (InvalidCipherTextException e) {
            throw new SdfError(SdfApiCode.SDR_MACERR);
        }
        return out;
    }

    // ---------------------------------------------------------------- hash

    public static int hashInit(long ses, int algId, EccPublicKey publicKey, byte[] id, int idLength) {
        return call(ses, core -> core.hashInit(ses, algId, publicKey == null ? null : foot(publicKey.getX(), 32),
                publicKey == null ? null : foot(publicKey.getY(), 32), id == null ? null : Arrays.copyOf(id, idLength)));
    }

    public static int hashUpdate(long ses, byte[] data, int dataLength) {
        return call(ses, core -> core.hashUpdate(ses, data, dataLength));
    }

    public static int hashFinal(long ses, byte[] hash, int[] hashLength) {
        return call(ses, core -> {
            byte[] out = core.hashFinal(ses);
            System.arraycopy(out, 0, hash, 0, out.length);
            hashLength[0] = out.length;
        });
    }

    // ---------------------------------------------------------------- RSA

    public static int exportSignPublicKeyRsa(long ses, int keyIndex, RsaPublicKey publicKey) {
        return exportPublicKeyRsa(ses, keyIndex, publicKey);
    }

    public static int exportEncPublicKeyRsa(long ses, int keyIndex, RsaPublicKey publicKey) {
        return exportPublicKeyRsa(ses, keyIndex, publicKey);
    }

    private static int exportPublicKeyRsa(long ses, int keyIndex, RsaPublicKey publicKey) {
        return call(ses, core -> {
            byte[][] me = core.exportRsaPublicKey(keyIndex);
            publicKey.setBits(new BigInteger(1, me[0]).bitLength());
            publicKey.setM(foot(me[0], RsaPublicKey.RSA_MAX_LEN));
            publicKey.setE(foot(me[1], RsaPublicKey.RSA_MAX_LEN));
        });
    }

    public static int generateKeyPairRsa(long ses, int keyBits, RsaPublicKey publicKey, RsaPrivateKey privateKey) {
        return call(ses, core -> {
            byte[][] v = core.generateRsaKeyPair(keyBits);
            publicKey.setBits(keyBits);
            publicKey.setM(foot(v[0], RsaPublicKey.RSA_MAX_LEN));
            publicKey.setE(foot(v[1], RsaPublicKey.RSA_MAX_LEN));
            int max = RsaPrivateKey.RSA_MAX_LEN;
            int half = RsaPrivateKey.RSA_MAX_PLEN;
            set(privateKey, "bits", keyBits);
            set(privateKey, "m", foot(v[0], max));
            set(privateKey, "e", foot(v[1], max));
            set(privateKey, "d", foot(v[2], max));
            set(privateKey, "prime", new byte[][]{foot(v[3], half), foot(v[4], half)});
            set(privateKey, "pexp", new byte[][]{foot(v[5], half), foot(v[6], half)});
            set(privateKey, "coef", foot(v[7], half));
        });
    }

    public static int externalPublicKeyOperationRsa(long ses, RsaPublicKey publicKey, byte[] input, int inputLength, byte[] output, int[] outputLength) {
        return call(ses, core -> {
            byte[] out = core.rsaPublicOperation(unsigned(publicKey.getM()), unsigned(publicKey.getE()), Arrays.copyOf(input, inputLength));
            System.arraycopy(out, 0, output, 0, out.length);
            outputLength[0] = out.length;
        });
    }

    public static int internalPrivateKeyOperationRsa(long ses, int keyIndex, byte[] input, int inputLength, byte[] output, int[] outputLength) {
        return call(ses, core -> {
            byte[] out = core.rsaPrivateOperation(ses, keyIndex, Arrays.copyOf(input, inputLength));
            System.arraycopy(out, 0, output, 0, out.length);
            outputLength[0] = out.length;
        });
    }

    /**
     * new session key of keyBits, returned encrypted (PKCS#1 v1.5) with the given RSA public key
     */
    public static int generateKeyWithEpkRsa(long ses, int keyBits, RsaPublicKey publicKey, byte[] key, int[] keyLength, long[] keyHandle) {
        return call(ses, core -> {
            byte[] plain = core.random(keyBits / 8);
            PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
            rsa.init(true, new ParametersWithRandom(new RSAKeyParameters(false, new BigInteger(1, publicKey.getM()),
                    new BigInteger(1, publicKey.getE())), new SecureRandom()));
            byte[] wrapped = rsa.processBlock(plain, 0, plain.length);
            System.arraycopy(wrapped, 0, key, 0, wrapped.length);
            keyLength[0] = wrapped.length;
            keyHandle[0] = core.importKey(plain);
        });
    }

    public static int importKeyWithIskRsa(long ses, int keyIndex, byte[] encryptedKey, int encryptedKeyLength, long[] keyHandle) {
        return call(ses, core -> {
            byte[] block = core.rsaPrivateOperation(ses, keyIndex, Arrays.copyOf(encryptedKey, encryptedKeyLength));
            int zero = 2;
            while (zero < block.length && block[zero] != 0) {
                zero++;
            }
            if (block[0] != 0 || block[1] != 2 || zero < 10 || zero == block.length) {
                throw new SdfError(SdfApiCode.SDR_SKOPERR);
            }
            keyHandle[0] = core.importKey(Arrays.copyOfRange(block, zero + 1, block.length));
        });
    }

    // ---------------------------------------------------------------- key loading

    /**
     * The device's key loading: "import &lt;base64 SM1 key&gt;" reads the key records that 057's Main
     * prints (update t_userkey ... where n_index=N, each record x | y | private key under SM1-ECB
     * with that key, with its SM3) from standard input and puts the sign and enc key pairs at index
     * N of the device().
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !"import".equals(args[0])) {
            System.out.println("usage: SoftYunHsm import <base64 SM1 key>   (057's output on standard input)");
            return;
        }
        SoftSdfCore core = device();
        long key = core.importKey(Base64.decode(args[1]));
        Pattern index = Pattern.compile("update t_userkey .* where n_index=(\\d+);?");
        Pattern record = Pattern.compile("c_(sign|enc)_key_ciphertext=\"([^\"]+)\",\\s*c_\\1_key_hash=\"([0-9a-fA-F]+)\"");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            Matcher at = index.matcher(line);
            Matcher keys = record.matcher(line);
            while (at.matches() && keys.find()) {
                byte[] cipherKey = Base64.decode(keys.group(2));
                SM3Digest sm3 = new SM3Digest();
                byte[] hash = new byte[32];
                sm3.update(cipherKey, 0, cipherKey.length);
                sm3.doFinal(hash, 0);
                if (!Arrays.equals(hash, Hex.decode(keys.group(3)))) {
                    throw new IllegalArgumentException("the SM3 of the " + keys.group(1) + " key record doesn't match it");
                }
                byte[] d = core.decrypt(key, SGD_SM1_ECB, null, Arrays.copyOfRange(cipherKey, 64, 96));
                core.importSm2Key(Integer.parseInt(at.group(1)), "sign".equals(keys.group(1)), Arrays.copyOf(cipherKey, 32),
                        Arrays.copyOfRange(cipherKey, 32, 64), d, null);
                System.out.println(keys.group(1) + " key pair put at index " + at.group(1));
            }
        }
    }
}
