/*
 * Manages CAs through a shared cache. At startup it loads every stored CA into Cache.caInfo, keyed
 * by system and public-key algorithm, and getCa reads only from that cache. Self-signed CAs and
 * imported sub-CA chains both go through saveCa. saveCa writes the private key to CaKeyStore under
 * the hex serial, inserts the database record and then caches it. A sub-CA needs two calls in
 * order: generatePendingP10 stores a key under the pending alias for its algorithm, and
 * importChain later finds the certificate whose public key matches it.
 */
package com.ralvalor.pki.service.ca;

import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.dao.ca.CaDao;
import com.ralvalor.pki.dao.common.CertSnDao;
import com.ralvalor.pki.models.CaDO;
import com.ralvalor.pki.service.util.CertUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * CA管理：启动时加载CA到缓存，保存新CA（证书入库、私钥入密钥库），用CA签发证书，子CA申请书及证书链导入
 */
@Component
public class CaManager implements ApplicationRunner {

    /** CA证书的密钥用法 */
    public static final int CA_KEY_USAGE = KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature;

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CaDao caDao;

    @Autowired
    private CertSnDao certSnDao;

    @Autowired
    private CaKeyStore caKeyStore;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // Loads the records of every system so that getCa can answer without a database query.
        for (SystemEnum system : SystemEnum.values()) {
            for (CaDO caDO : caDao.queryBySystemTypes(system)) {
                cache(caDO);
            }
        }
        logger.info("CA信息加载完成：{}", Cache.caInfo.keySet());
    }

    /**
     * 当前生效的CA，不存在时为空
     */
    public CaInfo getCa(SystemEnum system, int alg) {
        return Cache.caInfo.get(CaAlgInfoEnum.getCaAlgInfoEnum(system, alg));
    }

    /**
     * 保存CA：私钥存入密钥库，证书及证书链入库并缓存
     *
     * @param caType 1-根CA；2-子CA
     * @param chain  CA证书链，从本CA证书到根证书
     */
    private CaInfo saveCa(SystemEnum system, int caType, List<X509Certificate> chain, PrivateKey privateKey)
            throws Exception {
        X509Certificate cert = chain.get(0);
        // The hex serial serves as both the key-store alias and the stored sn, and cache() uses it
        // to fetch the key; for example, serial 255 becomes "ff".
        String sn = cert.getSerialNumber().toString(16);
        caKeyStore.setKey(sn, privateKey, chain.toArray(new X509Certificate[0]));
        int alg = CertUtil.getAlg(cert.getPublicKey());
        StringBuilder pemChain = new StringBuilder();
        // Joins the PEM blocks leaf first, in chain order, because cache() takes element 0 as the
        // CA certificate.
        for (X509Certificate certificate : chain) {
            pemChain.append(CertUtil.toPem(certificate));
        }
        CaDO caDO = new CaDO();
        caDO.setName(CertUtil.dn(cert.getSubjectX500Principal()));
        caDO.setBaseDn(CertUtil.getBaseDn(cert));
        caDO.setSystemType(system.type);
        caDO.setType(caType);
        caDO.setSubject(CertUtil.dn(cert.getSubjectX500Principal()));
        caDO.setIssuer(CertUtil.dn(cert.getIssuerX500Principal()));
        caDO.setSn(sn);
        caDO.setPublicKeyAlg(alg);
        caDO.setSignAlg(CertUtil.getSignAlgName(alg));
        caDO.setIsCurrent(IsOrNotEnum.IS.value);
        caDO.setCert(Base64.toBase64String(cert.getEncoded()));
        caDO.setCertChain(pemChain.toString());
        caDO.setGmtCreate(new Date());
        return cache(caDao.insert(caDO));
    }

    /**
     * 自签发CA证书并保存
     */
    public CaInfo createSelfSignedCa(SystemEnum system, X500Name subject, int alg, Integer keyLength, int validity)
            throws Exception {
        KeyPair keyPair = CertUtil.generateKeyPair(alg, keyLength);
        Date now = new Date();
        // Passing null as the issuer certificate and signing with the new pair's own private key
        // gives a self-signed certificate; validity is counted in years from now.
        X509Certificate cert = CertUtil.issueCert(null, keyPair.getPrivate(), alg, subject, keyPair.getPublic(),
                certSnDao.getSn(), now, CertUtil.addYears(now, validity), true, CA_KEY_USAGE);
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(cert);
        return saveCa(system, 1, chain, keyPair.getPrivate());
    }

    /**
     * 用CA签发证书，有效期不超过CA证书
     */
    public X509Certificate issue(CaInfo ca, X500Name subject, PublicKey publicKey, int validity, boolean isCa,
                                 int keyUsage) throws Exception {
        Date now = new Date();
        Date notAfter = CertUtil.addYears(now, validity);
        // Clamps the end date to the CA's own: with validity 5 and a CA that expires in 3 years,
        // the certificate ends when the CA does.
        if (notAfter.after(ca.getCert().getNotAfter())) {
            notAfter = ca.getCert().getNotAfter();
        }
        return CertUtil.issueCert(ca.getCert(), ca.getPrivateKey(), ca.getAlg(), subject, publicKey,
                certSnDao.getSn(), now, notAfter, isCa, keyUsage);
    }

    /**
     * 产生子CA密钥及证书申请书，密钥待证书链导入
     */
    public byte[] generatePendingP10(X500Name subject, int alg, Integer keyLength) throws Exception {
        KeyPair keyPair = CertUtil.generateKeyPair(alg, keyLength);
        Date now = new Date();
        // A PrivateKey entry in a KeyStore must have a certificate chain, so the key is stored
        // with a one-year self-signed placeholder. importChain later reads the placeholder's
        // public key to recognise the issued sub-CA certificate.
        X509Certificate placeholder = CertUtil.issueCert(null, keyPair.getPrivate(), alg, subject,
                keyPair.getPublic(), certSnDao.getSn(), now, CertUtil.addYears(now, 1), true, CA_KEY_USAGE);
        caKeyStore.setKey(CaKeyStore.PENDING_ALIAS + alg, keyPair.getPrivate(), new X509Certificate[]{placeholder});
        // Only the DER request leaves this method; the private key stays in the key store under
        // pending-<alg>.
        return CertUtil.generateP10(subject, keyPair).getEncoded();
    }

    /**
     * 导入子CA证书链：找到公钥与待导入密钥一致的证书，按签发关系排序到根证书后保存为用户体系子CA
     *
     * @return 子CA，证书链中无对应密钥的证书时为空
     */
    public CaInfo importChain(List<X509Certificate> certs) throws Exception {
        // Tries algorithms in enum order and skips any without a pending key. The first
        // certificate whose public key equals a pending key decides the result, and if its chain
        // fails to order the method returns null without trying the remaining algorithms.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            X509Certificate pending = (X509Certificate) caKeyStore.getCertificate(CaKeyStore.PENDING_ALIAS + alg.alg);
            if (null == pending) {
                continue;
            }
            for (X509Certificate cert : certs) {
                if (cert.getPublicKey().equals(pending.getPublicKey())) {
                    List<X509Certificate> chain = orderChain(cert, certs);
                    if (null == chain) {
                        return null;
                    }
                    // Saved as a user-system CA of type 2 with the pending private key, which is
                    // stored again under the new serial.
                    return saveCa(SystemEnum.USER_SYSTEM, 2, chain,
                            caKeyStore.getKey(CaKeyStore.PENDING_ALIAS + alg.alg));
                }
            }
        }
        return null;
    }

    /**
     * 清空全部CA：删除CA记录、密钥库及缓存
     */
    public void clear() {
        // Clears the database records, the key-store file and the cache, so neither run() nor
        // getCa can bring back an old CA.
        for (SystemEnum system : SystemEnum.values()) {
            caDao.delete(system.type);
        }
        caKeyStore.clear();
        Cache.caInfo.clear();
    }

    /**
     * 从本证书逐级找到自签名根证书并验证签名，链不完整或验证失败时为空
     */
    private List<X509Certificate> orderChain(X509Certificate cert, List<X509Certificate> certs) {
        List<X509Certificate> chain = new ArrayList<>();
        X509Certificate current = cert;
        // Each pass appends one certificate, so the loop stops after certs.size() + 1 entries;
        // issuer links that cycle without reaching a self-signed root end here with null.
        while (chain.size() <= certs.size()) {
            chain.add(current);
            X509Certificate issuer = null;
            // Finds the issuer by subject DN; when several certificates share that subject, the
            // last one in the list wins.
            for (X509Certificate candidate : certs) {
                if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
                    issuer = candidate;
                }
            }
            try {
                if (null == issuer) {
                    return null;
                }
                // Checks current's signature against the issuer's key through the BC provider; a
                // missing issuer or any verification error yields null.
                current.verify(issuer.getPublicKey(), "BC");
            } catch (Exception e) {
                logger.error("证书链验证失败", e);
                return null;
            }
            // Reference equality works because both values come from certs; a certificate that is
            // its own issuer by subject, and has just verified with its own key, is the root.
            if (issuer == current) {
                return chain;
            }
            current = issuer;
        }
        return null;
    }

    private CaInfo cache(CaDO caDO) throws Exception {
        List<X509Certificate> chain = CertUtil.readCerts(caDO.getCertChain().getBytes(StandardCharsets.US_ASCII));
        CaInfo caInfo = new CaInfo(caDO.getId(), caDO.getPublicKeyAlg(), chain.get(0), chain,
                caKeyStore.getKey(caDO.getSn()));
        // Maps the stored system type to the enum by position, so type 1 is the first SystemEnum
        // constant; the key is the same pair that getCa looks up.
        Cache.caInfo.put(CaAlgInfoEnum.getCaAlgInfoEnum(SystemEnum.values()[caDO.getSystemType() - 1],
                caDO.getPublicKeyAlg()), caInfo);
        return caInfo;
    }
}
