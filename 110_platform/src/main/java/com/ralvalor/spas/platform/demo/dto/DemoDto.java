/*
 * Carries a demo record's id and text; Serializable so Dubbo can transfer it.
 */
package com.ralvalor.spas.platform.demo.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * api层Demo对象，经Dubbo传输
 */
@Data
public class DemoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String demo;
}
