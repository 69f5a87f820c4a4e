/*
 * Carries a certificate application made of a p10 string, an identity number, chip data and mobile
 * terminal data, with plain accessors and a toString for logging.
 */
package com.ralvalor.pki.vo.airissue;

import org.hibernate.validator.constraints.NotBlank;

import javax.validation.Valid;

public class CertApplyVO {

    @NotBlank(message = "p10不能为空")
    private String p10;

    /**
     * 身份证号
     */
    private String identityNo;

    /**
     * 芯片信息
     */
    @Valid
    private ChipInfo chipInfo;

    /**
     * 手机信息
     */
    private MobileInfo mobileInfo;

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public ChipInfo getChipInfo() {
        return chipInfo;
    }

    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
    }

    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    @Override
    public String toString() {
        // p10 and identityNo are printed in full, so logging this object writes both values as
        // they are.
        return "CertApplyVO{" +
                "p10='" + p10 + '\'' +
                ", identityNo='" + identityNo + '\'' +
                ", chipInfo=" + chipInfo +
                ", mobileInfo=" + mobileInfo +
                '}';
    }
}
