/*
 * Mutable holder for one CMP transaction's nonces, IDs and message count. It does no validation
 * and has no behaviour of its own.
 */
package com.ralvalor.pki.ca.openapi.cmp.vo;

/**
 * 一次CMP事务的信息：RA随机数、CA随机数、事务ID、请求ID和已处理的消息次数
 */
public class BaseCMPInfo {

    /**
     * RA生成的随机数
     */
    private byte[] senderNonce;

    /**
     * CA生成的随机数
     */
    private byte[] recipientNonce;

    /**
     * 事务ID
     */
    private String transactionId;

    /**
     * 请求ID
     */
    private long requestId;

    /**
     * 该事务已处理的消息次数
     */
    private int nonce;

    /**
     * The nonce arrays are stored by reference, not copied, so later changes to a caller's array
     * show through here.
     */
    public BaseCMPInfo(byte[] senderNonce, byte[] recipientNonce, String transactionId, long requestId, int nonce) {
        this.senderNonce = senderNonce;
        this.recipientNonce = recipientNonce;
        this.transactionId = transactionId;
        this.requestId = requestId;
        this.nonce = nonce;
    }

    public void setSenderNonce(byte[] senderNonce) {
        this.senderNonce = senderNonce;
    }

    public byte[] getRecipientNonce() {
        return recipientNonce;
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

    /**
     * Overwrites the count; any incrementing is up to the caller.
     */
    public void setNonce(int nonce) {
        this.nonce = nonce;
    }
}
