/*
 * Stores and consumes pairs of a reference code and an authorization code in the double_code
 * table. checkDoubleCode counts unused rows that match both codes. The two updateStatus overloads
 * set is_use to 1, one by both codes and one by the authorization code alone. getDoubleCode looks
 * a row up by auth_code.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.commonenum.DoubleCodeUseEnum;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.DoubleCodeDO;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Description 两码功能dao层
 */
@Repository
public class DoubleCodeDao extends BaseJdbcDao {

    public void InsertDouble(DoubleCodeDO doubleCodeDO){
        try {
            daoTemplate.insert(doubleCodeDO);
        }catch (Exception e){
            throw new DAOException("插入两码失败",e);
        }
    }

    public boolean checkDoubleCode(String  refCode, String authCode) {
        try {
            // refCode is parsed to a long before matching, so a null or non-numeric value raises
            // NumberFormatException, which is rewrapped as DAOException. Any match count above
            // zero gives true.
            int result = daoTemplate.count(DoubleCodeDO.class,
                    Cnd.where("is_use", "=", DoubleCodeUseEnum.NOT_USE.id).and("ref_code", "=", Long.parseLong(refCode))
                            .and("auth_code", "=", authCode));
            return result != 0;
        }catch (NumberFormatException e){
            throw new DAOException("检查两码是否有效失败",e);
        }
        }


    public void updateStatus(String refCode, String authCode) {
        try {
            String sql = "UPDATE double_code SET is_use = 1 WHERE ref_code =:refCode AND auth_code =:authCode";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("refCode", refCode);
            params.addValue("authCode", authCode);
            daoTemplate.executeSql(sql, params);
        }catch (Exception e){
            throw new DAOException("更新两码有效性失败",e);
        }

    }
    public void updateStatus(String authCode){
        try {
            // Matches on auth_code only, so every row carrying that authorization code is marked,
            // whatever its ref_code.
            String sql = "UPDATE double_code SET is_use = 1 WHERE  auth_code =:authCode";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("authCode", authCode);
            daoTemplate.executeSql(sql, params);
        }catch (Exception e){
            throw new DAOException("更新两码有效性失败",e);
        }

    }

    public DoubleCodeDO getDoubleCode(String applyNo) {
        // The applyNo argument is compared against the auth_code column.
        return daoTemplate.fetch(DoubleCodeDO.class, Cnd.where(
                "auth_code", "=", applyNo));
    }
}
