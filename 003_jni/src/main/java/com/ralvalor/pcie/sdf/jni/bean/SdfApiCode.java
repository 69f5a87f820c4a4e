/*
 * Defines the integer status codes that SDF interface calls report. Success is zero, and each
 * error code is a shared base value plus a small fixed offset, so every error sits just above that
 * base. All the codes are compile-time constants, so callers compare against them directly.
 */
package com.ralvalor.pcie.sdf.jni.bean;

import java.io.Serializable;

/**
 * 返回错误信息
 */
public class SdfApiCode implements Serializable {

    /**
     * Fixes the serialization id. The class declares no instance fields, only static constants, so
     * no per-object state is serialized.
     */
    private static final long serialVersionUID = 1L;


    public static final int SDR_OK = 0x00000000; // 成功

    /**
     * Every error code below is derived by adding an offset to this value. For example,
     * SDR_KEYNOTEXIST is 0x01000000 + 0x08 = 0x01000008.
     */
    public static final int SDR_BASE = 0x01000000; // 错误基础值
    /**
     * The offsets run consecutively from 0x01 up to 0x1E, so the error codes occupy 0x01000001
     * through 0x0100001E with no gaps and no repeated values.
     */
    public static final int SDR_UNKNOWERR = SDR_BASE + 0x00000001; // 未知错误
    public static final int SDR_NOTSUPPORT = SDR_BASE + 0x00000002; // 不支持
    public static final int SDR_COMMFAIL = SDR_BASE + 0x00000003; // 通信错误
    public static final int SDR_HARDFAIL = SDR_BASE + 0x00000004; // 硬件错误
    public static final int SDR_OPENDEVICE = SDR_BASE + 0x00000005; // 打开设备错误
    public static final int SDR_OPENSESSION = SDR_BASE + 0x00000006; // 创建会话句柄错误
    public static final int SDR_PARDENY = SDR_BASE + 0x00000007; // 无权限
    public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x00000008; // 密钥不存在
    public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x00000009; // 不支持的算法
    public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A; // 不支持的算法模式
    public static final int SDR_PKOPERR = SDR_BASE + 0x0000000B; // PK操作错误
    public static final int SDR_SKOPERR = SDR_BASE + 0x0000000C; // SK操作错误
    public static final int SDR_SIGNERR = SDR_BASE + 0x0000000D; // 签名错误
    public static final int SDR_VERIFYERR = SDR_BASE + 0x0000000E; // 验证错误
    public static final int SDR_SYMOPERR = SDR_BASE + 0x0000000F; // 对称算法操作错误
    public static final int SDR_STEPERR = SDR_BASE + 0x00000010; // 步骤错误
    /**
     * Offset 0x11 gives 0x01000011.
     */
    public static final int SDR_FILESIZEERR = SDR_BASE + 0x00000011; // 文件大小错误或输入数据长度错误
    public static final int SDR_FILENOEXIST = SDR_BASE + 0x00000012; // 文件不存在
    public static final int SDR_FILEOFSERR = SDR_BASE + 0x00000013; // 文件操作偏移量错误
    public static final int SDR_KEYTYPEERR = SDR_BASE + 0x00000014; // 密钥类型错误
    public static final int SDR_KEYERR = SDR_BASE + 0x00000015; // 密钥错误
    public static final int SDR_ENCDATAERR = SDR_BASE + 0x00000016; // ECC加密数据错误
    public static final int SDR_RANDERR = SDR_BASE + 0x00000017; // 随机数产生错误
    public static final int SDR_PRKRERR = SDR_BASE + 0x00000018; // 私钥使用权限获取失败
    public static final int SDR_MACERR = SDR_BASE + 0x00000019; // MAC运算失败
    public static final int SDR_FILEEXISTS = SDR_BASE + 0x0000001A; // 文件已存在
    public static final int SDR_FILEWERR = SDR_BASE + 0x0000001B; // 文件写入失败
    public static final int SDR_NOBUFFER = SDR_BASE + 0x0000001C; // 存储空间不足
    public static final int SDR_INARGERR = SDR_BASE + 0x0000001D; // 输入参数错误
    /**
     * This is the highest offset, so its code is 0x0100001E.
     */
    public static final int SDR_OUTARGERR = SDR_BASE + 0x0000001E; // 输出参数错误

}
