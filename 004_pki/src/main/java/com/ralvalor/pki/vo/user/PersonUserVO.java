/*
 * Holds a personal user's record: ID, name, ID card number, phone, email, company name and a note.
 * The class only stores values and validates none of them.
 */
package com.ralvalor.pki.vo.user;

/**
 * 个人用户信息
 */
public class PersonUserVO {

    /** 用户ID */
    private Long id;

    /** 姓名 */
    private String name;

    /** 证件号码 */
    private String cardNo;

    /** 手机号码 */
    private String phone;

    /** 邮箱 */
    private String email;

    /** 单位名称 */
    private String companyName;

    /** 备注 */
    private String note;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * The ID card number is stored as given, with no format check.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The email is stored as given, with no format check.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Prints every field, including card number, phone and email, so logging this object
        // exposes personal data.
        return "PersonUserVO{" +
                "id=" + id + ", " +
                "name=" + name + ", " +
                "cardNo=" + cardNo + ", " +
                "phone=" + phone + ", " +
                "email=" + email + ", " +
                "companyName=" + companyName + ", " +
                "note=" + note +
                '}';
    }
}
