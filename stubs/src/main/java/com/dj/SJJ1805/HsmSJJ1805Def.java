/*
 * Stand-in for the DongJin SJJ1805 HSM SDK structure definitions com.dj.SJJ1805.HsmSJJ1805Def (JNA
 * bindings of the vendor library, not available here). Plain Java holders with the getters,
 * setters and ByReference forms the callers use; ECC values are right-aligned in 64-byte buffers
 * (zeros at the head), as in the device structures.
 */
package com.dj.SJJ1805;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

/**
 * Getters return the held arrays, not copies, except ECCCipher.getC. setX and the like store a new
 * padded array each time.
 */
public class HsmSJJ1805Def {

    public static final int ECCref_MAX_LEN = 64;

    /**
     * Leading zero bytes of the input are dropped before padding. A value with more than 64
     * significant bytes makes asUnsignedByteArray throw IllegalArgumentException.
     */
    static byte[] align64(byte[] value) {
        return BigIntegers.asUnsignedByteArray(ECCref_MAX_LEN, new BigInteger(1, value));
    }

    public static class ECCrefPublicKey {
        private int bits;
        private byte[] x = new byte[ECCref_MAX_LEN];
        private byte[] y = new byte[ECCref_MAX_LEN];

        public int getBits() {
            return bits;
        }

        public void setBits(int bits) {
            this.bits = bits;
        }

        public byte[] getX() {
            return x;
        }

        public void setX(byte[] x) {
            this.x = align64(x);
        }

        public byte[] getY() {
            return y;
        }

        public void setY(byte[] y) {
            this.y = align64(y);
        }

        public static class ByReference extends ECCrefPublicKey {
        }
    }

    public static class ECCrefPrivateKey {
        private int bits;
        private byte[] k = new byte[ECCref_MAX_LEN];

        public int getBits() {
            return bits;
        }

        public void setBits(int bits) {
            this.bits = bits;
        }

        public byte[] getK() {
            return k;
        }

        public void setK(byte[] k) {
            this.k = align64(k);
        }

        public static class ByReference extends ECCrefPrivateKey {
        }
    }

    /**
     * x, y: C1; m: the 32-byte hash C3; c: the cipher C2 of length l (getC gives l bytes)
     */
    public static class ECCCipher {
        private byte[] x = new byte[ECCref_MAX_LEN];
        private byte[] y = new byte[ECCref_MAX_LEN];
        private byte[] m = new byte[32];
        private int l;
        private byte[] c = new byte[0];

        public byte[] getX() {
            return x;
        }

        public void setX(byte[] x) {
            this.x = align64(x);
        }

        public byte[] getY() {
            return y;
        }

        public void setY(byte[] y) {
            this.y = align64(y);
        }

        public byte[] getM() {
            return m;
        }

        public void setM(byte[] m) {
            this.m = m.clone();
        }

        public int getL() {
            return l;
        }

        public void setL(int l) {
            this.l = l;
        }

        public byte[] getC() {
            return Arrays.copyOf(c, l);
        }

        public void setC(byte[] c) {
            this.c = c.clone();
        }

        public static class ByReference extends ECCCipher {
        }
    }

    public static class ECCSignature {
        private byte[] r = new byte[ECCref_MAX_LEN];
        private byte[] s = new byte[ECCref_MAX_LEN];

        public byte[] getR() {
            return r;
        }

        public void setR(byte[] r) {
            this.r = align64(r);
        }

        public byte[] getS() {
            return s;
        }

        public void setS(byte[] s) {
            this.s = align64(s);
        }

        public static class ByReference extends ECCSignature {
        }
    }

    public static class DEVICEINFO {
        private byte[] issuerName = new byte[40];
        private byte[] deviceName = new byte[16];
        private byte[] deviceSerial = new byte[16];
        private int derviceVersion;
        private int standardVersion;
        private int[] asymAlgAbility = new int[2];
        private int symAlgAbility;
        private int hashAlgAbility;
        private int bufferSize;

        /**
         * Names are copied as bytes in the default charset and cut to the field size. The numeric
         * fields get fixed values instead of ones a device would report.
         */
        void set(String issuer, String name, String serial) {
            System.arraycopy(issuer.getBytes(), 0, issuerName, 0, Math.min(issuer.length(), issuerName.length));
            System.arraycopy(name.getBytes(), 0, deviceName, 0, Math.min(name.length(), deviceName.length));
            System.arraycopy(serial.getBytes(), 0, deviceSerial, 0, Math.min(serial.length(), deviceSerial.length));
            derviceVersion = 0x100;
            standardVersion = 0x100;
            asymAlgAbility = new int[]{0x00020100, 0x00010000};
            symAlgAbility = 0x00000401;
            hashAlgAbility = 0x00000001;
            bufferSize = 4096;
        }

        public byte[] getIssuerName() {
            return issuerName;
        }

        public byte[] getDeviceName() {
            return deviceName;
        }

        public byte[] getDeviceSerial() {
            return deviceSerial;
        }

        public int getDerviceVersion() {
            return derviceVersion;
        }

        public int getStandardVersion() {
            return standardVersion;
        }

        public int[] getAsymAlgAbility() {
            return asymAlgAbility;
        }

        public int getSymAlgAbility() {
            return symAlgAbility;
        }

        public int getHashAlgAbility() {
            return hashAlgAbility;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public static class ByReference extends DEVICEINFO {
        }
    }
}
