/*
 * Reads and writes the audit parameters for archiving and periodic audit, kept in the
 * archiveConfigBean section of config.json through SystemService. Reading copies the stored bean
 * into a view object. Saving rebuilds the bean from the view, derives the monthly archive cron and
 * writes the whole config back. It then updates the in-process copy and publishes two change
 * notices on the system notice channel; those last steps run only after the file write succeeds.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.constants.RedisConstants;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.ArchiveConfigBean;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.RaRedisKey;
import com.ralvalor.pki.ra.service.manager.system.SystemService;
import com.ralvalor.pki.ra.service.manager.system.bean.ArchiveConfigVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 审计参数（归档、周期审计）配置：存于config.json的archiveConfigBean，
 * 保存后发布系统通知，由各节点的订阅线程重新加载自动归档与周期审计任务
 */
@Service
public class ArchiveConfigServiceImpl implements ArchiveConfigService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    SystemService systemService;

    @Autowired
    RedisClient redisClient;

    @Override
    public Result getArchiveConfig() {
        Config config;
        try {
            config = systemService.getConfigFile("config.json");
        } catch (Exception e) {
            logger.error("获取审计参数配置异常", e);
            return Result.failure(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
        }
        ArchiveConfigVO vo = new ArchiveConfigVO();
        // A missing config or section is not an error: the caller gets a view whose fields keep
        // their default values.
        if (null != config && null != config.getArchiveConfigBean()) {
            BeanUtils.copyProperties(config.getArchiveConfigBean(), vo);
        }
        return Result.success(vo);
    }

    @Override
    public Result saveArchiveConfig(ArchiveConfigVO vo) {
        ArchiveConfigBean archiveConfigBean = new ArchiveConfigBean();
        // The cron is set after the copy, so the stored expression is always derived from the
        // period, whatever the view carried.
        BeanUtils.copyProperties(vo, archiveConfigBean);
        // 每月autoArchivePeriod号21点自动归档
        archiveConfigBean.setAutoArchiveCron("0 0 21 " + vo.getAutoArchivePeriod() + " * ?");
        try {
            Config config = systemService.getConfigFile("config.json");
            if (null == config) {
                return Result.failure(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            }
            // Only the archive section is replaced; every other section of the loaded config is
            // written back as it was read.
            config.setArchiveConfigBean(archiveConfigBean);
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.error("保存审计参数配置异常", e);
            return Result.failure(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
        }
        // The in-memory copy and the notices come after the file write. A failed write therefore
        // leaves this process and the subscribers on the old settings.
        CommonVariable.setArchiveConfig(archiveConfigBean);
        // Both notices go out on every save, even when only one group of settings changed.
        redisClient.publish(RaRedisKey.CHANNEL_SYSTEM_NOTICE, RedisConstants.NOTICE_AUDIT_CONFIG_CHANGED);
        redisClient.publish(RaRedisKey.CHANNEL_SYSTEM_NOTICE, RedisConstants.NOTICE_PERIOD_CONFIG_CHANGED);
        return Result.success();
    }
}
