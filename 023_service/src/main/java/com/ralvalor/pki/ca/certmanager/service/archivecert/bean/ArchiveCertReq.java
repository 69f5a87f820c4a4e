/*
 * Request body holding the time at which archiving runs; when the bean is validated, a missing
 * archiveTime is rejected with the attached message.
 */
package com.ralvalor.pki.ca.certmanager.service.archivecert.bean;

import javax.validation.constraints.NotNull;

public class ArchiveCertReq {

    @NotNull(message = "archiveTime 不能为空")
    private String archiveTime;

    public String getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(String archiveTime) {
        this.archiveTime = archiveTime;
    }

    @Override
    public String toString() {
        return "ArchiveCertReq{" +
                "archiveTime='" + archiveTime + '\'' +
                '}';
    }
}
