/*
 * Validates one row of an imported organisation file, given as a list of strings indexed by
 * column, and records why it fails. checkOrganParams walks the columns and applies a per-column
 * rule built from the regex constants and the static helpers. For each failing column it logs and
 * collects a message, and it sets the Result code to 1. The messages are then joined and appended
 * to the same list, which becomes the Result info, so the caller's list is changed in place. The
 * static helpers can also be called on their own.
 */
package com.ralvalor.pki.ra.service.manager.organuser.bean;

import com.ralvalor.pki.ra.core.common.Result;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-row state, so one instance can check any number of rows in turn.
 */
public class OrganParamsCheck {

    /**
     * Created per instance from the runtime class; each failed column is logged at error level as
     * well as collected.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 证件号码正则表达式
     */
    private static final String ID_NUMBER_PATTERN = "\\d{17}[0-9xX]";
    /**
     * 军官证号码正则表达式
     */
    private static final String JUNGUAN_NUMBER_PATTERN = "\\d{7}";
    /**
     * 护照号码正则表达式
     */
    public static final String PASSPORT_NUMBER_PATTERN = "^[A-Za-z0-9]{9}$";
    /**
     * 邮箱正则表达式
     */
    public static final String EMAIL_NUMBER_PATTERN = "^[a-z0-9A-Z]([_|-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * 邮编正则表达式
     */
    public static final String POSTALCODE_NUMBER_PATTERN = "[1-9]\\d{5}";
    /**
     * 电话号码正则表达式
     */
    public static final String TELNUMBER_NUMBER_PATTERN = "^(13|14|15|16|17|18|19)[0-9]{9}$";
    /**
     * 机构名称正则表达式
     */
    public static final String ORGAN_NUMBER_PATTERN = "^.{1,30}$";
    /**
     * 所属系统正则表达式
     */
    public static final String SYSTEM_FLAG = "^(?=.*[0-9])(?=.*[a-zA-Z])(.{5,15})$";

    /***
     * 机构导入文件校验,返回导入失败原因
     */
    public Result checkOrganParams(ArrayList<String> params){
        // The code starts at 0 and any failing column sets it to 1. Nothing resets it, so 1 means
        // at least one column failed, without saying which.
        Result result = new Result();
        result.setCode(0);
        // Each message ends with a full-width comma, and the step after the loop removes the last
        // one.
        StringBuffer errorStr = new StringBuffer();
        // Columns are checked from 0 up to the list's size. A shorter row simply skips the missing
        // columns, and indexes past 16 fall through the switch unchecked. The error text is
        // appended only after the loop, so that extra element is never checked itself.
        for(int i=0;i<params.size();i++){
            switch (i){
                // Only columns 0, 2 and 3 treat null or empty as an error. Columns 1, 4, 7, 12, 15
                // and 16 call length() directly, so they expect a non-null string and let an empty
                // one pass.
                case 0:
                    //机构名称
                    if(params.get(0) == null || params.get(0).isEmpty()){
                        logger.error("机构名称不能为空");
                        errorStr = errorStr.append("机构名称不能为空，");
                        result.setCode(1);
                    }else if(params.get(0).length() > 30){
                        // Reached when length() exceeds 30. It counts UTF-16 units, so a
                        // 30-character Chinese name passes and a 31-character one fails.
                        logger.error("机构名称格式不正确");
                        errorStr = errorStr.append("机构名称格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 1:
                    //机构法人代表
                    if(params.get(1).length() > 30){
                        logger.error("机构法人代表格式不正确");
                        errorStr = errorStr.append("机构法人代表格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // Only the four exact labels pass; the comparison is exact, so a stray space in
                // the cell fails.
                case 2:
                    //机构证件类型
                    if(params.get(2) == null || params.get(2).isEmpty()){
                        logger.error("机构证件类型不能为空");
                        errorStr = errorStr.append("机构证件类型不能为空，");
                        result.setCode(1);
                    }else if(
                            !params.get(2).equals("企业工商注册号") &&
                                    !params.get(2).equals("企业组织机构代码") &&
                                    !params.get(2).equals("企业税号") &&
                                    !params.get(2).equals("其他")
                    ) {
                        logger.error("机构证件类型格式不正确");
                        errorStr = errorStr.append("机构证件类型格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // ORGAN_NUMBER_PATTERN accepts any 1 to 30 characters without a line break, so
                // this column is checked for length only, not for content.
                case 3:
                    //机构证件号码
                    if(params.get(3) == null || params.get(3).isEmpty()){
                        logger.error("机构证件号码不能为空");
                        errorStr = errorStr.append("机构证件号码不能为空，");
                        result.setCode(1);
                    }else if(!isCheck(ORGAN_NUMBER_PATTERN,params.get(3))){
                        logger.error("机构证件号码格式不正确");
                        errorStr = errorStr.append("机构证件号码格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 4:
                    //机构联系地址格式
                    if(params.get(4).length() > 100){
                        logger.error("机构联系地址格式不正确");
                        errorStr = errorStr.append("机构联系地址格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 5:
                    //机构邮箱格式
                    if(!isCheck2(EMAIL_NUMBER_PATTERN,params.get(5)) || params.get(5).length() > 30){
                        logger.error("机构邮箱格式不正确");
                        errorStr = errorStr.append("机构邮箱格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 6:
                    //机构邮编格式
                    if(!isCheck2(POSTALCODE_NUMBER_PATTERN,params.get(6))){
                        logger.error("机构邮编格式不正确");
                        errorStr = errorStr.append("机构邮编格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 7:
                    //联系人姓名
                    if(params.get(7).length() > 30){
                        logger.error("联系人姓名格式不正确");
                        errorStr = errorStr.append("联系人姓名格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 8:
                    //联系人性别格式
                    if(!checkSex(params.get(8))){
                        logger.error("联系人性别格式不正确");
                        errorStr = errorStr.append("联系人性别格式不正确，");
                        result.setCode(1);
                    }
                    break;
                // A blank type is allowed; otherwise it must be one of the four labels. Column 10
                // reads this value again to choose its pattern.
                case 9:
                    //联系人证件类型
                    if(
                            StringUtils.isNotBlank(params.get(9))&&
                                    (
                                            !params.get(9).equals("身份证") &&
                                                    !params.get(9).equals("军官证") &&
                                                    !params.get(9).equals("护照") &&
                                                    !params.get(9).equals("其他")
                                    )
                    ){
                        logger.error("联系人证件类型格式不正确");
                        errorStr = errorStr.append("联系人证件类型格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 10:
                    //联系人证件号码
                    if(!checkLicenseNumber(params.get(9),params.get(10))){
                        logger.error("联系人证件号码格式不正确");
                        errorStr = errorStr.append("联系人证件号码格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 11:
                    //联系人联系电话
                    if(!isCheck2(TELNUMBER_NUMBER_PATTERN,params.get(11))){
                        logger.error("联系人联系电话格式不正确");
                        errorStr = errorStr.append("联系人联系电话格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 12:
                    //联系人联系地址格式
                    if(params.get(12).length() > 100){
                        logger.error("联系人联系地址格式不正确");
                        errorStr = errorStr.append("联系人联系地址格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 13:
                    //联系人邮箱格式
                    if(!isCheck2(EMAIL_NUMBER_PATTERN,params.get(13)) || params.get(13).length() > 30){
                        logger.error("联系人邮箱格式不正确");
                        errorStr = errorStr.append("联系人邮箱格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 14:
                    //联系人邮编格式
                    if(!isCheck2(POSTALCODE_NUMBER_PATTERN,params.get(14))){
                        logger.error("联系人邮编格式不正确");
                        errorStr = errorStr.append("联系人邮编格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 15:
                    //联系人备注
                    if(params.get(15).length() > 100){
                        logger.error("联系人备注格式不正确");
                        errorStr = errorStr.append("联系人备注格式不正确，");
                        result.setCode(1);
                    }
                    break;
                case 16:
                    //所属系统
                    if(params.get(16).length() > 30){
                        logger.error("所属系统格式不正确");
                        errorStr = errorStr.append("所属系统格式不正确，");
                        result.setCode(1);
                    }
                    break;

            }
        }

        if(errorStr.length() > 0){
            // Drops the final full-width comma, so "A，B，" becomes "A，B".
            String errorStrNew = errorStr.substring(0,errorStr.length()-1);
            // The joined message is added as one extra last element, so a failing row comes back
            // one element longer than it went in; a passing row keeps its size.
            params.add(errorStrNew);
        }
        // The info is the caller's own list, so the appended message is also visible through the
        // original reference.
        result.setInfo(params);
        return result;
    }

    public static boolean isCheck(String pattern,String param){
        // Pattern.matches compiles the pattern on every call and needs the whole string to match;
        // param must not be null.
        return Pattern.matches(pattern,param);
    }

    public static boolean isCheck2(String pattern,String param){
        // Null, empty and whitespace-only values count as valid, which is what makes the columns
        // checked through isCheck2 optional.
        if(StringUtils.isBlank(param)){
            return true;
        }
        return Pattern.matches(pattern,param);
    }

    /**
     * 联系人性别格式校验,返回true格式正确
     * @param param
     */
    public static boolean checkSex(String param){
        if(!StringUtils.isBlank(param)){
            // The non-short-circuit | evaluates both equals calls but gives the same result as ||.
            // Anything other than the two exact labels fails, including a label with surrounding
            // spaces.
            if(!(param.equals("女")|param.equals("男"))){
                return false;
            }
        }
        return true;
    }

    /**
     * 联系人证件格式校验
     */
    public Boolean checkLicenseNumber(String licenseType,String licenseNumber){

        // licenseType must not be null because equals is called on it. An empty or unrecognised
        // type reaches the final return true and accepts any number.
        if(licenseType.equals("身份证")){
            // Needs exactly 17 digits followed by a digit or x/X, 18 characters in all.
            return isCheck(ID_NUMBER_PATTERN,licenseNumber);

        }else if(licenseType.equals("军官证")){
            // Needs exactly 8 characters, with 军 as the first and digits for the remaining 7. For
            // example, "军1234567" passes, while "1234567" and "军123456a" fail. A null number
            // throws here.
            if(licenseNumber.length() == 8 && "军".equals(licenseNumber.substring(0,1))){
                return isCheck(JUNGUAN_NUMBER_PATTERN,licenseNumber.substring(1));
            }else{
                return false;
            }
        }else if(licenseType.equals("护照")){
            // Needs exactly nine ASCII letters or digits.
            return isCheck(PASSPORT_NUMBER_PATTERN,licenseNumber);
        }else if(licenseType.equals("其他")){
            // This type accepts any number, including an empty one.
            return true;
        }
        return true;
    }
}
