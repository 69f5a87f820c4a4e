/*
 * Keeps the service's set of CA certificates and records, for each one, its issuer identifier
 * under every supported digest, mapped to its identifier under the configured system digest. At
 * startup, addOrUpdateCaCertDigest reads the chain file plus the optional temp list file from the
 * config path and replaces Constants.ISSUERCERT. updateCaCertDigest appends a single pushed CA to
 * the temp file and to that list. Both then write the mappings through computeCaCertDigest and
 * return the system-digest identifiers of every certificate in Constants.ISSUERCERT. That list is
 * static state that other code reads.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.operator.GMSSLDigestCalculatorProvider;
import com.ralvalor.pki.ocsp.certmanager.dao.CertStatusDao;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.DigestObjectIdentifiers;
import com.ralvalor.pki.ocsp.core.ocsp.util.CalcIssuerIdHashUtil;
import com.ralvalor.pki.ocsp.core.ocsp.util.CertUtils;
import com.ralvalor.pki.ocsp.init.ConfigUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.util.encoders.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 本服务的CA证书（config.path下的ca.p7b及PkixIssue通知的tempCa.p7b）及其签发者标识。
 * 签发者标识按各摘要算法计算，以系统摘要算法下的标识归并，使任一摘要算法的OCSP请求都能找到CA推送的证书状态
 */
@Service
public class CaCertDigestServiceImpl implements CaCertDigestService {

    @Autowired
    private Environment env;

    @Autowired
    private CertStatusDao certStatusDao;

    /**
     * 计算并保存CA证书（Base64编码）在各摘要算法下的签发者标识
     */
    @Override
    public void computeCaCertDigest(List<String> caCertList) {
        // The system digest OID is resolved once per call and shared by every certificate in the
        // loop.
        ASN1ObjectIdentifier systemDigest = getSystemDigest();
        for (String certBase64Str : caCertList) {
            X509Certificate caCert = CertUtils.getCertFromB64(certBase64Str);
            // This target identifier is computed once per CA. Every row written in the inner loop
            // points to it: a CA gets one row per DIGEST_COLLECTION entry, all with the same
            // caIssuerIdHash value.
            String caIssuerIdHash = calcIssuerIdHash(caCert, systemDigest);
            for (String digest : DigestObjectIdentifiers.DIGEST_COLLECTION) {
                // Each entry is used as a dotted OID string. A string that is not a valid OID
                // makes the ASN1ObjectIdentifier constructor throw and stops the remaining rows.
                certStatusDao.saveCaCertDigest(calcIssuerIdHash(caCert, new ASN1ObjectIdentifier(digest)), digest,
                        caIssuerIdHash);
            }
        }
    }

    /**
     * PkixIssue通知的CA证书：加入本服务的CA证书，写入tempCa.p7b，并计算其签发者标识
     *
     * @return 本服务各CA证书在系统摘要算法下的签发者标识
     */
    @Override
    public List<String> updateCaCertDigest(String certBase64Str) {
        X509Certificate caCert = CertUtils.getCertFromB64(certBase64Str);
        // X509Certificate.equals compares encoded forms, so a CA that is already known is neither
        // written to the file nor added to the list again. Its mappings are still recomputed
        // below.
        if (!Constants.ISSUERCERT.contains(caCert)) {
            File tempCaFile = new File(ConfigUtils.getConfigPath(env), Constants.CA_CERT_LIST);
            try {
                // The whole temp file is rewritten: existing entries are read back, the new
                // certificate is appended, and the result is written out as one PEM-armoured
                // PKCS#7. If the file is missing, this starts from an empty list.
                List<X509Certificate> tempCaCerts = tempCaFile.exists()
                        ? CertUtils.getX509CertificateListFromP7B(tempCaFile.getPath()) : new ArrayList<>();
                tempCaCerts.add(caCert);
                FileUtils.writeStringToFile(tempCaFile, "-----BEGIN PKCS7-----\n"
                        + GMSSLX509Utils.createCertChainByCerts(tempCaCerts) + "\n-----END PKCS7-----\n", "UTF-8");
            } catch (Exception e) {
                // A read or write failure throws here, before Constants.ISSUERCERT or the database
                // is touched.
                throw new RuntimeException("写入CA证书文件失败：" + tempCaFile, e);
            }
            // A new list is built and the static reference is swapped. The previous list object is
            // left unchanged for any code that still holds it.
            List<X509Certificate> issuerCerts = new ArrayList<>(Constants.ISSUERCERT);
            issuerCerts.add(caCert);
            Constants.ISSUERCERT = issuerCerts;
        }
        // This runs even for an already-known CA, which rewrites its rows through the DAO upsert.
        computeCaCertDigest(Collections.singletonList(certBase64Str));
        return getCaIssuerIdHashes();
    }

    /**
     * 读取config.path下的CA证书（ca.p7b、tempCa.p7b），计算并保存其签发者标识
     *
     * @return 本服务各CA证书在系统摘要算法下的签发者标识
     */
    @Override
    public List<String> addOrUpdateCaCertDigest() {
        String configPath = ConfigUtils.getConfigPath(env);
        List<String> caCertList = new ArrayList<>();
        try {
            // The chain file is required, and a missing or unparsable file ends in the wrapped
            // RuntimeException. The temp list file below is optional.
            List<X509Certificate> issuerCerts = CertUtils.getX509CertificateListFromP7B(
                    new File(configPath, Constants.CA_CERT_CHAIN).getPath());
            File tempCaFile = new File(configPath, Constants.CA_CERT_LIST);
            if (tempCaFile.exists()) {
                issuerCerts.addAll(CertUtils.getX509CertificateListFromP7B(tempCaFile.getPath()));
            }
            for (X509Certificate issuerCert : issuerCerts) {
                caCertList.add(Base64.toBase64String(issuerCert.getEncoded()));
            }
            // The shared list is replaced only after every certificate has been encoded. CAs added
            // earlier by updateCaCertDigest survive only because they are reread from the temp
            // file.
            Constants.ISSUERCERT = issuerCerts;
        } catch (Exception e) {
            throw new RuntimeException("读取CA证书失败：" + configPath, e);
        }
        // The database writes happen after the list is published and outside the try block. A
        // digest failure propagates with its own message.
        computeCaCertDigest(caCertList);
        return getCaIssuerIdHashes();
    }

    /**
     * Returns one identifier per entry in Constants.ISSUERCERT, in list order. A certificate
     * present in both files is counted twice.
     */
    private List<String> getCaIssuerIdHashes() {
        List<String> caIssuerIdHashes = new ArrayList<>();
        for (X509Certificate issuerCert : Constants.ISSUERCERT) {
            caIssuerIdHashes.add(calcIssuerIdHash(issuerCert, getSystemDigest()));
        }
        return caIssuerIdHashes;
    }

    private ASN1ObjectIdentifier getSystemDigest() {
        // Translates the configured algorithm name into its OID using BouncyCastle's default
        // digest finder.
        return new DefaultDigestAlgorithmIdentifierFinder().find(ConfigUtils.getDigestAlgName(env)).getAlgorithm();
    }

    /**
     * 该CA证书所签发证书的OCSP证书标识中的签发者标识（与序列号无关）
     */
    private String calcIssuerIdHash(X509Certificate caCert, ASN1ObjectIdentifier digest) {
        try {
            // BigInteger.ONE only fills the serial field that the CertificateID constructor
            // requires.
            CertificateID certId = new CertificateID(new GMSSLDigestCalculatorProvider().get(new AlgorithmIdentifier(digest)),
                    new X509CertificateHolder(caCert.getEncoded()), BigInteger.ONE);
            return CalcIssuerIdHashUtil.calcIssuerIdHash(certId);
        } catch (Exception e) {
            // Any encoding or digest failure is rethrown unchecked, which aborts the caller's
            // whole loop.
            throw new RuntimeException("CA证书签发者标识计算失败", e);
        }
    }
}
