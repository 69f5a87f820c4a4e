// Stand-in for the mini-PCIe (XKF) card SDK's connection pool: opens the (software) card once.
package com.ralvalor.SafeKey.utils.pool;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.XkfApiCode;

public final class MiniPcieConnectionPool {

    private static MiniPcieConnectionPool instance;

    private final long handle;

    private MiniPcieConnectionPool() {
        long[] handles = new long[1];
        int ret = new JNIAPI().OpenDev(0, handles);
        if (ret != XkfApiCode.SUCCESS) {
            throw new IllegalStateException("open mini pcie card failed: " + XkfApiCode.getErrorMessage(ret));
        }
        this.handle = handles[0];
    }

    public static synchronized MiniPcieConnectionPool getInstance() {
        if (instance == null) {
            instance = new MiniPcieConnectionPool();
        }
        return instance;
    }

    public long getHandle() {
        return handle;
    }
}
