package com.ralvalor.pki.ca;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.LicenseDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.LicenseDO;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseVO;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.BeanUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;

/**
 * Test code only: puts the CA in the state a passed licence check leaves (no licence can be had here, and the
 * shipped readlicense.sh refuses every licence). It does what LicenseServiceImpl.uploadLicenseFile does after the
 * reader accepted a file: a current licence row, the licence in Constants.LICENSE, and init step 0 reported.
 * main() starts the CA from the test classpath in that state, for trying the jobs behind the check by hand.
 */
public final class PassedLicence {

    private PassedLicence() {
    }

    public static void apply(ApplicationContext context) {
        LicenseDao licenseDao = context.getBean(LicenseDao.class);
        LicenseDO current = licenseDao.queryCurrent();
        if (null == current) {
            LicenseDO licenseDO = new LicenseDO();
            licenseDO.setFileName("test.lic");
            licenseDO.setFileHash("test");
            licenseDO.setBeginTime(new Date(System.currentTimeMillis() - 86400000L));
            licenseDO.setEndTime(new Date(System.currentTimeMillis() + 365 * 86400000L));
            licenseDO.setMaxCertCount(100000);
            licenseDO.setIsCurrent(LicenseDO.IsCurrentEnum.YES.getValue());
            licenseDO.setGmtCreate(new Date());
            licenseDao.save(licenseDO);
            current = licenseDao.queryCurrent();
        }
        LicenseVO licenseVO = new LicenseVO();
        BeanUtils.copyProperties(current, licenseVO);
        licenseVO.setNeedLicense(LicenseVO.IsNeedLicense.YES.getValue());
        licenseVO.setCurrentCertCount(new AtomicInteger(licenseDao.queryCountCert()));
        Constants.LICENSE = licenseVO;
        if (context.getBean(ConfigFileService.class).verifyCurInitStep(Constants.CA_INIT_STEP_INIT_LICENSE)) {
            context.getBean(InitService.class).reportInitStep(Constants.CA_INIT_STEP_INIT_LICENSE);
        }
    }

    public static void main(String[] args) {
        apply(SpringApplication.run(CaServerApplication.class, args));
    }
}
