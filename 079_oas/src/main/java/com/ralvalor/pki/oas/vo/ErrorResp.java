/*
 * The snake_case field names make the JSON keys come out as error and error_description.
 */
package com.ralvalor.pki.oas.vo;

import lombok.Data;

/**
 * 错误返回
 */
@Data
public class ErrorResp {

    private String error;

    private String error_description;
}
