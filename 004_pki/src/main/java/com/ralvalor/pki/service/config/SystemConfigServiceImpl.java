/*
 * Reads and updates the system configuration held by ConfigJson, and reports on the CAs. Each edit
 * reads the whole configuration, changes one section and writes it back. Methods marked
 * LogPersistence wrap their result in a ResultWithLogContent that carries the operation-log text.
 * Two changes also take effect at runtime: a new CRL cycle restarts the CrlService schedule, and a
 * new log level is applied to the root logger. CA data comes from CaManager for the user system
 * and from Cache.caInfo for every CA. addUserCa either issues a root certificate or streams a
 * certificate request, depending on the configured CA type.
 */
package com.ralvalor.pki.service.config;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.config.SystemConfigService;
import com.ralvalor.pki.api.crl.CrlService;
import com.ralvalor.pki.api.init.InitService;
import com.ralvalor.pki.api.system.vo.CaBaseInfoVO;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.config.ConfigConstant;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.cert.CertServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.config.BasicConfVO;
import com.ralvalor.pki.vo.config.CertInfoVo;
import com.ralvalor.pki.vo.config.CrlConfVO;
import com.ralvalor.pki.vo.config.DownloadRunLogReqVO;
import com.ralvalor.pki.vo.config.EditContainerConfVO;
import com.ralvalor.pki.vo.config.EditLogLevelConf;
import com.ralvalor.pki.vo.config.ReportCrlItemVo;
import com.ralvalor.pki.vo.init.InitInfoVO;
import com.ralvalor.pki.vo.init.RootCaIssueInfoVO;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统配置与维护：CRL发布及上报配置、签发容器、运行日志级别及下载、配置文件上传下载、CA信息、新增用户CA
 */
@Service
public class SystemConfigServiceImpl implements SystemConfigService {

    /** 日志级别：1-DEBUG；2-INFO；3-WARN；4-ERROR */
    private static final LogLevel[] LOG_LEVELS = {LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR};

    /**
     * Directory scanned by downloadRunLog; only regular files directly inside it are packed, not
     * subdirectories.
     */
    @Value("${logging.file.path}")
    private String logPath;

    @Autowired
    private CrlService crlService;

    @Autowired
    private CertService certService;

    @Autowired
    private InitService initService;

    @Autowired
    private CaManager caManager;

    @Autowired
    private LoggingSystem loggingSystem;

    @Override
    public Result getBasicConf() {
        ConfigJson configJson = ConfigJson.read();
        BasicConfVO basicConfVO = new BasicConfVO();
        basicConfVO.setCrlConf(configJson.getCrlConf());
        basicConfVO.setReportCrlConf(configJson.getReportCrlConf());
        basicConfVO.setContainerConf(configJson.getContainerConf());
        basicConfVO.setLogLevelConf(configJson.getLogLevelConf());
        return Result.success(basicConfVO);
    }

    /**
     * 保存CRL分片证书数及发布周期（分钟），按新周期重新发布
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "CRL发布配置")
    public Result editCrlConf(CrlConfVO crlConfVO) {
        // The publish cycle is required and must be positive, because the scheduler rejects a
        // period of zero or less. The per-fragment certificate count is optional, but if it is
        // given it must be positive, since it is used as a divisor when the fragment count is
        // computed.
        if (null == crlConfVO.getCrlPublishCycle() || crlConfVO.getCrlPublishCycle() <= 0
                || (null != crlConfVO.getCrlCertNum() && crlConfVO.getCrlCertNum() <= 0)) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        ConfigJson configJson = ConfigJson.read();
        configJson.getCrlConf().setCrlPublishCycle(crlConfVO.getCrlPublishCycle());
        // A null count leaves the stored count unchanged, so a request can change only the cycle.
        if (null != crlConfVO.getCrlCertNum()) {
            configJson.getCrlConf().setCrlCertNum(crlConfVO.getCrlCertNum());
        }
        // The configuration must be written before the restart, because restartCrlThreads reads
        // the cycle back from ConfigJson rather than taking it as an argument.
        ConfigJson.write(configJson);
        crlService.restartCrlThreads();
        Operator operator = OperatorUtil.getOperator();
        // No operator may be bound to the current call; in that case the log entry is built with a
        // null user name.
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildCRLConfigLog(
                null == operator ? null : operator.getUserName(), crlConfVO.getCrlPublishCycle()));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "CRL上报设置")
    public Result editReportCrlConf(List<ReportCrlItemVo> reportCrlItems) {
        // The incoming list replaces the stored list as a whole, so an empty list clears every
        // report node. Only the UUID and name of each item are kept.
        List<ConfigJson.ReportCrlConf> confs = new ArrayList<>();
        for (ReportCrlItemVo itemVo : reportCrlItems) {
            ConfigJson.ReportCrlConf conf = new ConfigJson.ReportCrlConf();
            conf.setNodeUUID(itemVo.getNodeUUID());
            conf.setNodeName(itemVo.getNodeName());
            confs.add(conf);
        }
        ConfigJson configJson = ConfigJson.read();
        configJson.setReportCrlConf(confs);
        ConfigJson.write(configJson);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildReportCrlConfigLog(reportCrlItems));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "签发容器设置")
    public Result editContainerConf(EditContainerConfVO editContainerConfVO) {
        return updateChipContainer(editContainerConfVO.getContainerConf());
    }

    @Override
    public Result getContainerConf() {
        return Result.success(ConfigJson.read().getContainerConf());
    }

    /**
     * 设置运行日志级别并保存
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "运行日志级别设置")
    public Result editRunLogConf(EditLogLevelConf editLogLevelConf) {
        // The level is 1-based and maps onto LOG_LEVELS; for example, 3 gives index 2, which is
        // WARN. Values outside 1..4 are rejected before anything changes.
        Integer level = editLogLevelConf.getLogLevelConf();
        if (null == level || level < 1 || level > LOG_LEVELS.length) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        // The level is applied to the root logger before it is persisted, so it takes effect
        // without a restart. The stored value lets the same level be reported later by
        // getBasicConf.
        loggingSystem.setLogLevel(LoggingSystem.ROOT_LOGGER_NAME, LOG_LEVELS[level - 1]);
        ConfigJson configJson = ConfigJson.read();
        configJson.setLogLevelConf(level);
        ConfigJson.write(configJson);
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildLogLevelConfigLog(LOG_LEVELS[level - 1].name()));
    }

    /**
     * 打包时间范围内修改过的运行日志到静态文件目录，返回下载地址
     */
    @Override
    public Result downloadRunLog(DownloadRunLogReqVO reqVO) {
        // The bounds are epoch milliseconds and both ends are inclusive. listFiles returns null
        // when logPath is not a readable directory, and that case is handled together with the
        // empty case below.
        File[] logs = new File(logPath).listFiles(file -> file.isFile()
                && file.lastModified() >= reqVO.getStartDate() && file.lastModified() <= reqVO.getEndDate());
        if (null == logs || 0 == logs.length) {
            return Result.failure(ErrorEnum.FILE_NOT_EXIST);
        }
        // The timestamp has one-second resolution, so two downloads within the same second produce
        // the same name.
        String zipName = "runlog_" + DateTimeUtil.dateToStr(new Date(), "yyyyMMddHHmmss") + ".zip";
        File zipFile = new File(ConfigConstant.static_file_path, zipName);
        zipFile.getParentFile().mkdirs();
        // Try-with-resources closes the ZipOutputStream, which writes the zip's central directory.
        // The archive is only complete after this block ends.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File log : logs) {
                zip.putNextEntry(new ZipEntry(log.getName()));
                Files.copy(log.toPath(), zip);
                zip.closeEntry();
            }
        } catch (Exception e) {
            throw new IllegalStateException("打包运行日志失败", e);
        }
        // The result is a URL path, not a file path. For example, a context path of /pki gives
        // /pki/static/runlog_<timestamp>.zip.
        return Result.success(reqVO.getContextPath() + "/static/" + zipName);
    }

    /**
     * 用户体系CA信息
     */
    @Override
    public Result getServerCertInfo() {
        List<CertInfoVo> list = new ArrayList<>();
        ConfigJson configJson = ConfigJson.read();
        // Builds one entry per algorithm that has a user-system CA. The CA name and type come from
        // the configuration and are the same in every entry.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg.alg);
            if (null != ca) {
                CertInfoVo certInfoVo = new CertInfoVo();
                certInfoVo.setCaName(configJson.getCaName());
                certInfoVo.setCaType(String.valueOf(configJson.getCaType()));
                certInfoVo.setBaseDn(CertUtil.getBaseDn(ca.getCert()));
                certInfoVo.setCertAlg(ca.getCert().getSigAlgName());
                certInfoVo.setCertType(alg.name);
                list.add(certInfoVo);
            }
        }
        return Result.success(list);
    }

    /**
     * 上传文件到配置目录（只取文件名）
     */
    @Override
    public Result uploadConfigFile(MultipartFile multipartFile) {
        try {
            // Only the last path segment of the uploaded name is kept; for example,
            // "conf/a/ca.json" is stored as "ca.json" inside config_path.
            File file = new File(ConfigConstant.config_path, new File(multipartFile.getOriginalFilename()).getName());
            multipartFile.transferTo(file.getAbsoluteFile());
            return Result.success(file.getName());
        } catch (Exception e) {
            throw new IllegalStateException("上传配置文件失败", e);
        }
    }

    /**
     * 下载配置目录中的文件（只取文件名）
     */
    @Override
    public Result downConfigFile(String fileType, HttpServletResponse response) {
        // fileType is used as a file name, and any directory part is stripped in the same way as
        // on upload.
        File file = new File(ConfigConstant.config_path, new File(fileType).getName());
        if (!file.isFile()) {
            return Result.failure(ErrorEnum.FILE_NOT_EXIST);
        }
        try {
            // The headers are set before the body is copied, because they cannot be changed once
            // the output stream has been written to.
            response.setHeader("Content-Disposition", "attachment; filename=" + file.getName());
            response.setContentType("application/octet-stream");
            Files.copy(file.toPath(), response.getOutputStream());
            response.getOutputStream().flush();
            return Result.success();
        } catch (Exception e) {
            throw new IllegalStateException("下载配置文件失败", e);
        }
    }

    @Override
    public Result getCaBaseInfos() {
        List<CaBaseInfoVO> list = new ArrayList<>();
        // Walks every CaAlgInfoEnum key and skips those with no CA in the cache, so the list
        // covers only loaded CAs, in enum order.
        for (CaAlgInfoEnum key : CaAlgInfoEnum.values()) {
            CaInfo ca = Cache.caInfo.get(key);
            if (null == ca) {
                continue;
            }
            // The status starts from NORMAL and is then adjusted by CertStatusEnum using the
            // certificate's notAfter date.
            CertStatusEnum status = CertStatusEnum.getStatus(CertStatusEnum.NORMAL.value, ca.getCert().getNotAfter());
            // A certificate whose subject equals its issuer is treated as self-signed, that is, as
            // a root.
            boolean root = ca.getCert().getSubjectX500Principal().equals(ca.getCert().getIssuerX500Principal());
            CaBaseInfoVO infoVO = new CaBaseInfoVO();
            infoVO.setDn(CertUtil.dn(ca.getCert().getSubjectX500Principal()));
            // The serial number is shown in lowercase hexadecimal; for example, serial 255 becomes
            // "ff".
            infoVO.setSn(ca.getCert().getSerialNumber().toString(16));
            infoVO.setSignAlgName(ca.getCert().getSigAlgName());
            infoVO.setCaType(root ? 1 : 2);
            // An admin-system CA is labelled as the management CA whether it is a root or not;
            // caType still reflects only the root check.
            infoVO.setCaTypeStr(SystemEnum.ADMIN_SYSTEM == key.system ? "管理CA" : root ? "根CA" : "中间CA");
            infoVO.setCertStatus(String.valueOf(status.value));
            infoVO.setCertStatusStr(status.name);
            infoVO.setBeforeTime(DateTimeUtil.dateToStr(ca.getCert().getNotBefore()));
            infoVO.setAfterTime(DateTimeUtil.dateToStr(ca.getCert().getNotAfter()));
            // The subject must contain a CN; the first CN value is taken.
            infoVO.setCnValue(name(ca).getRDNs(BCStyle.CN)[0].getFirst().getValue().toString());
            list.add(infoVO);
        }
        return Result.success(list);
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "修改CA名称")
    public Result updateCaName(String caNickName) {
        ConfigJson configJson = ConfigJson.read();
        // The old name is captured before it is overwritten, so that the log can show both the old
        // and the new value.
        String old = configJson.getCaName();
        configJson.setCaName(caNickName);
        ConfigJson.write(configJson);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.updateCaNameLog(old, caNickName));
    }

    /**
     * 新增另一算法的用户CA：根CA系统自签发，子CA系统将证书申请书写入响应，证书链经“下级CA证书链导入”导入
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.ISSUE_CERT, desc = "新增用户CA")
    public Result addUserCa(RootCaIssueInfoVO issueInfoVO, HttpServletResponse response) {
        // alg takes precedence, and caAlg is used only when alg is null. Only one user CA is
        // allowed per algorithm, so an existing one causes rejection.
        Integer alg = null == issueInfoVO.getAlg() ? issueInfoVO.getCaAlg() : issueInfoVO.getAlg();
        if (null != caManager.getCa(SystemEnum.USER_SYSTEM, alg)) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        try {
            // A CA type of 1 issues a self-signed root here. Any other value, including null,
            // produces a PKCS#10 request that is written straight to the response body.
            if (!Integer.valueOf(1).equals(ConfigJson.read().getCaType())) {
                response.setHeader("Content-Disposition", "attachment; filename=CertReq.p10");
                response.setContentType("application/octet-stream;charset=UTF-8");
                return initService.generateSubCaP10(issueInfoVO.getDn(), alg, response.getOutputStream());
            }
            Map<String, Object> params = new HashMap<>();
            // The key length is passed to CertService through the params map under its key
            // constant; validity defaults to 20 when none is given.
            params.put(CertServiceImpl.PARAM_KEY_LENGTH, issueInfoVO.getAlgLength());
            Result result = certService.generateRootCert(SystemEnum.USER_SYSTEM, issueInfoVO.getDn(),
                    null == issueInfoVO.getValidity() ? 20 : issueInfoVO.getValidity(), alg, params);
            if (result.isNotSuccess()) {
                return result;
            }
            // On success, generateRootCert carries the new CaInfo as the result's info, which is
            // cast back here.
            CaInfo ca = (CaInfo) result.getInfo();
            String sn = ca.getCert().getSerialNumber().toString(16);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("dn", CertUtil.dn(ca.getCert().getSubjectX500Principal()));
            info.put("sn", sn);
            return new ResultWithLogContent(Result.success(info),
                    LogContentBuilder.buildIssueCaCertLog(CertUtil.dn(ca.getCert().getSubjectX500Principal()), sn));
        } catch (Exception e) {
            throw new IllegalStateException("新增用户CA失败", e);
        }
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "签发容器设置")
    public Result updateChipContainer(String containerName) {
        // Replaces only the container name; the rest of the configuration is written back
        // unchanged.
        ConfigJson configJson = ConfigJson.read();
        configJson.setContainerConf(containerName);
        ConfigJson.write(configJson);
        return new ResultWithLogContent(Result.success(), LogContentBuilder.buildSignContainerConfigLog(containerName));
    }

    @Override
    public Result getBaseInfo() {
        ConfigJson configJson = ConfigJson.read();
        InitInfoVO infoVO = new InitInfoVO();
        infoVO.setCaName(configJson.getCaName());
        infoVO.setCaType(configJson.getCaType());
        List<String> algs = new ArrayList<>();
        // caAlgStr lists the names of the algorithms that have a user CA, comma-joined in enum
        // order; for example, two CAs give "A,B". baseDn is overwritten by each CA found, so it
        // ends up taken from the last one.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg.alg);
            if (null != ca) {
                algs.add(alg.name);
                infoVO.setBaseDn(CertUtil.getBaseDn(ca.getCert()));
            }
        }
        infoVO.setCaAlgStr(String.join(",", algs));
        return Result.success(infoVO);
    }

    @Override
    public Result getConfigInfo() {
        ConfigJson configJson = ConfigJson.read();
        // LinkedHashMap keeps the keys in insertion order when the map is serialised.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("isKey", configJson.getIsKey());
        info.put("switchAuthority", configJson.getSwitchAuthority());
        info.put("crlConf", configJson.getCrlConf());
        info.put("reportCrlConf", configJson.getReportCrlConf());
        info.put("containerConf", configJson.getContainerConf());
        info.put("logLevelConf", configJson.getLogLevelConf());
        return Result.success(info);
    }

    /**
     * Re-parses the subject's DER encoding into a Bouncy Castle X500Name so that its RDNs can be
     * looked up by the CN attribute type.
     */
    private X500Name name(CaInfo ca) {
        return X500Name.getInstance(ca.getCert().getSubjectX500Principal().getEncoded());
    }
}
