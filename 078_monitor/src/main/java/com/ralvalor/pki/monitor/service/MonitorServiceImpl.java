/*
 * Gathers host metrics (memory, disk, CPU usage, system uptime and network interface data) through
 * collectors built once when the Spring bean is initialised. Each collect method gives its
 * collector a callback that writes into a one-element array, where onError stores null. A null
 * result becomes a failure result, and any other value is returned as success. monitorCpu stores
 * each CPU sample through MonitorCpuDao, and getCpuData reads back the recent window and reformats
 * the rows for display.
 */
package com.ralvalor.pki.monitor.service;

import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.monitor.bean.CpuData;
import com.ralvalor.pki.monitor.bean.DiskData;
import com.ralvalor.pki.monitor.bean.MemoryData;
import com.ralvalor.pki.monitor.bean.NicData;
import com.ralvalor.pki.monitor.bean.SystemRuntimeData;
import com.ralvalor.pki.monitor.collector.CollectCallBack;
import com.ralvalor.pki.monitor.collector.Collector;
import com.ralvalor.pki.monitor.common.ErrorEnum;
import com.ralvalor.pki.monitor.dao.MonitorCpuDao;
import com.ralvalor.pki.monitor.dao.model.MonitorCpuDO;
import com.ralvalor.pki.monitor.factory.CollectorFactory;
import com.ralvalor.pki.monitor.service.bean.MonitorCpuVO;
import com.ralvalor.pki.monitor.util.MonitorUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

@Service
public class MonitorServiceImpl implements MonitorService,InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(MonitorServiceImpl.class);


    @Resource
    private MonitorCpuDao monitorCpuDao;

    /**
     * These fields stay null until afterPropertiesSet runs, so every collect method depends on
     * that initialisation having happened first.
     */
    private Collector<CpuData> cpuCollector;
    private Collector<DiskData> diskCollector;
    private Collector<MemoryData> memoryCollector;
    private Collector<NicData> nicCollector;
    private Collector<SystemRuntimeData> systemRunTimeCollector;

    /**
     * 初始化各种监视器.
     * @throws Exception
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        cpuCollector = CollectorFactory.createCollector(CpuData.class);
        diskCollector = CollectorFactory.createCollector(DiskData.class);
        memoryCollector = CollectorFactory.createCollector(MemoryData.class);
        nicCollector = CollectorFactory.createCollector(NicData.class);
        systemRunTimeCollector = CollectorFactory.createCollector(SystemRuntimeData.class);
    }

    @Override
    public CoreResult monitorMemoryData(final long current) {
        // The array lets the anonymous callback assign a result while the local stays effectively
        // final. It starts as an empty MemoryData, so if doCollect invokes neither callback, that
        // empty object is returned as success.
        final MemoryData[] memoryData = {new MemoryData()};
        memoryCollector.doCollect(new CollectCallBack<MemoryData>() {
            @Override
            public void onSuccess(MemoryData data) {
                memoryData[0] = data;
            }

            @Override
            public void onError(String errorMsg) {
                log.warn("[MonitorServiceImpl#monitorMemoryData]{}| call CollectCallBack fail,{}.", current, errorMsg);
                // Null is the only failure signal the check after doCollect sees, and that check
                // reads whatever the callback has written by the time doCollect returns.
                memoryData[0] = null;
            }
        });

        if (memoryData[0] == null) {
            log.info("[MonitorServiceImpl#monitorMemoryData]{}| call AbstractCollector.process error .", current);
            return CoreResult.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        return CoreResult.success(memoryData[0]);
    }

    @Override
    public CoreResult monitorDiskData(final long current) {
        final DiskData[] diskData = {new DiskData()};
        diskCollector.doCollect(new CollectCallBack<DiskData>() {
            @Override
            public void onSuccess(DiskData data) {
                diskData[0] = data;
            }

            @Override
            public void onError(String errorMsg) {
                log.info("[MonitorServiceImpl#monitorDiskData]{}| call AbstractCollector.process error {}.", current, errorMsg);
                diskData[0] = null;
            }
        });
        if (diskData[0] == null) {
            log.info("[MonitorServiceImpl#monitorDiskData]{}| call AbstractCollector.process error .", current);
            return CoreResult.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }

        return CoreResult.success(diskData[0]);
    }

    @Override
    public CoreResult getCpuData(long current) {
        // An empty window still counts as success, carrying an empty collection instead of a
        // failure code.
        List<MonitorCpuDO> monitorCpuList = monitorCpuDao.queryRecentThreeHourData(current);
        if (CollectionUtils.isEmpty(monitorCpuList)) {
            return CoreResult.success(CollectionUtils.EMPTY_COLLECTION);
        }
        List<MonitorCpuVO> dataList = convertData(monitorCpuList);
        CoreResult result = CoreResult.success(dataList);
        return result;
    }

    @Override
    public CoreResult monitorCpu() {
        // The one timestamp serves both as the log key and as the stored row's creation time, so
        // the row time is when collection began, not when it finished.
        final long current = System.currentTimeMillis();
        final CpuData[] cpuData = {new CpuData()};
        cpuCollector.doCollect(new CollectCallBack<CpuData>() {
            @Override
            public void onSuccess(CpuData data) {
                cpuData[0] = data;
            }

            @Override
            public void onError(String errorMsg) {
                log.warn("[MonitorServiceImpl#monitorCpu]{}| call CollectCallBack fail,{}.", current, errorMsg);
                cpuData[0] = null;
            }
        });

        log.info("[MonitorServiceImpl#monitorCpu]{}|{}.", current, cpuData[0]);
        // A failed collection only skips the insert; the method still returns success, so callers
        // cannot tell a missed sample from a stored one.
        if (cpuData[0] != null) {
            //存入数据到数据库
            CpuData cpuDataValue = cpuData[0];
            // Usage goes through double and is rounded half-up to five decimal places before
            // storage, e.g. 0.1234567 becomes 0.12346.
            monitorCpuDao.insertMonitorCpuData(new MonitorCpuDO(BigDecimal.valueOf(cpuDataValue.getUsage().doubleValue()).setScale(5, BigDecimal.ROUND_HALF_UP),new Timestamp(current)));
        }
        return CoreResult.success();
    }

    @Override
    public CoreResult monitorSystemRunTimeData(final long current) {
        final SystemRuntimeData[] systemRuntimeData = {new SystemRuntimeData()};
        systemRunTimeCollector.doCollect(new CollectCallBack<SystemRuntimeData>() {
            @Override
            public void onSuccess(SystemRuntimeData data) {
                systemRuntimeData[0] = data;
            }

            @Override
            public void onError(String errorMsg) {
                log.warn("[MonitorServiceImpl#monitorSystemRunTimeData]{}| call AbstractCollector.process error {}.", current, errorMsg);
                systemRuntimeData[0] = null;
            }
        });
        if (systemRuntimeData[0] == null) {
            log.info("[MonitorServiceImpl#monitorSystemRunTimeData]{}| call AbstractCollector.process error .", current);
            return CoreResult.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }
        Map<String,String> resultMap = new HashMap<>(4);
        // The raw runtime value is formatted by MonitorUtil.secondToDate, while lastCollectTime is
        // the caller-supplied current rather than a time taken by the collector.
        resultMap.put("runTime", MonitorUtil.secondToDate(systemRuntimeData[0].getRuntime()));
        resultMap.put("lastCollectTime", DateUtils.longToStr(current));
        return CoreResult.success(resultMap);
    }

    @Override
    public CoreResult monitorNickData(final long current) {
        // As in the other collect methods, the initial empty NicData is what gets returned if the
        // collector reports neither success nor error.
        final NicData[] nicData = {new NicData()};
        nicCollector.doCollect(new CollectCallBack<NicData>() {
            @Override
            public void onSuccess(NicData data) {
                nicData[0] = data;
            }

            @Override
            public void onError(String errorMsg) {
                log.warn("[MonitorServiceImpl#monitorNickData]{}| call AbstractCollector.process error {}.", current, errorMsg);
                nicData[0] = null;
            }
        });
        if (nicData[0] == null) {
            log.info("[MonitorServiceImpl#monitorNickData]{}| call AbstractCollector.process error .", current);
            return CoreResult.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp());
        }

        return CoreResult.success(nicData[0]);
    }

    /**
     * The input order (ascending id from the DAO) is kept. Utilization is narrowed to two decimal
     * places half-up, e.g. 0.12346 becomes 0.12, and the creation time becomes a yyyy-MM-dd
     * HH:mm:ss string.
     */
    private List<MonitorCpuVO> convertData(List<MonitorCpuDO> monitorCpuList) {
        List<MonitorCpuVO> dataList = new ArrayList<>(monitorCpuList.size());
        for (MonitorCpuDO monitorCpuDO : monitorCpuList) {
            dataList.add(new MonitorCpuVO(monitorCpuDO.getUtilization().setScale(2, BigDecimal.ROUND_HALF_UP), DateUtils.dateToString(monitorCpuDO.getGmtCreate(),"yyyy-MM-dd HH:mm:ss")));
        }
        return dataList;
    }
}
