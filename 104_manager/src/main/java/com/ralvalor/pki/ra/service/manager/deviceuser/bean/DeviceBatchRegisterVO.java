/*
 * Holds the outcome of a batch device-user registration: a result text and an error path, set
 * together by the constructor.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

public class DeviceBatchRegisterVO {
    private  String registerResult;
    private  String errorPath;

    public DeviceBatchRegisterVO(String registerResult, String errorPath) {
        this.registerResult = registerResult;
        this.errorPath = errorPath;
    }

    public String getRegisterResult() {
        return registerResult;
    }

    public void setRegisterResult(String registerResult) {
        this.registerResult = registerResult;
    }

    /**
     * Both values are quoted, so a null prints as registerResult='null'.
     */
    @Override
    public String toString() {
        return "DeviceBatchRegisterVO{" +
                "registerResult='" + registerResult + '\'' +
                ", errorPath='" + errorPath + '\'' +
                '}';
    }
}
