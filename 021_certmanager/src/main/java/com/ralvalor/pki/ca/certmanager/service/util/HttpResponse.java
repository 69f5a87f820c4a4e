/*
 * Pairs the HTTP status code with the response body bytes that exeHttpsRequest reads from an
 * entity.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

/**
 * @ClassName HttpResponse
 */
public class HttpResponse {

    private int respondseCode;
    /**
     * Stores and returns the caller's array itself, not a copy.
     */
    private byte[] result;

    public HttpResponse(int respondseCode, byte[] result) {
        this.respondseCode = respondseCode;
        this.result = result;
    }

    public int getRespondseCode() {
        return respondseCode;
    }

    public void setRespondseCode(int respondseCode) {
        this.respondseCode = respondseCode;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        this.result = result;
    }
}
