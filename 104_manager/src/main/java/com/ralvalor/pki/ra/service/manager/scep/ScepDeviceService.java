package com.ralvalor.pki.ra.service.manager.scep;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceVO;

import java.util.HashSet;

/**
 * Every method here returns a Result. updateScepDeviceTempNo takes a raw HashSet, so the compiler
 * checks no element type; its doc says the elements are SCEP device names. In getScepDeviceList,
 * page and limit are boxed Integers, so they can arrive as null.
 */
public interface ScepDeviceService {

    /**
     * 注册新的scep设备
     *
     * @param scepDeviceVO scepDeviceVO
     * @return
     */
    Result registerScepInfo(ScepDeviceVO scepDeviceVO);

    /**
     * 获取scep的信息
     * @param id id
     * @return
     */
    Result getScepInfo(Long id);

    /**
     * 校验scep设备名称的唯一性
     * @param scepName scep名称
     * @return
     */
    Result verifyScepDeviceName(String scepName);

    /**
     * 获取所有的scep设备列表
     * @param scepName scep名称
     * @param scepChallenge
     * @param pageSize page
     * @param pageNo
     * @return
     */
    Result getScepDeviceList(final String scepName, final String scepChallenge, final Integer pageSize, final Integer pageNo);

    /**
     * 根据模版id获取证书模版
     * @param id
     * @return
     */
    Result getScepTemplateById(Long id);

    /**
     * 获取内置的scep证书模版
     * @return
     */
    Result getScepTemplateInner();

    /**
     * 根据模版获取证书模版
     * @param temp
     * @return
     */
    Result getScepTemplateByTemp(String temp);

    /**
     * 保存扩充之后的证书模版
     *
     * @param id id
     * @param modelTemp 模版内容
     * @return
     */
    Result saveScepTemplate(Long id, String modelTemp);

    /**
     * 保存内置的scep模版
     * @param modelTemp
     * @return
     */
    Result saveScepInnerTemplate(String modelTemp);

    /**
     * 根据 scep设备名称 更新 SCEP证书模板唯一编号
     * @param tempNoHashSet
     * @return
     */
    Result updateScepDeviceTempNo(HashSet tempNoHashSet);
}
