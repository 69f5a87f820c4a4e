/*
 * Spring service that stores VHSM server configurations through VhsmServerConfigDao, marks one as
 * current and lists them. switchConfig and saveConfig are annotated for operation logging and
 * return ResultWithLogContent, pairing the result with a log message naming the affected
 * configuration. getConfig returns every stored configuration without logging.
 */
package com.ralvalor.pki.service.vhsm;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.airissue.VhsmServerConfigService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.vhsm.VhsmServerConfigDao;
import com.ralvalor.pki.models.VhsmServerConfigDO;
import com.ralvalor.pki.vo.airissue.VhsmConfigVO;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * VHSM服务器配置：保存、切换当前使用的配置、查看
 */
@Service
public class VhsmServerConfigServiceImpl implements VhsmServerConfigService {

    @Autowired
    private VhsmServerConfigDao vhsmServerConfigDao;

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "切换VHSM服务器配置")
    public Result switchConfig(Integer id) {
        // The Integer id is unboxed to long for the lookup.
        VhsmServerConfigDO configDO = vhsmServerConfigDao.getById(id.longValue());
        if (null == configDO) {
            return Result.failure(ErrorEnum.VHSM_CONFIG_NOT_EXIST);
        }
        // The current configuration changes only after the record has been found.
        vhsmServerConfigDao.setCurrent(configDO.getId());
        return new ResultWithLogContent(Result.success(), "切换VHSM服务器配置：" + configDO.getName());
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "保存VHSM服务器配置")
    public Result saveConfig(VhsmConfigVO vhsmConfigVO) {
        // A non-null id means an update and must refer to an existing record; a null id creates a
        // new one.
        if (null != vhsmConfigVO.getId() && null == vhsmServerConfigDao.getById(vhsmConfigVO.getId())) {
            return Result.failure(ErrorEnum.VHSM_CONFIG_NOT_EXIST);
        }
        VhsmServerConfigDO configDO = new VhsmServerConfigDO();
        // Properties are copied by matching name, so VO and DO property names must stay aligned.
        BeanUtils.copyProperties(vhsmConfigVO, configDO);
        // The saved entity is reassigned so a newly generated id is returned and logged.
        configDO = vhsmServerConfigDao.save(configDO);
        return new ResultWithLogContent(Result.success(configDO.getId()),
                "保存VHSM服务器配置：" + configDO.getName() + " " + configDO.getIp() + ":" + configDO.getPort());
    }

    @Override
    public Result getConfig() {
        return Result.success(vhsmServerConfigDao.getAll());
    }
}
