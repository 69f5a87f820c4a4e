/*
 * Plain dictionary entry holding a code, display name and note, with getters and setters only.
 */
package com.ralvalor.pki.vo.common;

/**
 * 字典项
 */
public class DictVO {

    /** 编码 */
    private String code;

    /** 名称 */
    private String name;

    /** 说明 */
    private String note;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
