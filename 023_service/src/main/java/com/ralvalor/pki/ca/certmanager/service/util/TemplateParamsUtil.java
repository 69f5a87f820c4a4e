/*
 * Validates the extension values for issuing against a certificate template. It builds a map keyed
 * by OID from two sources: the template's customized extensions that the client does not fill,
 * then the attributes parsed from the caller's JSON. Customized attributes from the JSON are
 * test-encoded first. The method then checks that every required standard and customized extension
 * has an entry. It returns the map on success, or a failure code from the first check that fails.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.util.json.JSONException;
import com.ralvalor.pki.ca.core.util.json.JsonMapper;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class TemplateParamsUtil {
    /**
     * The template's extension list is iterated without a null check, so it must be non-null; a
     * blank tempParas skips parsing entirely.
     */
    public static Result validity(TemplateInfoVO templateInfoVO, String tempParas) {

        // 自定义扩展值合法性校验
        // 1、模板中非客户端填写的自定义扩展及接口传入的参数转换为map对象
        Map<String, ExtensionAttr> map = new HashMap<>();

        List<TemplateCustomizeExtensionVO> customizeExtens = templateInfoVO.getCustomizeExtens();

        if (!CollectionUtils.isEmpty(customizeExtens)) {

            for (TemplateCustomizeExtensionVO customizeExten : customizeExtens) {

                // Only entries with isClient 0 take their value from the template; any other
                // customized extension must arrive in tempParas.
                if (customizeExten.getIsClient() == 0) {

                    ExtensionAttr extensionAttr = new ExtensionAttr();
                    extensionAttr.setAttrOid(customizeExten.getCustomizeExtenOid());
                    extensionAttr.setAttrName(customizeExten.getCustomizeExtenName());
                    extensionAttr.setAttrType(customizeExten.getEncodeType().toString());
                    // "1" is the same customized flag tested on parsed input, but template entries
                    // are never test-encoded here.
                    extensionAttr.setAttrCustomize("1");
                    extensionAttr.setAttrRequired(customizeExten.getIsRequest().toString());
                    extensionAttr.setAttrValue(customizeExten.getValue());

                    map.put(customizeExten.getCustomizeExtenOid(), extensionAttr);
                }

            }
        }


        if (StringUtils.isNotBlank(tempParas)) {
            List<ExtensionAttr> extensionAttrList = formatExtensionJon(tempParas);
            // A JSON parse failure returns null and is reported as missing parameters, not as a
            // format error.
            if (extensionAttrList == null) {
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            for (int i = 0; i < extensionAttrList.size(); i++) {
                ExtensionAttr extensionAttr = extensionAttrList.get(i);
                if ("1".equalsIgnoreCase(extensionAttr.getAttrCustomize())) {
                    try {
                        // The encoded result is discarded; only a throw matters. For example,
                        // attrType "abc" raises NumberFormatException and yields the
                        // encode-exception failure.
                        ExtensionUtil.getExtensionValueByEncodeType(Integer.valueOf(extensionAttr.getAttrType()), extensionAttr.getAttrValue());
                    } catch (CustomizeExtenException | NumberFormatException e) {
                        return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_VALUE_ENCODE_EXCEPTION);
                    }
                }
                // The input is put after the template entries, so a caller value replaces a
                // template value with the same OID. Non-customized attributes are stored
                // unchecked.
                map.put(extensionAttr.getAttrOid(), extensionAttr);
            }
        }


        // 判断是否有标准扩展项中必填项未填
        List<ExtensionVO> extensionVOList = templateInfoVO.getExtensions();
        for (int i = 0; i < extensionVOList.size(); i++) {
            ExtensionVO extensionVO = extensionVOList.get(i);
            String oid = extensionVO.getExtnId();
            // Only the presence of the OID key is checked, so an entry with an empty value still
            // passes.
            if (1 == extensionVO.getIsInput() && null == map.get(oid)) {
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
        }

        // 判断是否有自定义扩展项中必填项未填
        if (!CollectionUtils.isEmpty(customizeExtens)) {
            for (int i = 0; i < customizeExtens.size(); i++) {
                TemplateCustomizeExtensionVO templateCustomizeExtensionVO = customizeExtens.get(i);
                String oid = templateCustomizeExtensionVO.getCustomizeExtenOid();
                // A required customized extension passes if it was supplied either by the template
                // (isClient 0) or by the input.
                if (1 == templateCustomizeExtensionVO.getIsRequest() && null == map.get(oid)) {
                    return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                }

            }
        }

        return Result.success(map);

    }


    /**
     * 格式化扩展字符串，返回 ExtensionAttr java 实体类
     *
     * @param json json
     * @return 扩展属性列表，解析失败时为 null
     */
    public static List<ExtensionAttr> formatExtensionJon(String json) {

        JsonMapper.alwaysMapper();

        try {
            // Parse errors are printed to stderr, and the method falls through to return null.
            List<ExtensionAttr> atrList = JsonMapper.alwaysMapper().fromJson(json, new TypeReference<List<ExtensionAttr>>() {
            });
            return atrList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
