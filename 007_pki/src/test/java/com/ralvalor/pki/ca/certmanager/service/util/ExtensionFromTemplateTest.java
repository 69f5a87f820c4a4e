/*
 * Checks how a certificate template's extension list and the request's extension parameters become
 * X.509 extensions. TemplateParamsUtil.validity parses the request's JSON parameter list against
 * the template and, on success, gives a map keyed by OID. ExtensionUtil.changeExtensionFormat then
 * turns the template plus that map into extensions for either the signing or the encryption
 * certificate. Further tests cover CRL distribution points without a URL, custom value encoding
 * and name constraints parsing.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

/**
 * 依据证书模板与签发请求中的扩展项参数生成证书扩展项
 */
class ExtensionFromTemplateTest {

    /**
     * A template extension whose value the request must supply; the tests use it as the one
     * required input.
     */
    private static final String IC_REGISTRATION_NUMBER = "1.2.156.10260.4.1.3";

    /**
     * Builds one template extension, with the OID doubling as its name. The tests show that
     * critical 1 makes the extension critical and 2 does not, and that isInput 1 marks a value the
     * request must supply.
     */
    private static ExtensionVO ext(String oid, int critical, String value, int isInput) {
        ExtensionVO vo = new ExtensionVO();
        vo.setExtnId(oid);
        vo.setName(oid);
        vo.setIsCritical(critical);
        vo.setValue(value);
        vo.setIsInput(isInput);
        return vo;
    }

    private static TemplateInfoVO template() {
        TemplateInfoVO template = new TemplateInfoVO();
        // Key usage "0,1#2,3" lists bit indexes, before "#" for the signing certificate and after
        // it for the encryption one. Basic constraints "1#2" yields a CA with path length 2. The
        // CRL entry has no value of its own and takes its URL from the build call.
        template.setExtensions(Arrays.asList(
                ext(Extension.keyUsage.getId(), 1, "0,1#2,3", 2),
                ext(Extension.basicConstraints.getId(), 1, "1#2", 2),
                ext(Extension.cRLDistributionPoints.getId(), 2, null, 2),
                ext(IC_REGISTRATION_NUMBER, 2, null, 1)));
        return template;
    }

    @Test
    void requiredInputExtensionMustComeWithTheRequest() {
        // An empty parameter list lacks the required input extension.
        assertEquals(ErrorEnum.MISSING_REQUIRED_PARAMETERS, TemplateParamsUtil.validity(template(), "[]").getError());
        // 值为空的参数视为未提供
        assertEquals(ErrorEnum.MISSING_REQUIRED_PARAMETERS, TemplateParamsUtil.validity(template(),
                "[{\"attrOid\":\"" + IC_REGISTRATION_NUMBER + "\",\"attrValue\":\"\"}]").getError());
    }

    @SuppressWarnings("unchecked")
    @Test
    void extensionsAreBuiltFromTemplateAndRequestParameters() throws Exception {
        Result result = TemplateParamsUtil.validity(template(),
                "[{\"attrOid\":\"" + IC_REGISTRATION_NUMBER + "\",\"attrName\":\"ic\",\"attrValue\":\"91610000\",\"attrCustomize\":\"0\"}]");
        assertTrue(result.isSuccess());
        // On success the result info is the parameter map keyed by OID.
        Map<String, ExtensionAttr> params = (Map<String, ExtensionAttr>) result.getInfo();
        PublicKey publicKey = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
        LdapOcspUrlVO urls = new LdapOcspUrlVO();
        urls.setCrlUrl("http://crl.example/ca.crl");

        // The true flag builds the signing certificate's extensions.
        Extensions sign = new Extensions(ExtensionUtil.changeExtensionFormat(template().getExtensions(), params, publicKey,
                "CN=alice,C=CN", urls, true).toArray(new Extension[0]));
        // Bits 0 and 1 from "0,1#2,3" give digitalSignature and nonRepudiation.
        assertEquals(new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation), KeyUsage.fromExtensions(sign));
        assertTrue(sign.getExtension(Extension.keyUsage).isCritical());
        BasicConstraints basicConstraints = BasicConstraints.fromExtensions(sign);
        assertTrue(basicConstraints.isCA());
        assertEquals(2, basicConstraints.getPathLenConstraint().intValue());
        assertFalse(sign.getExtension(Extension.cRLDistributionPoints).isCritical());
        // One distribution point, built from the CRL URL set above.
        assertEquals(1, CRLDistPoint.getInstance(sign.getExtensionParsedValue(Extension.cRLDistributionPoints)).getDistributionPoints().length);
        // With attrCustomize 0 the extension value is the raw UTF-8 bytes of the parameter value,
        // with no ASN.1 wrapping.
        assertArrayEquals("91610000".getBytes(StandardCharsets.UTF_8),
                sign.getExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(IC_REGISTRATION_NUMBER)).getExtnValue().getOctets());

        // 加密证书取“#”之后的密钥用法
        List<Extension> enc = ExtensionUtil.changeExtensionFormat(template().getExtensions(), params, publicKey,
                "CN=alice,C=CN", urls, false);
        assertEquals(new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment),
                KeyUsage.fromExtensions(new Extensions(enc.toArray(new Extension[0]))));
    }

    @Test
    void crlDistributionPointIsLeftOutWithoutCrlUrl() throws Exception {
        Map<String, ExtensionAttr> params = new HashMap<>();
        ExtensionAttr ic = new ExtensionAttr();
        ic.setAttrValue("1");
        params.put(IC_REGISTRATION_NUMBER, ic);
        Extensions extensions = new Extensions(ExtensionUtil.changeExtensionFormat(template().getExtensions(), params,
                KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic(), "CN=alice,C=CN", new LdapOcspUrlVO(), true)
                .toArray(new Extension[0]));
        // A location object with no CRL URL leaves the distribution point out instead of adding an
        // empty one.
        assertEquals(null, extensions.getExtension(Extension.cRLDistributionPoints));
    }

    @Test
    void customExtensionWithNonNumericTypeIsAnEncodeFailure() {
        // A custom extension (attrCustomize 1) with a non-numeric encode type fails validation
        // with an encoding error.
        assertEquals(ErrorEnum.CUSTOMIZE_EXTENSION_VALUE_ENCODE_EXCEPTION, TemplateParamsUtil.validity(template(),
                "[{\"attrOid\":\"1.2.3.4\",\"attrValue\":\"abc\",\"attrType\":\"x\",\"attrCustomize\":\"1\"}]").getError());
    }

    @Test
    void customExtensionWithIntegerTypeEncodesTheDecimalValue() throws Exception {
        // Type 4 must give the DER INTEGER encoding of the decimal string.
        assertArrayEquals(new org.bouncycastle.asn1.ASN1Integer(12345).getEncoded(), ExtensionUtil.getExtensionValueByEncodeType(4, "12345"));
    }

    @Test
    void keyUsageWithOnlyEncryptionUsagesLeavesSigningCertificateWithout() throws Exception {
        List<ExtensionVO> extensions = Arrays.asList(ext(Extension.keyUsage.getId(), 1, "#2,3", 2));
        PublicKey publicKey = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
        // Nothing before "#" means the signing certificate gets no key usage extension, so with
        // this one-entry template the list is empty.
        assertTrue(ExtensionUtil.changeExtensionFormat(extensions, new HashMap<>(), publicKey, "CN=alice,C=CN",
                new LdapOcspUrlVO(), true).isEmpty());
        assertEquals(new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.dataEncipherment), KeyUsage.fromExtensions(new Extensions(
                ExtensionUtil.changeExtensionFormat(extensions, new HashMap<>(), publicKey, "CN=alice,C=CN",
                        new LdapOcspUrlVO(), false).toArray(new Extension[0]))));
    }

    @Test
    void nameConstraintsWithPermittedSubtreesOnly() throws Exception {
        // One name entry is a type code, then "#", then the Base64 of the name; type 2 is dNSName
        // in the GeneralName choice.
        String dns = "2#" + Base64.toBase64String("example.com".getBytes(StandardCharsets.UTF_8));
        // Permitted and excluded subtree lists are split by "||", and entries within a list by
        // "|". An empty excluded part leaves excluded subtrees absent.
        NameConstraints constraints = NameConstraints.getInstance(ExtensionUtil.genNameConstraints(
                ext(Extension.nameConstraints.getId(), 1, dns + "||", 2), true).getParsedValue());
        assertEquals(1, constraints.getPermittedSubtrees().length);
        assertNull(constraints.getExcludedSubtrees());
        // otherName（0）不支持，跳过而不留空位
        constraints = NameConstraints.getInstance(ExtensionUtil.genNameConstraints(
                ext(Extension.nameConstraints.getId(), 1, "0#YQ==|" + dns + "||" + dns, 2), true).getParsedValue());
        assertEquals(1, constraints.getPermittedSubtrees().length);
        assertEquals(1, constraints.getExcludedSubtrees().length);
    }
}
