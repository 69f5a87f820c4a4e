// Stand-in for the mini-PCIe (XKF) card SDK's file information record.
package com.ralvalor.SafeKey;

import org.bouncycastle.util.encoders.Hex;

public class MiniPcieFile {

    private final byte[] fileId;
    private final int size;

    public MiniPcieFile(byte[] fileId, int size) {
        this.fileId = fileId;
        this.size = size;
    }

    @Override
    public String toString() {
        return "MiniPcieFile{fileId=" + Hex.toHexString(fileId) + ", size=" + size + "}";
    }
}
