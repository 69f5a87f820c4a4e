/*
 * Periodically samples four statistics and stores each one as a timestamped detail row through the
 * detail service: the total certificate count, the revoked certificate count, and the received and
 * sent byte counters of every interface listed in /proc/net/dev. Each run first calls
 * archiveYesterday. That step folds the previous day's detail rows into one history row per type
 * and sub-type, using the last sample, and then deletes those detail rows. As a result, history
 * queries see each past day as one value per series, while detail queries see only today's
 * samples.
 */
package com.ralvalor.pki.service.home;

import com.ralvalor.pki.api.home.SummaryDetailService;
import com.ralvalor.pki.api.home.SummaryHistoryService;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.homepage.SummaryDetailDao;
import com.ralvalor.pki.dao.homepage.SummaryHistoryDao;
import com.ralvalor.pki.models.SummaryDetailDO;
import com.ralvalor.pki.models.SummaryHistoryDO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 首页统计采集：定时记录证书总数、吊销证书总数及各网卡收发字节数（/proc/net/dev）的当日明细，
 * 并将前一日最后一次明细转为按日历史
 */
@Component
public class SummaryCollector {

    /**
     * This is the kernel's per-interface traffic table. When it is absent, for example on a
     * non-Linux host, only the two certificate counts are recorded.
     */
    private static final File NET_DEV = new File("/proc/net/dev");

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SummaryDetailService summaryDetailService;

    @Autowired
    private SummaryHistoryService summaryHistoryService;

    @Autowired
    private SummaryDetailDao summaryDetailDao;

    @Autowired
    private SummaryHistoryDao summaryHistoryDao;

    @Autowired
    private CertDao certDao;

    /**
     * The delay defaults to 600000 ms and is measured from the end of the previous run. The first
     * run starts 10 s after startup. Any exception is caught and logged, so a failing run does not
     * stop later runs, but rows saved earlier in that run stay saved.
     */
    @Scheduled(fixedDelayString = "${summary.collect.interval:600000}", initialDelay = 10000)
    public void collect() {
        try {
            // Archiving runs before the new samples are saved, so yesterday's rows are folded
            // before today's rows grow. Once a day is archived, the existence checks make later
            // runs that day do nothing here.
            archiveYesterday();
            summaryDetailService.saveDetail(certDao.getCount().longValue(), SummaryDetailServiceImpl.TYPE_CERT, null);
            summaryDetailService.saveDetail(certDao.getCountByStatus(CertStatusEnum.REVOKE.value).longValue(),
                    SummaryDetailServiceImpl.TYPE_REVOKE, null);
            if (NET_DEV.exists()) {
                List<String> lines = Files.readAllLines(NET_DEV.toPath(), StandardCharsets.US_ASCII);
                // The first two lines of /proc/net/dev are column headers, so parsing starts at
                // index 2.
                for (String line : lines.subList(2, lines.size())) {
                    // Splitting on runs of colons and whitespace turns "eth0:1234 10 0 0 0 0 0 0
                    // 5678 ..." into parts where index 0 is "eth0", index 1 is 1234 received
                    // bytes, and index 9 is 5678 sent bytes. Index 9 is the first transmit column
                    // after the eight receive columns.
                    String[] parts = line.trim().split("[:\\s]+");
                    // The kernel counters are running totals, and they are stored as read, not as
                    // differences between runs. The interface name becomes the sub-type, so each
                    // interface forms its own series.
                    summaryDetailService.saveDetail(Long.valueOf(parts[1]), SummaryDetailServiceImpl.TYPE_ETHERNET_IN,
                            parts[0]);
                    summaryDetailService.saveDetail(Long.valueOf(parts[9]),
                            SummaryDetailServiceImpl.TYPE_ETHERNET_OUT, parts[0]);
                }
            }
        } catch (Exception e) {
            logger.error("首页统计采集失败", e);
        }
    }

    /**
     * 前一日各类型（及子类型）的最后一条明细写入历史，并清除前一日明细
     */
    private void archiveYesterday() {
        // Yesterday is the current instant minus 24 hours, formatted with the same yyyyMMdd
        // pattern that saveDetail stores. That shared pattern is what lets the two values match.
        String yesterday = DateTimeUtil.dateToStr(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)),
                SummaryDetailServiceImpl.DATE_PATTERN);
        int[] types = {SummaryDetailServiceImpl.TYPE_CERT, SummaryDetailServiceImpl.TYPE_REVOKE,
                SummaryDetailServiceImpl.TYPE_ETHERNET_IN, SummaryDetailServiceImpl.TYPE_ETHERNET_OUT};
        boolean archived = false;
        for (int type : types) {
            // A type that already has history for yesterday is skipped entirely, so each type is
            // archived at most once per day even though collect runs every interval.
            if (summaryHistoryService.existByDateAndType(yesterday, type)) {
                continue;
            }
            // Each sub-type found for yesterday, such as each interface name, gets its own history
            // row.
            for (String subType : summaryDetailDao.getSubType(type, yesterday)) {
                List<SummaryDetailDO> details = summaryDetailDao.getList(yesterday, type, subType);
                if (details.isEmpty()) {
                    continue;
                }
                SummaryHistoryDO historyDO = new SummaryHistoryDO();
                historyDO.setSummaryDate(yesterday);
                historyDO.setSummaryType(type);
                historyDO.setSummarySubType(subType);
                // The last row of the list is taken as the day's value. For example, samples 10,
                // 12 and 15 archive 15.
                historyDO.setSummaryCount(details.get(details.size() - 1).getSummaryCount());
                summaryHistoryDao.insert(historyDO);
                archived = true;
            }
        }
        // Detail rows are deleted only when at least one history row was written in this call. If
        // every type was skipped or had no rows, yesterday's details are left in place.
        if (archived) {
            summaryDetailService.clearDetail(yesterday);
        }
    }
}
