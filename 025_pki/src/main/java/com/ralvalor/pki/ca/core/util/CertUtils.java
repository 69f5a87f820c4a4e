/*
 * Reads certificates, certificate chains and PEM private keys, and checks an imported chain. Most
 * methods delegate to P7bUtils or CertUtil. verifyCertChain parses the chain with
 * P7bUtils.resolveCertChain, then reverses it so that the last parsed certificate comes first as
 * the root. It checks that root's self-signature and has CertUtil check the whole root-first
 * array. It returns a Result whose info is the list in its parsed order.
 */
package com.ralvalor.pki.ca.core.util;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书、证书链与私钥文件的读取工具类
 */
public class CertUtils {

    private static final Logger logger = LoggerFactory.getLogger(CertUtils.class);

    private CertUtils() {
    }

    /**
     * 证书列表封装为Base64编码的p7b
     */
    public static String createCertChainByCerts(List<X509Certificate> certList) {
        // Checked exceptions from the p7b builder are rethrown as IllegalStateException, with the
        // original as the cause.
        try {
            return P7bUtils.createCertChainByCerts(certList);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 从PEM或DER格式的证书文件读取证书
     */
    public static X509Certificate getCertFromFile(InputStream in) throws Exception {
        // The "BC" provider must already be registered, otherwise getInstance throws.
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        return (X509Certificate) cf.generateCertificate(in);
    }

    public static X509Certificate getCertFromStr(String str) {
        return CertUtil.getCertFromStr(str);
    }

    /**
     * 解析证书链（p7b或多个证书），失败时返回null
     */
    public static List<X509Certificate> getCertListFromB64(byte[] info) {
        return P7bUtils.getCertListFromB64(info);
    }

    /**
     * 取路径中的文件名（兼容"/"与"\"分隔）
     */
    public static String getNameByPath(String path) {
        if (null == path) {
            return null;
        }
        // Takes the last separator of either kind, so "certs/ca.cer" gives "ca.cer". With no
        // separator the index is -1 and the whole path is returned.
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }

    /**
     * 读取PEM格式的私钥文件（OpenSSL传统格式或PKCS#8），文件不存在时返回null
     */
    public static PrivateKey readPrivateKeyByPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // Try-with-resources closes the reader, and only the first PEM object in the file is read.
        try (PEMParser pemParser = new PEMParser(new FileReader(file))) {
            Object object = pemParser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            // Traditional OpenSSL key files parse to a PEMKeyPair. Anything else is treated as
            // PKCS#8 PrivateKeyInfo, and an object of another type makes getInstance throw, which
            // is rethrown as ServiceException.
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            }
            return converter.getPrivateKey(PrivateKeyInfo.getInstance(object));
        } catch (Exception e) {
            throw new ServiceException("读取私钥时异常：" + e.getMessage(), e);
        }
    }

    /**
     * 去掉PEM的首尾标记与换行，得到Base64内容
     */
    public static String removePemTag(String pem) {
        // Strips every "-----BEGIN ...-----" and "-----END ...-----" marker and then all
        // whitespace, so a PEM certificate leaves only its Base64 body on one line.
        return pem.replaceAll("-----(BEGIN|END)[^-]*-----", "").replaceAll("\\s", "");
    }

    /**
     * 证书链排序，返回由 用户证书-父证书-...-根证书 的证书链
     */
    public static List<X509Certificate> sortCerts(List<X509Certificate> certList) {
        // The array from CertUtil.sortCertChain is copied into a mutable list before it is
        // reversed, because the fixed-size list from Arrays.asList would be reversed in place over
        // the array.
        List<X509Certificate> sorted = new ArrayList<>(Arrays.asList(CertUtil.sortCertChain(certList)));
        Collections.reverse(sorted);
        return sorted;
    }

    /**
     * 解析并验证证书链：证书链需完整（含自签名根证书），且逐级验签通过
     *
     * @return 成功时info为由 用户证书 到 根证书 排序的证书链
     */
    public static Result verifyCertChain(byte[] certChain) {
        List<X509Certificate> certList;
        try {
            // Any parse exception is logged and mapped to CONVERT_CERT_ERROR.
            certList = P7bUtils.resolveCertChain(certChain);
        } catch (Exception e) {
            logger.error("解析证书链错误", e);
            return Result.failure(ErrorEnum.CONVERT_CERT_ERROR);
        }
        // Null, empty and null-containing lists are rejected before any certificate is used, which
        // guarantees that get(0) below has an element.
        if (null == certList || certList.isEmpty() || certList.contains(null)) {
            return Result.failure(ErrorEnum.CONVERT_CERT_ERROR);
        }
        // A reversed copy is made so that certList, the value returned on success, keeps its
        // parsed order.
        List<X509Certificate> rootFirst = new ArrayList<>(certList);
        Collections.reverse(rootFirst);
        X509Certificate root = rootFirst.get(0);
        try {
            // The root must verify under its own public key, that is, be self-signed. A chain that
            // ends at an intermediate fails here with CA_CHAIN_VERIFY_FAIL.
            root.verify(root.getPublicKey(), "BC");
        } catch (Exception e) {
            logger.error("根证书验签失败", e);
            return Result.failure(ErrorEnum.CA_CHAIN_VERIFY_FAIL);
        }
        // CertUtil.verifyCertChainSign receives the root-first array. A false result maps to
        // CA_CHAIN_VERIFY_FAIL.
        if (!CertUtil.verifyCertChainSign(rootFirst.toArray(new X509Certificate[0]))) {
            return Result.failure(ErrorEnum.CA_CHAIN_VERIFY_FAIL);
        }
        return Result.success(certList);
    }
}
