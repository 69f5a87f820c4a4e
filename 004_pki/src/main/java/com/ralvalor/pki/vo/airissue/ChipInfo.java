/*
 * Describes the chip and phone behind a request (card type, IMEI, IMSI, phone number and chip
 * type) and holds the validation rules that the two request classes cascade into through @Valid.
 */
package com.ralvalor.pki.vo.airissue;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.NotBlank;

public class ChipInfo {


    /**
     * 设备型号
     */
    @NotNull
    private String cardType;

    /**
     * 设备imei
     */
    private String imei;

    /**
     * 设备imsi
     */
    private String imsi;

    /**
     * 手机号码
     */
    @NotBlank(message = "手机号不能为空")
    @Pattern(message = "手机号格式不正确",regexp = "^(13|14|15|16|17|18|19)[0-9]{9}$")
    private String phone;

    /**
     * 芯片类型
     */
    private String vhsmType;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVhsmType() {
        return vhsmType;
    }

    public void setVhsmType(String vhsmType) {
        this.vhsmType = vhsmType;
    }

    @Override
    public String toString() {
        return "ChipInfo{" +
                "cardType='" + cardType + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", phone='" + phone + '\'' +
                ", vhsmType='" + vhsmType + '\'' +
                '}';
    }
}
