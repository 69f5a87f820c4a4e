/*
 * Serializable bean that holds the per-request CMP state: the sender and recipient nonce bytes, a
 * transaction id, an int nonce, a request id and an optional shared key. Values come in through
 * either full constructor or the setters and go out through the getters. Array fields keep the
 * references they are given, with no copies made.
 */
package com.ralvalor.pki.ra.cache.bean;

import java.io.Serializable;
import java.util.Arrays;

public class BaseCMPInfo implements Serializable {

    /**
     * Stays null after the no-argument constructor until setSenderNonce runs.
     */
    private byte[] senderNonce = null;

    private byte[] recipientNonce = null;

    private String transactionId = null;

    private int nonce = 0;
    /**
     * 请求id
     */
    private long requestId = -1l;

    /**
     * Stays null unless the six-argument constructor or setSharedKey supplies it.
     */
    private byte[] sharedKey;

    public BaseCMPInfo() {
    }

    /**
     * Leaves sharedKey null and requestId as passed, replacing the -1 default.
     */
    public BaseCMPInfo(byte[] senderNonce, byte[] recipientNonce, String transactionId, long requestId, int nonce) {
        super();
        this.senderNonce = senderNonce;
        this.recipientNonce = recipientNonce;
        this.transactionId = transactionId;
        this.nonce = nonce;
        this.requestId = requestId;
    }

    public BaseCMPInfo(byte[] senderNonce, byte[] recipientNonce, String transactionId, long requestId, int nonce, byte[] sharedKey) {
        super();
        this.senderNonce = senderNonce;
        this.recipientNonce = recipientNonce;
        this.transactionId = transactionId;
        this.nonce = nonce;
        this.requestId = requestId;
		// Only this assignment differs from the five-argument constructor.
		this.sharedKey = sharedKey;
    }

    public byte[] getSenderNonce() {
        return senderNonce;
    }

    public void setSenderNonce(byte[] senderNonce) {
        this.senderNonce = senderNonce;
    }

    public byte[] getRecipientNonce() {
        return recipientNonce;
    }

    public void setRecipientNonce(byte[] recipientNonce) {
        this.recipientNonce = recipientNonce;
    }


    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public int getNonce() {
        return nonce;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public byte[] getSharedKey() {
        return sharedKey;
    }

    public void setSharedKey(byte[] sharedKey) {
        this.sharedKey = sharedKey;

    }

    @Override
    public String toString() {
        // Arrays.toString prints each array element by element, or "null" for an unset array, so
        // the sharedKey bytes appear here as well.
        return "BaseCMPInfo{" +
                "senderNonce=" + Arrays.toString(senderNonce) +
                ", recipientNonce=" + Arrays.toString(recipientNonce) +
                ", transactionId='" + transactionId + '\'' +
                ", nonce=" + nonce +
                ", requestId=" + requestId +
                ", sharedKey=" + Arrays.toString(sharedKey) +
                '}';
    }
}
