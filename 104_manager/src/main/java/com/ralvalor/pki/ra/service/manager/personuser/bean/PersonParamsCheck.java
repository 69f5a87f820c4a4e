/*
 * Validates one imported person row, given as a list of cell strings where each position stands
 * for a field: name, sex, license type, license number, phone, address, email, postal code,
 * company name, company address, remark and system. checkPersonParams walks the positions and runs
 * one rule for each position, using the static regex helpers. It logs and collects a message for
 * each failure, then returns the same list with the joined messages appended. The static helpers
 * keep no state and can be called on their own.
 */
package com.ralvalor.pki.ra.service.manager.personuser.bean;

import com.ralvalor.pki.ra.core.common.Result;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonParamsCheck {
    private Logger logger     = LoggerFactory.getLogger(getClass());
    /**
     * Eighteen characters: 17 digits followed by a digit or x/X. isCheck matches it against the
     * whole string.
     */
    private static final String ID_NUMBER_PATTERN = "\\d{17}[0-9xX]";
    /**
     * Applied only to the part after the leading 军 character, so the full number is 8 characters
     * long.
     */
    private static final String JUNGUAN_NUMBER_PATTERN = "\\d{7}";
    /**
     * Exactly nine ASCII letters or digits.
     */
    public static final String PASSPORT_NUMBER_PATTERN = "^[A-Za-z0-9]{9}$";
    public static final String EMAIL_NUMBER_PATTERN = "^[a-z0-9A-Z]([_|-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Six digits whose first digit is not 0; for example, 100080 passes and 012345 fails.
     */
    public static final String POSTALCODE_NUMBER_PATTERN = "[1-9]\\d{5}";
    /**
     * Eleven digits starting with 13 through 19.
     */
    public static final String TELNUMBER_NUMBER_PATTERN = "^(13|14|15|16|17|18|19)[0-9]{9}$";
    /**
     * At least one digit and at least one letter, within 5 to 15 characters overall.
     */
    public static final String SYSTEM_FLAG = "^(?=.*[0-9])(?=.*[a-zA-Z])(.{5,15})$";

    // 校验批量导入人员个人信息参数
    public Result checkPersonParams(ArrayList<String> list){
        // The code starts at 0 and any failing rule sets it to 1. There is no early exit, so every
        // position present is checked and every failure is reported.
        Result result = new Result();
        result.setCode(0);

        StringBuffer msg = new StringBuffer();
        // Positions past 11 fall through the switch unchecked. A shorter list is checked only as
        // far as it goes.
        for(int i = 0; i < list.size(); i++){
            switch (i){
                // 姓名
                case 0:
                    if (list.get(0) == null || list.get(0).isEmpty()){
                        logger.error("姓名不能为空");
                        msg = msg.append("姓名不能为空，");
                        result.setCode(1);
                    }else if(list.get(0).length() > 30){
                        logger.error("姓名格式不正确");
                        msg = msg.append("姓名格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 性别
                case 1:
                    // checkSex accepts blank, so sex is optional; only a non-blank value other
                    // than 男 or 女 fails.
                    if (!checkSex(list.get(1))){
                        logger.error("性别格式不正确");
                        msg = msg.append("性别格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 证件类型
                case 2:
                    if (list.get(2) == null || list.get(2).isEmpty()){
                        logger.error("证件类型不能为空");
                        msg = msg.append("证件类型不能为空，");
                        result.setCode(1);
                    }else if (!list.get(2).equals("身份证") && !list.get(2).equals("军官证") && !list.get(2).equals("护照") && !list.get(2).equals("其他") ){
                        logger.error("证件类型格式不正确");
                        msg = msg.append("证件类型格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 证件号码
                case 3:
                    if (list.get(3) == null || list.get(3).isEmpty()){
                        logger.error("证件号码不能为空");
                        msg = msg.append("证件号码不能为空，");
                        result.setCode(1);
                    }else if (!checkLicenseNumber(list.get(2),list.get(3))) {
                        logger.error("证件号码格式不正确");
                        msg = msg.append("证件号码格式不正确，");
                        result.setCode(1);
                     }
                    break;
                // 联系电话
                case 4:
                    // isCheck2 accepts blank, so phone, email and postal code are optional and
                    // their patterns apply only when a value is present.
                    if (!isCheck2(TELNUMBER_NUMBER_PATTERN, list.get(4))){
                        logger.error("联系电话格式不正确");
                        msg = msg.append("联系电话格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 联系地址
                case 5:
                    // Address, company name, company address, remark and system only have length
                    // caps, so an empty value passes.
                    if (list.get(5).length() > 100){
                        logger.error("联系地址格式不正确");
                        msg = msg.append("联系地址格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 邮箱
                case 6:
                    // A non-blank email must match the pattern and also be at most 30 characters
                    // long.
                    if (!isCheck2(EMAIL_NUMBER_PATTERN,list.get(6)) || list.get(6).length() > 30){
                        logger.error("邮箱格式不正确");
                        msg = msg.append("邮箱格式不正确，");
                        result.setCode(1);
                         }
                    break;
                // 邮政编码
                case 7:
                    if (!isCheck2(POSTALCODE_NUMBER_PATTERN,list.get(7))) {
                        logger.error("邮编格式不正确");
                        msg = msg.append("邮编格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 单位名称
                case 8:
                    if (list.get(8).length() > 30){
                        logger.error("单位名称格式不正确");
                        msg = msg.append("单位名称格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 单位地址
                case 9:
                    if (list.get(9).length() > 100){
                        logger.error("单位地址格式不正确");
                        msg = msg.append("单位地址格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 备注
                case 10:
                    if (list.get(10).length() > 100){
                        logger.error("备注格式不正确");
                        msg = msg.append("备注格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // 所属系统
                case 11:
                    if (list.get(11).length() > 30){
                        logger.error("所属系统格式不正确");
                        msg = msg.append("所属系统格式不正确，");
                        result.setCode(1);
                    }
                    break;
            }
        }
        // Drops the trailing full-width comma and appends the joined messages as one extra element
        // of the caller's list. For example, two failures give 姓名不能为空，邮编格式不正确 at the new last
        // index.
        if (msg.length()>0){
            String s = msg.substring(0, msg.length() - 1);
            list.add(s);
        }
        result.setInfo(list);
        return result;
    }

    /**
     * Pattern.matches requires the entire string to match, so the patterns without anchors still
     * cannot match just a substring.
     */
    public static boolean isCheck(String regex, String orginal){
        boolean isMatch = Pattern.matches(regex, orginal);
        return isMatch;
    }

    public static boolean isCheck2(String regex, String orginal){
        // A blank value (null, empty or whitespace only) counts as a match.
        if (StringUtils.isBlank(orginal)) {
            return true;
        }
        boolean isMatch = Pattern.matches(regex, orginal);
        return isMatch;
    }

    public static boolean checkSex(String sex){
        if (!StringUtils.isBlank(sex)) {
            if (!sex.equals("女") && !sex.equals("男")) {
                return false;
            }
        }
        return true;
    }

    /**
     * number is the license type text and ss is the license number. Any type outside the four
     * known ones returns false.
     */
    public static Boolean checkLicenseNumber(String number,String ss){
        if (number.equals("身份证")){
            return isCheck(ID_NUMBER_PATTERN,ss);
        }else if (number.equals("军官证")){
            // For example, 军1234567 has length 8 and its tail 1234567 matches seven digits. When
            // called from checkPersonParams, ss is non-empty here because empty numbers are
            // rejected first.
            if ("军".equals(ss.substring(0,1)) && ss.length()==8 ){
                return isCheck(JUNGUAN_NUMBER_PATTERN,ss.substring(1));
            }else {
                return false;
            }
        }else if (number.equals("护照")){
            return isCheck(PASSPORT_NUMBER_PATTERN,ss);
        }else if (number.equals("其他")){
            // Any number is accepted for the 其他 type.
            return true;
        }
        return false;
    }
}
