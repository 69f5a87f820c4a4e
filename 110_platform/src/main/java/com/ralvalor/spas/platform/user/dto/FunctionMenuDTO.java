/*
 * Plain data holder with FunctionEntity's name, api and key fields but no ids.
 */
package com.ralvalor.spas.platform.user.dto;

import lombok.Data;

@Data
public class FunctionMenuDTO {

    private String functionName;

    private String functionApi;

    private String functionKey;
}
