/*
 * Data access for the scep_device table, covering inserts, a count by exact name, a filtered and
 * paged listing, and lookups by id or challenge. It also updates a device's template number and
 * lists every device. Entity calls and named-parameter SQL both go through the inherited
 * daoTemplate, while the paged listing uses the inherited queryForInt and queryForList helpers.
 * Most failures are wrapped in DAOException, but a challenge lookup with no match and any data
 * access failure in the full listing return null instead.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.ScepDeviceDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ScepDeviceDAO extends BaseJdbcDao {

    /**
     * Returns whatever daoTemplate.insert gives back for the entity, and wraps any failure in
     * DAOException.
     */
    public ScepDeviceDO insertScepDevice(ScepDeviceDO scepDeviceDO) {
        try {
            return daoTemplate.insert(scepDeviceDO) ;
        } catch (Exception e) {
            throw new DAOException("保存SCEP设备注册时数据库异常", e);
        }
    }

    /**
     * Counts rows whose scep_name equals the argument exactly, with no wildcards, so the result is
     * 0 when the name is unused.
     */
    public int verifyScepName(String scepName) {
        try {
            StringBuilder sql = new StringBuilder("SELECT COUNT(0) FROM scep_device WHERE scep_name =:scepName") ;
            MapSqlParameterSource params = new MapSqlParameterSource() ;
            params.addValue("scepName", scepName) ;
            return daoTemplate.queryForInt(sql.toString(), params) ;
        } catch (Exception e) {
            throw new DAOException("SCEP设备名称是否存在校验数据库异常", e);
        }
    }

    /**
     * Builds one shared FROM/WHERE/ORDER BY fragment, appends it to the count query, then adds
     * LIMIT and appends it to the select query, so the count covers all matching rows rather than
     * one page.
     */
    public PageInfo<ScepDeviceDO> getScepDeviceList(String scepName, String scepChallenge, Integer pageSize, Integer pageNo) {
        StringBuilder countSql  = new StringBuilder("SELECT COUNT(0)") ;
        StringBuilder selectSql = new StringBuilder() ;
        selectSql.append("SELECT id , scep_name AS scepName, scep_challenge AS scepChallenge, scep_ip AS scepIp, temp_no AS tempNo") ;
        selectSql.append(", scep_contact AS scepContact, gmt_create AS gmtCreate") ;
        StringBuilder fromSql   = new StringBuilder() ;
        MapSqlParameterSource params = new MapSqlParameterSource() ;
        // 筛选SQL条件
        fromSql.append(" FROM scep_device ") ;
        // The always-true condition lets each optional filter below start with AND whether or not
        // an earlier filter was added.
        fromSql.append(" WHERE 1 = 1 ") ;
        // Blank filters are skipped, and others become substring matches, so "abc" is bound as
        // "%abc%".
        if (StringUtils.isNotBlank(scepName)) {
            fromSql.append(" AND scep_name like :scepName") ;
            params.addValue("scepName", "%" + scepName + "%") ;
        }
        if (StringUtils.isNotBlank(scepChallenge)) {
            fromSql.append(" AND scep_challenge like :scepChallenge") ;
            params.addValue("scepChallenge", "%" + scepChallenge + "%") ;
        }
        fromSql.append(" ORDER BY gmt_create DESC ");
        // 查询总记录数
        countSql.append(fromSql) ;
        try {
            // The total row count is passed to PageInfo before the offset is read, because the
            // offset and page size used in LIMIT come from that page object.
            PageInfo<ScepDeviceDO> page = new PageInfo<ScepDeviceDO>(pageNo, pageSize, queryForInt(countSql.toString(), params)) ;
            // 查询数据列表
            fromSql.append(" LIMIT :offset, :pageSize") ;
            params.addValue("offset", page.getOffset()) ;
            params.addValue("pageSize", page.getPageSize()) ;

            selectSql.append(fromSql) ;
            page.setList(queryForList(selectSql.toString(), params, BeanPropertyRowMapper.newInstance(ScepDeviceDO.class))) ;

            return page ;
        } catch (Exception e) {
            throw new DAOException("获取SCEP设备列表信息数据库异常", e);
        }

    }

    /**
     * 根据scep注册设备id，查询对应的信息
     * @param id
     * @return
     */
    public ScepDeviceDO getScepDeviceById(Long id) {
        try {
            return daoTemplate.fetch(ScepDeviceDO.class, Cnd.where("id", "=", id));
        } catch (Exception e) {
            throw new DAOException("获取SCEP设备详情数据库异常", e);
        }
    }

    /**
     * Sets temp_no and writes the date argument to gmt_update, returning the affected row count,
     * which is 0 when no row has that id.
     */
    public int updateScepTempById(Long id, String tempNo, Date data) {
        try {
            String sql = " UPDATE scep_device SET temp_no = :tempNo, gmt_update = :data WHERE id = :id " ;
            MapSqlParameterSource params = new MapSqlParameterSource() ;
            params.addValue("id", id);
            params.addValue("tempNo", tempNo);
            params.addValue("data", data);
            return daoTemplate.update(sql, params);
        } catch (Exception e) {
            throw new DAOException("保存/更新关联模板编号数据库异常", e);
        }
    }

    /**
     * A challenge with no matching device returns null. Any other data access failure is thrown
     * as a DAOException.
     */
    public ScepDeviceDO getScepByChallenge(String challenge) {
        try {
            String sql = "SELECT id, scep_name AS scepName, scep_challenge AS scepChallenge, temp_no AS tempNo FROM scep_device WHERE scep_challenge = :challenge" ;
            MapSqlParameterSource params = new MapSqlParameterSource() ;
            params.addValue("challenge", challenge);
            ScepDeviceDO sceyDeviceDO = daoTemplate.queryForObject(sql, params, BeanPropertyRowMapper.newInstance(ScepDeviceDO.class));
            return sceyDeviceDO ;
        } catch (EmptyResultDataAccessException e) {
            return null ;
        } catch (DataAccessException e) {
            throw new DAOException("根据challenge获取SCEP设备数据库异常", e);
        }
    }

    /**
     * Returns every device with only id, name, challenge and template number mapped, or null
     * rather than an empty list when a DataAccessException occurs.
     */
    public List<ScepDeviceDO> listScepDevices() {
        try {
            String sql = "SELECT id, scep_name AS scepName, scep_challenge AS scepChallenge, temp_no AS tempNo FROM scep_device " ;
            MapSqlParameterSource params = new MapSqlParameterSource() ;
            return daoTemplate.queryForList(sql, params, BeanPropertyRowMapper.newInstance(ScepDeviceDO.class));
        } catch (DataAccessException e) {
            return null ;
        }

    }
}
