/*
 * Two write-card acknowledgement states, each holding its stored integer code.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

public enum WriteCardStatusEnum {
    NOT_ACK(1),ACKED(2);
    public int value;

    WriteCardStatusEnum(int value) {
        this.value = value;
    }
}
