/*
 * Registers the Bouncy Castle security provider when the class is loaded, and offers checks on a
 * CA info object that return fixed answers: the signing checks and the old-version check report
 * false, and the publish check reports true. It implements CommandLineRunner, but its run method
 * does nothing, and it carries no component annotation.
 */
package com.ralvalor.pki.ca.crl.util;

import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.env.Environment;

@Deprecated
public class CrlThreadUtil implements CommandLineRunner {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static boolean flag = true;

    @Autowired
    private Environment environment;

    static{
        // Runs once per class load. Security.addProvider leaves the provider list unchanged and
        // returns -1 if a provider with that name is already installed, so a provider added
        // elsewhere is not duplicated.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public void run(String... args) throws Exception {

    }

    public boolean checkIsSignCrl(CaInfoVO caInfoVO) throws Exception {
        return false;
    }

    public boolean checkCrlPublish(CaInfoVO caInfoVO) throws Exception {
        return true;
    }

    public boolean compatibleOldVerison(CaInfoVO caInfoVO) throws Exception {
        return false;
    }

    public boolean checkIsSignDrl(CaInfoVO caInfoVO) throws Exception {
        return false;
    }

}
