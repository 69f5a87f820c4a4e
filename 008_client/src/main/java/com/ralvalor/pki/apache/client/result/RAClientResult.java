/*
 * Holds the outcome of a remote call: either payload info, or an ErrorMsg whose presence marks the
 * result as failed.
 */
package com.ralvalor.pki.apache.client.result;

public class RAClientResult  {

    private ErrorMsg errorMsg;

    private Object info;

    /**
     * Defaults to true, so a new result counts as successful until setErrorMsg or
     * setSuccess(false) is called.
     */
    private Boolean isSuccess = true;

    public RAClientResult() {
    }

    public ErrorMsg getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(ErrorMsg errorMsg) {
        // Setting any error, even null, clears the success flag; a later setSuccess(true) would
        // turn it back on while errorMsg stays set.
        this.setSuccess(false);
        this.errorMsg = errorMsg;
    }

    public Object getInfo() {
        return info;
    }

    /**
     * AdaptClientResult stores either a byte array or null here.
     */
    public void setInfo(Object info) {
        this.info = info;
    }

    public static RAClientResult success(Object info){
        RAClientResult raClientResult = new RAClientResult();
        raClientResult.setSuccess(true);
        raClientResult.setInfo(info);
        return raClientResult;
    }
    public static RAClientResult success(){
        RAClientResult raClientResult = new RAClientResult();
        raClientResult.setSuccess(true);
        return raClientResult;
    }
    /**
     * The error goes through setErrorMsg, so the returned result has isSuccess false.
     */
    public static RAClientResult failure(Integer errorCode,String errorMsg) {
        ErrorMsg msg = new ErrorMsg(errorCode, errorMsg);
        RAClientResult raClientResult = new RAClientResult();
        raClientResult.setErrorMsg(msg);
        return raClientResult;
    }

    /**
     * Returns the boxed flag, which is null only if setSuccess(null) was called.
     */
    public Boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    @Override
    public String toString() {
        return "RAClientResult{" +
                "errorMsg=" + errorMsg +
                ", info=" + info +
                ", isSuccess=" + isSuccess +
                '}';
    }

}
