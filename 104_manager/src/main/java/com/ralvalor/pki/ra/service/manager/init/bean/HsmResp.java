/*
 * Carries security module settings: a key length that may be null, a type code and a jump flag.
 */
package com.ralvalor.pki.ra.service.manager.init.bean;

public class HsmResp {

    private Integer keyLength;
    private int hsmType;
    private boolean  isJump;

    public Integer getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(Integer keyLength) {
        this.keyLength = keyLength;
    }

    public int getHsmType() {
        return hsmType;
    }

    public void setHsmType(int hsmType) {
        this.hsmType = hsmType;
    }

    public boolean isJump() {
        return isJump;
    }
    /**
     * Returns the same flag as isJump, boxed; it is never null because the field is a primitive.
     */
    public Boolean getJump() {
        return isJump;
    }

    public void setJump(boolean jump) {
        isJump = jump;
    }
}
