/*
 * Holds per-template certificate counts for a statistics view: normal, expired, revoked, frozen
 * and a total, each starting at 0. The nested CertStatusEnum turns a numeric certificate status
 * into its display label.
 */
package com.ralvalor.pki.ra.manager.dto;

public class StatisticsCertDTO {
    private String tempName;
    private int normal = 0;
    private int outdate = 0;
    private int revoked = 0;
    private int freeze = 0;
    /**
     * The total is stored, not derived. Setting normal to 3 and revoked to 2 leaves total at 0
     * until setTotal is called.
     */
    private int total = 0;

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getOutdate() {
        return outdate;
    }

    public void setOutdate(int outdate) {
        this.outdate = outdate;
    }

    public int getRevoked() {
        return revoked;
    }

    public void setRevoked(int revoked) {
        this.revoked = revoked;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    public int getFreeze() {
        return freeze;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    /**
     * Five constants cover ids 0 to 4, one more than the four codes on UserCertDO.certStatus.
     */
    public enum CertStatusEnum {
        TO_BE_CONFIRMD(0, "待确认"), NORMAL(1, "正常"), EXPIRE(2, "已过期"), REVOKE(3, "已撤销"),FREEZE(4,"已冻结");

        public int id;
        public String value;

        CertStatusEnum(int id, String value) {
            this.id = id;
            this.value = value;
        }

        /**
         * Scans values() in declaration order and returns the first label whose id matches.
         * getValueFromId(3) returns the REVOKE label. An id with no match, such as 7, throws
         * IllegalArgumentException with the id in its message.
         */
        public static String getValueFromId(int id) {
            for (CertStatusEnum t : values()) {
                if (t.id == id) {
                    return t.value;
                }
            }
            throw new IllegalArgumentException(String.format("CertStatusEnum 枚举转换异常[id=%d]", id));
        }
    }


}
