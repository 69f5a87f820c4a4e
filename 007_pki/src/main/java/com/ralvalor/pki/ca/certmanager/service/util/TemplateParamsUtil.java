/*
 * Checks the extension values sent for a certificate request against a certificate template and
 * returns them keyed by OID. validity first seeds a map with the template's custom extensions
 * whose values the template fixes, then parses the client JSON through formatExtensionJon and adds
 * each entry with a non-blank value, checking that custom ones encode under their declared type.
 * It returns a failure Result on the first encoding error, on JSON that parses to an empty list,
 * or when a required standard or custom extension's OID is absent from the map; otherwise the map
 * is the success payload.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TemplateParamsUtil {
    private static Logger logger = LoggerFactory.getLogger(TemplateParamsUtil.class);

    public static Result validity(TemplateInfoVO templateInfoVO, String tempParas){
        // The flag value "1" marks an attribute as custom, both on seeded entries and on client
        // entries.
        String isAttrCustomize = "1";//自定义扩展项

        Map<String,ExtensionAttr> map = new HashMap<>();

        List<TemplateCustomizeExtensionVO> customizeExtens = templateInfoVO.getCustomizeExtens();
        if(!CollectionUtils.isEmpty(customizeExtens)) {
            for (TemplateCustomizeExtensionVO customizeExten : customizeExtens) {
                //是否为客户端输入
                if (customizeExten.getIsClient() == 0) {
                    ExtensionAttr extensionAttr = new ExtensionAttr();
                    extensionAttr.setAttrOid(customizeExten.getCustomizeExtenOid());
                    extensionAttr.setAttrName(customizeExten.getCustomizeExtenName());
                    extensionAttr.setAttrType(customizeExten.getEncodeType().toString());
                    extensionAttr.setAttrCustomize(isAttrCustomize);
                    extensionAttr.setAttrRequired(customizeExten.getIsRequest().toString());
                    extensionAttr.setAttrValue(customizeExten.getValue());
                    // A client entry with the same OID replaces this seeded one later.
                    map.put(customizeExten.getCustomizeExtenOid(), extensionAttr);
                }
            }
        }

        // Blank input or exactly "[]" skips parsing, leaving only seeded entries; "[ ]" is parsed,
        // gives an empty list and fails below.
        if(StringUtils.isNotBlank(tempParas) && !tempParas.equals("[]")) {
            //将扩展项JSON字符串转成列表
            List<ExtensionAttr> extensionAttrList = formatExtensionJon(tempParas);
            if (null != extensionAttrList && !extensionAttrList.isEmpty()) {
                for (int i = 0; i < extensionAttrList.size(); i++) {
                    ExtensionAttr extensionAttr = extensionAttrList.get(i);
                    // Entries with blank values are dropped, so they do not count toward the
                    // required checks below.
                    if (StringUtils.isNotBlank(extensionAttr.getAttrValue())) {
                        /*
                         * 校验用户传入扩展项格式是自定义扩展项：是，是否格式正确
                         */
                        if (isAttrCustomize.equalsIgnoreCase(extensionAttr.getAttrCustomize())) {
                            //扩展项，编码校验
                            try {
                                // The encoded result is discarded; the call only tests that the
                                // value encodes, and a non-numeric type fails as
                                // NumberFormatException.
                                ExtensionUtil.getExtensionValueByEncodeType(Integer.valueOf(extensionAttr.getAttrType()),
                                        extensionAttr.getAttrValue());
                            } catch (CustomizeExtenException | NumberFormatException e) {
                                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_VALUE_ENCODE_EXCEPTION);
                            }
                        }
                        // Keyed by OID, so for duplicate OIDs the last entry wins.
                        map.put(extensionAttr.getAttrOid(), extensionAttr);
                    }
                }
            } else {
                return Result.failure(ErrorEnum.CUSTOMIZE_EXTENSION_INFO_NOT_EXIST);
            }
        }
        //判断输入必填项是否有
        List<ExtensionVO> extensionVOList = templateInfoVO.getExtensions();
        // Unlike customizeExtens, this list is not null-checked, so the template must supply it.
        for(int i=0;i<extensionVOList.size();i++){
            ExtensionVO extensionVO = extensionVOList.get(i);
            String oid = extensionVO.getExtnId();
            // isInput 1 needs some non-blank entry with this OID, whether seeded by the template
            // or sent by the client.
            if(1 == (extensionVO.getIsInput())){
                if(null == map.get(oid)) {
                    return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                }
            }
        }
        //判断自定义扩展项必填项是否有
        if(!CollectionUtils.isEmpty(customizeExtens)) {
            for (int i = 0; i < customizeExtens.size(); i++) {
                TemplateCustomizeExtensionVO templateCustomizeExtensionVO = customizeExtens.get(i);
                String oid = templateCustomizeExtensionVO.getCustomizeExtenOid();
                // Seeded fixed-value entries already satisfy their own OID, so this mainly catches
                // required client-input extensions that were not sent.
                if (1 == (templateCustomizeExtensionVO.getIsRequest())) {
                    if (null == map.get(oid)) {
                        return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    }
                }
            }
        }
        return Result.success(map);
    }

    /**
     * Parses a JSON array into ExtensionAttr objects; a parse error is logged and rethrown
     * unchecked, so validity throws instead of returning a failure Result.
     */
    public static List<ExtensionAttr> formatExtensionJon(String json){
        JsonMapper.alwaysMapper();
        try {
            return JsonMapper.alwaysMapper().fromJson(json, new TypeReference<List<ExtensionAttr>>() {});
        } catch (JSONException e) {
            logger.error("扩展项JSON格式转换异常",e);
            throw new RuntimeException("扩展项JSON格式转换异常",e);
        }
    }
}
