/*
 * Pairs a Result with an int count. Both are set only by the constructor, since there are no
 * setters, and nothing checks that the count matches the result.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.common.Result;

public class BatchResultOption {

    private Result result;
    private int resultCount;

    public BatchResultOption(Result result, int resultCount) {
        this.result = result;
        this.resultCount = resultCount;
    }

    public Result getResult() {
        return result;
    }

    public int getResultCount() {
        return resultCount;
    }
}
