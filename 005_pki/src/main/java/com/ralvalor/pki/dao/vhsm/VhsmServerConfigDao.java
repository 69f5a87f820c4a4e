/*
 * Stores VHSM server configurations through the daoTemplate inherited from BaseDao. save inserts
 * or updates one row, getById and getAll read rows, and setCurrent moves the in-use mark so that
 * afterwards only the chosen row carries IS.
 */
package com.ralvalor.pki.dao.vhsm;

import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.VhsmServerConfigDO;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * VHSM服务器配置：vhsm_server_config
 */
@Repository
public class VhsmServerConfigDao extends BaseDao {

    public VhsmServerConfigDO save(VhsmServerConfigDO configDO) {
        configDO.setGmtModified(new Date());
        // A null id means a new row. Both timestamps then share one Date, and status is forced to
        // NOT whatever the caller set, so a new config becomes current only through setCurrent.
        if (null == configDO.getId()) {
            configDO.setGmtCreate(configDO.getGmtModified());
            configDO.setStatus(IsOrNotEnum.NOT.value);
            return daoTemplate.insert(configDO);
        }
        daoTemplate.updateIgnoreNull(configDO);
        return configDO;
    }

    public VhsmServerConfigDO getById(Long id) {
        return daoTemplate.fetch(VhsmServerConfigDO.class, id.longValue());
    }

    public List<VhsmServerConfigDO> getAll() {
        return daoTemplate.query(VhsmServerConfigDO.class, Cnd.orderBy().asc("id"));
    }

    /**
     * 将指定配置设为当前使用，其余设为不使用
     */
    public void setCurrent(Long id) {
        // Every other row is cleared before the target is marked. If the id matches no row, all
        // rows end up NOT. The strings are column names, not field names.
        daoTemplate.update(VhsmServerConfigDO.class, Chain.make("status", IsOrNotEnum.NOT.value),
                Cnd.where("id", "!=", id));
        daoTemplate.update(VhsmServerConfigDO.class, Chain.make("status", IsOrNotEnum.IS.value)
                .add("gmt_modified", new Date()), Cnd.where("id", "=", id));
    }
}
