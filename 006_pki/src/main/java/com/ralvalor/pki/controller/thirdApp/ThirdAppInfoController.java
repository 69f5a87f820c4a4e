/*
 * Serves create, read, update and paged-list endpoints for third-party application records under
 * /v1/thirdApp/info. Each handler logs the request, delegates to ThirdAppInfoService and returns
 * the service's Result as the response body. Create and update share one local rule: a record
 * without a name is rejected here, before the service is called. Update takes the record id from
 * the URL path rather than from the body.
 */
package com.ralvalor.pki.controller.thirdApp;

import com.ralvalor.pki.api.thirdApp.ThirdAppInfoService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.thirdApp.ThirdAppInfoVO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/v1/thirdApp")
public class ThirdAppInfoController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    ThirdAppInfoService thirdAppInfoService;

    /**
     * 第三方应用添加
     *
     * @param thirdAppInfoVO 应用信息
     * @return 处理结果
     */
    @PostMapping(value = "/info")
    public Object insertThirdAppInfo(@RequestBody ThirdAppInfoVO thirdAppInfoVO) {
        logger.debug("收到第三方应用信息添加请求：[{}]",thirdAppInfoVO);
        // StringUtils.isEmpty treats both null and "" as missing. A name of only spaces still
        // passes on to the service.
        if (StringUtils.isEmpty(thirdAppInfoVO.getName())) {
            logger.error("添加第三方应用信息缺失参数, [{}]",thirdAppInfoVO);
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // Any further validation, such as duplicate names, is left to the service and appears only
        // in the returned Result.
        Result result = thirdAppInfoService.insertThirdAppInfo(thirdAppInfoVO);
        logger.debug("第三方应用信息添加请求处理完成，[{}]",result);
        return result;
    }

    /**
     * 根据应用id获取第三方应用信息
     *
     * @param id 应用id
     * @return 第三方应用信息
     */
    @GetMapping(value = "/info/{id}")
    public Object queryThirdAppInfo(@PathVariable(value = "id") Long id) {
        logger.debug("收到获取第三方应用信息请求：[{}]",id);
        // The path segment must parse as a Long, or Spring rejects the request before this method
        // is reached.
        Result result =  thirdAppInfoService.getThirdAppInfoById(id);
        logger.debug("获取第三方应用信息请求处理结束：[{}]", result);
        return result;
    }

    /**
     * 第三方应用信息更新
     *
     * @param id 应用id
     * @return 处理结果
     */
    @PutMapping(value = "/info/{id}")
    public Object updateThirdAppInfo(@PathVariable(value = "id") Long id, @RequestBody ThirdAppInfoVO thirdAppInfoVO) {
        // The path id overwrites any id sent in the body, so the update always targets the record
        // named in the URL. It is set before logging so the log shows the effective id.
        thirdAppInfoVO.setId(id);
        logger.debug("收到获取第三方应用信息更新请求：[{}]",thirdAppInfoVO);
        if (StringUtils.isEmpty(thirdAppInfoVO.getName())) {
            logger.error("更新第三方应用信息缺失参数, [{}]",thirdAppInfoVO);
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // Only reached when the name is non-empty; the same rule as creation applies.
        Result result = thirdAppInfoService.udpateThirdAppInfo(thirdAppInfoVO);
        logger.debug("第三方应用信息更新处理结束：[{}]", result);
        return result;
    }

    /**
     * 获取第三方应用信息列表
     */
    @GetMapping(value = "/info")
    public Object getInfoList(@RequestParam(value = "name",required = false) String name,
                                             @RequestParam(value = "pageNo") Integer pageNo,
                                             @RequestParam(value = "pageSize") Integer pageSize) {
        logger.debug("收到获取第三方应用信息列表请求");
        // A null name means no name filter; pageNo and pageSize are required query parameters.
        Result result = thirdAppInfoService.pageList(name, pageNo, pageSize);
        logger.debug("获取第三方应用信息列表请求处理结束，[{}]",result);
        return result;
    }
}
