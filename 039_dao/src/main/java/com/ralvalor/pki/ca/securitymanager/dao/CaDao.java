/*
 * Spring repository for CA rows, read and inserted through daoTemplate entity mapping. It also has
 * a reset routine that replays SQL statements read from a file through the inherited executeSql.
 * Every method rethrows failures as DAOException with the cause attached.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class CaDao extends BaseJdbcDao {

    public CaDO getCaInfo() {
        try {
            // Returns the CA whose isMaster equals CaMasterEnum.YES, or null when no row is
            // flagged.
            return daoTemplate.fetch(CaDO.class, Cnd.where("isMaster", "=", CaDO.CaMasterEnum.YES.value));
        }catch (Exception e){
            throw new DAOException("获取主CA信息时数据库异常",e);
        }
    }
    /**
     * 获得所有CA信息
     * @return
     */
    public List<CaDO> getCaInfoList() {
        try {
            // A null condition applies no filter, so every ca row is returned.
            return daoTemplate.query(CaDO.class,null);
        }catch (Exception e){
            throw new DAOException("获取CA的baseDn时数据库异常",e);
        }
    }

    /**
     * 根据ID获取CA信息
     * @param id
     * @return
     */
    public CaDO getCaById(long id) {
        try {
            return daoTemplate.fetch(CaDO.class, id);
        }catch (Exception e){
            throw new DAOException("根据Id获取CA信息时数据库异常",e);
        }
    }

    /**
     * 保存CA信息
     * @param caDO
     * @return
     */
    public CaDO saveCaInfo(CaDO caDO) {
        try {
            return daoTemplate.insert(caDO);
        } catch (Exception e) {
            throw new DAOException("保存CA信息时数据库异常",e);
        }
    }

    /**
     * 逐条执行指定文件中的SQL语句以重置数据库
     */
    public void recoverSystemDb(String dbPath) {
        try {
            // Statements run in file order, each through its own executeSql call. The first
            // failure stops the loop, and this method does not undo the statements already
            // executed.
            List<String> sqlList = FileUtils.getSqlsByFile(dbPath);
            for (String sql : sqlList) {
                logger.info("执行sql语句：" + sql);
                executeSql(sql, null);
            }
        }catch (Exception e) {
            throw new DAOException("初始化过程中重置数据库部分表时数据库异常", e);
        }
    }

}
