// Stand-in for the mini-PCIe (XKF) card JNI entry class: device enumeration and opening, random
// numbers and the SM1 command, served by the SoftCard (one card, handle 1, whose files are kept on
// disk: see SoftCard).
package com.ralvalor.SafeKey;

public class JNIAPI {

    private static final long HANDLE = 1L;

    public int EnumDev(int type, int[] count) {
        count[0] = 1;
        return XkfApiCode.SUCCESS;
    }

    public int OpenDev(int index, long[] handle) {
        if (index != 0) {
            return XkfApiCode.DEVICE_NOT_FOUND;
        }
        handle[0] = HANDLE;
        return XkfApiCode.SUCCESS;
    }

    public int GenRandom(long handle, int length, byte[] out) {
        if (handle != HANDLE) {
            return XkfApiCode.INVALID_HANDLE;
        }
        System.arraycopy(SoftCard.getCard().random(length), 0, out, 0, length);
        return XkfApiCode.SUCCESS;
    }

    /**
     * @param mode 1 encrypts, 0 decrypts
     * @param iv   null for ECB, else the CBC initial vector
     */
    public int SM1KEY(long handle, byte[] key, byte[] data, int length, int mode, byte[] out, byte[] iv) {
        if (handle != HANDLE) {
            return XkfApiCode.INVALID_HANDLE;
        }
        try {
            byte[] in = new byte[length];
            System.arraycopy(data, 0, in, 0, length);
            byte[] result = SoftCard.getCard().blockCipher(key, in, mode == 1, iv);
            System.arraycopy(result, 0, out, 0, result.length);
            return XkfApiCode.SUCCESS;
        } catch (IllegalArgumentException e) {
            return XkfApiCode.INVALID_PARAMETER;
        }
    }
}
