// Stand-in for the mini-PCIe (XKF) JNI library's return codes and their messages.
package com.ralvalor.SafeKey;

public final class XkfApiCode {

    public static final int SUCCESS = 0;
    public static final int DEVICE_NOT_FOUND = 0x0A000001;
    public static final int INVALID_HANDLE = 0x0A000002;
    public static final int INVALID_PARAMETER = 0x0A000003;

    private XkfApiCode() {
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case DEVICE_NOT_FOUND:
                return "device not found";
            case INVALID_HANDLE:
                return "invalid device handle";
            case INVALID_PARAMETER:
                return "invalid parameter";
            default:
                return "unknown error " + Integer.toHexString(code);
        }
    }
}
