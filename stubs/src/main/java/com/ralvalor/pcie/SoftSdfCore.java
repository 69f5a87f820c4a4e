/*
 * Stand-in helper (not a vendor class): the software "device" shared by the stand-ins for the PCIe
 * card API (com.ralvalor.pcie.SDFAPI) and the DongJin SJJ1805 HSM API (com.dj.SJJ1805). Keys are
 * held by index in memory and all work is done with BouncyCastle: SM2 (GM/T 0003), SM3, SM4 and
 * RSA. SM1 is a secret algorithm with no public spec: SM1 requests are served with SM4. It also
 * serves the YunHSM library stand-in (com.ralvalor.yunhsmsdf.SoftYunHsm), which keeps the keys by
 * index and their access codes in a file across runs.
 */
package com.ralvalor.pcie;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

public class SoftSdfCore {

    public static final int SDR_OK = 0;
    public static final int SDR_BASE = 0x01000000;
    public static final int SDR_NOTSUPPORT = SDR_BASE + 0x02;
    public static final int SDR_OPENDEVICE = SDR_BASE + 0x05;
    public static final int SDR_OPENSESSION = SDR_BASE + 0x06;
    public static final int SDR_PARDENY = SDR_BASE + 0x07;
    public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x08;
    public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x09;
    public static final int SDR_SKOPERR = SDR_BASE + 0x0C;
    public static final int SDR_VERIFYERR = SDR_BASE + 0x0E;
    public static final int SDR_SYMOPERR = SDR_BASE + 0x0F;
    public static final int SDR_STEPERR = SDR_BASE + 0x10;
    public static final int SDR_PRKRERR = SDR_BASE + 0x18;
    public static final int SDR_INARGERR = SDR_BASE + 0x1D;

    private static final int SGD_SM1_ECB = 0x101;
    private static final int SGD_SM1_CBC = 0x102;
    private static final int SGD_SM4_ECB = 0x401;
    private static final int SGD_SM4_CBC = 0x402;
    private static final int SGD_SM4_MAC = 0x410;
    private static final int SGD_SM3 = 0x01;
    private static final int SGD_SHA1 = 0x02;
    private static final int SGD_SHA256 = 0x04;
    private static final int SGD_SHA384 = 0x11;
    private static final int SGD_SHA512 = 0x12;

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
    private static final int RSA_BITS = 2048;
    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    /**
     * Error of a device call, carrying the SDF status code the API returns.
     */
    public static class SdfError extends Exception {
        private final int code;

        public SdfError(int code) {
            super("SDF error 0x" + Integer.toHexString(code));
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong handles = new AtomicLong(0x1000);
    private final Map<Integer, AsymmetricCipherKeyPair> signKeys = new HashMap<>();
    private final Map<Integer, AsymmetricCipherKeyPair> encKeys = new HashMap<>();
    private final Map<Integer, AsymmetricCipherKeyPair> rsaKeys = new HashMap<>();
    private final Map<Integer, byte[]> keks = new HashMap<>();
    private final Map<Integer, byte[]> pins = new HashMap<>();
    private final Map<Long, Set<Integer>> rights = new HashMap<>();
    private final Map<Long, byte[]> sessionKeys = new HashMap<>();
    private final Map<Long, Digest> hashes = new HashMap<>();
    private final Path store;

    public SoftSdfCore() {
        this(null);
    }

    /**
     * store: the file that keeps the keys by index, KEKs and access codes across runs (null: memory
     * only). It is read again before a key is made at a new index and after each change written
     * whole, so that programs sharing the file make a key at an index once.
     */
    public SoftSdfCore(Path store) {
        this.store = store;
        load();
    }

    /**
     * Takes from the file every key the memory doesn't hold yet: sign.N, enc.N (x.y.d, d empty
     * for a public key), rsa.N (m.e.d.p.q.dp.dq.qInv), kek.N and pin.N, all hex.
     */
    private synchronized void load() {
        if (store == null || !Files.exists(store)) {
            return;
        }
        Properties saved = readProperties(store, "device keys");
        for (String name : saved.stringPropertyNames()) {
            String[] values = saved.getProperty(name).split("\\.", -1);
            BigInteger[] v = new BigInteger[values.length];
            for (int i = 0; i < values.length; i++) {
                v[i] = values[i].isEmpty() ? null : new BigInteger(values[i], 16);
            }
            int index = Integer.parseInt(name.substring(name.indexOf('.') + 1));
            switch (name.substring(0, name.indexOf('.'))) {
                case "sign":
                case "enc":
                    (name.startsWith("sign") ? signKeys : encKeys).putIfAbsent(index, new AsymmetricCipherKeyPair(
                            new ECPublicKeyParameters(SM2.getCurve().createPoint(v[0], v[1]), DOMAIN),
                            v[2] == null ? null : new ECPrivateKeyParameters(v[2], DOMAIN)));
                    break;
                case "rsa":
                    rsaKeys.putIfAbsent(index, new AsymmetricCipherKeyPair(new RSAKeyParameters(false, v[0], v[1]),
                            new RSAPrivateCrtKeyParameters(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7])));
                    break;
                case "kek":
                    keks.putIfAbsent(index, Hex.decode(values[0]));
                    break;
                default:
                    pins.putIfAbsent(index, Hex.decode(values[0]));
                    break;
            }
        }
    }

    private synchronized void save() {
        if (store == null) {
            return;
        }
        load();
        Properties saved = new Properties();
        for (boolean sign : new boolean[]{true, false}) {
            (sign ? signKeys : encKeys).forEach((index, pair) -> {
                ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
                ECPrivateKeyParameters d = (ECPrivateKeyParameters) pair.getPrivate();
                saved.setProperty((sign ? "sign." : "enc.") + index, hex(q.getAffineXCoord().toBigInteger(),
                        q.getAffineYCoord().toBigInteger(), d == null ? null : d.getD()));
            });
        }
        rsaKeys.forEach((index, pair) -> {
            RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) pair.getPrivate();
            saved.setProperty("rsa." + index, hex(k.getModulus(), k.getPublicExponent(), k.getExponent(), k.getP(), k.getQ(),
                    k.getDP(), k.getDQ(), k.getQInv()));
        });
        keks.forEach((index, key) -> saved.setProperty("kek." + index, Hex.toHexString(key)));
        pins.forEach((index, pin) -> saved.setProperty("pin." + index, Hex.toHexString(pin)));
        writeProperties(store, saved, "device keys");
    }

    /** Reads a stand-in's saved state (what names it in errors). */
    public static Properties readProperties(Path store, String what) {
        Properties saved = new Properties();
        try (InputStream in = Files.newInputStream(store)) {
            saved.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("read " + what + " from " + store, e);
        }
        return saved;
    }

    /** Replaces a stand-in's saved state at once, so a reader never sees half a file. */
    public static void writeProperties(Path store, Properties saved, String what) {
        try {
            Files.createDirectories(store.getParent());
            Path tmp = Files.createTempFile(store.getParent(), "state", ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                saved.store(out, what);
            }
            Files.move(tmp, store, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("write " + what + " to " + store, e);
        }
    }

    private static String hex(BigInteger... values) {
        StringJoiner out = new StringJoiner(".");
        for (BigInteger value : values) {
            out.add(value == null ? "" : value.toString(16));
        }
        return out.toString();
    }

    public long newHandle() {
        return handles.incrementAndGet();
    }

    public synchronized void closeSession(long session) {
        rights.remove(session);
        hashes.remove(session);
    }

    public byte[] random(int length) {
        byte[] out = new byte[length];
        random.nextBytes(out);
        return out;
    }

    // ---------------------------------------------------------------- keys by index

    private AsymmetricCipherKeyPair generateSm2() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, random));
        return generator.generateKeyPair();
    }

    /**
     * x, y, k as 32-byte values of a new SM2 key pair
     */
    public byte[][] generateSm2KeyPair() {
        AsymmetricCipherKeyPair pair = generateSm2();
        byte[][] xy = point(((ECPublicKeyParameters) pair.getPublic()).getQ());
        return new byte[][]{xy[0], xy[1], BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())};
    }

    /**
     * An index with no SM2 key gets a new key pair here, which is then saved to the file. A device
     * under GM/T 0018 has no such step: it holds only keys that were set up in advance, and it
     * answers a request for an empty index with an error.
     */
    private synchronized AsymmetricCipherKeyPair sm2Key(int index, boolean sign) {
        Map<Integer, AsymmetricCipherKeyPair> keys = sign ? signKeys : encKeys;
        if (!keys.containsKey(index)) {
            load();
        }
        AsymmetricCipherKeyPair pair = keys.get(index);
        if (pair == null) {
            pair = generateSm2();
            keys.put(index, pair);
            save();
        }
        return pair;
    }

    public byte[][] exportSm2PublicKey(int index, boolean sign) {
        return point(((ECPublicKeyParameters) sm2Key(index, sign).getPublic()).getQ());
    }

    /**
     * Stores a key pair at index; k null keeps only the public part known for now.
     */
    public synchronized void importSm2Key(int index, boolean sign, byte[] x, byte[] y, byte[] k, byte[] pin) {
        Map<Integer, AsymmetricCipherKeyPair> keys = sign ? signKeys : encKeys;
        AsymmetricCipherKeyPair old = keys.get(index);
        ECPublicKeyParameters pub = x != null ? new ECPublicKeyParameters(toPoint(x, y), DOMAIN)
                : (ECPublicKeyParameters) (old != null ? old.getPublic() : null);
        ECPrivateKeyParameters pri = k != null ? new ECPrivateKeyParameters(new BigInteger(1, k), DOMAIN)
                : (ECPrivateKeyParameters) (old != null ? old.getPrivate() : null);
        if (pub == null && pri != null) {
            pub = new ECPublicKeyParameters(DOMAIN.getG().multiply(pri.getD()).normalize(), DOMAIN);
        }
        keys.put(index, new AsymmetricCipherKeyPair(pub, pri));
        if (pin != null) {
            pins.put(index, pin.clone());
        }
        save();
    }

    /**
     * An index with no KEK gets a random 16-byte key here. A GM/T 0018 device instead fails the
     * call when no key-encryption key is installed at that index.
     */
    private synchronized byte[] kek(int index) {
        if (!keks.containsKey(index)) {
            load();
        }
        byte[] key = keks.get(index);
        if (key == null) {
            key = random(16);
            keks.put(index, key);
            save();
        }
        return key;
    }

    /**
     * As with SM2, an index with no RSA key gets a new 2048-bit pair. A real device returns an
     * error for an index that holds no key.
     */
    private synchronized AsymmetricCipherKeyPair rsaKey(int index) {
        if (!rsaKeys.containsKey(index)) {
            load();
        }
        AsymmetricCipherKeyPair pair = rsaKeys.get(index);
        if (pair == null) {
            pair = generateRsa(RSA_BITS);
            rsaKeys.put(index, pair);
            save();
        }
        return pair;
    }

    private AsymmetricCipherKeyPair generateRsa(int bits) {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), random, bits, 80));
        return generator.generateKeyPair();
    }

    // ---------------------------------------------------------------- private key access right

    /**
     * The first password given for an index becomes its access code; later calls must match it. A
     * wrong password also withdraws a right the session held for that index.
     */
    public synchronized void getPrivateKeyAccessRight(long session, int index, byte[] password) throws SdfError {
        if (!pins.containsKey(index)) {
            load();
        }
        byte[] pin = pins.get(index);
        // A GM/T 0018 device checks the password against an access code that was set when the key
        // was provisioned. Here, an index with no stored code instead takes on whatever password
        // is given first.
        if (pin == null) {
            pins.put(index, password.clone());
            save();
        } else if (!Arrays.equals(pin, password)) {
            releasePrivateKeyAccessRight(session, index);
            throw new SdfError(SDR_PRKRERR);
        }
        rights.computeIfAbsent(session, s -> new HashSet<>()).add(index);
    }

    public synchronized void releasePrivateKeyAccessRight(long session, int index) {
        Set<Integer> granted = rights.get(session);
        if (granted != null) {
            granted.remove(index);
        }
    }

    private synchronized void checkRight(long session, int index) throws SdfError {
        Set<Integer> granted = rights.get(session);
        if (granted == null || !granted.contains(index)) {
            throw new SdfError(SDR_PARDENY);
        }
    }

    // ---------------------------------------------------------------- SM2

    private static byte[][] point(ECPoint q) {
        ECPoint p = q.normalize();
        return new byte[][]{BigIntegers.asUnsignedByteArray(32, p.getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, p.getAffineYCoord().toBigInteger())};
    }

    private static ECPoint toPoint(byte[] x, byte[] y) {
        return SM2.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
    }

    /**
     * SM2 signature of the 32-byte digest e with the sign key at index: r and s of 32 bytes
     */
    public byte[][] sign(long session, int index, byte[] e) throws SdfError {
        checkRight(session, index);
        ECPrivateKeyParameters key = (ECPrivateKeyParameters) sm2Key(index, true).getPrivate();
        if (key == null) {
            throw new SdfError(SDR_KEYNOTEXIST);
        }
        BigInteger[] rs = sm2Sign(key.getD(), e, random);
        return new byte[][]{BigIntegers.asUnsignedByteArray(32, rs[0]), BigIntegers.asUnsignedByteArray(32, rs[1])};
    }

    public void verify(byte[] x, byte[] y, byte[] e, byte[] rBytes, byte[] sBytes) throws SdfError {
        if (!sm2Verify(toPoint(x, y), e, new BigInteger(1, rBytes), new BigInteger(1, sBytes))) {
            throw new SdfError(SDR_VERIFYERR);
        }
    }

    /**
     * SM2 signature r, s of the digest e (already holding Z) with the private value d; also serves
     * the Sanc stand-in (com.quatetix.devicev4)
     */
    public static BigInteger[] sm2Sign(BigInteger d, byte[] e, SecureRandom random) {
        BigInteger n = DOMAIN.getN();
        BigInteger eInt = new BigInteger(1, e);
        BigInteger r;
        BigInteger s;
        do {
            BigInteger k;
            do {
                k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
                BigInteger x1 = DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
                r = eInt.add(x1).mod(n);
            } while (r.signum() == 0 || r.add(k).equals(n));
            s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
        } while (s.signum() == 0);
        return new BigInteger[]{r, s};
    }

    /**
     * Whether r, s is an SM2 signature of the digest e for the public point q
     */
    public static boolean sm2Verify(ECPoint q, byte[] e, BigInteger r, BigInteger s) {
        BigInteger n = DOMAIN.getN();
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint point = DOMAIN.getG().multiply(s).add(q.multiply(t)).normalize();
        return new BigInteger(1, e).add(point.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    /**
     * SM2 encryption: x1, y1 (C1), hash (C3) and cipher (C2)
     */
    public byte[][] encrypt(byte[] x, byte[] y, byte[] data) throws SdfError {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(toPoint(x, y), DOMAIN), random));
        try {
            byte[] out = engine.processBlock(data, 0, data.length);
            return new byte[][]{Arrays.copyOfRange(out, 1, 33), Arrays.copyOfRange(out, 33, 65),
                    Arrays.copyOfRange(out, 65, 97), Arrays.copyOfRange(out, 97, out.length)};
        } catch (InvalidCipherTextException ex) {
            throw new SdfError(SDR_INARGERR);
        }
    }

    public byte[] decrypt(long session, int index, byte[] x, byte[] y, byte[] hash, byte[] cipher) throws SdfError {
        checkRight(session, index);
        ECPrivateKeyParameters key = (ECPrivateKeyParameters) sm2Key(index, false).getPrivate();
        if (key == null) {
            throw new SdfError(SDR_KEYNOTEXIST);
        }
        return decrypt(key, x, y, hash, cipher);
    }

    private byte[] decrypt(ECPrivateKeyParameters key, byte[] x, byte[] y, byte[] hash, byte[] cipher) throws SdfError {
        byte[] in = new byte[97 + cipher.length];
        in[0] = 0x04;
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, new BigInteger(1, x)), 0, in, 1, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, new BigInteger(1, y)), 0, in, 33, 32);
        System.arraycopy(hash, 0, in, 65, 32);
        System.arraycopy(cipher, 0, in, 97, cipher.length);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, key);
        try {
            return engine.processBlock(in, 0, in.length);
        } catch (InvalidCipherTextException | RuntimeException ex) {
            throw new SdfError(SDR_SKOPERR);
        }
    }

    // ---------------------------------------------------------------- session keys

    public synchronized long importKey(byte[] key) {
        long handle = newHandle();
        sessionKeys.put(handle, key.clone());
        return handle;
    }

    public synchronized byte[] sessionKey(long handle) throws SdfError {
        byte[] key = sessionKeys.get(handle);
        if (key == null) {
            throw new SdfError(SDR_KEYNOTEXIST);
        }
        return key;
    }

    public synchronized void destroyKey(long handle) throws SdfError {
        if (sessionKeys.remove(handle) == null) {
            throw new SdfError(SDR_KEYNOTEXIST);
        }
    }

    /**
     * New 16-byte session key wrapped with the SM2 public key: {handle}, x1, y1, hash, cipher
     */
    public Object[] generateKeyWithEpk(byte[] x, byte[] y) throws SdfError {
        byte[] key = random(16);
        return new Object[]{importKey(key), encrypt(x, y, key)};
    }

    public long importKeyWithIsk(long session, int index, byte[] x, byte[] y, byte[] hash, byte[] cipher) throws SdfError {
        return importKey(decrypt(session, index, x, y, hash, cipher));
    }

    /**
     * New session key of bits/8 bytes, returned encrypted (ECB) with the KEK at kekIndex
     */
    public Object[] generateKeyWithKek(int bits, int algId, int kekIndex) throws SdfError {
        byte[] key = random(bits / 8);
        return new Object[]{importKey(key), cipher(true, ecb(algId), kek(kekIndex), null, key)};
    }

    public long importKeyWithKek(int algId, int kekIndex, byte[] encrypted) throws SdfError {
        return importKey(cipher(false, ecb(algId), kek(kekIndex), null, encrypted));
    }

    private static int ecb(int algId) {
        return algId == SGD_SM1_CBC || algId == SGD_SM1_ECB ? SGD_SM1_ECB : SGD_SM4_ECB;
    }

    public byte[] encrypt(long handle, int algId, byte[] iv, byte[] data) throws SdfError {
        return cipher(true, algId, sessionKey(handle), iv, data);
    }

    public byte[] decrypt(long handle, int algId, byte[] iv, byte[] data) throws SdfError {
        return cipher(false, algId, sessionKey(handle), iv, data);
    }

    /**
     * SM4 MAC: the last block of SM4-CBC over data (whole blocks) with the session key
     */
    public byte[] mac(long handle, int algId, byte[] iv, byte[] data) throws SdfError {
        if (algId != SGD_SM4_MAC) {
            throw new SdfError(SDR_ALGNOTSUPPORT);
        }
        byte[] out = cipher(true, SGD_SM4_CBC, sessionKey(handle), iv, data);
        return Arrays.copyOfRange(out, out.length - 16, out.length);
    }

    /**
     * SM4 (and SM1, served by SM4) in ECB or CBC without padding
     */
    private byte[] cipher(boolean forEncryption, int algId, byte[] key, byte[] iv, byte[] data) throws SdfError {
        BlockCipher engine;
        if (algId == SGD_SM4_ECB || algId == SGD_SM1_ECB) {
            engine = new SM4Engine();
            engine.init(forEncryption, new KeyParameter(key));
        } else if (algId == SGD_SM4_CBC || algId == SGD_SM1_CBC) {
            engine = new CBCBlockCipher(new SM4Engine());
            engine.init(forEncryption, new ParametersWithIV(new KeyParameter(key), iv, 0, 16));
        } else {
            throw new SdfError(SDR_ALGNOTSUPPORT);
        }
        if (data.length % 16 != 0) {
            throw new SdfError(SDR_INARGERR);
        }
        BufferedBlockCipher cipher = new BufferedBlockCipher(engine);
        byte[] out = new byte[data.length];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            cipher.doFinal(out, length);
        } catch (InvalidCipherTextException ex) {
            throw new SdfError(SDR_SYMOPERR);
        }
        return out;
    }

    // ---------------------------------------------------------------- hash

    /**
     * With x, y given (SM3 only) the digest starts with Z of the user id and public key.
     */
    public synchronized void hashInit(long session, int algId, byte[] x, byte[] y, byte[] userId) throws SdfError {
        Digest digest;
        switch (algId) {
            case SGD_SM3:
                digest = new SM3Digest();
                break;
            case SGD_SHA1:
                digest = new SHA1Digest();
                break;
            case SGD_SHA256:
                digest = new SHA256Digest();
                break;
            case SGD_SHA384:
                digest = new SHA384Digest();
                break;
            case SGD_SHA512:
                digest = new SHA512Digest();
                break;
            default:
                throw new SdfError(SDR_ALGNOTSUPPORT);
        }
        if (x != null && algId == SGD_SM3) {
            byte[] z = z(userId == null || userId.length == 0 ? DEFAULT_USER_ID : userId, x, y);
            digest.update(z, 0, z.length);
        }
        hashes.put(session, digest);
    }

    private static byte[] z(byte[] userId, byte[] x, byte[] y) {
        SM3Digest digest = new SM3Digest();
        int bits = userId.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        digest.update(userId, 0, userId.length);
        for (BigInteger value : new BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(),
                new BigInteger(1, x), new BigInteger(1, y)}) {
            byte[] bytes = BigIntegers.asUnsignedByteArray(32, value);
            digest.update(bytes, 0, bytes.length);
        }
        byte[] z = new byte[32];
        digest.doFinal(z, 0);
        return z;
    }

    public synchronized void hashUpdate(long session, byte[] data, int length) throws SdfError {
        Digest digest = hashes.get(session);
        if (digest == null) {
            throw new SdfError(SDR_STEPERR);
        }
        digest.update(data, 0, length);
    }

    public synchronized byte[] hashFinal(long session) throws SdfError {
        Digest digest = hashes.remove(session);
        if (digest == null) {
            throw new SdfError(SDR_STEPERR);
        }
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    // ---------------------------------------------------------------- RSA

    /**
     * modulus and exponent of the RSA key at index (unsigned big-endian)
     */
    public byte[][] exportRsaPublicKey(int index) {
        RSAKeyParameters pub = (RSAKeyParameters) rsaKey(index).getPublic();
        return new byte[][]{BigIntegers.asUnsignedByteArray(pub.getModulus()), BigIntegers.asUnsignedByteArray(pub.getExponent())};
    }

    /**
     * m, e, d, p, q, dp, dq, qInv of a new RSA key pair (unsigned big-endian)
     */
    public byte[][] generateRsaKeyPair(int bits) {
        RSAPrivateCrtKeyParameters pri = (RSAPrivateCrtKeyParameters) generateRsa(bits).getPrivate();
        BigInteger[] values = {pri.getModulus(), pri.getPublicExponent(), pri.getExponent(), pri.getP(), pri.getQ(),
                pri.getDP(), pri.getDQ(), pri.getQInv()};
        byte[][] out = new byte[values.length][];
        for (int i = 0; i < values.length; i++) {
            out[i] = BigIntegers.asUnsignedByteArray(values[i]);
        }
        return out;
    }

    public byte[] rsaPublicOperation(byte[] m, byte[] e, byte[] data) {
        RSAEngine engine = new RSAEngine();
        engine.init(true, new RSAKeyParameters(false, new BigInteger(1, m), new BigInteger(1, e)));
        return BigIntegers.asUnsignedByteArray(m.length, new BigInteger(1, engine.processBlock(data, 0, data.length)));
    }

    public byte[] rsaPrivateOperation(long session, int index, byte[] data) throws SdfError {
        checkRight(session, index);
        RSAKeyParameters pri = (RSAKeyParameters) rsaKey(index).getPrivate();
        RSAEngine engine = new RSAEngine();
        engine.init(false, pri);
        int length = (pri.getModulus().bitLength() + 7) / 8;
        return BigIntegers.asUnsignedByteArray(length, new BigInteger(1, engine.processBlock(data, 0, data.length)));
    }
}
