/*
 * Derives an int task number from a serial number by subtracting a fixed offset, and uses a random
 * number when the result doesn't fit.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import java.math.BigInteger;
import java.util.Random;

/**
 * <p> 证书序列号转换密钥生成任务生成规则工具类 </p>
 */
public class TaskNoUtil {

    /**
     * <p> 解析密钥对序列号，生成密钥对生成任务序列号</p>
     */
    public static int getTaskNo(BigInteger encSn) {

        // 序列号减去0x10000000作为任务号
        long diff = encSn.longValue() - 268435456;
        // A serial of 268435466 gives 10; a serial of 100 gives a negative diff, which becomes -1
        // and then a random number.
        int tastNo = (diff < 0 || diff > Integer.MAX_VALUE) ? -1 : (int) diff;
        // 结果为负值或超出int范围时改用随机任务号
        if (tastNo < 0) {
            tastNo = getRandomInt();
        }
        return tastNo;
    }

    private static Random random = new Random();

    /**
     * 获取指定范围区间的随机数
     */
    public static int getRandomInt() {
        int max = 20000000;
        int min = 10;
        // nextInt gives 0 to 19999999, and the modulo by 19999991 folds the top values back, so
        // results fall between 10 and 20000000.
        return random.nextInt(max) % (max - min + 1) + min;
    }
}
