/*
 * Tests SCEP device registration and SCEP enrolment through the RA services. The first test
 * registers a device and checks that the service refuses a repeated name and an out-of-range IP.
 * It then finds the device by name in the list and binds a template to it. The enrolment tests use
 * scepDevice to register a device bound to a template and read back its challenge. p10 wraps that
 * challenge, and optionally an extension request, in a signed PKCS#10 request for issueScepCert.
 * The service must accept a request with a printable-string challenge and an extension request,
 * and refuse one without an extension that the template marks as required.
 */
package com.ralvalor.pki.ra.service.manager.scep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceResp;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceVO;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SCEP设备：登记（IP、联系方式校验，名称唯一）、列表、绑定模板
 */
class ScepDeviceTest extends RaTestBase {

    @Autowired
    ScepDeviceService scepDeviceService;

    @Autowired
    ScepCertService scepCertService;

    @Test
    void registerScepDeviceAndBindTemplate() {
        String name = unique("scep");
        ScepDeviceVO device = new ScepDeviceVO();
        device.setScepName(name);
        device.setScepIp("192.168.1.20");
        device.setScepContact("13700137000");
        device.setScepChallenge("challenge-1");
        Result result = scepDeviceService.registerScepInfo(device);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        // Registering the identical VO a second time reuses the same name and must be refused.
        assertFalse(scepDeviceService.registerScepInfo(device).isSuccess());
        device.setScepName(unique("scep"));
        // A fresh name is set first, so only the address can cause this refusal: 300 is outside
        // the 0 to 255 range of an IPv4 octet.
        device.setScepIp("300.1.1.1");
        assertFalse(scepDeviceService.registerScepInfo(device).isSuccess());

        // The query filters on the first device's name; exactly one record is expected because the
        // second and third registrations failed and unique() gives no other test this name.
        ScepDeviceResp page = (ScepDeviceResp) scepDeviceService.getScepDeviceList(name, null, 10, 1).getInfo();
        assertEquals(1, page.getRecordCount());
        // The id is read from the table because the registration result is not used to obtain it.
        long id = jdbc.queryForObject("SELECT id FROM scep_device WHERE scep_name = ?", Long.class, name);
        // Inserts an enabled single-certificate template with automatic checking and returns its
        // number.
        String tempNo = template(1, 1);
        Result bind = scepDeviceService.saveScepTemplate(id, tempNo);
        assertTrue(bind.isSuccess(), () -> String.valueOf(bind.getErrorBean()));
        // Reading temp_no back confirms that the binding was written to the device row, not just
        // reported as a success.
        assertEquals(tempNo, jdbc.queryForObject("SELECT temp_no FROM scep_device WHERE id = ?", String.class, id));
    }

    /** 挑战值按标准以可打印串编码，扩展请求为标准的扩展序列：自动签发 */
    @Test
    void enrolsAStandardRequestWithChallenge() throws Exception {
        String challenge = scepDevice(template(1, 1));
        Extensions extensions = new Extensions(new Extension(new ASN1ObjectIdentifier("1.2.3.4"), false,
                new DEROctetString("v".getBytes())));
        // Each call gets a fresh unique transaction id; the challenge is encoded as a
        // DERPrintableString.
        Result result = scepCertService.issueScepCert(p10(new DERPrintableString(challenge), extensions), unique("tx"));
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
    }

    /** 模板要求的扩展项，请求中没有扩展请求属性：拒绝 */
    @Test
    void refusesARequestWithoutARequiredExtension() throws Exception {
        String tempNo = template(1, 1);
        jdbc.update("UPDATE cert_template SET temp_paras = ? WHERE temp_no = ?",
                "[{\"attrOid\":\"1.2.3.4\",\"attrRequired\":1}]", tempNo);
        certTempCache.updateCertTempNewStatus();
        String challenge = scepDevice(tempNo);
        assertFalse(scepCertService.issueScepCert(p10(new DEROctetString(challenge.getBytes()), null), unique("tx")).isSuccess());
    }

    /** 登记一台绑定模板的SCEP设备，返回其挑战值 */
    private String scepDevice(String tempNo) {
        // Gives the template a base DN before binding; the row is updated directly, so the cache
        // is refreshed afterwards.
        jdbc.update("UPDATE cert_template SET baseDn = 'O=Test,C=CN' WHERE temp_no = ?", tempNo);
        certTempCache.updateCertTempNewStatus();
        String name = unique("scep");
        ScepDeviceVO device = new ScepDeviceVO();
        device.setScepName(name);
        device.setScepIp("192.168.1.21");
        device.setScepContact("13700137000");
        // No challenge is set on this VO, so the value returned below is whatever the service
        // stored for the device.
        assertTrue(scepDeviceService.registerScepInfo(device).isSuccess());
        long id = jdbc.queryForObject("SELECT id FROM scep_device WHERE scep_name = ?", Long.class, name);
        assertTrue(scepDeviceService.saveScepTemplate(id, tempNo).isSuccess());
        return jdbc.queryForObject("SELECT scep_challenge FROM scep_device WHERE id = ?", String.class, id);
    }

    /**
     * Builds a PKCS#10 request for a fresh RSA 2048 key pair with a unique router CN. The given
     * value goes in as the challengePassword attribute, and an extensionRequest attribute is added
     * only when extensions is non-null. The request is signed SHA256withRSA with the new private
     * key and re-parsed from its DER encoding.
     */
    private PKCS10CertificationRequest p10(ASN1Encodable challenge, Extensions extensions) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(
                new X500Name("CN=" + unique("router") + ",O=Test,C=CN"), keys.getPublic())
                .addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, challenge);
        if (null != extensions) {
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions);
        }
        return new PKCS10CertificationRequest(builder.build(new JcaContentSignerBuilder("SHA256withRSA")
                .build(keys.getPrivate())).getEncoded());
    }
}
