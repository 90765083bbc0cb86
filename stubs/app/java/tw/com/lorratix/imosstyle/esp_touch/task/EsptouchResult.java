// Small stand-in for the EspTouch task, written for this project: one outcome of
// a provisioning run (a device that answered, a timeout, or a cancel).
package tw.com.lorratix.imosstyle.esp_touch.task;

import java.net.InetAddress;

public class EsptouchResult {
    private final boolean mSuc;
    private final boolean mCancelled;
    private final String mBssid;
    private final InetAddress mInetAddress;

    EsptouchResult(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
        mSuc = suc;
        mCancelled = cancelled;
        mBssid = bssid;
        mInetAddress = inetAddress;
    }

    public boolean isSuc() {
        return mSuc;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** Device BSSID as 12 lowercase hex chars, or null if no device answered. */
    public String getBssid() {
        return mBssid;
    }

    public InetAddress getInetAddress() {
        return mInetAddress;
    }
}
