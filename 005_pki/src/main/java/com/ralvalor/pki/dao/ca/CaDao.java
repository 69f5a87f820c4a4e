/*
 * Stores and looks up rows of the ca table through the inherited daoTemplate, filtering by system
 * type, the is_current flag and serial number, and deletes every row of a given system type.
 */
package com.ralvalor.pki.dao.ca;

import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.CaDO;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CaDao extends BaseDao {

    public CaDO insert(CaDO caDO) {
        return daoTemplate.insert(caDO);
    }

    /**
     * Matches only rows flagged current via IsOrNotEnum.IS; the sn filter narrows the result to
     * the CA with that serial within the system type.
     */
    public CaDO queryBySystemType(SystemEnum systemType, String sn) {
        Cnd cnd = Cnd.where("system_type", "=", systemType.type)
                .and("is_current", "=", IsOrNotEnum.IS.value)
                .and("sn", "=", sn);
        return daoTemplate.fetch(CaDO.class, cnd);
    }

    public List<CaDO> queryBySystemTypes(SystemEnum systemType) {
        Cnd cnd = Cnd.where("system_type", "=", systemType.type)
                .and("is_current", "=", IsOrNotEnum.IS.value);
        return daoTemplate.query(CaDO.class, cnd);
    }

    /**
     * Takes the raw integer type instead of SystemEnum and ignores is_current, so current and
     * non-current rows alike are removed; the result is whatever executeSql reports.
     */
    public int delete(int systemType) {
        String sql = "DELETE FROM ca WHERE system_type=:systemType";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("systemType", systemType);
        return daoTemplate.executeSql(sql, params);
    }

}
