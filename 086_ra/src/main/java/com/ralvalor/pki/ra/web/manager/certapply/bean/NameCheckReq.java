/*
 * Describes one name-list check: a list type code from 1 to 7, the value to check, and a permit
 * flag that starts as true.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

/**
 * Description:执行名单检查
 *
 */

public class NameCheckReq {

    private static final long serialVersionUID = 1L;
    /**
     * 验证名单信息是否通过,如果通过则为true,默认为true
     */
    private boolean isPermit = true;

    /**
     * 名单类型：1：企业名称，2：人员名称，3：邮箱，4：身份证号，5：手机号，6：验证服务器，7：拓展属性
     */
    @Max(7)
    @Min(1)
    private int nameType;

    /**
     * 名单信息值
     */
    private String nameValue;

    public NameCheckReq() {
    }

    /**
     * Sets only type and value, so isPermit stays true until setIsPermit changes it. nameType is
     * not range-checked here; only Bean Validation enforces 1..7 when it runs.
     */
    public NameCheckReq(int nameType, String nameValue) {
        this.nameType = nameType;
        this.nameValue = nameValue;
    }

    public boolean getIsPermit() {
        return isPermit;
    }

    public void setIsPermit(boolean permit) {
        isPermit = permit;
    }

    public int getNameType() {
        return nameType;
    }

    public void setNameType(int nameType) {
        this.nameType = nameType;
    }

    public String getNameValue() {
        return nameValue;
    }

    public void setNameValue(String nameValue) {
        this.nameValue = nameValue;
    }
}
