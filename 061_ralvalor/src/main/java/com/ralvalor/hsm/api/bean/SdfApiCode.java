/*
 * Status codes as int constants. SDR_OK is 0, and each error is SDR_BASE plus a small offset, so
 * the error constants here run from 0x01000001 to 0x0100001E. For example, SDR_KEYNOTEXIST =
 * 0x01000000 + 0x8 = 0x01000008, which is 16777224 in decimal.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

public class SdfApiCode implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int SDR_OK = 0x0;
	/**
	 * Placing every error above SDR_BASE keeps it apart from SDR_OK. Subtracting SDR_BASE from a
	 * code gives back its offset; for example, SDR_INARGERR - SDR_BASE = 0x1D = 29.
	 */
	public static final int SDR_BASE = 0x01000000;
	public static final int SDR_UNKNOWERR = SDR_BASE + 0x00000001;
	public static final int SDR_NOTSUPPORT = SDR_BASE + 0x00000002;
	public static final int SDR_COMMFAIL = SDR_BASE + 0x00000003;
	public static final int SDR_HARDFAIL = SDR_BASE + 0x00000004;
	public static final int SDR_OPENDEVICE = SDR_BASE + 0x00000005;
	public static final int SDR_OPENSESSION = SDR_BASE + 0x00000006;
	public static final int SDR_PARDENY = SDR_BASE + 0x00000007;
	public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x00000008;
	public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x00000009;
	public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A;
	public static final int SDR_PKOPERR = SDR_BASE + 0x0000000B;
	public static final int SDR_SKOPERR = SDR_BASE + 0x0000000C;
	public static final int SDR_SIGNERR = SDR_BASE + 0x0000000D;
	public static final int SDR_VERIFYERR = SDR_BASE + 0x0000000E;
	public static final int SDR_SYMOPERR = SDR_BASE + 0x0000000F;
	public static final int SDR_STEPERR = SDR_BASE + 0x00000010;
	public static final int SDR_FILESIZEERR = SDR_BASE + 0x00000011;
	public static final int SDR_FILENOEXIST = SDR_BASE + 0x00000012;
	public static final int SDR_FILEOFSERR = SDR_BASE + 0x00000013;
	public static final int SDR_KEYTYPEERR = SDR_BASE + 0x00000014;
	public static final int SDR_KEYERR = SDR_BASE + 0x00000015;
	public static final int SDR_ENCDATAERR = SDR_BASE + 0x00000016;
	public static final int SDR_RANDERR = SDR_BASE + 0x00000017;
	public static final int SDR_PRKRERR = SDR_BASE + 0x00000018;
	public static final int SDR_MACERR = SDR_BASE + 0x00000019;
	public static final int SDR_FILEEXISTS = SDR_BASE + 0x0000001A;
	public static final int SDR_FILEWERR = SDR_BASE + 0x0000001B;
	public static final int SDR_NOBUFFER = SDR_BASE + 0x0000001C;
	public static final int SDR_INARGERR = SDR_BASE + 0x0000001D;
	public static final int SDR_OUTARGERR = SDR_BASE + 0x0000001E;
}
