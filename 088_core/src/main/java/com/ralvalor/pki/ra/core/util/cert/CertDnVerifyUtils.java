/*
 * Validates a certificate subject DN, given either as a comma-separated "KEY=value" string or as a
 * BouncyCastle X500Name, and reports the first problem found as a Result carrying an ErrorEnum
 * code. The string checks cover full-width commas, "=" and "," counts, blank values, spaces next
 * to separators, supported keywords and a 64-byte UTF-8 limit on values. The ordering check
 * rejects DC as the first item, and requires CN items grouped at the front, C items grouped at the
 * end, no OU after the first O and no L after the chosen S/ST. The X500Name variants read
 * attribute types as OIDs, turning them into display names or looking them up in DnUtil.DN. The
 * methods share only the logger and the full-width comma pattern, and each returns a fresh Result
 * when nothing fails.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书主体校验
 */
public class CertDnVerifyUtils {
    private static Logger logger = LoggerFactory.getLogger(CertDnVerifyUtils.class);

    /**
     * Matches the full-width comma, which String.split(",") does not treat as a separator, so such
     * a comma would otherwise stay inside a value.
     */
    private static Pattern COMMA_PATTERN = Pattern.compile("，");

    /**
     * 校验证书主体的项的顺序
     *
     * @param certDn
     * @return
     */
    public static Result checkCertDnSort(String certDn) {
        // Builds parallel key and value lists in written order, then runs the DC, CN, C, OU/O and
        // L/S rules in that fixed order and returns at the first failure. Example: "CN=a,O=b,C=CN"
        // gives keys [CN,O,C], which passes every rule.
        Result result = new Result();
        String[] split = StringUtils.split(certDn, ",");
        List<String> keyList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        for (String attr : split) {
            // Every attribute must contain "=" with a non-empty value, or it is reported as a
            // format failure. StringUtils.split skips empty tokens, so ",," adds nothing.
            String[] attrStr = StringUtils.split(attr, "=");
            if (attrStr.length < 2) {
                logger.info("certDn不正确>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
            }
            //attrStr就是证书主体的一组键值对（即一个属性）
            keyList.add(attrStr[0].trim());//去除字符串首尾的空格
            valueList.add(attrStr[1].trim());//去除字符串首尾的空格
        }
        // DC may appear anywhere except index 0; one at index 0 fails even if more DC items
        // follow.
        if (keyList.contains("DC") && keyList.indexOf("DC") == 0) {
            logger.info("DC项是证书主体的第一个>>>certDn:" + certDn);
            return Result.failure(ErrorEnum.CERT_DN_DC_IS_FIRST);
        }
        if (keyList.contains("CN")) {
            //不是以CN开头
            if (keyList.indexOf("CN") != 0) {
                logger.info("CN项不是证书主体的第一个>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST);
                return result;
            }
            //CN不连续
            int lastCN = keyList.lastIndexOf("CN");
            int firstCN = keyList.indexOf("CN");
            if (lastCN != firstCN) {
                int cn = Collections.frequency(keyList, "CN");
                if (cn != (lastCN + 1 - firstCN)) {
                    logger.info("所有的CN项的不都在最前面>>>certDn:" + certDn);
                    result.setError(ErrorEnum.CERT_DN_CN_NOT_ALL_FIRST);
                    return result;
                }
            }
        }
        if (keyList.contains("C")) {
            //不以C新结尾
            if (keyList.lastIndexOf("C") != keyList.size() - 1) {
                logger.info("C项不是证书主体的最后一个>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_C_IS_NOT_LAST);
                return result;
            }
            //C不连续
            int lastC = keyList.lastIndexOf("C");
            int firstC = keyList.indexOf("C");
            if (lastC != firstC) {
                int c = Collections.frequency(keyList, "C");
                if (c != (lastC + 1 - firstC)) {
                    logger.info("所有的C项的不都在最后>>>certDn:" + certDn);
                    result.setError(ErrorEnum.CERT_DN_C_NOT_ALL_LAST);
                    return result;
                }
            }
            //C的值均为CN
            for (int i = 0; i <= lastC - firstC; i++) {
                String val = valueList.get(firstC + i);
                if (!"CN".equalsIgnoreCase(val)) {
                    logger.info("C项的值不是DN>>>certDn:" + certDn);
                    result.setError(ErrorEnum.CERT_DN_C_VALUE_IS_NOT_CN);
                    return result;
                }
            }
        }
        if (keyList.contains("OU") && keyList.contains("O")) {
            // The last OU is compared with the first O, so any OU after the first O fails.
            // Example: [CN,OU,O] gives ou=1, o=2 and passes; [CN,O,OU] gives o=1, ou=2 and fails.
            int ou = keyList.lastIndexOf("OU");
            int o = keyList.indexOf("O");
            //OU在O的后面
            if (o < ou) {
                logger.info("OU项不在O项的前面>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_OU_IS_NOT_BEFORE_O);
                return result;
            }
        }
        if (keyList.contains("L") && (keyList.contains("S") || keyList.contains("ST"))) {
            int l = keyList.lastIndexOf("L");
            // When both S and ST are present, the first S is used and ST is ignored. That index
            // must not come before the last L. Example: [CN,L,ST,C] gives l=1, s=2 and passes.
            int s = -1;
            if (keyList.indexOf("S") == -1) {
                s = keyList.indexOf("ST");
            } else {
                s = keyList.indexOf("S");
            }
            //L在S或者ST的后面
            if (s < l) {
                logger.info("L项不在ST项的前面>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_L_IS_NOT_BEFORE_ST);
                return result;
            }
        }
        return result;
    }

    /**
     * 判断关键字段的值是否超过64字节
     *
     * @param certDn
     * @return
     */
    public static Result check64(String certDn) {
        Result result = new Result();
        // Splits on "," only; the value is the text after the first "=". A segment with no "=" has
        // indexOf -1, so it is measured from index 0 as a whole. Example: 22 three-byte CJK
        // characters make 66 bytes and fail, while 64 ASCII characters pass.
        String[] splits = certDn.split(",");
        for (String split : splits) {
            String substring = split.substring(split.indexOf("=") + 1, split.length());
            // The value is measured in UTF-8 bytes, the same as in checkDn.
            byte[] bytes = substring.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 64) {
                logger.info("关键字值超过了64字节");
                result.setError(ErrorEnum.CERT_DN_KEY_VALUE_IS_OVER_64);
                return result;
            }
        }
        return result;
    }
    
    /**
     * 校验空格
     * 
     * @param certDn
     * @return
     */
    public static Result checkBlankSpace(String certDn) {
        Result result = new Result();
        // Two passes. The first rejects a space just before a segment's first "=" ("CN =a"). The
        // second rejects any segment after the first that starts with a space ("CN=a, O=b").
        // Spaces after "=" or at the end of a value are not looked at.
        String[] split = certDn.split(",");
        for(String dn : split) {
            int i = dn.indexOf("=");
            // Expects each segment to have at least one character before its first "=".
            // checkCertDnSymbol rejects segments with no "=" or an empty key.
            if(" ".equals(dn.substring(i-1,i))) {
                logger.info("certDn不正确");
                result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
                return result;
            }
        }
        for(int i = 1; i < split.length; i++) {
            if(" ".equals(split[i].substring(0,1))) {
                logger.info("certDn不正确");
                result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
                return result;
            }
        }
        return result;
    }
    
    /**
     * certDn符号校验
     * 
     * @param certDn
     * @return
     */
    public static Result checkCertDnSymbol(String certDn) {
        Result result = new Result();
        // The full-width comma test runs before splitting, since such a comma would hide inside
        // one comma segment.
        Matcher matcher = COMMA_PATTERN.matcher(certDn);
        if(matcher.find()) {
            logger.info("证书主体中包含中文逗号>>>certDn:" + certDn);
            result.setError(ErrorEnum.CERT_DN_HAVE_CHINESE_COMMA);
            return result;
        }
        // split("=") drops trailing empty strings, so "CN=" yields one token (empty-value error)
        // and "CN=a=b" yields three (too many "=" error). isAnyBlank then catches "CN= " and "=a".
        String[] commaSegments = certDn.split(",");
        for (String attr : commaSegments) {
            String[] str = attr.split("=");
            if (str.length > 2) {
                logger.info("证书主体中逗号间只能有一个等号>>>certDn:" + certDn + " errAttr:" + attr);
                result.setError(ErrorEnum.CERT_DN_HAVE_MORE_EQUAL_SIGN_BETWEEN_COMMA);
                return result;
            }
            if (str.length < 2) {
                logger.info("关键字的值不可以为空>>>certDn:" + certDn + " errAttr:" + attr);
                result.setError(ErrorEnum.CERT_DN_KEYWORD_VALUE_IS_EMPTY);
                return result;
            }
            if (StringUtils.isAnyBlank(str)) {
                logger.info("关键字的值不可以为空格>>>certDn:" + certDn + " errAttr:" + attr);
                result.setError(ErrorEnum.CERT_DN_KEYWORD_VALUE_IS_EMPTY_STRING);
                return result;
            }
        }

        // Second pass, split on "=": each piece between two "=" signs may hold at most one comma.
        // Example: in "CN=a,O=b" the middle piece "a,O" splits into two and passes.
        String[] equalSignSegments = certDn.split("=");
        for (String attr : equalSignSegments) {
            String[] str = attr.split(",");
            if (str.length > 2) {
                logger.info("证书主体中等号间只能有一个逗号>>>certDn:" + certDn + " errAttr:" + attr);
                result.setError(ErrorEnum.CERT_DN_HAVE_MORE_COMMA_BETWEEN_EQUAL_SIGN);
                return result;
            }
        }
        
        return result;
    }

    /**
     * 校验证书主体中关键字
     * 
     * @param certDn
     * @return
     */
    public static Result checkDnKeywordOld(String certDn) {
        Result result = new Result();
        String[] splits = certDn.split(",");
        // Arrays.binarySearch needs this array in ascending order, which it is; a new keyword must
        // be inserted in sorted position. Matching is case-sensitive and the key is not trimmed,
        // so "cn" and " O" fail.
        String[] array = {"C", "CN", "DC", "DNQUALIFIER", "E", "GIVENNAME", "INITIALS", "L", "O", "OU", "SN", "ST", "STREET", "TELEPHONENUMBER", "TITLE", "UID"};
        boolean isKeyword = true;
        for (String split : splits) {
            // The key is the text before the first "=", so each segment needs an "=".
            String substring = split.substring(0, split.indexOf("="));
            int index = Arrays.binarySearch(array, substring);
            if (index >= 0) {
                continue;
            } else {
                isKeyword = false;
                logger.info("系统不支持关键字：" + substring);
                break;
            }
        }
        if(!isKeyword) {
            result.setError(ErrorEnum.CERT_DN_KEYWORD_IS_NOT_SUPPORT);
            return result;
        }
        return result;
    }
    
    /**
     * 证书主体中关键字校验（不区分大小写）
     * 
     * @param certDn
     * @return
     */
    public static Result checkDnKeyword(String certDn) {
        Result result = new Result();
        String[] splits = certDn.split(",");
        // Same sixteen keywords as the sorted variant, but List.contains makes order irrelevant.
        // The key is upper-cased before lookup, so "cn" passes; it is not trimmed, so "CN " fails.
        String[] array = {"C", "CN", "L", "O", "OU", "ST", "DC", "E", "DNQUALIFIER", "GIVENNAME", "INITIALS", "SN", "STREET", "TITLE", "TELEPHONENUMBER", "UID"};
        List<String> aList = Arrays.asList(array);
        boolean isKeyword = true;
        for (String split : splits) {
            String substring = split.substring(0, split.indexOf("="));
            substring = substring.toUpperCase();
            if (!aList.contains(substring)) {
                isKeyword = false;
                logger.info("系统不支持关键字：" + substring);
                break;
            }
        }
        if(!isKeyword) {
            result.setError(ErrorEnum.CERT_DN_KEYWORD_IS_NOT_SUPPORT);
            return result;
        }
        return result;
    }
    
    /**
     * 检测证书主体信息
     * 
     * @param x500Name
     * @return
     */
    public static Result checkDn(X500Name x500Name) {
        // Walks every attribute of every RDN, including each part of a multi-valued RDN, and
        // returns at the first failure. A name with no RDNs skips all checks and returns success.
        Result result = new Result();
        RDN[] rdns = x500Name.getRDNs();
        for (RDN rdn : rdns) {
            AttributeTypeAndValue[] attributeTypeAndValues = rdn.getTypesAndValues();
            for (AttributeTypeAndValue attributeTypeAndValue : attributeTypeAndValues) {
                // The type is the dotted OID string, which is the form looked up in DnUtil.DN.
                String type = attributeTypeAndValue.getType().toString();
                String value = attributeTypeAndValue.getValue().toString();
                try {
                    // The full-width comma test runs on the whole name inside the loop, so it is
                    // repeated for each attribute until one check fails.
                    Matcher matcher = COMMA_PATTERN.matcher(x500Name.toString());
                    if (matcher.find()) {
                        logger.info("证书主体中包含中文逗号>>>certDn:" + x500Name.toString());
                        result.setError(ErrorEnum.CERT_DN_HAVE_CHINESE_COMMA);
                        return result;
                    }
                    if (StringUtils.isBlank(value)) {
                        logger.info("关键字的值不可以为空>>>certDn:" + x500Name.toString() + " errAttr:" + value);
                        result.setError(ErrorEnum.CERT_DN_KEYWORD_VALUE_IS_EMPTY);
                        return result;
                    }
                    if(!DnUtil.DN.containsKey(type)) {
                        logger.error("DN中包含不支持的关键字type:" + type + "value: " +  value);
                        result.setError(ErrorEnum.CERT_DN_KEYWORD_IS_NOT_SUPPORT);
                        return result;
                    }

                    // The Java platform is required to support "UTF-8", so the catch below only
                    // logs. The limit is on bytes, not characters, matching check64.
                    if(value.getBytes("UTF-8").length > 64) {
                        logger.debug("解析DN中关键字" + RFC4519StyleUpperCase.INSTANCE.oidToDisplayName(attributeTypeAndValue.getType())
                                + "值{" + attributeTypeAndValue.getValue().toString() + "}超过64字节");
                        logger.error("关键字:{}长度大于：{}",DnUtil.DN.get(type),64);
                        return Result.failure(ErrorEnum.CERT_DN_KEY_VALUE_IS_OVER_64);
                    }
                    
                } catch (UnsupportedEncodingException e) {
                    logger.error("获取证书主体关键字值异常",e);
                }
            }
        }
        return Result.success();
    }

    /**
     * 校验证书主体的项的顺序
     *
     * @param x500Name
     * @return
     */
    public static Result checkCertDnSort(X500Name x500Name) {
        // Same rules as the string overload, applied to display names from RFC4519StyleUpperCase.
        // The loop fills the lists from the last RDN to the first, so CN-first and C-last are
        // judged on that reversed sequence.
        String certDn = x500Name.toString();
        Result result = new Result();
        RDN[] rdns = x500Name.getRDNs();
        List<String> keyList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        //翻转，颠倒属性的顺序
        for (int i = rdns.length - 1; i >= 0; i--) {
            RDN rdn = rdns[i];
            // getFirst takes only the first attribute of a multi-valued RDN; any others are left
            // out of the ordering rules.
            AttributeTypeAndValue attributeTypeAndValue = rdn.getFirst();//一个属性的类型标识和值
            keyList.add(RFC4519StyleUpperCase.INSTANCE.oidToDisplayName(attributeTypeAndValue.getType()));//关键字
            valueList.add(attributeTypeAndValue.getValue().toString());//属性值
        }
        if (keyList.contains("DC") && keyList.indexOf("DC") == 0) {
            logger.info("DC项是证书主体的第一个>>>certDn:" + certDn);
            return Result.failure(ErrorEnum.CERT_DN_DC_IS_FIRST);
        }
        if (keyList.contains("CN")) {
            //不是以CN开头
            if (keyList.indexOf("CN") != 0) {
                logger.info("CN项不是证书主体的第一个>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST);
                return result;
            }
            //CN不连续
            int lastCN = keyList.lastIndexOf("CN");
            int firstCN = keyList.indexOf("CN");
            if (lastCN != firstCN) {
                int cn = Collections.frequency(keyList, "CN");
                if (cn != (lastCN + 1 - firstCN)) {
                    logger.info("所有的CN项的不都在最前面>>>certDn:" + certDn);
                    result.setError(ErrorEnum.CERT_DN_CN_NOT_ALL_FIRST);
                    return result;
                }
            }
        }
        // Only the position and grouping of C are checked in this overload; C values are not
        // compared with "CN".
        if (keyList.contains("C")) {
            //不以C新结尾
            if (keyList.lastIndexOf("C") != keyList.size() - 1) {
                logger.info("C项不是证书主体的最后一个>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_C_IS_NOT_LAST);
                return result;
            }
            //C不连续
            int lastC = keyList.lastIndexOf("C");
            int firstC = keyList.indexOf("C");
            if (lastC != firstC) {
                int c = Collections.frequency(keyList, "C");
                if (c != (lastC + 1 - firstC)) {
                    logger.info("所有的C项的不都在最后>>>certDn:" + certDn);
                    result.setError(ErrorEnum.CERT_DN_C_NOT_ALL_LAST);
                    return result;
                }
            }
        }
        if (keyList.contains("OU") && keyList.contains("O")) {
            int ou = keyList.lastIndexOf("OU");
            int o = keyList.indexOf("O");
            //OU在O的后面
            if (o < ou) {
                logger.info("OU项不在O项的前面>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_OU_IS_NOT_BEFORE_O);
                return result;
            }
        }
        if (keyList.contains("L") && (keyList.contains("S") || keyList.contains("ST"))) {
            int l = keyList.lastIndexOf("L");
            int s = -1;
            if (keyList.indexOf("S") == -1) {
                s = keyList.indexOf("ST");
            } else {
                s = keyList.indexOf("S");
            }
            //L在S或者ST的后面
            if (s < l) {
                logger.info("L项不在ST项的前面>>>certDn:" + certDn);
                result.setError(ErrorEnum.CERT_DN_L_IS_NOT_BEFORE_ST);
                return result;
            }
        }
        return result;
    }
    /**
     * Builds three sample names through DnUtil.getRFC4519X500Name, which declares NamingException,
     * and prints the ordering results. The second and third place C before other keys.
     */
    public static void main(String[] args) throws NamingException {
        String certDn = "CN=00,SN=1 1,INITIALS=2，2,E=user@mail.example,C=USA";
        X500Name x500Name = DnUtil.getRFC4519X500Name(certDn);
        Result result = checkCertDnSort(x500Name);
        System.out.println(result.isSuccess());

        String certDn2 = "CN=00,SN=1 1,C=USA,INITIALS=2，2,E=user@mail.example";
        X500Name x500Name2 = DnUtil.getRFC4519X500Name(certDn2);
        result = checkCertDnSort(x500Name2);
        System.out.println(result);

        String certDn3 = "CN=00,SN=1 1,C=USA,INITIALS=2，2,E=user@mail.example,C=ZZ";
        X500Name x500Name3 = DnUtil.getRFC4519X500Name(certDn3);
        result = checkCertDnSort(x500Name3);
        System.out.println(result);

    }
}
