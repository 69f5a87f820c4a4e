/*
 * Stores and reads intraday statistic samples keyed by a yyyyMMdd date string, an integer type and
 * an optional sub-type. saveDetail stamps each sample with the current time and day. The read
 * methods always query today's date, so they return only the current day's samples. The type
 * constants and date pattern are shared with the collector and the history service, and all three
 * must format dates identically for archiving and lookups to line up.
 */
package com.ralvalor.pki.service.home;

import com.ralvalor.pki.api.home.SummaryDetailService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.dao.homepage.SummaryDetailDao;
import com.ralvalor.pki.models.SummaryDetailDO;
import com.ralvalor.pki.vo.home.EthernetTrendVO;
import com.ralvalor.pki.vo.home.EthernetVO;
import com.ralvalor.pki.vo.home.TrendVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 当日统计明细（由 SummaryCollector 定时采集）
 */
@Service
public class SummaryDetailServiceImpl implements SummaryDetailService {

    /** 统计类型：证书总数、吊销证书总数、网卡接收字节数、网卡发送字节数 */
    public static final int TYPE_CERT = 1;

    public static final int TYPE_REVOKE = 2;

    public static final int TYPE_ETHERNET_IN = 3;

    public static final int TYPE_ETHERNET_OUT = 4;

    /**
     * This is a fixed-width, year-first, eight-digit form, so comparing the strings orders them
     * the same way as the dates.
     */
    public static final String DATE_PATTERN = "yyyyMMdd";

    @Autowired
    private SummaryDetailDao summaryDetailDao;

    /**
     * 保存一条当前时刻的统计明细
     *
     * @param id 统计数量
     */
    @Override
    public void saveDetail(Long id, Integer detailType, String subType) {
        // One Date instance feeds both the time field and the day field, so the two cannot fall on
        // different days across midnight.
        Date now = new Date();
        SummaryDetailDO detailDO = new SummaryDetailDO();
        detailDO.setSummaryTime(now);
        detailDO.setSummaryDate(DateTimeUtil.dateToStr(now, DATE_PATTERN));
        detailDO.setSummaryType(detailType);
        detailDO.setSummarySubType(subType);
        // The count is stored as text via String.valueOf. A null id therefore becomes the
        // four-letter string "null".
        detailDO.setSummaryCount(String.valueOf(id));
        summaryDetailDao.insert(detailDO);
    }

    @Override
    public void saveDetailList(List list, Integer type, Long summaryId) {
        summaryDetailDao.saveList(list);
    }

    @Override
    public void clearDetail(String date) {
        summaryDetailDao.clearByDate(date);
    }

    @Override
    public Result getDetail(TrendVO trendVO) {
        // Only today's rows are returned. Earlier days come from the history service instead.
        return Result.success(summaryDetailDao.getList(today(), trendVO.getSummaryType(), null));
    }

    @Override
    public Result getEthernetDetail(EthernetTrendVO ethernetTrendVO) {
        // The received and sent series for one interface are fetched separately and then paired by
        // merge.
        return Result.success(merge(summaryDetailDao.getList(today(), TYPE_ETHERNET_IN, ethernetTrendVO.getDev()),
                summaryDetailDao.getList(today(), TYPE_ETHERNET_OUT, ethernetTrendVO.getDev())));
    }

    @Override
    public List<String> getSubTypeByType(Integer type) {
        // Returns the sub-types that have samples today. For the network types these are the
        // interface names.
        return summaryDetailDao.getSubType(type, today());
    }

    /**
     * 同一时刻的接收、发送明细合为一项
     */
    private List<EthernetVO> merge(List<SummaryDetailDO> in, List<SummaryDetailDO> out) {
        // Rows are paired by list position, not by timestamp. Each collect pass saves one in row
        // and one out row per interface line, which normally keeps the two lists the same length.
        // If out is shorter, the missing out count is null, and out rows beyond the length of in
        // are dropped. The id, time and date come from the in row.
        List<EthernetVO> list = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            EthernetVO ethernetVO = new EthernetVO();
            ethernetVO.setId(in.get(i).getId());
            ethernetVO.setSummaryTime(in.get(i).getSummaryTime());
            ethernetVO.setSummaryDate(in.get(i).getSummaryDate());
            ethernetVO.setSummaryInCount(in.get(i).getSummaryCount());
            ethernetVO.setSummaryOutCount(i < out.size() ? out.get(i).getSummaryCount() : null);
            list.add(ethernetVO);
        }
        return list;
    }

    private String today() {
        return DateTimeUtil.dateToStr(new Date(), DATE_PATTERN);
    }
}
