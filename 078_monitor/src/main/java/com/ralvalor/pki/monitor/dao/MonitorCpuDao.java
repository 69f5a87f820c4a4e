/*
 * Stores CPU usage samples and reads back a recent window of them for display. The window ends at
 * the caller's current time but starts three hours before the newest stored sample rather than
 * three hours before now. Time bounds are turned into strings and then into a form suited to the
 * configured database type before the range query runs.
 */
package com.ralvalor.pki.monitor.dao;

import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.monitor.dao.model.MonitorCpuDO;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class MonitorCpuDao extends BaseJdbcDao {

    @Value("${system.database.type}")
    private int databaseType;

    public MonitorCpuDO insertMonitorCpuData(MonitorCpuDO monitorCpuDO) {
        return daoTemplate.insert(monitorCpuDO);
    }

    /**
     * Example: if the newest row was created at 10:00 and current is 12:00, the query covers 07:00
     * to 12:00, so it reaches further back whenever sampling has stopped. With an empty table,
     * lastTime falls back to current and the window is exactly the last three hours.
     */
    public List<MonitorCpuDO> queryRecentThreeHourData(long current) {
        Cnd lastOne = Cnd.NEW();
        lastOne.orderBy("id", "desc");
        lastOne.limit(0,1);
        MonitorCpuDO lastCpuDO = daoTemplate.fetch(MonitorCpuDO.class, lastOne);
        long lastTime = (lastCpuDO==null)?current:lastCpuDO.getGmtCreate().getTime();
        Long startTimeLong = DateUtils.getDatePreviousHour(lastTime,3);
        String startTime = DateUtils.longToStr(startTimeLong);
        String endTime = DateUtils.longToStr(current);
        // Both bounds pass through the same databaseType conversion, so they match the format the
        // between condition compares gmt_create against.
        startTime = DateUtils.getDbTime(databaseType,startTime);
        endTime = DateUtils.getDbTime(databaseType,endTime);

        Cnd cnd = Cnd.where("gmt_create", "between", new Object[]{startTime, endTime});
        // Ascending id puts rows in insertion order, oldest first, for the caller to plot as a
        // series.
        cnd.orderBy("id", "asc");
        return daoTemplate.query(MonitorCpuDO.class, cnd);
    }
}
