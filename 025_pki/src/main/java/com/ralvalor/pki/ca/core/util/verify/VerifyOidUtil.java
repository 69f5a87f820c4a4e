/*
 * Validates an OID string with checks run in a fixed order; the first failure logs its reason and
 * returns false. The rules are: length at least 3, only digits and dots, a digit last, no empty
 * segment, first character 0, 1 or 2, and a dot second.
 */
package com.ralvalor.pki.ca.core.util.verify;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * oid 规则校验
 */
public class VerifyOidUtil {

    private static Logger logger = LoggerFactory.getLogger(VerifyOidUtil.class);


    public static boolean  verifyOid(String oid){

        if (oid.length()<3){
            logger.error("OID中长度不能小于3  : "+oid);
            return false;
        }

        //验证输入的是否只包含数字和.
        String oidNoPoint = oid.replace(".","");
        // An all-dot string also matches here; the last-character check below rejects it.
        boolean matches = oidNoPoint.matches("^[0-9]*$");
        if (!matches){
            logger.error("OID中只能包含数字和 .  : "+oid);
            return false;
        }


        //按“.”拆分各段
        String [] split = oid.split("\\.");

       //最后一位必须为数字
        String lastChar = oid.substring(oid.length()-1);
        boolean numeric = lastChar.matches("^[0-9]*$");
        if (!numeric){
            logger.error("最后一位必须为数字 ： "+oid);
            return false;
        }

        //字符串中“.”的前后必须有0到9的数字
        for (int i = 0; i <split.length ; i++) {
            // An empty segment comes from a leading dot or from consecutive dots, as in "1..2".
            if (StringUtils.isBlank(split[i])){
                logger.error("字符串中“.”的前后必须有0到9的数字 ： "+oid);
                return false;
            }
        }

        //字符串第一个字符必须为 0/1/2
        String firstChar = oid.substring(0, 1);
        if (!"0".equals(firstChar) && !"1".equals(firstChar) && !"2".equals(firstChar)){
            logger.error("字符串第一个字符必须为 0/1/2 : "+oid);
            return false;
        }

        //字符串第二个字符必须是.
        String secondChar = oid.substring(1,2);
        // With the first-character check, this allows only one digit in the first arc, so
        // "1.2.840" passes and "12.3" fails.
        if (!".".equals(secondChar)){
            logger.error("字符串第二个字符必须是.  : "+oid);
            return false;
        }

        return true;
    }
}
