/*
 * Groups up to three HSM description objects of different types in one holder; any of them may be
 * null, since nothing here fills them.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;

import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmInfoEntry;

public class HsmInfoVO {
    /**
     * The three fields have package access and start as null; each setter stores the reference it
     * is given without copying it.
     */
    YunHsmInfoEntry yunHsmInfoEntry;
    SancHsmInfoEntryVO sancHsmInfoEntry;
    AliHsmEntryVO aliHsmEntryVO;

    public YunHsmInfoEntry getYunHsmInfoEntry() {
        return yunHsmInfoEntry;
    }

    public void setYunHsmInfoEntry(YunHsmInfoEntry yunHsmInfoEntry) {
        this.yunHsmInfoEntry = yunHsmInfoEntry;
    }

    public SancHsmInfoEntryVO getSancHsmInfoEntry() {
        return sancHsmInfoEntry;
    }

    public void setSancHsmInfoEntry(SancHsmInfoEntryVO sancHsmInfoEntry) {
        this.sancHsmInfoEntry = sancHsmInfoEntry;
    }

    public AliHsmEntryVO getAliHsmEntryVO() {
        return aliHsmEntryVO;
    }

    public void setAliHsmEntryVO(AliHsmEntryVO aliHsmEntryVO) {
        this.aliHsmEntryVO = aliHsmEntryVO;
    }

    @Override
    public String toString() {
        // Each nested object prints through its own toString, and a null one prints as null.
        return "HsmInfoVO{" +
                "yunHsmInfoEntry=" + yunHsmInfoEntry +
                ", sancHsmInfoEntry=" + sancHsmInfoEntry +
                ", aliHsmEntryVO=" + aliHsmEntryVO +
                '}';
    }
}
