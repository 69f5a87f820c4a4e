/*
 * Validates certificate subject DNs. It rejects a full-width comma and enforces an attribute
 * order: CN leading, DC not leading, C trailing, OU before O, and L before S or ST. It also
 * rejects spaces around commas and equals signs, and it limits attribute types to the keys of
 * DnUtil.DN and values to a UTF-8 byte length. The two checkCertDnSort overloads apply the same
 * ordering rules, one to a parsed X500Name and one to a raw comma-separated string. Each check is
 * independent, stops at the first rule broken and reports it as a Result failure with its
 * ErrorEnum code.
 */
package com.ralvalor.pki.ca.core.util.verify;

import com.ralvalor.pki.ca.core.RFC4519StyleUpperCase;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.util.DnUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
 * @Description 证书主体合法性校验工具类
 */
public class VerifyCertDnUtil {

    private static Logger logger = LoggerFactory.getLogger(VerifyCertDnUtil.class);

    /**
     * Matches the full-width comma U+FF0C. The Pattern is compiled once and shared; Pattern is
     * immutable and thread-safe, and each call creates its own Matcher.
     */
    private static Pattern compile = Pattern.compile("，");

    /**
     * @Description 校验certdn不能包含中文逗号
     * @param certDn
     * @return
     */
    public static Result checkCertDnSymbol(String certDn){
        // 如果证书主体中包含中文逗号，则报错
        Matcher matcher = compile.matcher(certDn);
        // find searches the whole string, so a full-width comma inside a value is rejected as well
        // as one used as a separator.
        if(matcher.find()){
            logger.info("证书主体中包含中文逗号>>>certDn:" + certDn);
            return Result.failure(ErrorEnum.CERT_DN_HAVE_CHINESE_COMMA);
        }
        return Result.success();
    }

    /**
     * @Description certDN排序规则：CN>DC>OU>O>STREET>L>ST>S>C
     * @param x500Name
     * @return
     */
    public static Result checkCertDnSort(X500Name x500Name){
        // Keys are the display names that RFC4519StyleUpperCase gives each attribute OID. The
        // rules below compare them against the literal names CN, DC, C, OU, O, L, S and ST.
        String certDn = x500Name.toString();
        //获取所有RDN
        RDN[] rdns = x500Name.getRDNs();
        //存储key值
        List<String> keyList = new ArrayList<>();
        //存储value值
        List<String> valueList = new ArrayList<>();
        // 从后向前遍历
        for (int i = rdns.length - 1; i >= 0; i--) {
            // Reading the RDN array backwards puts its last RDN at keyList index 0, which the
            // rules treat as the leading attribute. Only the first attribute of a multi-valued RDN
            // is looked at.
            RDN rdn = rdns[i];
            //取RDN中的第一个属性
            AttributeTypeAndValue attributeTypeAndValue = rdn.getFirst();
            keyList.add(RFC4519StyleUpperCase.INSTANCE.oidToDisplayName(attributeTypeAndValue.getType()));
            valueList.add(attributeTypeAndValue.getValue().toString());
        }

        //含有CN
        if (keyList.contains("CN")) {
            //判断下标是否为0
            if (keyList.indexOf("CN") != 0) {
                logger.info("CN项不是证书主体的第一个>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST);
            } else {
                //最后出现的CN的位置下标
                int lastCN = keyList.lastIndexOf("CN");
                //第一次出现的CN的位置下标
                int firstCN = keyList.indexOf("CN");
                // CN 项不止一个时
                if (lastCN != firstCN) {
                    // 所有的 CN 数量
                    int cn = Collections.frequency(keyList, "CN");
                    // A run from firstCN to lastCN holds lastCN + 1 - firstCN entries, so the
                    // count matches only when all CNs are adjacent. For example, [CN, CN, OU, CN]
                    // gives firstCN 0, lastCN 3 and a count of 3 against 4, so it fails.
                    if (cn != lastCN + 1 - firstCN) {
                        logger.info("所有的CN项的不都在最前面>>>certDn:" + certDn);
                        return Result.failure(ErrorEnum.CERT_DN_CN_NOT_ALL_FIRST);
                    }
                }
            }
        }
        //含有DC
        if (keyList.contains("DC")) {
            //判断下标是否为0
            if (keyList.indexOf("DC") == 0) {
                // Only a leading DC is rejected; a DC in any other position passes this rule.
                logger.info("DC项是证书主体的第一个>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_DC_IS_FIRST);
            }
        }
        //含有C
        if (keyList.contains("C")) {
            //判断下标是否为size()-1
            if (keyList.lastIndexOf("C") != keyList.size() - 1) {
                // C must be the last key. When there are several C entries, the count test below
                // also requires them to be adjacent, as for CN.
                logger.info("C项不是证书主体的最后一个>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_C_IS_NOT_LAST);
            } else {
                //最后出现的C的位置下标
                int lastC = keyList.lastIndexOf("C");
                //第一次出现的C的位置下标
                int firstC = keyList.indexOf("C");
                // C项不止一个时
                if (lastC != firstC) {
                    // 所有的 C 数量
                    int c = Collections.frequency(keyList, "C");
                    if (c != lastC + 1 - firstC) {
                        logger.info("所有的C项的不都在最后>>>certDn:" + certDn);
                        return Result.failure(ErrorEnum.CERT_DN_C_NOT_ALL_LAST);
                    }
                }
            }
        }
        //含有OU、O
        if (keyList.contains("OU") && keyList.contains("O")) {
            // Compares the last OU with the first O, so every OU must come before every O. For
            // example, [CN, O, OU] gives o 1 and ou 2, so it fails.
            int ou = keyList.lastIndexOf("OU");
            int o = keyList.indexOf("O");
            //O在OU之前
            if (o < ou) {
                logger.info("OU项不在O项的前面>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_OU_IS_NOT_BEFORE_O);
            }
        }
        //含有L
        if (keyList.contains("L")) {
            //含有S/ST
            if (keyList.contains("S") || keyList.contains("ST")) {
                // When both S and ST are present, only the first S is compared, and the last L
                // must sit before it. For example, [CN, ST, L] gives s 1 and l 2, so it fails.
                int l = keyList.lastIndexOf("L");
                int s = -1;
                if (keyList.indexOf("S") == -1) {
                    s = keyList.indexOf("ST");
                } else {
                    s = keyList.indexOf("S");
                }
                //S在L之前,顺序反了
                if (s < l) {
                    logger.info("L项不在S项的前面>>>certDn:" + certDn);
                    return Result.failure(ErrorEnum.CERT_DN_L_IS_NOT_BEFORE_S);
                }
            }
        }
        return Result.success();
    }

    /**
     * @Description certDN排序规则：CN>DC>OU>O>STREET>L>ST>S>C
     * @param certDn
     * @return
     */
    public static Result checkCertDnSort(String certDn){
        //使用“,”分割语句
        String[] split = StringUtils.split(certDn, ",");
        //存储key值
        List<String> keyList = new ArrayList<>();
        //存储value值
        List<String> valueList = new ArrayList<>();
        // This overload sees the attributes in text order and compares the literal key text,
        // case-sensitively, against the same names as the X500Name overload.
        for (String attr : split) {
            //使用“=”分割key和value
            String[] attrStr = StringUtils.split(attr, "=");
            // StringUtils.split drops empty tokens, so "CN=" gives one element and is reported as a
            // format failure. In "CN=a=b" the value is only "a". Keys are matched
            // case-sensitively as written.
            if (attrStr.length < 2) {
                logger.info("certDn不正确>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
            }
            // Because of the trimming, spaces around keys or values do not affect ordering here;
            // checkBlankSpace is the method that rejects them.
            keyList.add(attrStr[0].trim());
            valueList.add(attrStr[1].trim());
        }
        //含有CN
        if (keyList.contains("CN")) {
            //判断下标是否为0
            if (keyList.indexOf("CN") != 0) {
                logger.info("CN项不是证书主体的第一个>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST);
            } else {
                //最后出现的CN的位置下标
                int lastCN = keyList.lastIndexOf("CN");
                //第一次出现的CN的位置下标
                int firstCN = keyList.indexOf("CN");
                // CN 项不止一个时
                if (lastCN != firstCN) {
                    // 所有的 CN 数量
                    int cn = Collections.frequency(keyList, "CN");
                    // This is the same contiguity test as the X500Name overload, and the rules
                    // from here on match it exactly.
                    if (cn != lastCN + 1 - firstCN) {
                        logger.info("所有的CN项的不都在最前面>>>certDn:" + certDn);
                        return Result.failure(ErrorEnum.CERT_DN_CN_NOT_ALL_FIRST);
                    }
                }
            }
        }
        //含有DC
        if (keyList.contains("DC")) {
            //判断下标是否为0
            if (keyList.indexOf("DC") == 0) {
                logger.info("DC项是证书主体的第一个>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_DC_IS_FIRST);
            }
        }
        //含有C
        if (keyList.contains("C")) {
            //判断下标是否为size()-1
            if (keyList.lastIndexOf("C") != keyList.size() - 1) {
                logger.info("C项不是证书主体的最后一个>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_C_IS_NOT_LAST);
            } else {
                //最后出现的C的位置下标
                int lastC = keyList.lastIndexOf("C");
                //第一次出现的C的位置下标
                int firstC = keyList.indexOf("C");
                // C项不止一个时
                if (lastC != firstC) {
                    // 所有的 C 数量
                    int c = Collections.frequency(keyList, "C");
                    if (c != lastC + 1 - firstC) {
                        logger.info("所有的C项的不都在最后>>>certDn:" + certDn);
                        return Result.failure(ErrorEnum.CERT_DN_C_NOT_ALL_LAST);
                    }
                }
            }
        }
        //含有OU、O
        if (keyList.contains("OU") && keyList.contains("O")) {
            int ou = keyList.lastIndexOf("OU");
            int o = keyList.indexOf("O");
            //O在OU之前
            if (o < ou) {
                logger.info("OU项不在O项的前面>>>certDn:" + certDn);
                return Result.failure(ErrorEnum.CERT_DN_OU_IS_NOT_BEFORE_O);
            }
        }
        //含有L
        if (keyList.contains("L")) {
            //含有S/ST
            if (keyList.contains("S") || keyList.contains("ST")) {
                int l = keyList.lastIndexOf("L");
                int s = -1;
                if (keyList.indexOf("S") == -1) {
                    s = keyList.indexOf("ST");
                } else {
                    s = keyList.indexOf("S");
                }
                //S在L之前,顺序反了
                if (s < l) {
                    logger.info("L项不在S项的前面>>>certDn:" + certDn);
                    return Result.failure(ErrorEnum.CERT_DN_L_IS_NOT_BEFORE_S);
                }
            }
        }
        return Result.success();
    }

    /**
     * @Description 验证DN中会否存在空格
     * @param certDn
     * @return
     */
    public static Result checkBlankSpace(String certDn){
        // Returns the Result with no error set when no part is blank, every part has a key before
        // its first '=', and no space touches a comma or that '='.
        Result result = new Result();

        // ，或＝之前或之后不能带有空格
        String[] split = certDn.split("\\,");
        certDn.split("\\=");
        // Every comma-separated part must be non-blank, so ",CN=a", "CN=a,,O=b" and "CN=a, ,O=b"
        // are rejected before the index checks run.
        for(String dn : split){
            if(dn.equals(" ") || dn.trim().equals("")){
                logger.info("certDn不正确");
                result.setError(ErrorEnum.DN_FORMAT_FAIL);
                return result;
            }
            // Only the first '=' of a part is examined, so spaces around a later '=' inside a
            // value are allowed.
            int i = dn.indexOf("=");
            // i < 1 means the part has no '=' or starts with it. A space just before or after the
            // first '=', as in "CN =a" or "CN= a", is also rejected.
            if(i < 1 || dn.substring(i-1, i).equals(" ") || dn.startsWith(" ", i + 1)){
                logger.info("certDn不正确");
                result.setError(ErrorEnum.DN_FORMAT_FAIL);
                return result;
            }
        }

        // Every part after the first must start right after its comma, and the part before must
        // end right at it, so "CN=a, O=b" and "CN=a ,O=b" fail. The
        // loop above guarantees each part is non-blank, so substring(0, 1) cannot fail.
        for(int i = 1; i < split.length; i++){
            if(split[i].substring(0, 1).equals(" ") || split[i - 1].endsWith(" ")){
                logger.info("certDn不正确");
                result.setError(ErrorEnum.DN_FORMAT_FAIL);
                return result;
            }
        }

        return result;
    }

    /**
     * @Description 校验certdn是否正确
     * @param certDn
     * @param length
     * @return
     * @throws NamingException
     */
    public static Result checkDn(String certDn, Integer length)throws NamingException {
        // Unlike checkCertDnSort, this method checks every attribute of every RDN, including all
        // the values of a multi-valued RDN.
        X500Name x500Name = DnUtil.getRFC4519X500Name(certDn);
        RDN[] rdns = x500Name.getRDNs();
        for (RDN rdn : rdns) {
            AttributeTypeAndValue[] attributeTypeAndValues = rdn.getTypesAndValues();
            for (AttributeTypeAndValue attributeTypeAndValue : attributeTypeAndValues) {
                String type =  attributeTypeAndValue.getType().toString();
                String value = attributeTypeAndValue.getValue().toString();

                try {
                    // The type is looked up by its dotted OID string, as
                    // ASN1ObjectIdentifier.toString gives it. A type that is not among the
                    // DnUtil.DN keys fails the whole DN.
                    if(!DnUtil.DN.containsKey(type)){
                        logger.error("DN中包含不支持的关键字type:" + type + "value: " + value);
                        return Result.failure(ErrorEnum.DN_CONTAIN_NOT_SUPPORTED_KEY_VALUE);
                    }
                    //value字节数
                    if (value.getBytes("UTF-8").length > length) {
                        logger.error("关键字:" + DnUtil.DN.get(type) + "长度大于：" + length);
                        return Result.failure(ErrorEnum.DN_KEY_VALUE_LENGTH_IS_TOO_LONG);
                    }

                }catch (UnsupportedEncodingException e){
                    // Every Java platform must support UTF-8, so getBytes does not throw here in
                    // practice.
                    logger.error("获取证书主体关键字值异常", e);
                }
            }
        }
        return Result.success();
    }
}
