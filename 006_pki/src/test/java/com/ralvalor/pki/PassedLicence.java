package com.ralvalor.pki;

import com.ralvalor.pki.common.bean.LicenseInfo;
import com.ralvalor.pki.common.config.Cache;

import java.util.Date;

import org.springframework.boot.SpringApplication;

/**
 * Test code only: starts the web system and puts it in the state a passed licence check leaves (as
 * CamsTestBase.grantLicense does), for trying the jobs behind the check by hand, e.g. the open-API SDK examples.
 */
public final class PassedLicence {

    private PassedLicence() {
    }

    public static void main(String[] args) {
        SpringApplication.run(CamsApplication.class, args);
        Cache.license = new LicenseInfo("test", new Date(0), new Date(System.currentTimeMillis() + 86400000L), 1000);
    }
}
