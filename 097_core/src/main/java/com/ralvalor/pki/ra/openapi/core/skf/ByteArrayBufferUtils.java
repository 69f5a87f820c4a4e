package com.ralvalor.pki.ra.openapi.core.skf;

import java.io.ByteArrayOutputStream;

/**
 * 字节缓冲：按顺序拼接 SKF 结构各字段
 */
public class ByteArrayBufferUtils extends ByteArrayOutputStream {
}
