/*
 * Reads and writes CA rows through the inherited daoTemplate, telling the master CA (selected by
 * isMaster) apart from user CAs, which the queries pick out by excluding isMaster 1. Entity-style
 * calls build Nutz Cnd conditions on CaDO fields, while the user-CA list and the CA-id lookup run
 * named-parameter SQL mapped onto DTOs or a single column. Each method wraps any exception in
 * DAOException with a context message, so callers deal with one exception type. recoverSystemDb
 * stands apart: during initialization it replays statements read from a SQL file.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.securitymanager.dao.dto.UserCaDTO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Package: com.ralvalor.pki.ca.securitymanager.dao
 * <p>
 * @Description: Ca 相关的数据处理
 */
@Repository
public class CaDao extends BaseJdbcDao {

    public CaDO getAdminCaInfo() {
        try {
            // Matches isMaster against the YES value of CaDO.CaMasterEnum, whereas getCaInfoList
            // and getCaByCaName compare isMaster with the literal 1.
            return daoTemplate.fetch(CaDO.class, Cnd.where("isMaster", "=", CaDO.CaMasterEnum.YES.getValue()));
        } catch (Exception e) {
            throw new DAOException("获取管理CA信息时数据库异常", e);
        }
    }

    public int updateCaInfo(CaDO caDO) {
        try {
            // The int from updateIgnoreNull is handed straight back, and any failure becomes a
            // DAOException.
            return daoTemplate.updateIgnoreNull(caDO);
        } catch (Exception e) {
            throw new DAOException("更新CA信息失败", e);
        }
    }


    /**
     * 根据模版crl id 查询所有的关联用户CA 的 Id
     *
     * @param crlTempId
     * @return
     */
    public List<Long> queryUserCaIdByCrlTempId(Long crlTempId) {
        try {
            String sql = "";
            MapSqlParameterSource params = new MapSqlParameterSource();
            // The id is bound under the name crlTempId, and SingleColumnRowMapper reads the one
            // column of each row as a Long into the returned list.
            params.addValue("crlTempId", crlTempId);
            List<Long> userCaIdList = daoTemplate.queryForList(sql, params,
                    SingleColumnRowMapper.newInstance(Long.class));
            return userCaIdList;
        } catch (Exception e) {
            throw new DAOException("获取用户CA的Id集合数据库异常", e);
        }
    }

    /**
     * 查询所有用户CA基础信息
     *
     * @param caType
     * @param keyAlg
     * @return
     */
    public List<UserCaDTO> queryUserCaBaseInfo(Integer caType, Integer keyAlg) {
        try {
            // Joins each CA to its certificate rows and keeps only CAs with is_master other than 1
            // whose certificate has status 1 and is_current 1; the column aliases match UserCaDTO
            // properties so BeanPropertyRowMapper can fill them.
            String sql = "SELECT\n" +
                    "  ca.id AS userCaId,\n" +
                    "  ca.name AS userCaName,\n" +
                    "  ca.key_alg AS keyAlg,\n" +
                    "  ca_cert.sign_alg AS signAlg,\n" +
                    "  ca.type AS caType,\n" +
                    "  ca_cert.subject AS subjectDn\n" +
                    "FROM\n" +
                    "  ca,\n" +
                    "  ca_cert\n" +
                    "WHERE ca.id = ca_cert.ca_id\n" +
                    "  AND ca.is_master != 1\n" +
                    "  AND ca_cert.status = 1\n" +
                    "  AND ca_cert.`is_current`=1 ";
            // Both filters are optional: a null argument adds no clause, so
            // queryUserCaBaseInfo(null, null) lists every current user CA, and caType=2 with
            // keyAlg null appends only the type condition.
            if (caType != null) {
                sql += " AND ca.type = :caType ";
            }
            if (keyAlg != null) {
                sql += "  AND ca.key_alg=:keyAlg ";
            }

            // Both names are bound even when null; a value whose clause was not appended is never
            // referenced by the SQL.
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("caType", caType);
            params.addValue("keyAlg", keyAlg);
            List<UserCaDTO> userCaDTOS = daoTemplate.queryForList(sql, params,
                    BeanPropertyRowMapper.newInstance(UserCaDTO.class));
            return userCaDTOS;
        } catch (Exception e) {
            throw new DAOException("获取用户CA的基础信息时数据库异常", e);
        }
    }


    /**
     * 获取 isMaster 为 1 的CA信息列表
     *
     * @return
     */
    public List<CaDO> getCaInfoList() {
        try {

            // Returns every row whose isMaster equals the literal 1 as a list, unlike the single
            // row fetched by getAdminCaInfo.
            return daoTemplate.query(CaDO.class, Cnd.where("isMaster", "=", 1));

        } catch (Exception e) {
            throw new DAOException("获取CA的baseDn时数据库异常", e);
        }
    }

    public CaDO getCaById(long id) {
        try {
            return daoTemplate.fetch(CaDO.class, id);
        } catch (Exception e) {
            throw new DAOException("根据Id获取CA信息时数据库异常", e);
        }
    }

    public CaDO getCaByCaName(String caName) {
        try {
            // The name match is limited to rows whose isMaster is not 1, so a name lookup never
            // returns the master CA.
            return daoTemplate.fetch(CaDO.class, Cnd.where("name", "=", caName)
                    .and("isMaster", "!=", 1));
        } catch (Exception e) {
            throw new DAOException("根据用户CA名称获取CA信息数据库异常", e);
        }
    }


    /**
     * 保存CA 信息
     *
     * @param caDO
     * @return
     */
    public CaDO saveCaInfo(CaDO caDO) {
        try {
            return daoTemplate.insert(caDO);
        } catch (Exception e) {
            throw new DAOException("保存CA信息时数据库异常", e);
        }
    }


    /**
     * 初始化过程中执行SQL文件中的语句重置数据库部分表
     *
     * @param dbPath
     */
    public void recoverSystemDb(String dbPath) {
        try {
            // FileUtils turns the file at dbPath into a list of statements that run one by one in
            // list order; the first failing statement ends the loop and is rethrown as
            // DAOException, and no transaction is opened in this method.
            List<String> sqlList = FileUtils.getSqlsByFile(dbPath);
            for (String sql : sqlList) {
                logger.info("执行sql语句：{}", sql);
                // Each statement runs without parameters.
                this.executeSql(sql, null);
            }
        } catch (Exception e) {
            throw new DAOException("初始化过程中重置数据库部分表时数据库异常", e);
        }
    }

    public void deleteCaById(long userCaId) {
        try {
            daoTemplate.delete(CaDO.class, userCaId);
        } catch (Exception e) {
            throw new DAOException("删除未导入证书的用户CA信息时数据库异常", e);
        }
    }
}
