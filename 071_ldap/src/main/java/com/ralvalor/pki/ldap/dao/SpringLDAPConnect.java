/*
 * Stores and reads PKI objects in an LDAP directory through Spring LDAP's LdapTemplate. CA and
 * user certificates, revocation lists and cross-certificate pairs are written beneath one
 * container DN, and a revocation list can be read back and parsed. Every public add method builds
 * an attribute set and hands it to addEntry. addEntry appends the container suffix, then either
 * merges the attributes into an existing entry with modifyAttributes or calls addPoint to create
 * the entry along with any missing parent nodes. Cross-certificate halves are matched against
 * stored pairs through selectCrossCert and checkPair before they are written.
 */
package com.ralvalor.pki.ldap.dao;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertPairParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.DefaultDirObjectFactory;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.query.LdapQueryBuilder;
import org.springframework.ldap.query.SearchScope;

import sun.security.provider.certpath.X509CertificatePair;

/**
 * Holds one LdapTemplate and one container DN per instance; all reads and writes go through that
 * template and are placed under that container.
 */
public class SpringLDAPConnect {
    private LdapTemplate ldapTemplate;
    /**
     * Suffix DN appended to any dn not already ending with it; it is compared with other DNs as
     * case-insensitive text, so spacing in the two strings must match exactly.
     */
    private String containerName;
    private Logger logger = LoggerFactory.getLogger(getClass());

    static {
        // The BouncyCastle provider is registered under the name BC once per JVM, because
        // searchCrlEntry asks CertificateFactory for that provider by name and would get
        // NoSuchProviderException without it.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 构造方法输入LDAP服务相关参数
     * @param ldapHost  ldap地址
     * @param ldapPort  ldap端口
     * @param loginDN   ldap登入DN
     * @param password  ldap登入密码
     * @param containerName 容器节点dn
     * @throws Exception ldap连接失败
     */
    public SpringLDAPConnect(String ldapHost, int ldapPort, String loginDN, String password, String containerName) throws Exception {
        try {
            LdapContextSource lcs = new LdapContextSource();
            lcs.setUrl("ldap://" + ldapHost + ":" + ldapPort);
            lcs.setUserDn(loginDN);
            lcs.setPassword(password);
            // DefaultDirObjectFactory makes lookups return DirContextAdapter objects, which
            // addEntry and the CRL mapper cast to.
            lcs.setDirObjectFactory(DefaultDirObjectFactory.class);
            // afterPropertiesSet must run before the source is handed to the template, since the
            // source is built outside a Spring container and nothing else finalizes it.
            lcs.afterPropertiesSet();
            ldapTemplate = new LdapTemplate(lcs);
            this.containerName = containerName;
            logger.info("\u8fde\u63a5ldap\u670d\u52a1\u5668\u6210\u529f");
        } catch (Exception e) {
            // Any configuration failure is logged and rethrown as a plain Exception with the
            // original as its cause.
            logger.error("\u8fde\u63a5ldap\u670d\u52a1\u5668\u5931\u8d25", e);
            throw new Exception("\u8fde\u63a5ldap\u670d\u52a1\u5668\u5931\u8d25", e);
        }
    }

    /**
     * ldap删除containerName节点以及以下所有数据
     */
    public void  deleteAll(){
        try {
            // Passing true unbinds recursively, removing the container entry and every entry
            // beneath it; a NamingException, for example when the container is already absent, is
            // ignored.
            ldapTemplate.unbind(containerName, true);
            logger.info("-------\u5df2\u6e05\u7a7a\u670d\u52a1\u5668 {} \u8282\u70b9\u4e0b\u6240\u6709\u6570\u636e---------", containerName);
        } catch (NamingException e) {
        }
    }
    /**
     * ldap查询证书黑名单列表
     * @param dn        ldap的节点dn
     * @param name      黑名单所在的属性名
     * @return X509CRL  黑名单列表对象，节点不存在时为null
     * @throws Exception 找不到黑名单列表
     */
    public X509CRL searchCrlEntry(String dn, String name) throws Exception {
        // The suffix check here has no leading comma: with container o=ca, the dn cn=crl1 becomes
        // cn=crl1,o=ca, while cn=crl1,o=ca or o=ca itself is left unchanged.
        if(!dn.toUpperCase().endsWith(containerName.toUpperCase())){
            dn = dn +"," +containerName;
        }
        logger.info("search dn is {}", dn);
        Attributes attributes;

        try{
            // An OBJECT-scope search reads only the entry at dn itself, and the mapper returns its
            // full attribute set; a missing entry yields null instead of an exception.
            attributes = ldapTemplate.searchForObject(
                    LdapQueryBuilder.query().base(dn).searchScope(SearchScope.OBJECT).filter("(objectClass=*)"), new ContextMapper<Attributes>() {
                        @Override
                        public Attributes mapFromContext(Object ctx) {
                            return ((DirContextAdapter) ctx).getAttributes();
                        }
                    });
        }catch (NameNotFoundException e){
            return null;
        }


        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        X509CRL x509CRL = null;
        NamingEnumeration<String> iDs = attributes.getIDs();
        // Attribute IDs are compared with name case-insensitively; each value must be a byte
        // array, and the first one that parses into a CRL is returned.
        while (iDs.hasMore()) {
            String id = iDs.next();
            if (id.equalsIgnoreCase(name)) {
                NamingEnumeration<?> all = attributes.get(id).getAll();
                while (all.hasMore()){
                    // A value that is not a valid encoded CRL makes generateCRL throw, and that
                    // exception leaves this method uncaught.
                    x509CRL = (X509CRL)certificateFactory.generateCRL(new ByteArrayInputStream((byte[])all.next()));
                    if(null != x509CRL){
                        return x509CRL;
                    }
                }
            }
        }

        // Reached when no attribute matches name or its values produced no CRL; the caller gets an
        // Exception here, while null is kept for a missing entry.
        logger.error("\u6ca1\u6709\u67e5\u5230\u8be5\u8282\u70b9\uff1a{}", name);
        throw new Exception(String.format("\u6ca1\u6709\u67e5\u5230\u8be5\u8282\u70b9\uff1a%s", name));
    }
    /**
     * ldap插入ca根证书dn
     */
    public void addCACertEntry(String dn, String cn, byte[] certBinary) throws Exception {
        Attributes attrs = new BasicAttributes();
        // Both object classes sit in one multi-valued attribute; addEntry reads only the first
        // value, pkiCA, when deciding how to merge into an existing entry.
        BasicAttribute attr = new BasicAttribute("objectclass");
        attr.add("pkiCA");
        attr.add("organizationalRole");
        attrs.put(attr);
        attrs.put("cn", cn);
        // On an existing entry addEntry appends this value instead of replacing stored CA
        // certificates.
        attrs.put("cACertificate;binary", certBinary);
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u63d2\u5165CA\u8bc1\u4e66");
        }
        addEntry(dn, attrs);
    }

    /**
     * ldap插入用户证书dn
     */
    public void addUserCertEntry(String dn, String cn, byte[] certBinary) throws Exception {
        Attributes attrs = new BasicAttributes();
        // inetOrgPerson is the only object class here; addEntry uses it to decide whether to add
        // pkiUser to an existing entry and, on a pkiCA entry, to drop cn and sn.
        attrs.put("objectclass", "inetOrgPerson");
        attrs.put("userCertificate;binary", certBinary);
        attrs.put("cn", cn);
        // sn is filled from cn because person-derived classes require a surname; with cn alice
        // both cn and sn become alice.
        attrs.put("sn", cn);
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u63d2\u5165\u7528\u6237\u8bc1\u4e66");
        }
        addEntry(dn, attrs);
    }

    /**
     * ldap插入arl
     */
    public void addARLEntry(String dn, String cn, byte[] crlBinary) throws Exception {
        Attributes attrs = new BasicAttributes();
        // The three revocation-list adders differ only in the attribute name; on an existing entry
        // addEntry replaces that attribute rather than appending to it, so only the latest list is
        // kept.
        attrs.put("objectclass", "cRLDistributionPoint");
        attrs.put("cn", cn);
        attrs.put("authorityRevocationList;binary", crlBinary);
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u63d2\u5165arl");
        }
        addEntry(dn, attrs);
    }

    /**
     * ldap插入drl
     */
    public void addDRLEntry(String dn, String cn, byte[] crlBinary) throws Exception {
        Attributes attrs = new BasicAttributes();
        attrs.put("objectclass", "cRLDistributionPoint");
        attrs.put("cn", cn);
        attrs.put("deltaRevocationList;binary", crlBinary);
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u63d2\u5165drl");
        }
        addEntry(dn, attrs);
    }

    /**
     * ldap插入crl
     */
    public void addCRLEntry(String dn, String cn, byte[] crlBinary) throws Exception {
        Attributes attrs = new BasicAttributes();
        attrs.put("objectclass", "cRLDistributionPoint");
        attrs.put("cn", cn);
        attrs.put("certificateRevocationList;binary", crlBinary);
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u63d2\u5165crl");
        }
        addEntry(dn, attrs);
    }

    /**
     * ldap插入交叉证书对，如果某节点已经有交叉证书，不再插入并抛出异常
     * @param dn dn节点
     * @param cn cn标签
     * @param pairBinary crossCertificatePair 二进制
     */
    public void addCrossCertEntry(String dn, String cn, byte[] pairBinary) throws Exception {
        // selectCrossCert returns null both when no pkiCA entry under dn holds a parsable pair and
        // when the search fails, so either case lets the pair be written; any non-null list, even
        // one whose pairs are all incomplete, blocks the insert.
        if(null == selectCrossCert(dn)) {
            if (logger.isDebugEnabled()) {
                logger.debug("\u8be5\u8282\u70b9\u6ca1\u6709\u4ea4\u53c9\u8bc1\u4e66");
            }
            addCrossCert(dn, cn, pairBinary);
        }else {
            logger.error("\u8be5\u8282\u70b9\u5df2\u7ecf\u6709\u4e00\u4e2a\u4ea4\u53c9\u8bc1\u4e66\uff0c\u65e0\u6cd5\u7ee7\u7eed\u63d2\u5165");
            throw new Exception("\u8be5\u8282\u70b9\u5df2\u7ecf\u6709\u4e00\u4e2a\u4ea4\u53c9\u8bc1\u4e66\uff0c\u65e0\u6cd5\u7ee7\u7eed\u63d2\u5165");
        }
    }

    /**
     * ldap插入Forward交叉证书
     * @param dn dn节点
     * @param cn cn标签
     * @param forward Forward交叉证书
     */
    public void addForwardCert(String dn, String cn, X509Certificate forward) throws Exception {
        // Three cases write a forward-only pair: the node is missing, it holds no readable pair,
        // or no stored pair can be completed; otherwise forward is joined to a stored reverse
        // half.
        if(checkExist(dn)){
            List<X509CertificatePair> crossPairs = selectCrossCert(dn);
            if (null != crossPairs) {
                boolean added = false;
                for (X509CertificatePair crossPair : crossPairs){
                    // Only pairs holding a reverse certificate but no forward one are candidates
                    // for completion.
                    if(null == crossPair.getReverse() || null != crossPair.getForward()){
                        continue;
                    }else {
                        try {
                            // checkPair returns false on a name mismatch or a failed signature,
                            // and the loop moves on to the next stored pair.
                            boolean paired = checkPair(forward, crossPair.getReverse());
                            if(!paired){
                                continue;
                            }
                            X509CertificatePair pair = new X509CertificatePair(forward, crossPair.getReverse());
                            byte[] pairBinary = pair.getEncoded();
                            if (logger.isDebugEnabled()) {
                                logger.debug("\u5f00\u59cb\u5411\u5df2\u6709X509CertificatePair\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66forward");
                            }
                            // addCrossCert ends in addEntry, which rewrites the
                            // crossCertificatePair attribute with the entry's stored values plus
                            // this new one, so the earlier reverse-only pair stays next to the
                            // completed pair.
                            addCrossCert(dn, cn, pairBinary);
                            added = true;
                            break;
                        }catch (CertificateException e){
                            logger.info("crossPair.getForward().getIssuerX500Principal() {}",
                                     forward.getSubjectX500Principal());
                            logger.info("crossPair.getReverse().getIssuerX500Principal() {}",
                                     crossPair.getReverse().getIssuerX500Principal());
                            logger.info("\u8be5\u8bc1\u4e66\u65e0\u6cd5\u4e0e\u670d\u52a1\u5668\u7684Forward\u8bc1\u4e66\u6784\u6210\u4ea4\u53c9\u8bc1\u4e66\u5bf9", e);
                            continue;
                        }
                    }
                }
                if (!added){
                    if (logger.isDebugEnabled()) {
                        logger.debug("\u5df2\u5b58\u5728\u7684X509CertificatePair\u5747\u5df2\u6709forward\u6216\u8005\u4e0d\u80fd\u548c\u8282\u70b9\u4e0b\u7684reverse\u7ec4\u6210X509CertificatePair,\u76f4\u63a5\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66forward");
                    }
                    // Example: if the only stored pair already has a forward certificate, the skip
                    // rule leaves added false and a pair with a null reverse is written.
                    addCrossCert(dn, cn, new X509CertificatePair(forward, null).getEncoded());
                }
            }else {
                if(logger.isDebugEnabled()) {
                    logger.debug("\u8bf4\u660e\u8be5\u8282\u70b9\u6ca1\u6709\u4ea4\u53c9\u8bc1\u4e66,\u53ef\u4ee5\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66forward");
                }
                addCrossCert(dn, cn, new X509CertificatePair(forward, null).getEncoded());
            }
        }else {
            if(logger.isDebugEnabled()) {
                logger.debug("\u8bf4\u660e\u4e0d\u5b58\u5728\u8be5\u8282\u70b9,\u53ef\u4ee5\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66forward");
            }
            addCrossCert(dn, cn, new X509CertificatePair(forward, null).getEncoded());
        }
    }

    /**
     * 验证交叉证书是否正常：主体与颁发者互相对应，且签名可以互相验证
     */
    private boolean checkPair(X509Certificate forward, X509Certificate reverse){
        // The pair must cross-name: the forward issuer must equal the reverse subject and vice
        // versa; with forward issued by CA1 to CA2 and reverse issued by CA2 to CA1, both checks
        // hold.
        X500Principal forwardSubject = forward.getSubjectX500Principal();
        X500Principal forwardIssuer = forward.getIssuerX500Principal();
        X500Principal reverseSubject = reverse.getSubjectX500Principal();
        X500Principal reverseIssuer = reverse.getIssuerX500Principal();

        if (forwardIssuer.equals(reverseSubject) && reverseIssuer.equals(forwardSubject)) {
            try {

                // Each certificate is verified with the other's public key; a
                // GeneralSecurityException from either verify makes the pair invalid.
                PublicKey publicKey = reverse.getPublicKey();

                // DSA keys without parameters cannot be used for verification
                if (publicKey instanceof DSAPublicKey
                        && ((DSAPublicKey) publicKey).getParams() == null) {
                } else {
                    forward.verify(publicKey);
                }

                publicKey = forward.getPublicKey();

                if (publicKey instanceof DSAPublicKey
                        && ((DSAPublicKey) publicKey).getParams() == null) {
                } else {
                    reverse.verify(publicKey);
                }
            } catch (GeneralSecurityException e) {
                logger.info("invalid signature: " + e.getMessage());
                return false;
            }
        }else {
            return false;
        }
        // True means the names cross-match and every verify that ran passed; a DSA key without
        // parameters skips its verify, so that direction is accepted on names alone.
        return true;
    }

    /**
     * ldap插入reserve交叉证书
     * @param dn dn节点
     * @param cn cn标签
     * @param reserve 交叉证书reserve
     */
    public void addReserveCert(String dn, String cn, X509Certificate reserve) throws Exception {
        // Mirrors addForwardCert with roles swapped: stored pairs holding a forward but no reverse
        // half are completed with reserve, which checkPair tests as the reverse certificate.
        if(checkExist(dn)){
            List<X509CertificatePair> crossPairs = selectCrossCert(dn);
            if (null != crossPairs) {
                boolean added = false;
                for (X509CertificatePair crossPair : crossPairs){
                    if(null != crossPair.getReverse() || null == crossPair.getForward()){
                        continue;
                    }
                    try{
                        boolean paired = checkPair(crossPair.getForward(), reserve);
                        if(!paired){
                            continue;
                        }
                        // The stored forward stays first and reserve goes into the reverse slot.
                        X509CertificatePair pair = new X509CertificatePair(crossPair.getForward(), reserve);
                        byte[] pairBinary = pair.getEncoded();
                        if (logger.isDebugEnabled()) {
                            logger.debug("\u5f00\u59cb\u5411\u5df2\u6709X509CertificatePair\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66reserve");
                        }
                        addCrossCert(dn, cn, pairBinary);
                        added = true;
                        break;
                    }catch (CertificateException e){
                        logger.info("crossPair.getForward().getIssuerX500Principal() {}",
                                crossPair.getForward().getSubjectX500Principal());
                        logger.info("crossPair.getReverse().getIssuerX500Principal() {}",
                                reserve.getIssuerX500Principal());
                        logger.info("\u8be5\u8bc1\u4e66\u65e0\u6cd5\u4e0e\u670d\u52a1\u5668\u7684Forward\u8bc1\u4e66\u6784\u6210\u4ea4\u53c9\u8bc1\u4e66\u5bf9", e);
                        continue;
                    }
                }
                if (!added){
                    if (logger.isDebugEnabled()) {
                        logger.debug("\u5df2\u5b58\u5728\u7684X509CertificatePair\u5747\u5df2\u6709reserve\u6216\u8005\u4e0d\u80fd\u548c\u8282\u70b9\u4e0b\u7684forward\u7ec4\u6210X509CertificatePair,\u76f4\u63a5\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66forward");
                    }
                    // reserve is written as a reverse-only pair when no stored forward half
                    // matched.
                    addCrossCert(dn, cn, new X509CertificatePair(null, reserve).getEncoded());
                }
            }else {
                if(logger.isDebugEnabled()) {
                    logger.debug("\u8bf4\u660e\u8be5\u8282\u70b9\u6ca1\u6709\u4ea4\u53c9\u8bc1\u4e66,\u53ef\u4ee5\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66reserve");
                }
                addCrossCert(dn, cn, new X509CertificatePair(null, reserve).getEncoded());
            }
        }else {
            if(logger.isDebugEnabled()) {
                logger.debug("\u8bf4\u660e\u4e0d\u5b58\u5728\u8be5\u8282\u70b9,\u53ef\u4ee5\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66reserve");
            }
            addCrossCert(dn, cn, new X509CertificatePair(null, reserve).getEncoded());
        }
    }


    /**
     * ldap插入交叉证书crossCertificatePair
     */
    private void addCrossCert(String dn, String cn, byte[] pairBinary) throws Exception {
        Attributes attrs = new BasicAttributes();
        // Cross pairs are stored in a pkiCA and organizationalRole entry like CA certificates, so
        // addEntry merges them into an existing entry by the same object-class rules.
        BasicAttribute attr = new BasicAttribute("objectclass", "pkiCA");
        attr.add("organizationalRole");
        attrs.put(attr);
        attrs.put("cn", cn);
        attrs.put("crossCertificatePair;binary", pairBinary);
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u63d2\u5165\u4ea4\u53c9\u8bc1\u4e66\u5bf9");
        }
        addEntry(dn, attrs);
    }

    /**
     * ldap插入接口，根据dn插入一个attrs信息，节点已存在时修改该节点
     * @param dn        ldap的节点dn
     * @param attrs     ldap实体对象
     */
    private void addEntry(String dn, Attributes attrs) throws Exception {
        // dn is made absolute unless it already is the container or ends with a comma plus the
        // container; with container o=ca, ou=x becomes ou=x,o=ca.
        if(!dn.equalsIgnoreCase(containerName) && !dn.toUpperCase().endsWith("," + containerName.toUpperCase())){
            dn = dn +"," +containerName;
            if(logger.isDebugEnabled()) {
                logger.debug("\u8bc1\u4e66dn\u4fee\u6539\u540e\u4e3a {}", dn);
            }
        }
        if(checkExist(dn)) {
            // The stored entry is read once; its object classes steer the merge and its stored
            // cross pairs are written back further down.
            DirContextAdapter old = (DirContextAdapter) ldapTemplate.lookup(dn);
            Object[] objectclass = old.getObjectAttributes("objectclass");
            List<String> oldValue = new ArrayList<>();
            for (int i = 0; i < objectclass.length; i++) {
                // Values are cast to String and later matched by exact, case-sensitive
                // List.contains.
                oldValue.add((String)objectclass[i]);
            }
            try {
                List<ModificationItem> list = new ArrayList<>();

                List<String> newValue = new ArrayList<>();
                // Only the first value of each objectclass attribute is collected: pkiCA for CA
                // certificates and cross pairs, inetOrgPerson for user certificates.
                NamingEnumeration ae = attrs.getAll();
                while (ae.hasMoreElements()) {
                    Attribute attr = (Attribute) ae.next();
                    if(attr.getID().contains("objectclass")) {
                        String attrStr = (String)attr.get();
                        if(!newValue.contains(attrStr)) {
                            newValue.add(attrStr);
                        }
                    }
                }
                // Writing a user certificate into an existing pkiCA entry keeps the entry's own cn
                // and sn, which the REPLACE items below would otherwise overwrite.
                if(oldValue.contains("pkiCA") && newValue.contains("inetOrgPerson")){
                    attrs.remove("cn");
                    attrs.remove("sn");
                }
                NamingEnumeration ae1 = attrs.getAll();
                while (ae1.hasMoreElements()) {
                    Attribute attr = (Attribute) ae1.next();
                    // Object-class changes are made by adding single classes; each matched case
                    // ends with continue, so the objectclass attribute itself is not written.
                    // Example: an existing person entry gets pkiCA for a CA certificate or pkiUser
                    // for any other class; an existing pkiCA entry gets pkiUser for a user
                    // certificate unless it already has it.
                    if(attr.getID().contains("objectclass")) {
                        String newObjectClass = (String)attr.get();
                        if(oldValue.contains("person") && oldValue.contains("pkiCA") && newObjectClass.equalsIgnoreCase("pkiCA")){
                            continue;
                        }else if(oldValue.contains("person") && newObjectClass.equalsIgnoreCase("pkiCA")){
                            Attribute attribute = new BasicAttribute("objectclass");
                            attribute.add("pkiCA");
                            ModificationItem item = new ModificationItem(DirContext.ADD_ATTRIBUTE, attribute);
                            list.add(item);
                            continue;
                        }else if(oldValue.contains("person") && oldValue.contains("pkiUser")){
                            continue;
                        }else if(oldValue.contains("person")){
                            Attribute attribute = new BasicAttribute("objectclass");
                            attribute.add("pkiUser");
                            ModificationItem item = new ModificationItem(DirContext.ADD_ATTRIBUTE, attribute);
                            list.add(item);
                            continue;
                        }else if(oldValue.contains("pkiCA") && newObjectClass.equalsIgnoreCase("inetOrgPerson")){
                            if(!oldValue.contains("pkiUser")) {
                                Attribute attribute = new BasicAttribute("objectclass");
                                attribute.add("pkiUser");
                                ModificationItem item = new ModificationItem(DirContext.ADD_ATTRIBUTE, attribute);
                                list.add(item);
                            }
                            continue;
                        }
                    }

                    // certificate attributes are appended, all others are replaced
                    ModificationItem item;
                    // An objectclass attribute that matched no case above reaches here and
                    // replaces the stored set, e.g. a cRLDistributionPoint written over an entry
                    // with neither person nor pkiCA; certificate values are added beside stored
                    // ones.
                    if (attr.getID().contains("userCertificate;binary") || attr.getID().contains("cACertificate;binary")) {
                        item = new ModificationItem(DirContext.ADD_ATTRIBUTE, attr);
                    }else if (attr.getID().contains("crossCertificatePair;binary")) {
                        // The directory has no equality rule for certificate pairs and refuses to add a
                        // value beside stored ones, so the stored pairs are written back with the new one.
                        Object[] stored = old.getObjectAttributes("crossCertificatePair;binary");
                        // stored is null when the entry has no pairs yet, so only the new value is
                        // written; with one stored pair the replacement carries two values.
                        for (int i = 0; stored != null && i < stored.length; i++) {
                            attr.add(stored[i]);
                        }
                        item = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
                    }else {
                        item = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
                    }
                    list.add(item);
                }
                ModificationItem[] items = new ModificationItem[list.size()];
                // All changes go to the server in one modifyAttributes call, in the order they
                // were collected.
                ldapTemplate.modifyAttributes(dn, list.toArray(items));
                logger.info("\u66f4\u65b0 {} \u8282\u70b9\u6210\u529f", dn);
            }catch (Exception e){
                // A failure whose message contains error code 20 is logged at info level and the
                // method returns normally; any other failure is rethrown wrapped.
                if(e.getMessage().contains("LDAP: error code 20")){
                    logger.info("\u8282\u70b9 {} \u6570\u636e\u5df2\u5b58\u5728 \u4e0d\u518d\u63d2\u5165", dn);
                }else {
                    logger.error(String.format("\u4fee\u6539 %s \u8282\u70b9\u5931\u8d25", dn), e);
                    throw new Exception(String.format("\u4fee\u6539 %s \u8282\u70b9\u5931\u8d25", dn), e);
                }
            }
        }else {
            // A missing entry is created together with any missing parent nodes.
            addPoint(dn, attrs);
        }
    }


    /**
     * ldap插入辅助接口，根据dn，逐级创建dn路径上缺少的节点
     * @param dn        ldap的节点dn
     * @param attributes ldap实体对象
     * @throws Exception 插入ldap服务器失败 | 检查dn是否合法
     */
    private void addPoint(String dn, Attributes attributes) throws Exception {
        // Same suffix rule as addEntry, so a relative dn is accepted here too.
        if(!dn.equalsIgnoreCase(containerName) && !dn.toUpperCase().endsWith("," + containerName.toUpperCase())){
            dn = dn +"," +containerName;
        }
        // LdapName indexes RDNs from the right, so position 0 is the last component: for
        // ou=users,o=ca it is o=ca.
        LdapName ldapName = new LdapName(dn);
        int posn = 0;
        Rdn rdn = ldapName.getRdn(posn);

        String getdn = rdn + "";

        // Climbs leftward until the prefix built so far equals the container as text; for
        // container ou=pki,o=ca, getdn goes o=ca then ou=pki,o=ca, leaving posn at 1. If the name
        // runs out first, dn does not end in the container and an exception is thrown.
        while (!getdn.equalsIgnoreCase(containerName)) {
            posn++;
            if(posn >= ldapName.size()){
                logger.error("\u4f20\u5165\u7684dn\u4e0d\u662f\u4ee5 {} \u7ed3\u5c3e\u7684", containerName);
                throw new Exception(String.format("this dn is false %s, %s, %s", dn, getdn, containerName));
            }
            rdn = ldapName.getRdn(posn);
            getdn = rdn + "," + getdn;
        }

        // From the container down, each missing node is created; the last position receives the
        // caller's attributes and ends the loop. Trace for cn=alice,ou=users,o=ca with container
        // o=ca: posn 0 checks o=ca, posn 1 creates ou=users as organizationalUnit, posn 2 binds
        // cn=alice with the given attributes.
        for (; posn <= ldapName.size(); ++posn) {
            if(logger.isDebugEnabled()) {
                logger.debug("\u5f53\u524d\u5f97\u5230\u7684dn\u8282\u70b9\u4e3a {}", getdn);
            }
            if(!checkExist(getdn)){
                if(posn == ldapName.size() - 1){
                    // bind with a null object stores only the attribute set.
                    ldapTemplate.bind(getdn, null, attributes);
                    logger.info("\u6dfb\u52a0 {} \u8282\u70b9\u6210\u529f", dn);
                    break;
                }
                Attributes attrs = new BasicAttributes();
                // A missing intermediate node gets object classes chosen from its RDN type, plus
                // naming attributes where the class needs them; an unlisted type aborts with an
                // exception, leaving parents created so far in place.
                if (rdn.getType().equalsIgnoreCase("ou")) {
                    attrs.put("objectclass", "organizationalUnit");
                } else if (rdn.getType().equalsIgnoreCase("o")) {
                    attrs.put("objectclass", "organization");
                } else if (rdn.getType().equalsIgnoreCase("L")) {
                    attrs.put("objectclass", "locality");
                } else if (rdn.getType().equalsIgnoreCase("st")) {
                    attrs.put("objectclass", "locality");
                } else if (rdn.getType().equalsIgnoreCase("c")) {
                    attrs.put("objectclass", "country");
                } else if (rdn.getType().equalsIgnoreCase("dc")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "domain");
                    // The dc value is copied from the RDN so the new entry carries its naming
                    // attribute.
                    attrs.put("dc", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("dnqualifier")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "inetOrgPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("givenname")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "inetOrgPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("initials")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "inetOrgPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("sn")) {
                    attrs.put("objectclass", "person");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("street")) {
                    attrs.put("objectclass", "locality");
                } else if (rdn.getType().equalsIgnoreCase("title")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "organizationalPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("telephonenumber")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "organizationalPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("uid")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "inetOrgPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("e")) {
                    attrs.put("objectclass", "top");
                    attrs.put("objectclass", "inetOrgPerson");
                    attrs.put("sn", rdn.getValue());
                    attrs.put("cn", rdn.getValue());
                } else if (rdn.getType().equalsIgnoreCase("cn")) {
                    // A cn node is created as person, with sn set to the RDN value.
                    attrs.put("objectclass", "person");
                    attrs.put("sn", rdn.getValue());
                } else {
                    logger.error("\u8be5rdn\u7c7b\u578b\u672a\u5b9a\u4e49 {}", rdn.getType());
                    throw new Exception(String.format("unknown this type %s", rdn.getType()));
                }
                ldapTemplate.bind(getdn, null, attrs);
            }
            // The next pass handles the child one RDN to the left, e.g. ou=users,o=ca becomes
            // cn=alice,ou=users,o=ca.
            rdn = ldapName.getRdn(posn + 1);
            getdn = rdn + "," + getdn;
        }
    }

    /**
     * ldap检测dn槽位是否有实体
     * @param dn ldap目录树的dn
     * @return true:已有数据 | false:可以插入
     */
    private boolean checkExist(String dn) {
        // Same suffix rule as addEntry.
        if(!dn.equalsIgnoreCase(containerName) && !dn.toUpperCase().endsWith("," + containerName.toUpperCase())){
            dn = dn +"," +containerName;
        }
        boolean exist = false;
        // Any lookup failure counts as absent, not only a missing name, so a connection error also
        // reports false.
        try {
            Object old = ldapTemplate.lookup(dn);
            if(logger.isDebugEnabled()) {
                logger.debug("\u67e5\u8be2\u8282\u70b9\u4fe1\u606f\uff1a{}", old);
            }
            if(old != null) {
                exist = true;
            }
        } catch (Exception e) {
            // lookup failure means the node does not exist
        }
        return exist;
    }


    /**
     * 只获取pkiCA实体的交叉证书对binary
     */
    private List<X509CertificatePair> selectCrossCert(String dn) {
        if(!dn.equalsIgnoreCase(containerName) && !dn.toUpperCase().endsWith("," + containerName.toUpperCase())){
            dn = dn +"," +containerName;
        }
        if(logger.isDebugEnabled()) {
            logger.debug("\u5f00\u59cb\u67e5\u8be2");
        }
        List<byte[]> list ;
        try {
            // Searches from dn for entries whose objectclass is pkiCA and maps each to the first
            // value of its cross-pair attribute; any failure, including one inside the mapper,
            // makes the method return null.
            list = ldapTemplate.search(LdapQueryBuilder.query().base(dn).where("objectclass").is("pkiCA"), (Attributes attrs) -> {
                if(logger.isDebugEnabled()) {
                    logger.debug("attrs: {}", attrs);
                }
                return (byte[]) attrs.get("crosscertificatepair;binary").get();
            });
        }catch (Exception e){
            return null;
        }
        // Entries are tried in search order and the first whose bytes parse decides the result;
        // one that fails to parse is logged and the next is tried.
        for (byte[] b : list){
            X509CertPairParser parser = new X509CertPairParser();
            parser.engineInit(new ByteArrayInputStream(b));
            try{
                List<org.bouncycastle.x509.X509CertificatePair> pairs = (List<org.bouncycastle.x509.X509CertificatePair>)parser.engineReadAll();
                if(logger.isDebugEnabled()) {
                    logger.debug("\u67e5\u5230\u4e86");
                }
                List<X509CertificatePair> x509CertificatePairs = new ArrayList<>();
                for (org.bouncycastle.x509.X509CertificatePair pair : pairs){
                    // BouncyCastle pairs are copied into JDK X509CertificatePair objects, whose
                    // getForward and getReverse the add methods read.
                    X509CertificatePair p = new X509CertificatePair(pair.getForward(), pair.getReverse());
                    x509CertificatePairs.add(p);
                }
                return x509CertificatePairs;
            }catch (Exception e){
                logger.error("\u6b64\u8282\u70b9\u67e5\u8be2\u5f02\u5e38",e);
            }
        }
        // Reached when the search found nothing or no entry parsed, so callers see the same null
        // as for a failed search.
        return null;


    }
}
