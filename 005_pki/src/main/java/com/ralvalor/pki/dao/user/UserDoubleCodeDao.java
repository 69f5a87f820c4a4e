/*
 * Stores per-user verification codes and marks a code as used once it has been consumed.
 */
package com.ralvalor.pki.dao.user;

import com.ralvalor.pki.common.enums.DoubleCodeIsUserdEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.UserDoubleCodeDo;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class UserDoubleCodeDao extends BaseDao {

    public UserDoubleCodeDo saveUserDoubleCode(UserDoubleCodeDo userDoubleCodeDo){
        return daoTemplate.insert(userDoubleCodeDo);
    }

    public int updateDoubleCodeStatus(UserDoubleCodeDo userDoubleCodeDo){
        // The is_use = NOT_USE condition makes the mark one-time. The call returns the number of
        // unused rows it changed, so a repeat call, or a user and code that do not match, returns
        // 0.
        String sql = "UPDATE user_double_code SET is_use = :isUsed, gmt_modified=:gmtModified WHERE user_id=:userId AND cert_verify_code=:verifyCode AND is_use = :isNotUse ";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("isUsed", DoubleCodeIsUserdEnum.USED.value);
        // gmt_modified comes from the object's getUpdateTime(), not the current time.
        parameterSource.addValue("gmtModified",userDoubleCodeDo.getUpdateTime());
        parameterSource.addValue("userId",userDoubleCodeDo.getUserId());
        parameterSource.addValue("verifyCode",userDoubleCodeDo.getCertVerifyCode());
        parameterSource.addValue("isNotUse",DoubleCodeIsUserdEnum.NOT_USE.value);
        return daoTemplate.update(sql, parameterSource);
    }

}
