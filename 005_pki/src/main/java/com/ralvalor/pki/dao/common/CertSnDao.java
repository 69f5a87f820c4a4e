/*
 * Issues certificate serial numbers: each call inserts a CertSnDO row stamped with the current
 * time and turns the generated row id into the serial.
 */
package com.ralvalor.pki.dao.common;

import com.ralvalor.pki.common.util.SnUtil;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.CertSnDO;

import java.math.BigInteger;
import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * @Description: 证书sn号生成管理
 */
@Repository
public class CertSnDao extends BaseDao {

    public BigInteger getSn(){
        Date now = new Date();
        CertSnDO certSnDO = new CertSnDO(now);
        certSnDO = daoTemplate.insert(certSnDO);
        // Uses the object returned by insert, which must carry the database-generated id; that id
        // is passed through SnUtil.generateNoPaddingZeroSn to form the serial.
        return SnUtil.generateNoPaddingZeroSn(certSnDO.getId());
    }
}
