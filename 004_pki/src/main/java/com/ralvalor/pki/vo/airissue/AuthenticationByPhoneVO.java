/*
 * Carries a phone-based authentication request made of a face image string, identity card data,
 * chip data and a signing algorithm name, with plain accessors and a toString for logging.
 */
package com.ralvalor.pki.vo.airissue;

import javax.validation.Valid;

public class AuthenticationByPhoneVO {


    /**
     * 人脸图片
     */
    private String faceImg;

    /**
     * 身份证信息
     */
    private IdCardInfo idCardInfo;

    /**
     * 芯片信息
     */
    @Valid
    private ChipInfo chipInfo;

    /**
     * 签名算法
     */
    private String caAlg;

    public String getFaceImg() {
        return faceImg;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
    }

    public IdCardInfo getIdCardInfo() {
        return idCardInfo;
    }

    public void setIdCardInfo(IdCardInfo idCardInfo) {
        this.idCardInfo = idCardInfo;
    }

    public ChipInfo getChipInfo() {
        return chipInfo;
    }

    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
    }

    public String getCaAlg() {
        return caAlg;
    }

    public void setCaAlg(String caAlg) {
        this.caAlg = caAlg;
    }

    @Override
    public String toString() {
        // The face image string is printed in full, so logging this object writes the whole image
        // value.
        return "AuthenticationByPhoneVO{" +
                "faceImg='" + faceImg + '\'' +
                ", idCardInfo=" + idCardInfo +
                ", chipInfo=" + chipInfo +
                ", caAlg='" + caAlg + '\'' +
                '}';
    }
}
