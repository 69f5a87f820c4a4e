/*
 * Issues CRL serial numbers by inserting a timestamped CrlSnDO row and returning its generated id
 * unchanged as a BigInteger.
 */
package com.ralvalor.pki.dao.crl;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.CrlSnDO;

import java.math.BigInteger;
import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * @Description: crl sn号生成管理
 */
@Repository
public class CrlSnDao extends BaseDao {

    public BigInteger getSn(){
        Date now = new Date();
        CrlSnDO crlSnDO = new CrlSnDO(now);
        crlSnDO = daoTemplate.insert(crlSnDO);
        return BigInteger.valueOf(crlSnDO.getId());
    }
}
