/*
 * Creates the pair of codes used for certificate download: the application number becomes the
 * authorization code and a user id becomes the reference code. The one-argument overload looks up
 * the applicant's user id and hands it to the two-argument overload. That overload stores a
 * not-yet-used record through the DAO, then returns the same pair with the reference code as text.
 */
package com.ralvalor.pki.ra.service.manager;

import com.ralvalor.pki.ra.core.commonenum.DoubleCodeUseEnum;
import com.ralvalor.pki.ra.manager.dao.CertApplyDao;
import com.ralvalor.pki.ra.manager.dao.DoubleCodeDao;
import com.ralvalor.pki.ra.manager.dao.model.DoubleCodeDO;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公共服务：证书下载用的两码（参考码为申请用户id，授权码为申请编号）
 */
@Service
public class CommonServiceImpl implements CommonService {

    @Autowired
    CertApplyDao certApplyDao;

    @Autowired
    DoubleCodeDao doubleCodeDao;

    /**
     * 为申请生成两码，参考码取申请所属用户的id
     *
     * @param certSN 申请编号
     */
    @Override
    public DoubleCode createDoubleCode(String certSN) {
        return createDoubleCode(certSN, certApplyDao.getUserIdByApplyNo(certSN));
    }

    /**
     * 生成并保存未使用的两码
     *
     * @param certSN 授权码（申请编号）
     * @param certId 参考码（用户id）
     */
    @Override
    public DoubleCode createDoubleCode(String certSN, Long certId) {
        DoubleCodeDO doubleCodeDO = new DoubleCodeDO();
        doubleCodeDO.setRefCode(certId);
        doubleCodeDO.setAuthCode(certSN);
        doubleCodeDO.setIsUse(DoubleCodeUseEnum.NOT_USE.id);
        // The record is written before the returned bean is built. If the insert fails, the
        // exception propagates and no pair is returned.
        doubleCodeDao.InsertDouble(doubleCodeDO);

        DoubleCode doubleCode = new DoubleCode();
        doubleCode.setRefCode(String.valueOf(certId));
        doubleCode.setAuthCode(certSN);
        return doubleCode;
    }
}
