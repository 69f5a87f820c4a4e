package com.ralvalor.pki.ldap.sdk.ca;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The LDAP URIs put into certificates (CDP, freshest CRL, AIA, SIA) name the entries the LDAP service
 * writes: the revocation list entry sits beside the issuer as cn=crlN|arlN,o=&lt;issuer CN&gt;CRL|ARL, a
 * comma inside a DN value is escaped and a slash in the DN is percent-encoded.
 */
class LDAPUrlUtilsTest {

    private static final String ISSUER = "CN=Sub, CA,O=Org/Unit,C=CN";

    @Test
    void revocationListUrisNameTheListEntries() throws Exception {
        assertEquals("ldap://ldap.test:389/cn=crl2,o=Sub\\, CACRL,O=Org%2FUnit,C=CN?certificateRevocationList;binary",
                LDAPUrlUtils.genCertCrlLdapUri("ldap.test", 389, ISSUER, 2, "c=CN"));
        assertEquals("ldap://ldap.test:389/cn=crl2,o=Sub\\, CACRL,O=Org%2FUnit,C=CN?deltaRevocationList;binary",
                LDAPUrlUtils.genCertCrlDrlLdapUri("ldap://ldap.test:389", ISSUER, 2, "c=CN"));
        assertEquals("ldap://ldap.test:389/cn=arl2,st=3,o=Sub\\, CAARL,O=Org%2FUnit,C=CN?authorityRevocationList;binary",
                LDAPUrlUtils.genCertArlLdapUri("ldap.test", 389, ISSUER, 3, 2, "c=CN"));
        assertEquals("ldap://ldap.test:389/cn=arl2,o=Sub\\, CAARL,O=Org%2FUnit,C=CN?authorityRevocationList;binary",
                LDAPUrlUtils.genCertArlLdapUri("ldap.test", 389, ISSUER, 0, 2, "c=CN"));
    }

    @Test
    void certificateUrisNameTheSubjectEntry() {
        assertEquals("ldap://ldap.test:389/CN=Sub\\, CA,O=Org%2FUnit,C=CN?cACertificate;binary,crossCertificatePair;binary",
                LDAPUrlUtils.genCertAuthorityLdapUri("ldap.test", 389, ISSUER, "c=CN"));
        assertEquals("ldap://ldap.test:389/CN=Sub\\, CA,O=Org%2FUnit,C=CN?cACertificate;binary",
                LDAPUrlUtils.genCACertSubjectLdapUri("ldap://ldap.test:389", ISSUER, "c=CN"));
        assertEquals("ldap://ldap.test:389/CN=Sub\\, CA,O=Org%2FUnit,C=CN?userCertificate;binary",
                LDAPUrlUtils.genUserCertSubjectLdapUri("ldap.test", 389, ISSUER, "c=CN"));
    }
}
