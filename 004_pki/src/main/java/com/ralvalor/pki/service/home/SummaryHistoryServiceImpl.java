/*
 * Writes and reads per-day statistic rows, which the collector derives from the last intraday
 * sample of each day. The query methods build a yyyyMMdd date window that ends yesterday, because
 * today's values still live only in detail rows. The window starts a number of days back that is
 * set by the week or month entry of HomeTrendRangeEnum, unless explicit dates are given. Network
 * queries fetch the inbound and outbound series separately and pair them by list position.
 */
package com.ralvalor.pki.service.home;

import com.ralvalor.pki.api.home.SummaryHistoryService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.HomeTrendRangeEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.dao.homepage.SummaryHistoryDao;
import com.ralvalor.pki.models.SummaryHistoryDO;
import com.ralvalor.pki.vo.home.EthernetTrendVO;
import com.ralvalor.pki.vo.home.EthernetVO;
import com.ralvalor.pki.vo.home.TrendVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按日统计历史（由 SummaryCollector 在次日写入）
 */
@Service
public class SummaryHistoryServiceImpl implements SummaryHistoryService {

    @Autowired
    private SummaryHistoryDao summaryHistoryDao;

    /**
     * @param algType 统计类型
     * @param serial  统计数量
     */
    @Override
    public void saveHistory(String date, int algType, String serial) {
        // The row is written with no sub-type, unlike the rows the collector archives per
        // interface.
        SummaryHistoryDO historyDO = new SummaryHistoryDO();
        historyDO.setSummaryDate(date);
        historyDO.setSummaryType(algType);
        historyDO.setSummaryCount(serial);
        summaryHistoryDao.insert(historyDO);
    }

    @Override
    public void clearHistory(String date) {
        summaryHistoryDao.clearByDate(date);
    }

    /**
     * 近7天或近30天的按日统计
     */
    @Override
    public Result getHistory(TrendVO trendVO) {
        // The window ends yesterday because today's values are archived only on the following day.
        // The sub-type argument is null.
        return Result.success(summaryHistoryDao.getListByDate(startDate(trendVO.getRangeType()), yesterday(),
                trendVO.getSummaryType(), null));
    }

    /**
     * 指定起止日期（yyyyMMdd）或范围的网卡按日统计
     */
    @Override
    public Result getEthernetHistory(EthernetTrendVO ethernetTrendVO) {
        // An explicit start date or end date each overrides its derived value independently. For
        // example, if only endDate is given, the start still comes from the range type. A null or
        // empty string counts as absent.
        String start = StringUtils.isNotEmpty(ethernetTrendVO.getStartDate()) ? ethernetTrendVO.getStartDate()
                : startDate(ethernetTrendVO.getRangeType());
        String end = StringUtils.isNotEmpty(ethernetTrendVO.getEndDate()) ? ethernetTrendVO.getEndDate()
                : yesterday();
        List<SummaryHistoryDO> in = summaryHistoryDao.getListByDate(start, end,
                SummaryDetailServiceImpl.TYPE_ETHERNET_IN, ethernetTrendVO.getDev());
        List<SummaryHistoryDO> out = summaryHistoryDao.getListByDate(start, end,
                SummaryDetailServiceImpl.TYPE_ETHERNET_OUT, ethernetTrendVO.getDev());
        List<EthernetVO> list = new ArrayList<>();
        // Rows are paired by index, as in the detail merge. A missing out row gives a null out
        // count, and out rows beyond the length of in are dropped. No time is set because each row
        // covers a whole day.
        for (int i = 0; i < in.size(); i++) {
            EthernetVO ethernetVO = new EthernetVO();
            ethernetVO.setId(in.get(i).getId());
            ethernetVO.setSummaryDate(in.get(i).getSummaryDate());
            ethernetVO.setSummaryInCount(in.get(i).getSummaryCount());
            ethernetVO.setSummaryOutCount(i < out.size() ? out.get(i).getSummaryCount() : null);
            list.add(ethernetVO);
        }
        return Result.success(list);
    }

    @Override
    public boolean existByDateAndType(String date, Integer algType) {
        return summaryHistoryDao.existByDateAndType(date, algType);
    }

    private String startDate(Integer rangeType) {
        // Any range type other than the month value, including null, falls back to the week day
        // count. Calling equals on the enum's value keeps a null argument from throwing.
        int days = HomeTrendRangeEnum.MONTH.value.equals(rangeType) ? HomeTrendRangeEnum.MONTH.days
                : HomeTrendRangeEnum.WEEK.days;
        // Whole 24-hour days are subtracted from the current instant before formatting, so a days
        // value of n yields the date n days before today.
        return DateTimeUtil.dateToStr(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)),
                SummaryDetailServiceImpl.DATE_PATTERN);
    }

    private String yesterday() {
        return DateTimeUtil.dateToStr(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)),
                SummaryDetailServiceImpl.DATE_PATTERN);
    }
}
