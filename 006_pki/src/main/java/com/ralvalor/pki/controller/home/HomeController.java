/*
 * Serves the home dashboard under /v1/home: a GET returns the summary service's basic statistics,
 * and two POST endpoints return business trends and network-card trends. Each trend request is
 * validated first. It is then routed by its range type to the detail service for the current day,
 * or to the history service otherwise. The network-card endpoint also lets an explicit start and
 * end date pair override the range type, and service results are returned as they come back.
 */
package com.ralvalor.pki.controller.home;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.api.home.SummaryDetailService;
import com.ralvalor.pki.api.home.SummaryHistoryService;
import com.ralvalor.pki.api.home.SummaryService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.HomeTrendRangeEnum;
import com.ralvalor.pki.vo.home.EthernetTrendVO;
import com.ralvalor.pki.vo.home.TrendVO;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/home")
public class HomeController {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private SummaryService summaryService;

    @Autowired
    private SummaryHistoryService historyService;

    @Autowired
    private SummaryDetailService detailService;

    /**
     * 统计默认基础信息
     */
    @GetMapping("/basic")
    public Object basic() throws Exception {
        // Only the info payload of the Result is returned, so the caller never sees the Result's
        // success flag or error code.
        Result result = summaryService.getBasic();
        // JSON.toJSONString runs before the logger checks its level, so the result is serialized
        // even when debug logging is off.
        logger.debug("获取统计基础信息返回:{}", JSON.toJSONString(result));

        return result.getInfo();
    }

    /**
     * 统计业务趋势<br/>
     * 当日查询明细，其余查询历史<br/>
     */
    @PostMapping("/trend")
    public Object trend(@Valid @RequestBody TrendVO vo, BindingResult bindingResult) {
        logger.debug("获取统计趋势接收:{}", JSON.toJSONString(vo));
        // With a BindingResult parameter, @Valid failures are collected here instead of thrown, so
        // this check is what turns a bad body into an illegal-parameter failure.
        if (bindingResult.hasErrors()){
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        Result result;
        //查询类型
        if (HomeTrendRangeEnum.TODAY.value.equals(vo.getRangeType())){
            logger.debug("查询当日统计趋势:{}", JSON.toJSONString(vo));
            result = detailService.getDetail(vo);
        }else {
            logger.debug("查询历史统计趋势:{}", JSON.toJSONString(vo));
            result = historyService.getHistory(vo);
        }
        logger.debug("获取统计趋势返回:{}", JSON.toJSONString(result));

        return result;
    }

    /**
     * 统计网卡趋势<br/>
     */
    @PostMapping("/trend/ethernet")
    public Object ethernetTrend(@Valid @RequestBody EthernetTrendVO vo, BindingResult bindingResult) throws Exception {
        logger.debug("获取网卡统计趋势接收:{}", JSON.toJSONString(vo));
        if (bindingResult.hasErrors()){
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        Result result;
        //查询类型
        if (StringUtils.isNotEmpty(vo.getStartDate()) && StringUtils.isNotEmpty(vo.getEndDate())){
            //按日期查询
            vo.setStartDate(vo.getStartDate().replaceAll("-",""));
            vo.setEndDate(vo.getEndDate().replaceAll("-",""));
            logger.debug("按日期查询网卡统计趋势:{}", JSON.toJSONString(vo));
            result = historyService.getEthernetHistory(vo);
        }else if (HomeTrendRangeEnum.TODAY.value.equals(vo.getRangeType())){
            logger.debug("查询当日网卡统计趋势:{}", JSON.toJSONString(vo));
            result = detailService.getEthernetDetail(vo);
        }else {
            logger.debug("查询历史网卡统计趋势:{}", JSON.toJSONString(vo));
            result = historyService.getEthernetHistory(vo);
        }
        logger.debug("获取网卡统计趋势返回:{}", JSON.toJSONString(result));

        return result;
    }
}
