/*
 * Wraps only the container setting string, matching the field of the same name and type in
 * BasicConfVO.
 */
package com.ralvalor.pki.vo.config;

public class EditContainerConfVO {
    private String containerConf;

    public String getContainerConf() {
        return containerConf;
    }

    public void setContainerConf(String containerConf) {
        this.containerConf = containerConf;
    }
}
