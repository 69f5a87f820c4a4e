/*
 * Plain holder for an id, name and note, with getters, setters and a toString that prints all
 * three fields.
 */
package com.ralvalor.pki.vo;

/**
 * 示例数据
 */
public class DemoVO {

    private Long id;

    private String name;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        return "DemoVO{" +
                "id=" + id + ", " +
                "name=" + name + ", " +
                "note=" + note +
                '}';
    }
}
