package com.ralvalor.pki.ldap.sdk.ca;

import com.sun.jndi.ldap.LdapURL;
import com.ralvalor.pki.ldap.X509Utils;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPUrlUtils {

    private static Logger logger = LoggerFactory.getLogger(LDAPUrlUtils.class);

    /**
     * Every member is static, and the private constructor stops callers from creating instances.
     */
    private LDAPUrlUtils() {
    }

    /**
     * 从ldap的url字符串中获得主机地址
     */
    public static String getHostFromLdapUri(String url) {
        // LdapURL is an internal JDK class that parses the whole string. On a parse failure the
        // error is logged and control falls through to return null, so callers must check for null
        // because no exception reaches them.
        LdapURL ldapURL = null;
        try {
            ldapURL = new LdapURL(url);
            return ldapURL.getHost();
        } catch (NamingException e) {
            logger.error("获取Host异常", e);
        }
        return null;
    }

    /**
     * 从ldap的url字符串中获得端口
     */
    public static int getIPFromLdapUri(String url) throws Exception {
        // The value returned is the port that LdapURL parsed from the URL, not an address. Unlike
        // getHostFromLdapUri, a parse failure is logged and rethrown wrapped in a plain Exception,
        // so this method never returns a placeholder.
        LdapURL ldapURL = null;
        try {
            ldapURL = new LdapURL(url);
            return ldapURL.getPort();
        } catch (NamingException e) {
            logger.error("传入的url不是一个正确的LDAPURL", e);
            throw new Exception("不支持传入的url",e);
        }
    }

    /**
     * 增加生成CA证书的ARL列表的LDAPUrl
     * 
     * @Title: genCertArlLdapUri
     * @param host LDAP服务器地址
     * @param port LDAP服务器端口
     * @param issueDn 签发者dn
     * @return 生成的地址
     * @throws InvalidNameException 
     */
    public static String genCertArlLdapUri(String host, int port,
            String issueDn, int crlSegment,String containerName) throws InvalidNameException {
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        String uri = setCRLExtension(host, port, issueDn, crlSegment,
                "authorityRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的ARL的LDAPUri------- {}", uri);
        }

        // Every gen method ends by passing the whole assembled URL to encodeUrlSlash, so no
        // builder output is returned unprocessed.
        return X509Utils.encodeUrlSlash(uri);
    }

    /**
     * 增加生成CA证书的ARL列表的LDAPUrl(指定url的适用的情况)
     * 
     * @Title: genCertArlLdapUri
     * @param url
     * @param issueDn 签发者dn
     * @param crlSegment
     * @param containerName
     * @return 生成的地址
     * @throws InvalidNameException 
     */
    public static String genCertArlLdapUri(String url, String issueDn,
            int crlSegment,String containerName) throws InvalidNameException {
            // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // The naming is the same as in the host/port variant, but the prefix is url followed by a
        // slash. A url that already ends in a slash therefore gives a double slash in the result.
        String uri = setCRLExtension(url, issueDn, crlSegment,
                "authorityRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的ARL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加生成CA证书的ARL列表的LDAPUrl
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * ldap://ip:port/cn=arlx,st=
     * @param host
     * @param port
     * @param issueDn 格式如下：cn=a,st=a,c=CN
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertArlLdapUri(String host, int port,
            String issueDn, int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException{
        // A zero stateOrProvinceNum means no st= component. The call is handed to the overload
        // without that parameter, which runs its own checkDn, and this method returns before
        // running checkDn itself, so the DN is transformed only once.
        if(0==stateOrProvinceNum){
            return genCertArlLdapUri(host, port, issueDn, crlSegment, containerName);
        }
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // A non-zero number adds st=N straight after the cn. For example, issueDn cn=a,c=CN with
        // stateOrProvinceNum 2 and crlSegment 1 gives the entry cn=arl1,st=2,o=aARL,c=CN. Negative
        // numbers are written as they are, sign included.
        String uri = setCRLExtension(host, port, issueDn, stateOrProvinceNum, crlSegment,
                "authorityRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的ARL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加生成CA证书的ARL列表的LDAPUrl(指定url的适用的情况)
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * url CA/cn=arlx,st=1/…/a?authorityRevocationList
     * @param url ip:port/CA
     * @param issueDn 格式如下：cn=a,c=CN，或者不含cn的值  （查询的时候)
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertArlLdapUri(String url, String issueDn,
            int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException{
        // Zero goes back to the four-argument url overload, which does its own checkDn, so the DN
        // is transformed only once.
        if(0==stateOrProvinceNum){
            return genCertArlLdapUri(url, issueDn, crlSegment, containerName);
        }
        // dn的值含有","解析出来的dn会有问题
            issueDn = checkDn(issueDn,containerName);
        // With url u, issueDn cn=a,c=CN, stateOrProvinceNum 1 and crlSegment 0, the builder
        // returns u/cn=arl0,st=1,o=aARL,c=CN?authorityRevocationList;binary before encoding.
        String uri = setCRLExtension(url, issueDn, stateOrProvinceNum, crlSegment,
                "authorityRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的ARL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }
    
    
    /**
     * 增加生成CA证书的 ARL_DRL 列表的LDAPUrl
     * 
     * @Title: genCertArlDrlLdapUri
     * @param host LDAP服务器地址
     * @param port LDAP服务器端口
     * @param issueDn 签发者dn 格式如下：cn=a,c=CN，或者不含cn的值  （查询的时候)
     * @param crlSegment
     * @param containerName
     * @return 生成的地址
     * @throws InvalidNameException 
     */
    public static String genCertArlDrlLdapUri(String host, int port,
            String issueDn, int crlSegment, String containerName) throws InvalidNameException {

        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // The CA delta list reuses the ARL naming (isArl true). It names the same
        // cn=arlN,o=<value>ARL entry as genCertArlLdapUri and differs only in asking for
        // deltaRevocationList;binary.
        String uri = setCRLExtension(host, port, issueDn, crlSegment,
                "deltaRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的DRL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }

    /**
     * 增加生成CA证书的ARL_DRL列表的LDAPUrl(指定url的适用的情况)
     * 
     * @Title: genCertArlDrlLdapUri
     * @param url
     * @param issueDn 签发者dn
     * @param crlSegment
     * @param containerName
     * @return 生成的地址
     * @throws InvalidNameException 
     */
    public static String genCertArlDrlLdapUri(String url, String issueDn,
            int crlSegment, String containerName) throws InvalidNameException {
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // Same entry as the url form of genCertArlLdapUri with the same inputs; only the requested
        // attribute changes, to deltaRevocationList;binary.
        String uri = setCRLExtension(url, issueDn, crlSegment,
                "deltaRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的DRL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加生成CA证书的 ARL_DRL 列表的LDAPUrl
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * ldap://ip:port/cn=drlx,st=
     * @param host
     * @param port
     * @param issueDn 格式如下：cn=a,st=a,c=CN
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertArlDrlLdapUri(String host, int port,
            String issueDn, int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException{
        // Zero returns the plain delta URL, and checkDn runs only in that overload.
        if(0==stateOrProvinceNum){
            return genCertArlDrlLdapUri(host, port, issueDn, crlSegment, containerName);
        }
        issueDn = checkDn(issueDn,containerName);
        // Non-zero numbers put st=N into the same arl entry that the ARL URL uses, so the ARL and
        // delta URLs for one segment and province differ only in the attribute.
        String uri = setCRLExtension(host, port, issueDn, stateOrProvinceNum, crlSegment,
                "deltaRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的DRL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加生成CA证书的ARL_DRL列表的LDAPUrl(指定url的适用的情况)
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * url： CA/cn=drlx,st=1/…/a?deltaRevocationList
     * @param url ip:port/CA
     * @param issueDn 签发者dn
     * @param crlSegment
     * @param containerName
     * @return 生成的地址
     * @throws InvalidNameException 
     */
    public static String genCertArlDrlLdapUri(String url, String issueDn,
            int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException{
        // Zero goes to the url overload without st=; any other value, negatives included, is
        // inserted as st=N.
        if(0==stateOrProvinceNum){
            return genCertArlDrlLdapUri(url, issueDn, crlSegment, containerName);
        }
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // With url u and cn=a,c=CN, segment 2 and province 3, the builder yields
        // u/cn=arl2,st=3,o=aARL,c=CN?deltaRevocationList;binary.
        String uri = setCRLExtension(url, issueDn, stateOrProvinceNum, crlSegment,
                "deltaRevocationList;binary", true);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书的DRL的LDAPUri------- {}", uri);
        }

        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加用户证书的crl列表的LDAPUrl
     */
    public static String genCertCrlLdapUri(String host, int port,
            String issueDn, int crlSegment,String containerName) throws InvalidNameException {

        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // isArl false switches to crl/CRL naming. For issueDn cn=a,st=b,c=CN and segment 0 the
        // path is cn=crl0,o=aCRL,st=b,c=CN?certificateRevocationList;binary.
        String uri = setCRLExtension(host, port, issueDn, crlSegment,
                "certificateRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的CRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }

    /**
     * 增加用户证书 的crl列表的LDAPUrl
     * 
     * @param url
     * @param issueDn
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlLdapUri(String url, String issueDn,
            int crlSegment,String containerName) throws InvalidNameException {
        // dn的值含有","解析出来的dn会有问题
                issueDn = checkDn(issueDn,containerName);
        // The url prefix is joined with a single slash, so cn=a,c=CN with segment 4 gives
        // url/cn=crl4,o=aCRL,c=CN?certificateRevocationList;binary.
        String uri = setCRLExtension(url, issueDn, crlSegment,
                "certificateRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的CRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 创建用户证书的crl列表的LDAPUrl
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * ldap://ip:port/cn=crlx,st=
     * @param host
     * @param port
     * @param issueDn 格式如下：cn=a,st=a,c=CN
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlLdapUri(String host, int port,
            String issueDn, int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException{

        // Zero delegates to the five-argument host/port overload, which runs checkDn, so this
        // method never transforms the DN twice.
        if(0==stateOrProvinceNum){
            return genCertCrlLdapUri(host, port, issueDn, crlSegment, containerName);
        }
        
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // For cn=a,c=CN with province 5 and segment 1 the path becomes cn=crl1,st=5,o=aCRL,c=CN.
        String uri = setCRLExtension(host, port, issueDn, stateOrProvinceNum, crlSegment,
                "certificateRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的CRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }

    /**
     * 创建用户证书 的crl列表的LDAPUrl
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * url:CA/cn=crlx,st=1/…/a?certificateRevocationList
     * @param url ip:port/CA
     * @param issueDn
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlLdapUri(String url, String issueDn,
            int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException {
        // Zero falls back to the url form without st=, and only that call runs checkDn.
        if(0==stateOrProvinceNum){
            return genCertCrlLdapUri(url, issueDn, crlSegment, containerName);
        }
                    // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        String uri = setCRLExtension(url, issueDn, stateOrProvinceNum, crlSegment,
                "certificateRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的CRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加用户证书的 crl_drl列表的LDAPUrl
     * 
     * @Title: genCertCrlDrlLdapUri
     * @param host
     * @param port
     * @param issueDn 签发者dn
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlDrlLdapUri(String host, int port,
            String issueDn, int crlSegment, String containerName) throws InvalidNameException {

        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // User delta lists use the same cn=crlN,o=<value>CRL entry as genCertCrlLdapUri. Only the
        // attribute differs, which keeps full and delta lists for a segment in one directory
        // entry.
        String uri = setCRLExtension(host, port, issueDn, crlSegment,
                "deltaRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的DRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }

    /**
     * 增加用户证书的 crl_drl 列表的LDAPUrl
     * 
     * @param url
     * @param issueDn
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlDrlLdapUri(String url, String issueDn,
            int crlSegment, String containerName) throws InvalidNameException {
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // Same url-prefixed entry as the url form of genCertCrlLdapUri, requesting
        // deltaRevocationList;binary.
        String uri = setCRLExtension(url, issueDn, crlSegment,
                "deltaRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的DRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
        
    /**
     * 创建用户证书的 crl_drl列表的LDAPUrl
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * ldap://ip:port/cn=drlx,st=
     * @param host
     * @param port
     * @param issueDn 格式如下：cn=a,st=a,c=CN
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlDrlLdapUri(String host, int port,
            String issueDn, int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException{
        // Zero gives the delta URL without a province; the call returns before this method's own
        // checkDn.
        if(0==stateOrProvinceNum){
            return genCertCrlDrlLdapUri(host, port, issueDn, crlSegment, containerName);
        }
        issueDn = checkDn(issueDn,containerName);
        // The entry matches the CRL URL built with the same province and segment, and only
        // deltaRevocationList;binary differs.
        String uri = setCRLExtension(host, port, issueDn, stateOrProvinceNum, crlSegment,
                "deltaRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的DRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加用户证书的crl_drl列表的LDAPUrl (指定url的)
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * url: CA/cn=drlx,st=1/…/a?deltaRevocationList
     * @param url
     * @param issueDn
     * @param crlSegment
     * @param containerName
     * @return
     * @throws InvalidNameException 
     */
    public static String genCertCrlDrlLdapUri(String url, String issueDn,
            int stateOrProvinceNum, int crlSegment, String containerName) throws InvalidNameException {
        // Zero goes to the url overload without st=, which runs checkDn itself.
        if(0==stateOrProvinceNum){
            return genCertCrlDrlLdapUri(url, issueDn, crlSegment, containerName);
        }
        issueDn = checkDn(issueDn,containerName);
        // With url u, cn=a,c=CN, province 1 and segment 0, the builder yields
        // u/cn=crl0,st=1,o=aCRL,c=CN?deltaRevocationList;binary.
        String uri = setCRLExtension(url, issueDn, stateOrProvinceNum, crlSegment,
                "deltaRevocationList;binary", false);
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书的DRL的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }

    
    /**
     * 为生成安全域证书url 用于签发证书信息下载
     * 安全域的url是存放的HCA树的目录
     * @Title: genCertAuthorityLdapUri
     * @param host
     * @param port
     * @param issueDn 当前CA证书的主体dn(下载安全域时cn为安全域)
     * @return
     */
    public static String genCertAuthorityLdapUri(String host, int port,
            String issueDn,String containerName) {
                    // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // No DN parsing happens on this path, so unlike the CRL builders it cannot throw
        // InvalidNameException, and an empty DN just gives an empty path. Two attributes are
        // requested, separated by a comma, as the LDAP URL attribute list allows.
        String uri = setCertExtension(host, port, issueDn,"cACertificate;binary,crossCertificatePair;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建证书颁发机构信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    
    /**
     * Same as the host/port overload, except that the prefix is url followed by a slash. The DN
     * names the entry directly, with no arl or crl rewriting.
     */
    public static String genCertAuthorityLdapUri(String url, String issueDn,String containerName) {
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        String uri = setCertExtension(url, issueDn ,"cACertificate;binary,crossCertificatePair;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建证书颁发机构信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }

    /**
     * 交叉证书主体信息的ldap的url
     * @Title: genCACrossCertSubjectLdapUri
     * @param url
     * @param subjectDn 当前CA证书的交叉证书主体dn
     * @param containerName
     * @return
     */
    public static String genCACrossCertSubjectLdapUri(String url,
            String subjectDn, String containerName) {
        // dn的值含有","解析出来的dn会有问题
        subjectDn = checkDn(subjectDn,containerName);
        // Uses the same attribute pair as the authority URLs. The cross-certificate subject DN
        // becomes the entry as a whole, with no o=<value>ARL rewriting.
        String uri = setCertExtension(url, subjectDn,"cACertificate;binary,crossCertificatePair;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建交叉证书主体信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加ca证书主体信息的url
     */
    public static String genCACertSubjectLdapUri(String host, int port,
            String subjectDn, String containerName) {
        // dn的值含有","解析出来的dn会有问题
        subjectDn = checkDn(subjectDn,containerName);
        // Asks only for cACertificate;binary, whereas the authority URLs also ask for
        // crossCertificatePair;binary.
        String uri = setCertExtension(host, port, subjectDn,"cACertificate;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书主体信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加ca证书主体信息的url(指定url的适用的情况)
     * @Title: genCACertSubjectLdapUri
     * @param url
     * @param subjectDn
     * @param containerName
     * @return
     */
    public static String genCACertSubjectLdapUri(String url,
            String subjectDn, String containerName) {
        // dn的值含有","解析出来的dn会有问题
        subjectDn = checkDn(subjectDn,containerName);
        // With url u and subjectDn cn=a,c=CN the URL before encoding is
        // u/cn=a,c=CN?cACertificate;binary.
        String uri = setCertExtension(url, subjectDn ,"cACertificate;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CA证书主体信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 增加用户证书主体信息的url
     */
    public static String genUserCertSubjectLdapUri(String host, int port,
            String subjectDn, String containerName) {
        // dn的值含有","解析出来的dn会有问题
        subjectDn = checkDn(subjectDn,containerName);
        // The subject DN is the entry, and userCertificate;binary is the single attribute
        // requested.
        String uri = setCertExtension(host, port, subjectDn,"userCertificate;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书主体信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    
  /**
   * 增加用户证书主体信息的url
   * @Title: genUserCertSubjectLdapUri
   * @param url
   * @param subjectDn
   * @param containerName
   * @return
   */
  public static String genUserCertSubjectLdapUri(String url,
            String subjectDn, String containerName) {
        // dn的值含有","解析出来的dn会有问题
        subjectDn = checkDn(subjectDn,containerName);
        // Url form of the user certificate URL: url, a slash, the transformed DN, then
        // ?userCertificate;binary.
        String uri = setCertExtension(url, subjectDn ,"userCertificate;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建用户证书主体信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
  /**
   * CRL时，下载证书机构的LDAPUrl
   * @Title: genCRLAuthorityLdapUri
   * @param host
   * @param port
   * @param issueDn 当前CA证书的主体dn(下载安全域时cn为安全域)
   * @return
   */
    public static String genCRLAuthorityLdapUri(String host, int port,
            String issueDn, String containerName) {
        // dn的值含有","解析出来的dn会有问题
        issueDn = checkDn(issueDn,containerName);
        // For the same inputs this builds the same URL as genCertAuthorityLdapUri; only the debug
        // message differs.
        String uri = setCertExtension(host, port, issueDn,"cACertificate;binary,crossCertificatePair;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CRL类型颁发机构信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * CRL时，下载证书机构的LDAPUrl
     * @param url
     * @param issueDn
     * @param containerName
     * @return
     */
    public static String genCRLAuthorityLdapUri(String url, String issueDn,
            String containerName) {
        // Same steps as the host/port overload, with url plus a slash as the prefix.
        issueDn = checkDn(issueDn,containerName);
        String uri = setCertExtension(url, issueDn,"cACertificate;binary,crossCertificatePair;binary");
        if (logger.isDebugEnabled()) {
            logger.debug("-------创建CRL类型颁发机构信息的LDAPUrl------- {}", uri);
        }
        return X509Utils.encodeUrlSlash(uri);
    }
    /**
     * 设置存放crl列表的扩展属性
     */
    private static String setCRLExtension(String host, int port,
            String issueDn, int crlSegment, String name, boolean isArl) throws InvalidNameException {
        // LdapName throws InvalidNameException on bad syntax, and every public CRL caller passes
        // that on. An empty DN parses to zero RDNs, so getRdn(-1) on the next line throws
        // IndexOutOfBoundsException.
        LdapName ldapName = new LdapName(issueDn);
        // LdapName numbers RDNs from the right, so index size()-1 is the leftmost RDN, for example
        // cn=a in cn=a,st=b,c=CN.
        Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
        // The RDN's string form is kept so that the RDN can be cut out of issueDn by plain text
        // replacement further down.
        String rdnString = rdn.toString();
        // The cn buffer is used twice: first for the entry name arlN or crlN, then, after
        // setLength(0), for the full URL.
        StringBuffer cn = new StringBuffer();
        StringBuffer dn = new StringBuffer();
        if (isArl) {
            cn.append("arl").append(crlSegment);
            // The new DN is cn=arlN, then o= with the leading RDN's value and the suffix ARL, then
            // issueDn with the leading RDN text removed. The comma that followed that RDN is kept.
            // For a single-RDN DN cn=a, the remainder is empty and the result is cn=arl0,o=aARL.
            // replace removes every match of that text, not only the first.
            dn.append("cn=").append(cn.toString()).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("ARL")
                .append(issueDn.replace(rdnString, ""));
            // The entry name has already been copied into dn, so clearing cn here loses nothing.
            cn.setLength(0);
            cn.append("ldap://").append(host)
                .append(":").append(port).append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        } else {
            cn.append("crl").append(crlSegment);
            // Same layout as the ARL branch, with crl and CRL in place of arl and ARL.
            dn.append("cn=").append(cn.toString()).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("CRL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            cn.append("ldap://").append(host)
                .append(":").append(port).append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        }
    }
    /**
     * 设置存放crl列表的扩展属性:当Cert 有 yy 字段时 在CRL中广播 格式：
     * ldap://ip:port/cn=crlx,st=
     * @param host
     * @param port
     * @param issueDn 格式如下：cn=a,st=a,c=CN
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param name
     * @param isArl
     * @return
     * @throws InvalidNameException 
     */
    private static String setCRLExtension(String host, int port,
            String issueDn,int stateOrProvinceNum, int crlSegment, String name, boolean isArl) throws InvalidNameException{
        // Same parsing and exceptions as the overload without stateOrProvinceNum: an empty DN
        // fails at getRdn(-1).
        LdapName ldapName = new LdapName(issueDn);
        Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
        String rdnString = rdn.toString();
        StringBuffer cn = new StringBuffer();
        StringBuffer dn = new StringBuffer();
        if (isArl) {
            cn.append("arl").append(crlSegment);
            // st=N is inserted between the cn and the o= component. For cn=a,st=b,c=CN with
            // segment 1 and province 2 this gives cn=arl1,st=2,o=aARL,st=b,c=CN, so the original
            // st stays further to the right.
            dn.append("cn=").append(cn.toString()).append(",st=").append(stateOrProvinceNum).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("ARL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            cn.append("ldap://").append(host)
                .append(":").append(port).append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        } else {
            cn.append("crl").append(crlSegment);
            // Same st= placement with the crl and CRL naming.
            dn.append("cn=").append(cn.toString()).append(",st=").append(stateOrProvinceNum).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("CRL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            cn.append("ldap://").append(host)
                .append(":").append(port).append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        }
    }
    /**
     * 设置存放crl列表的扩展属性(指定url的适用的情况)
     * @param url
     * @param issueDn
     * @param crlSegment
     * @param name
     * @param isArl
     * @return
     * @throws InvalidNameException 
     */
    private static String setCRLExtension(String url,
            String issueDn, int crlSegment, String name, boolean isArl) throws InvalidNameException{
        // Same DN rewriting as the host/port builder. Only the prefix changes, to url followed by
        // a slash.
        LdapName ldapName = new LdapName(issueDn);
        Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
        String rdnString = rdn.toString();
        StringBuffer cn = new StringBuffer();
        StringBuffer dn = new StringBuffer();
        if (isArl) {
            cn.append("arl").append(crlSegment);
            dn.append("cn=").append(cn.toString()).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("ARL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            // url is appended as given, so it should include its own scheme and host when a
            // complete LDAP URL is needed.
            cn.append(url)
                .append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        } else {
            cn.append("crl").append(crlSegment);
            dn.append("cn=").append(cn.toString()).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("CRL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            cn.append(url)
                .append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        }
    }
    /**
     * 设置存放crl列表的扩展属性(指定url的适用的情况)
     * 当Cert 有 yy 字段时 在CRL中广播 格式：
     * url:CA/cn=crlx,st=1/…/a?certificateRevocationList
     * @param url ip:port/CA
     * @param issueDn
     * @param stateOrProvinceNum
     * @param crlSegment
     * @param name
     * @param isArl
     * @return
     * @throws InvalidNameException 
     */
    private static String setCRLExtension(String url, String issueDn,
            int stateOrProvinceNum, int crlSegment, String name, boolean isArl) throws InvalidNameException {
        // Same parsing and exceptions as the other CRL builders.
        LdapName ldapName = new LdapName(issueDn);
        Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
        String rdnString = rdn.toString();
        StringBuffer cn = new StringBuffer();
        StringBuffer dn = new StringBuffer();
        if (isArl) {
            cn.append("arl").append(crlSegment);
            // For url u, cn=a,c=CN, province 1 and segment 0 this builds
            // u/cn=arl0,st=1,o=aARL,c=CN?authorityRevocationList;binary.
            dn.append("cn=").append(cn.toString()).append(",st=").append(stateOrProvinceNum).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("ARL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            cn.append(url)
                .append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        } else {
            cn.append("crl").append(crlSegment);
            dn.append("cn=").append(cn.toString()).append(",st=").append(stateOrProvinceNum).append(",o=")
                .append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("CRL")
                .append(issueDn.replace(rdnString, ""));
            cn.setLength(0);
            cn.append(url)
                .append("/")
                .append(dn.toString()).append("?").append(name);
            return cn.toString();
        }
    }
    /**
     * 设置证书颁发者的dn 一般是CA的证书
     */
    private static String setCertExtension(String host, int port, String dn,
            String name) {
        StringBuffer url = new StringBuffer();
        // The DN is written as given, with no parsing, so this builder throws nothing for
        // malformed or empty DNs.
        url.append("ldap://").append(host)
            .append(":").append(port).append("/")
            .append(dn).append("?").append(name);
        return url.toString();
    }
    /**
     * 设置证书颁发者的dn 一般是CA的证书(指定url的适用的再下载安取指定证书 时使用)
     * @param url
     * @param dn
     * @param name
     * @return
     */
    private static String setCertExtension(String url, String dn, String name) {
        StringBuffer urlSb = new StringBuffer();
        // Joins url, a slash, the DN, a question mark and the attribute list, with no checks on
        // any part.
        urlSb.append(url)
            .append("/")
            .append(dn).append("?").append(name);
        return urlSb.toString();
    }

    /**
     * Runs the whole DN through transformCommaInDNValues before any parsing. Every gen method
     * calls this first, so the LdapName in setCRLExtension parses the transformed string, and the
     * leading RDN value is transformed again there.
     */
    private static String checkDn(String dn,String containerName){
        // dn的值含有","解析出来的dn会有问题
        dn = X509Utils.transformCommaInDNValues(dn);
        return dn;
    }
    
}
