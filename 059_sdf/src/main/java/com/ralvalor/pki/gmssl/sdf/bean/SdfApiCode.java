/*
 * Defines the device return codes as int constants and turns a code into its Chinese description.
 * Success is 0, and every error is SDR_BASE (0x01000000) plus an offset from 0x01 to 0x1E.
 * apiCodeToString gives text for each of these, for SDR_BASE itself and for 0, and any other value
 * falls to a generic unknown-code message. SdfSDKException calls it when building the message for
 * a failed interface call.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

import java.io.Serializable;

/**
 * 文件说明：错误编码
 */
public class SdfApiCode implements Serializable  {
	/**
	 * The class declares only static constants and a static method, so a serialized instance
	 * carries no instance fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
     * SDR_OK: 操作成功
     */
    public static final int SDR_OK = 0x0;
    /**
     * SDR_BASE: 错误码基础值
     */
    public static final int SDR_BASE = 0x01000000;
    /**
     * 未知错误
     */
    public static final int SDR_UNKNOWERR = SDR_BASE + 0x00000001;
    /**
     * 不支持的接口调用
     */
    public static final int SDR_NOTSUPPORT = SDR_BASE + 0x00000002;
    /**
     * 与设备通信失败
     */
    public static final int SDR_COMMFAIL = SDR_BASE + 0x00000003;
    /**
     * 运算模块无响应
     */
    public static final int SDR_HARDFAIL = SDR_BASE + 0x00000004;
    /**
     * 打开设备失败
     */
    public static final int SDR_OPENDEVICE = SDR_BASE + 0x00000005;
    /**
     * 创建会话失败
     */
    public static final int SDR_OPENSESSION = SDR_BASE + 0x00000006;
    /**
     * 无私钥使用权限
     */
    public static final int SDR_PARDENY = SDR_BASE + 0x00000007;
    /**
     * 不存在的密钥调用
     */
    public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x00000008;
    /**
     * 不支持的算法调用
     */
    public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x00000009;
    /**
     * 不支持的算法模式调用
     */
    public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A;
    /**
     * 公钥运算失败
     */
    public static final int SDR_PKOPERR = SDR_BASE + 0x0000000B;
    /**
     * 私钥运算失败
     */
    public static final int SDR_SKOPERR = SDR_BASE + 0x0000000C;
    /**
     * 签名运算失败
     */
    public static final int SDR_SIGNERR = SDR_BASE + 0x0000000D;
    /**
     * 验证签名失败
     */
    public static final int SDR_VERIFYERR = SDR_BASE + 0x0000000E;
    /**
     * 对称算法运算失败
     */
    public static final int SDR_SYMOPERR = SDR_BASE + 0x0000000F;
    /**
     * 多步运算步骤错误
     */
    public static final int SDR_STEPERR = SDR_BASE + 0x00000010;
    /**
     * 文件长度超出限制
     */
    public static final int SDR_FILESIZEERR = SDR_BASE + 0x00000011;
    /**
     * 指定的文件不存在
     */
    public static final int SDR_FILENOEXIST = SDR_BASE + 0x00000012;
    /**
     * 文件起始位置错误
     */
    public static final int SDR_FILEOFSERR = SDR_BASE + 0x00000013;
    /**
     * 密钥类型错误
     */
    public static final int SDR_KEYTYPEERR = SDR_BASE + 0x00000014;
    /**
     * 密钥错误
     */
    public static final int SDR_KEYERR = SDR_BASE + 0x00000015;
    /**
     * ECC加密数据错误
     */
    public static final int SDR_ENCDATAERR = SDR_BASE + 0x00000016;
    /**
     * 随机数产生失败
     */
    public static final int SDR_RANDERR = SDR_BASE + 0x00000017;
    /**
     * 私钥使用权限获取失败
     */
    public static final int SDR_PRKRERR = SDR_BASE + 0x00000018;
    /**
     * MAC运算失败
     */
    public static final int SDR_MACERR = SDR_BASE + 0x00000019;
    /**
     * 指定文件已存在
     */
    public static final int SDR_FILEEXISTS = SDR_BASE + 0x0000001A;
    /**
     * 文件写入失败
     */
    public static final int SDR_FILEWERR = SDR_BASE + 0x0000001B;
    /**
     * 存储空间不足
     */
    public static final int SDR_NOBUFFER = SDR_BASE + 0x0000001C;
    /**
     * 输入参数错误
     */
    public static final int SDR_INARGERR = SDR_BASE + 0x0000001D;
    /**
     * 输出参数错误
     */
    public static final int SDR_OUTARGERR = SDR_BASE + 0x0000001E;

    /**
     * Finds the text by switching on the exact value. This works only because each constant is a
     * compile-time constant and all are distinct; two constants with the same offset would be
     * rejected as duplicate case labels. A constant added above without a matching case here falls
     * to the default text.
     */
    public static String apiCodeToString(int errCode) {
        switch (errCode){
            // Zero is the success code, so this text appears when a caller formats a return value
            // that is not an error.
            case(SDR_OK):
                return "操作成功";
            // The base itself is not a listed error, yet it gets its own text instead of the
            // unknown-code default.
            case(SDR_BASE):
                return "错误码基础值";
            // Example: 0x01000001, which is 16777217 in decimal, lands here.
            case(SDR_UNKNOWERR):
                return "未知错误";
            case(SDR_NOTSUPPORT):
                return "不支持的接口调用";
            case(SDR_COMMFAIL):
                return "与设备通信失败";
            case(SDR_HARDFAIL):
                return "运算模块无响应";
            case(SDR_OPENDEVICE):
                return "打开设备失败";
            case(SDR_OPENSESSION):
                return "创建会话失败";
            case(SDR_PARDENY):
                return "无私钥使用权限";
            case(SDR_KEYNOTEXIST):
                return "不存在的密钥调用";
            case(SDR_ALGNOTSUPPORT):
                return "不支持的算法调用";
            case(SDR_ALGMODNOTSUPPORT):
                return "不支持的算法模式调用";
            case(SDR_PKOPERR):
                return "公钥运算失败";
            case(SDR_SKOPERR):
                return "私钥运算失败";
            case(SDR_SIGNERR):
                return "签名运算失败";
            case(SDR_VERIFYERR):
                return "验证签名失败";
            case(SDR_SYMOPERR):
                return "对称算法运算失败";
            case(SDR_STEPERR):
                return "多步运算步骤错误";
            case(SDR_FILESIZEERR):
                return "文件长度超出限制";
            case(SDR_FILENOEXIST):
                return "指定的文件不存在";
            case(SDR_FILEOFSERR):
                return "文件起始位置错误";
            case(SDR_KEYTYPEERR):
                return "密钥类型错误";
            case(SDR_KEYERR):
                return "密钥错误";
            case(SDR_ENCDATAERR):
                return "ECC加密数据错误";
            case(SDR_RANDERR):
                return "随机数产生失败";
            case(SDR_PRKRERR):
                return "私钥使用权限获取失败";
            case(SDR_MACERR):
                return "MAC运算失败";
            case(SDR_FILEEXISTS):
                return "指定文件已存在";
            case(SDR_FILEWERR):
                return "文件写入失败";
            case(SDR_NOBUFFER):
                return "存储空间不足";
            case(SDR_INARGERR):
                return "输入参数错误";
            // This is the highest defined code, SDR_BASE + 0x1E = 0x0100001E; any larger value
            // reaches the default.
            case(SDR_OUTARGERR):
                return "输出参数错误";
            // Any other value, such as a negative number or 0x0100001F, returns this generic text
            // instead of throwing, so the method always returns a string. This text differs from
            // the one returned for SDR_UNKNOWERR.
            default:
                return "未知错误码";
        }
    }
}
