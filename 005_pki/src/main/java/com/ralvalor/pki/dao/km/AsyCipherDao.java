/*
 * Manages a pool of pre-generated asymmetric key pairs in asy_cipher, where use_status marks each
 * pair as used or not used. Callers fetch unused keys for one algorithm and key size, then mark
 * them with updateUseStatus. updateCertSnById later binds a key to a certificate serial and its
 * validity window. updateUsedStatusWithNoUser returns keys that were marked used but never got a
 * sign_sn back to the unused pool. notUseCounts reports how many unused keys of a kind remain.
 */
package com.ralvalor.pki.dao.km;

import com.ralvalor.pki.common.enums.UseStatusEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.dao.km.models.AsyCipherDO;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Description: 非对称加密
 */
@Repository
public class AsyCipherDao extends BaseDao {

    /**
     * 保存
     * @param asyCipherDO
     * @return
     */
    public AsyCipherDO save(AsyCipherDO asyCipherDO) {
        return daoTemplate.insert(asyCipherDO);
    }

    /**
     * 保存
     * @param asyCipherDOList
     */
    public void save(List<AsyCipherDO> asyCipherDOList) {
        daoTemplate.insert(asyCipherDOList);
    }


    /**
     * 获取未使用的非对称密钥
     * @param alg
     * @param algLength
     * @param counts
     * @return
     */
    public List<AsyCipherDO> queryNotUsedAsyCiphers(int alg, int algLength, int counts) {
        // Matches on both algorithm and private key size, so a key of the right algorithm but
        // another length is not picked.
        Cnd cnd = Cnd.where("public_key_alg","=",alg).
                and("private_key_size", "=",algLength).and("use_status","=", UseStatusEnum.IS_NOT_USED.value)
                .limit(1,counts);
        List<AsyCipherDO> asyCipherDOS = daoTemplate.query(AsyCipherDO.class, cnd);
        return asyCipherDOS;
    }

    /**
     * 更新使用状态
     * @param asyCipherDOS
     */
    public int[] updateUseStatus(List<AsyCipherDO> asyCipherDOS, int status) {
        Date nowTime = new Date();
        String sql = "UPDATE asy_cipher SET use_status = :useStatus, gmt_modified= :gmtModified " +
                "WHERE id =:id";
        // One parameter set is built per key, all sharing the same status and one timestamp taken
        // before the loop.
        MapSqlParameterSource[] parameterSourceList = new MapSqlParameterSource[asyCipherDOS.size()];
        for(int i = 0 ;i < asyCipherDOS.size() ; i++){
            AsyCipherDO asyCipherDO = asyCipherDOS.get(i);
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("useStatus",status);
            parameterSource.addValue("gmtModified",nowTime);
            parameterSource.addValue("id",asyCipherDO.getId());
            parameterSourceList[i] = parameterSource;
        }
        // An empty list skips the batch and returns a single zero instead of an empty array.
        if(0 != asyCipherDOS.size()) {
            return daoTemplate.batch(sql, parameterSourceList);
        }
        return new int[] {0};
    }

    /**
     * 查询未使用的非对称密钥数量
     */
    public int notUseCounts(int alg, int algLenth) {
        Cnd cnd = Cnd.where("public_key_alg", "=", alg).
                and("private_key_size", "=", algLenth).and("use_status", "=", UseStatusEnum.IS_NOT_USED.value);
        // The count uses the same algorithm, size and unused filters as queryNotUsedAsyCiphers, so
        // it bounds what that query can return.
        return daoTemplate.count(AsyCipherDO.class, cnd);
    }

    /**
     * 更新已被使用状态为标记，但实际上却不被使用的数据
     */
    public void updateUsedStatusWithNoUser() {
        // A key counts as orphaned when its status is used but no certificate serial was stored.
        // Such keys are reset to unused so they can be handed out again.
        String sql = "UPDATE asy_cipher SET use_status = :notUseStatus WHERE sign_sn is NULL AND use_status = :isUseStatus";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("notUseStatus", UseStatusEnum.IS_NOT_USED.value);
        parameterSource.addValue("isUseStatus", UseStatusEnum.IS_USED.value);
        daoTemplate.update(sql, parameterSource);
    }

    /**
     * 更新证书信息
     */
    public void updateCertSnById(Long id, String certSn, Date notBefore, Date notAfter) {
        // Binding a certificate also sets use_status to used, so this one call both reserves the
        // key and records its serial and validity dates; gmt_modified gets the current time.
        String sql = "UPDATE asy_cipher " +
                "SET use_status =:useStatus, sign_sn =:signSn, not_before_time =:notBefore, not_after_time=:notAfter, gmt_modified=:updateTime " +
                "WHERE id=:id ";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("useStatus",UseStatusEnum.IS_USED.value);
        parameterSource.addValue("signSn",certSn);
        parameterSource.addValue("notBefore",notBefore);
        parameterSource.addValue("notAfter",notAfter);
        parameterSource.addValue("updateTime", new Date());
        parameterSource.addValue("id",id);
        daoTemplate.update(sql, parameterSource);
    }

}
