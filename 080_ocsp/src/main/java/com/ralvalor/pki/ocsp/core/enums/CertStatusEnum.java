/*
 * Certificate states; compare value (0, 1, 2), not ordinal(), because the declaration order
 * differs.
 */
package com.ralvalor.pki.ocsp.core.enums;

public enum CertStatusEnum {
	//证书状态（0-正常1-已注销2-已冻结）
    NORMAL(0),FROZEN(2), REVOKED(1);

    public int value;
    private CertStatusEnum(int value){
    	this.value = value;
    }

}
