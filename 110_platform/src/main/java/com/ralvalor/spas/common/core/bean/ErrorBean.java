/*
 * Pairs an error code with its message; Lombok supplies accessors and the two-argument constructor
 * that ErrorEnum calls.
 */
package com.ralvalor.spas.common.core.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 错误信息：错误码与错误描述
 */
@Data
@AllArgsConstructor
public class ErrorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errCode;

    private String errMsg;
}
