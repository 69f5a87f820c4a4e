/*
 * Maps the double_code table, where each row holds a pair of codes: refCode, which the column note
 * ties to a user id, and authCode, stored as a string. An isUse flag records whether the pair has
 * been used. The getters and setters only store and return values, so marking a pair as used means
 * calling setIsUse with the used code and then saving the row.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("double_code")
public class DoubleCodeDO {

    /**
     * The id is boxed and stays null until it is set or assigned by the Dao.
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * refCode is a boxed Long, so compare values with equals and check for null before unboxing.
     */
    @Column(value = "ref_code")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("证书参考码 对应userId")
    private Long refCode;

    @Column(value = "auth_code")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("证书参考码，非重复随机数")
    private String authCode;

    /**
     * The flag is an Integer that stays null until set. A test such as
     * Integer.valueOf(1).equals(getIsUse()) gives false for null, whereas getIsUse() == 1 throws
     * NullPointerException.
     */
    @Column(value = "is_use")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("两码是否使用过 0未使用1已经使用")
    private Integer isUse;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRefCode() {
        return refCode;
    }

    public void setRefCode(Long refCode) {
        this.refCode = refCode;
    }

    /**
     * authCode is a String in Java, so look it up and compare it as text.
     */
    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public Integer getIsUse() {
        return isUse;
    }

    public void setIsUse(Integer isUse) {
        this.isUse = isUse;
    }
}
