/*
 * Builds and stores the user-system CRLs and serves them back. For each algorithm with a user CA,
 * certificates are split into fragments. Each fragment's revoked, unexpired certificates are read
 * page by page and signed into one CRL, which is saved under a fixed name. A single-thread
 * scheduler republishes every configured cycle: it starts when the application starts, is
 * restarted when the cycle changes, and is stopped when the bean is destroyed. CRLs uploaded by
 * report nodes are saved alongside, named after the node. Both kinds are stored as Base64 and
 * decoded again for download.
 */
package com.ralvalor.pki.service.crl;

import com.ralvalor.pki.api.crl.CrlService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.crl.CrlDao;
import com.ralvalor.pki.dao.crl.CrlDataDao;
import com.ralvalor.pki.dao.crl.CrlSnDao;
import com.ralvalor.pki.models.CertDO;
import com.ralvalor.pki.models.CrlDO;
import com.ralvalor.pki.models.CrlDataDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.util.CertUtil;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Service;

/**
 * CRL：按算法、分片发布用户体系CA的CRL（按发布周期定时发布），接收上报节点的CRL文件，CRL下载
 */
@Service
public class CrlServiceImpl implements CrlService, ApplicationRunner, DisposableBean {

    /** 每次查询的吊销证书数 */
    private static final int PAGE_SIZE = 1000;

    /**
     * The single thread means publish runs never overlap; a run that takes longer than the cycle
     * delays the next one.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Handle of the current periodic task, kept so that a restart can cancel it before scheduling
     * the next one.
     */
    private ScheduledFuture<?> publishTask;

    @Autowired
    private CaManager caManager;

    @Autowired
    private CertDao certDao;

    @Autowired
    private CrlDao crlDao;

    @Autowired
    private CrlDataDao crlDataDao;

    @Autowired
    private CrlSnDao crlSnDao;

    @Override
    public void run(ApplicationArguments args) {
        restartCrlThreads();
    }

    @Override
    public void destroy() {
        // shutdownNow interrupts a publish that is in progress and discards pending runs.
        executor.shutdownNow();
    }

    @Override
    public Result publishCrl(Date nextUpdate, Map<String, Object> map) throws Exception {
        return publishCrl(nextUpdate, map, 0);
    }

    /**
     * 为用户体系各算法CA逐个分片签发CRL并保存，CRL名称为 crl_算法_分片号.crl
     *
     * @return 发布的CRL名称
     */
    @Override
    public Result publishCrl(Date nextUpdate, Map<String, Object> map, int state) throws Exception {
        List<String> names = new ArrayList<>();
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg.alg);
            if (null == ca) {
                continue;
            }
            // Fragments are numbered from 1, and each loop turn signs and saves one CRL.
            int count = computeFragmentationCountByAlg(alg.alg);
            for (int crlNum = 1; crlNum <= count; crlNum++) {
                Map<String, Date> revoked = new LinkedHashMap<>();
                List<CertDO> certs;
                int page = 1;
                // Keeps reading until a page comes back short of PAGE_SIZE; for example, 2300
                // revoked certificates are read as pages of 1000, 1000 and 300.
                do {
                    certs = certDao.getRevokeNotExpireCertByCrlNum(crlNum, alg.alg, page++, PAGE_SIZE);
                    for (CertDO certDO : certs) {
                        // The revocation date is the last-modified time, or the creation time when
                        // the certificate was never modified. A repeated serial number keeps its
                        // latest date.
                        revoked.put(certDO.getSn(), null == certDO.getGmtModified() ? certDO.getGmtCreate()
                                : certDO.getGmtModified());
                    }
                } while (certs.size() == PAGE_SIZE);
                Date now = new Date();
                // Each fragment gets its own CRL number from crlSnDao, which is also stored in
                // hexadecimal with the CRL.
                BigInteger crlSn = crlSnDao.getSn();
                X509CRL crl = CertUtil.issueCrl(ca.getCert(), ca.getPrivateKey(), ca.getAlg(), crlSn, now, nextUpdate,
                        revoked);
                // The name is fixed per algorithm and fragment, so each run overwrites the
                // previous CRL of the same name in saveCrl instead of adding a row.
                String name = "crl_" + alg.name.toLowerCase() + "_" + crlNum + ".crl";
                saveCrl(ca.getCaId(), name, crlSn.toString(16), crl);
                names.add(name);
            }
        }
        logger.info("CRL发布完成：{}", names);
        return Result.success(names);
    }

    /**
     * 保存上报节点的CRL文件，以节点名称命名
     *
     * @param contentType 上报节点标识
     */
    @Override
    public Result saveReportCrl(String contentType, byte[] bytes) {
        ConfigJson.ReportCrlConf node = null;
        // There is no break, so if several nodes share a UUID the last one wins.
        for (ConfigJson.ReportCrlConf conf : ConfigJson.read().getReportCrlConf()) {
            if (conf.getNodeUUID().equals(contentType)) {
                node = conf;
            }
        }
        if (null == node) {
            return Result.failure(ErrorEnum.REPORT_NODE_NOT_EXIST);
        }
        try {
            X509CRL crl = CertUtil.readCrl(bytes);
            byte[] crlNumber = crl.getExtensionValue(Extension.cRLNumber.getId());
            // Reads the cRLNumber extension by unwrapping the extension's OCTET STRING into an
            // INTEGER; a CRL without the extension is saved with a null serial.
            String sn = null == crlNumber ? null : ASN1Integer.getInstance(
                    ASN1OctetString.getInstance(crlNumber).getOctets()).getValue().toString(16);
            // A null caId marks a CRL that came from a report node rather than from a local CA.
            saveCrl(null, node.getNodeName() + ".crl", sn, crl);
            return Result.success();
        } catch (Exception e) {
            logger.error("保存上报CRL失败", e);
            return Result.failure(ErrorEnum.SAVE_CRL_FILE_ERROR);
        }
    }

    /**
     * 按CRL发布周期（分钟）重新开始定时发布，立即发布一次
     */
    @Override
    public synchronized void restartCrlThreads() {
        if (null != publishTask) {
            // cancel(false) lets a publish that is already running finish instead of interrupting
            // it.
            publishTask.cancel(false);
        }
        // The cycle is read once and captured, so each run's nextUpdate is the run time plus that
        // many minutes; for example, a cycle of 60 gives one hour.
        long cycle = ConfigJson.read().getCrlConf().getCrlPublishCycle();
        // An initial delay of 0 publishes immediately.
        publishTask = executor.scheduleAtFixedRate(() -> {
            try {
                publishCrl(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(cycle)), null);
            } catch (Exception e) {
                logger.error("CRL发布失败", e);
            }
        }, 0, cycle, TimeUnit.MINUTES);
    }

    /**
     * 指定算法第一分片的最新CRL（Base64）
     */
    @Override
    public String getUpdateCrl(int algType, int isDown) {
        // Only fragment 1 of the algorithm is looked up, and the stored Base64 text is returned as
        // it is.
        return crlDao.getUpdateCrlByCrlName("crl_" + AlgTypeEnum.getByAlg(algType).name.toLowerCase() + "_1.crl");
    }

    /**
     * CRL分片数：该算法证书数按每片证书数分片
     */
    @Override
    public int computeFragmentationCountByAlg(int algType) {
        // Integer division plus one; for example, 2500 certificates at 1000 per fragment gives 2 +
        // 1 = 3 fragments.
        return (int) (certDao.getCertCountsByAlg(algType) / ConfigJson.read().getCrlConf().getCrlCertNum()) + 1;
    }

    @Override
    public Result downloadCrlByCrlName(String crlName, HttpServletResponse response) {
        String data = crlDao.getUpdateCrlByCrlName(crlName);
        if (null == data) {
            return Result.failure(ErrorEnum.FILE_NOT_EXIST);
        }
        try {
            response.setHeader("Content-Disposition", "attachment; filename=" + crlName);
            response.setContentType("application/pkix-crl");
            // Stored data is Base64 of the DER encoding, as written by saveCrl, so decoding it
            // yields the binary CRL.
            response.getOutputStream().write(Base64.decode(data));
            response.getOutputStream().flush();
            return Result.success();
        } catch (Exception e) {
            throw new IllegalStateException("下载CRL失败", e);
        }
    }

    /**
     * Upserts by CRL name. A new name inserts a header row and then a data row that uses the id
     * returned by the insert. An existing name updates both rows in place, keeping the same id.
     */
    private void saveCrl(Long caId, String name, String sn, X509CRL crl) throws Exception {
        Date now = new Date();
        CrlDO crlDO = crlDao.getCrlDos(name);
        String data = Base64.toBase64String(crl.getEncoded());
        if (null == crlDO) {
            crlDO = crlDao.insert(new CrlDO(caId, name, sn, crl.getThisUpdate(), crl.getNextUpdate(), now));
            crlDataDao.insert(new CrlDataDO(crlDO.getId(), data, now));
        } else {
            crlDO.setSn(sn);
            crlDO.setThisUpdateTime(crl.getThisUpdate());
            crlDO.setNewUpdateTime(crl.getNextUpdate());
            crlDao.update(crlDO);
            crlDataDao.update(new CrlDataDO(crlDO.getId(), data, now));
        }
    }
}
