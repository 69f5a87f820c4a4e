/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.DeviceInfo (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

public class DeviceInfo {
    private String issuerName = "";
    private String deviceName = "";
    private String deviceSerial = "";
    private int deviceVersion;
    private int standardVersion;

    public void set(String issuerName, String deviceName, String deviceSerial, int deviceVersion, int standardVersion) {
        this.issuerName = issuerName;
        this.deviceName = deviceName;
        this.deviceSerial = deviceSerial;
        this.deviceVersion = deviceVersion;
        this.standardVersion = standardVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo [issuerName=" + issuerName + ", deviceName=" + deviceName + ", deviceSerial=" + deviceSerial
                + ", deviceVersion=" + Integer.toHexString(deviceVersion) + ", standardVersion="
                + Integer.toHexString(standardVersion) + "]";
    }
}
