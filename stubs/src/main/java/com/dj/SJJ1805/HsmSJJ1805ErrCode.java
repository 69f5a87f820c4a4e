/*
 * Stand-in for the DongJin SJJ1805 HSM SDK error names com.dj.SJJ1805.HsmSJJ1805ErrCode (vendor
 * library, not available here): the SDF status codes of GM/T 0018.
 */
package com.dj.SJJ1805;

public class HsmSJJ1805ErrCode {

    private static final String[] NAMES = {"SDR_OK", "SDR_UNKNOWERR", "SDR_NOTSUPPORT", "SDR_COMMFAIL", "SDR_HARDFAIL",
            "SDR_OPENDEVICE", "SDR_OPENSESSION", "SDR_PARDENY", "SDR_KEYNOTEXIST", "SDR_ALGNOTSUPPORT",
            "SDR_ALGMODNOTSUPPORT", "SDR_PKOPERR", "SDR_SKOPERR", "SDR_SIGNERR", "SDR_VERIFYERR", "SDR_SYMOPERR",
            "SDR_STEPERR", "SDR_FILESIZEERR", "SDR_FILENOEXIST", "SDR_FILEOFSERR", "SDR_KEYTYPEERR", "SDR_KEYERR",
            "SDR_ENCDATAERR", "SDR_RANDERR", "SDR_PRKRERR", "SDR_MACERR", "SDR_FILEEXISTS", "SDR_FILEWERR",
            "SDR_NOBUFFER", "SDR_INARGERR", "SDR_OUTARGERR"};

    public static String getName(int code) {
        int offset = code == 0 ? 0 : code - 0x01000000;
        if (offset >= 0 && offset < NAMES.length) {
            return NAMES[offset];
        }
        return "UNKNOWN(0x" + Integer.toHexString(code) + ")";
    }
}
