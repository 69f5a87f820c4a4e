/*
 * Holds the fields that SdfApi.getDeviceInfo fills into fixed-size buffers: name and serial byte
 * fields, version and capability integers, and a buffer size. toString turns these into one
 * readable line, with the byte fields as ASCII text and the version and capability words in hex.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Device information filled by SdfApi.getDeviceInfo.
 */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] issuerName = new byte[40];
	private byte[] deviceName = new byte[16];
	private byte[] deviceSerial = new byte[16];
	private int deviceVersion;
	private int standardVersion;
	private int[] asymAlgAbility = new int[2];
	private int symAlgAbility;
	private int hashAlgAbility;
	private int bufferSize;

	@Override
	public String toString() {
		return "DeviceInfo [issuerName=" + text(issuerName) + ", deviceName=" + text(deviceName)
				+ ", deviceSerial=" + text(deviceSerial) + ", deviceVersion=" + Integer.toHexString(deviceVersion)
				+ ", standardVersion=" + Integer.toHexString(standardVersion) + ", asymAlgAbility="
				+ Integer.toHexString(asymAlgAbility[0]) + " " + Integer.toHexString(asymAlgAbility[1])
				+ ", symAlgAbility=" + Integer.toHexString(symAlgAbility) + ", hashAlgAbility="
				+ Integer.toHexString(hashAlgAbility) + ", bufferSize=" + bufferSize + "]";
	}

	private static String text(byte[] value) {
		// The byte fields are fixed-size buffers, so trim removes the trailing pad; String.trim
		// drops characters up to space, NUL bytes included, so a 16-byte name that holds 5 letters
		// prints as 5 characters.
		return new String(value, StandardCharsets.US_ASCII).trim();
	}
}
