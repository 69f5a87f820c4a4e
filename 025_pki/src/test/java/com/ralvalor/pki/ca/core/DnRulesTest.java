/*
 * Unit tests that pin the subject DN rules. DnUtil output must come back with upper-case keys in
 * CN-first order, whichever end the input starts at. VerifyCertDnUtil must report one specific
 * ErrorEnum for each broken ordering, spacing, key, length or comma rule. Each assertion feeds a
 * single literal DN, so a failing assertion points at exactly one rule.
 */
package com.ralvalor.pki.ca.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.verify.VerifyCertDnUtil;

import org.junit.jupiter.api.Test;

/**
 * 证书主体DN的构造、顺序与取值规则
 */
class DnRulesTest {

    @Test
    void dnIsBuiltInUpperCaseRfc4519StyleAndNormalisedToCnFirst() throws Exception {
        // Lower-case keys cn, o and c come back upper case, while the value CN of the country key
        // keeps its own case.
        assertEquals("CN=alice,O=acme,C=CN",
                DnUtil.reverseDnSeq(DnUtil.getRFC4519X500Name("cn=alice,o=acme,c=CN")));
        // C在前的DN翻转为CN在前
        assertEquals("CN=alice,O=acme,C=CN", DnUtil.reverseDnSeq(DnUtil.getRFC4519X500Name("C=CN,O=acme,CN=alice")));
    }

    @Test
    void escapedCommaAndEmailKeyAreKeptInTheDn() throws Exception {
        // The escaped comma inside the CN value survives parsing and reversal, so it is not read
        // as an attribute separator.
        assertEquals("CN=a\\,b,O=acme,C=CN", DnUtil.reverseDnSeq(DnUtil.getRFC4519X500Name("CN=a\\,b,O=acme,C=CN")));
        // Only the E key is renamed to emailAddress; the other keys, their values and their order
        // stay as given.
        assertEquals("CN=alice,POSTALCODE=710000,emailAddress=a@acme.cn",
                DnUtil.convertEToEmailAddress("CN=alice,POSTALCODE=710000,E=a@acme.cn"));
    }

    @Test
    void dnOrderRules() {
        // The full order CN, OU, O, L, ST, C passes.
        assertTrue(VerifyCertDnUtil.checkCertDnSort("CN=alice,OU=dev,O=acme,L=xa,ST=sx,C=CN").isSuccess());
        // CN placed after another key fails with the CN-first error, even though C is last here.
        assertEquals(ErrorEnum.CERT_DN_CN_IS_NOT_FIRST, VerifyCertDnUtil.checkCertDnSort("O=acme,CN=alice,C=CN").getError());
        assertEquals(ErrorEnum.CERT_DN_C_IS_NOT_LAST, VerifyCertDnUtil.checkCertDnSort("CN=alice,C=CN,O=acme").getError());
        // OU must precede O.
        assertEquals(ErrorEnum.CERT_DN_OU_IS_NOT_BEFORE_O, VerifyCertDnUtil.checkCertDnSort("CN=alice,O=acme,OU=dev,C=CN").getError());
        // ST stands for the S key in this rule: L must come before it.
        assertEquals(ErrorEnum.CERT_DN_L_IS_NOT_BEFORE_S, VerifyCertDnUtil.checkCertDnSort("CN=alice,ST=sx,L=xa,C=CN").getError());
        // CN is first and C is last, yet a second CN further along still fails, because every CN
        // must sit at the front.
        assertEquals(ErrorEnum.CERT_DN_CN_NOT_ALL_FIRST, VerifyCertDnUtil.checkCertDnSort("CN=a,O=acme,CN=b,C=CN").getError());
        // An empty value after CN= is reported as a format failure by the sort check itself.
        assertEquals(ErrorEnum.DN_FORMAT_FAIL, VerifyCertDnUtil.checkCertDnSort("CN=,C=CN").getError());
    }

    @Test
    void noSpaceAroundCommaOrEquals() {
        assertTrue(VerifyCertDnUtil.checkBlankSpace("CN=alice,O=acme,C=CN").isSuccess());
        // A space after the equals sign fails.
        assertEquals(ErrorEnum.DN_FORMAT_FAIL, VerifyCertDnUtil.checkBlankSpace("CN= alice,C=CN").getError());
        // A space before the comma fails just the same.
        assertEquals(ErrorEnum.DN_FORMAT_FAIL, VerifyCertDnUtil.checkBlankSpace("CN=alice ,C=CN").getError());
    }

    @Test
    void dnKeysAndValueLengthAreChecked() throws Exception {
        assertTrue(VerifyCertDnUtil.checkDn("CN=alice,O=acme,C=CN", 64).isSuccess());
        // With a cap of 8, the 10-character value alicealice, or 13 characters with its key, is
        // rejected as too long.
        assertEquals(ErrorEnum.DN_KEY_VALUE_LENGTH_IS_TOO_LONG, VerifyCertDnUtil.checkDn("CN=alicealice,C=CN", 8).getError());
        // serialNumber is not an accepted key, even though its value is well formed.
        assertEquals(ErrorEnum.DN_CONTAIN_NOT_SUPPORTED_KEY_VALUE, VerifyCertDnUtil.checkDn("CN=alice,serialNumber=1,C=CN", 64).getError());
        // A full-width comma between attributes gets its own error code rather than the generic
        // format failure.
        assertEquals(ErrorEnum.CERT_DN_HAVE_CHINESE_COMMA, VerifyCertDnUtil.checkCertDnSymbol("CN=alice，O=acme").getError());
    }
}
