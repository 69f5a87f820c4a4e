/*
 * Converts one row of cell strings, in the same position order that PersonParamsCheck validates,
 * into a SavePersonUserVO. The sex and license type texts become integer codes, and the other
 * cells are copied unchanged.
 */
package com.ralvalor.pki.ra.service.manager.personuser.bean;

import java.util.List;

public class ToPersonUserVO {
    public static SavePersonUserVO format(List<String> arrayList){
        SavePersonUserVO saveVo = new SavePersonUserVO();
        saveVo.setPersonName(arrayList.get(0));
        // 男 maps to 1, 女 maps to 2, and anything else, including an empty cell, maps to 0.
        switch (arrayList.get(1)){
            case "男":
                saveVo.setSex(1);
                break;
            case "女":
                saveVo.setSex(2);
                break;
            default:
                saveVo.setSex(0);
                break;
        }
        // The four known types map to 1 through 4; any other text maps to 5.
        switch (arrayList.get(2)){
            case "身份证":
                saveVo.setLicenseType(1);
                break;
            case "军官证":
                saveVo.setLicenseType(2);
                break;
            case "护照":
                saveVo.setLicenseType(3);
                break;
            case "其他":
                saveVo.setLicenseType(4);
                break;
            default:
                saveVo.setLicenseType(5);
                break;
        }
        saveVo.setLicenseNumber(arrayList.get(3));
        saveVo.setTelNumber(arrayList.get(4));
        saveVo.setAddress(arrayList.get(5));
        saveVo.setEmail(arrayList.get(6));
        saveVo.setPostalCode(arrayList.get(7));
        saveVo.setCompanyName(arrayList.get(8));
        saveVo.setCompanyAddress(arrayList.get(9));
        saveVo.setRemark(arrayList.get(10));
        saveVo.setSystemName(arrayList.get(11));
        return saveVo;
    }
}
