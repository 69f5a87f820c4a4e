/*
 * Carries a certificate request confirmation: the signing serial number and a success flag, both
 * rejected as null by Bean Validation.
 */
package com.ralvalor.pki.ra.service.manager.middleware.bean;

import javax.validation.constraints.NotNull;

public class MiddlewareConfirmVO {

    @NotNull(message = "signSn为空")
    private String signSn;

    @NotNull(message = "success为空")
    private Boolean success;

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }


    /**
     * Returns the boxed value, which is null when validation was skipped; unboxing it in a
     * condition then throws NullPointerException.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "MiddlewareConfirm{" +
                "signSn='" + signSn + '\'' +
                ", success=" + success +
                '}';
    }
}
