/*
 * Assembles the home page's basic figures in one call, reading each value fresh with nothing
 * cached. The figures are the JVM start time and uptime from the runtime MXBean, the number of
 * active Shiro sessions, the device user count, and the total and normal certificate counts.
 */
package com.ralvalor.pki.service.home;

import com.ralvalor.pki.api.home.SummaryService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.user.DeviceUserDao;
import com.ralvalor.pki.vo.home.BasicVO;

import java.lang.management.ManagementFactory;

import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 首页基本信息
 */
@Service
public class SummaryServiceImpl implements SummaryService {

    @Autowired
    private CertDao certDao;

    @Autowired
    private DeviceUserDao deviceUserDao;

    @Autowired
    private SessionDAO sessionDAO;

    /**
     * 系统启动时间、运行时长（毫秒）、在线会话数、设备用户数、证书总数、正常证书数
     */
    @Override
    public Result getBasic() {
        BasicVO basicVO = new BasicVO();
        // Start time is in epoch milliseconds and uptime is in milliseconds since that start. Both
        // describe this JVM process, not the host.
        basicVO.setCreateTime(ManagementFactory.getRuntimeMXBean().getStartTime());
        basicVO.setRunTime(ManagementFactory.getRuntimeMXBean().getUptime());
        // This counts every active session held by the session DAO, not distinct users.
        basicVO.setClientOnlineCount((long) sessionDAO.getActiveSessions().size());
        basicVO.setClientCreateCount(deviceUserDao.count().longValue());
        basicVO.setCertCreateCount(certDao.getCount().longValue());
        basicVO.setCertNormalCount(certDao.getCountByStatus(CertStatusEnum.NORMAL.value).longValue());
        return Result.success(basicVO);
    }
}
