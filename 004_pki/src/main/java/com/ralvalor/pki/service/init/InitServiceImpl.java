/*
 * Drives first-time setup and factory reset. The database step tests the connection, runs
 * schema.sql on the target (creating the database if needed) and writes db.properties with
 * encrypted credentials. The configuration step records CA type, name and crypto module in
 * ConfigJson and advances the init step. The CA step either issues a user-system root CA or
 * produces a sub-CA PKCS#10 request and later imports the signed chain. Both CA paths call
 * ensureAdminCa, so an admin-system CA exists before the first administrator is created by
 * password or certificate. doReInit wipes business tables, extra roles, CAs, init progress and
 * cached RPC authority.
 */
package com.ralvalor.pki.service.init;

import com.ralvalor.pki.api.admin.AdminService;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.init.InitService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.config.ConfigConstant;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.config.DbConfigInfoConstant;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CaAlgInfoEnum;
import com.ralvalor.pki.common.enums.CamsInitStepEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.TemplateTypeEnum;
import com.ralvalor.pki.dao.EncryptUtils;
import com.ralvalor.pki.dao.admin.AdminDao;
import com.ralvalor.pki.dao.admin.RoleDao;
import com.ralvalor.pki.dao.common.CommonDao;
import com.ralvalor.pki.models.ManagerUserDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.cert.CertServiceImpl;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.admin.AdminEditVO;
import com.ralvalor.pki.vo.common.InitBaseConfigVo;
import com.ralvalor.pki.vo.common.InitStatusVO;
import com.ralvalor.pki.vo.init.DataBaseInfoVO;
import com.ralvalor.pki.vo.init.RootCaIssueInfoVO;
import com.ralvalor.pki.vo.init.SystemAdminVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.stereotype.Service;

/**
 * 系统初始化：数据库、基本配置、根CA或子CA（申请书及证书链导入）、管理体系CA、首个管理员，及恢复出厂设置
 */
@Service
public class InitServiceImpl implements InitService {

    /** CA默认有效期（年） */
    private static final int DEFAULT_CA_VALIDITY = 20;

    /** 超级管理员角色 */
    private static final Long SUPER_ADMIN_ROLE_ID = 1L;

    /** 初始化时新建的数据库配置文件，下次启动时生效（spring.config.import） */
    private static final String DB_CONFIG_FILE = "db.properties";

    /** 恢复出厂设置时清空的业务表 */
    private static final String[] RESET_TABLES = {"manager_user_cert", "manager_cert", "manager_user", "user_cert",
            "cert_data", "cert", "user_double_code", "user_enc_private", "asy_cipher", "person_user", "device_user",
            "crl_data", "crl", "sub_ca_cert", "sub_ca", "third_app_info_cert", "third_app_info", "log",
            "summary_detail", "summary_history", "vhsm_server_config", "xdja_log_audit"};

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * This text is parsed with Integer.valueOf in getSystemInfo, so it must hold a decimal number.
     */
    @Value("${system.type}")
    private String systemType;

    @Value("${server.port}")
    private Integer httpPort;

    @Autowired
    private CertService certService;

    @Autowired
    private AdminService adminService;

    @Autowired
    private CaManager caManager;

    @Autowired
    private AdminDao adminDao;

    @Autowired
    private CommonDao commonDao;

    @Autowired
    private RoleDao roleDao;

    @Override
    public Result getSystemInfo() {
        ConfigJson configJson = ConfigJson.read();
        InitStatusVO statusVO = new InitStatusVO();
        statusVO.setInitStep(configJson.getInitStep());
        statusVO.setInitComplete(configJson.getInitComplete());
        statusVO.setHttpPort(httpPort);
        statusVO.setSystemType(Integer.valueOf(systemType));
        statusVO.setIsKey(configJson.getIsKey());
        statusVO.setSwitchAuthority(configJson.getSwitchAuthority());
        statusVO.setCaName(configJson.getCaName());
        // The loop overwrites the base DN for each algorithm that has a user-system CA. With
        // several CAs, the one from the later enum constant wins.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg.alg);
            if (null != ca) {
                statusVO.setBaseDn(CertUtil.getBaseDn(ca.getCert()));
            }
        }
        return Result.success(statusVO);
    }

    @Override
    public Result testConnection(DataBaseInfoVO dataBaseInfo) {
        // The database name is empty here, so the URL reads "host:port/?..." and only the server
        // and credentials are checked, whether or not the target database exists. isValid waits up
        // to 5 seconds, and try-with-resources closes the connection.
        try (Connection connection = DriverManager.getConnection(jdbcUrl(dataBaseInfo, ""),
                dataBaseInfo.getUserName(), dataBaseInfo.getPassword())) {
            return connection.isValid(5) ? Result.success() : Result.failure(ErrorEnum.DB_CONNECT_FAILED);
        } catch (Exception e) {
            logger.error("数据库连接失败", e);
            return Result.failure(ErrorEnum.DB_CONNECT_FAILED);
        }
    }

    /**
     * 在目标数据库建库建表，并写入数据库配置文件，重启后生效
     */
    @Override
    public Result setDataBase(DataBaseInfoVO dataBaseInfo) throws Exception {
        // The stored URL omits createDatabaseIfNotExist. That flag is appended only for this setup
        // connection, and appending it with "&" works because jdbcUrl already contains "?".
        String url = jdbcUrl(dataBaseInfo, dataBaseInfo.getDbName());
        try (Connection connection = DriverManager.getConnection(url + "&createDatabaseIfNotExist=true",
                dataBaseInfo.getUserName(), dataBaseInfo.getPassword())) {
            // schema.sql is loaded from the classpath and executed on the target database. A
            // connection failure or a script failure is logged, mapped to DB_CONNECT_FAILED, and
            // stops the method before any file is written.
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema.sql"));
        } catch (Exception e) {
            logger.error("初始化数据库失败", e);
            return Result.failure(ErrorEnum.DB_CONNECT_FAILED);
        }
        Properties properties = new Properties();
        properties.setProperty("db.master.url", url);
        // The username and password pass through EncryptUtils before storage, while the URL is
        // stored as plain text.
        properties.setProperty("db.master.username", EncryptUtils.encrypt(dataBaseInfo.getUserName()));
        properties.setProperty("db.master.password", EncryptUtils.encrypt(dataBaseInfo.getPassword()));
        File file = new File(ConfigConstant.config_path, DB_CONFIG_FILE);
        // FileOutputStream truncates an existing file, so rerunning this step replaces the
        // previous settings entirely.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "database of the web system, written by the init wizard");
        }
        return Result.success();
    }

    /**
     * 融合版基本配置：CA类型
     */
    @Override
    public Result setBasicConfig(Integer caType) {
        // This is a read-modify-write of ConfigJson, so every other field, including init
        // progress, is kept.
        ConfigJson configJson = ConfigJson.read();
        configJson.setCaType(caType);
        ConfigJson.write(configJson);
        return Result.success();
    }

    /**
     * 融合版签发根CA（SM2）
     *
     * @param validity 有效期（年）
     */
    @Override
    public Result issueRootCert(String dn, Integer validity) throws Exception {
        // Delegates to issueInitRootCert with the algorithm fixed to SM2. A null validity
        // therefore becomes the 20-year default there, and the admin CA is ensured after a
        // successful issue.
        RootCaIssueInfoVO issueInfoVO = new RootCaIssueInfoVO();
        issueInfoVO.setDn(dn);
        issueInfoVO.setValidity(validity);
        issueInfoVO.setAlg(AlgTypeEnum.SM2.alg);
        return issueInitRootCert(issueInfoVO);
    }

    /**
     * 融合版生成子CA证书申请书（SM2），返回Base64
     */
    @Override
    public Result generateSubCaP10(String caName) throws Exception {
        // On success, the byte-array info is Base64-encoded for the response. A failed result is
        // returned unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put(CertServiceImpl.PARAM_ALG, AlgTypeEnum.SM2.alg);
        Result result = certService.generateP10(SystemEnum.USER_SYSTEM, caName, TemplateTypeEnum.SUB_CA, params);
        return result.isSuccess() ? Result.success(Base64.toBase64String(
                (byte[]) result.getInfo())) : result;
    }

    /**
     * 导入子CA证书链，并建立管理体系CA
     */
    @Override
    public Result importCertChain(byte[] certChain) throws Exception {
        // importChain returning null maps to CERT_CHAIN_IS_ERROR. The admin CA is ensured only
        // after a successful import.
        CaInfo caInfo = caManager.importChain(CertUtil.readCerts(certChain));
        if (null == caInfo) {
            return Result.failure(ErrorEnum.CERT_CHAIN_IS_ERROR);
        }
        ensureAdminCa(caInfo);
        return Result.success(caInfo(caInfo));
    }

    @Override
    public Result issueRootCert(SystemEnum system, String dn, Integer alg) throws Exception {
        // Forwards to the four-argument overload with a null key length.
        return issueRootCert(system, dn, null, alg);
    }

    /**
     * 融合版保存超级管理员（口令登录）
     */
    @Override
    public Result doIntegrationInit(AdminEditVO adminEditVO) {
        // An existing name is rejected with ADMIN_IS_EXIST. Otherwise the given password is stored
        // hashed and the admin receives the super admin role.
        if (null != adminDao.getByName(adminEditVO.getName())) {
            return Result.failure(ErrorEnum.ADMIN_IS_EXIST);
        }
        createSuperAdmin(adminEditVO.getName(), adminEditVO.getPassword());
        return Result.success();
    }

    /**
     * 恢复出厂设置：清空业务数据、CA及其密钥、初始化进度
     */
    @Override
    public Result doReInit() {
        for (String table : RESET_TABLES) {
            // Every row of each listed table is deleted, in array order.
            commonDao.executeSql("DELETE FROM " + table);
        }
        // Keeps role 1, because createSuperAdmin assigns that role on the next initialization.
        roleDao.deleteRolesExcept(SUPER_ADMIN_ROLE_ID);
        caManager.clear();
        // A fresh ConfigJson resets init progress, CA type and name, so the setup wizard starts
        // again. Clearing the RPC authority cache keeps earlier permissions from outliving the
        // reset.
        ConfigJson.write(new ConfigJson());
        Cache.rpcAuthority.clear();
        logger.info("已恢复出厂设置");
        return Result.success();
    }

    @Override
    public Result issueRootCert(SystemEnum system, String dn, Integer keyLength, Integer ct) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put(CertServiceImpl.PARAM_KEY_LENGTH, keyLength);
        Result result = certService.generateRootCert(system, dn, DEFAULT_CA_VALIDITY, ct, params);
        return result.isSuccess() ? Result.success(caInfo((CaInfo) result.getInfo())) : result;
    }

    /**
     * 融合版超级管理员：产生随机口令并返回
     */
    @Override
    public Result issueSuperAdmin(String cn) {
        if (null != adminDao.getByName(cn)) {
            return Result.failure(ErrorEnum.ADMIN_IS_EXIST);
        }
        // Six random bytes hex-encode to a 12-character lowercase password carrying 48 bits of
        // randomness. The clear password is returned once in the result, and only its hash is
        // stored.
        byte[] random = new byte[6];
        new SecureRandom().nextBytes(random);
        String password = Hex.toHexString(random);
        createSuperAdmin(cn, password);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", cn);
        info.put("password", password);
        return Result.success(info);
    }

    /**
     * CA证书自检：有效期及私钥与证书公钥是否匹配
     */
    @Override
    public Result check() throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        for (CaAlgInfoEnum key : CaAlgInfoEnum.values()) {
            CaInfo ca = Cache.caInfo.get(key);
            if (null == ca) {
                continue;
            }
            // For each CA in the cache, the enum constant's name is signed with the private key
            // through the "BC" provider and then verified against the certificate's public key.
            // keyMatch is true only when the key pair belongs together.
            Signature signature = Signature.getInstance(CertUtil.getSignAlgName(ca.getAlg()), "BC");
            signature.initSign(ca.getPrivateKey());
            byte[] data = key.name().getBytes(StandardCharsets.UTF_8);
            signature.update(data);
            byte[] sign = signature.sign();
            signature.initVerify(ca.getCert().getPublicKey());
            signature.update(data);
            Map<String, Object> item = caInfo(ca);
            item.put("system", key.system.type);
            item.put("keyMatch", signature.verify(sign));
            // Validity checks only that notAfter is later than now. notBefore is not tested.
            item.put("valid", ca.getCert().getNotAfter().after(new Date()));
            list.add(item);
        }
        return Result.success(list);
    }

    /**
     * 独立版基本配置，根CA进入根证书签发，子CA进入子CA证书签发
     */
    @Override
    public Result saveBasicConfig(InitBaseConfigVo initBaseConfigVo) {
        ConfigJson configJson = ConfigJson.read();
        configJson.setCaType(initBaseConfigVo.getCaType());
        configJson.setCaName(initBaseConfigVo.getCaName());
        configJson.setCryptModule(initBaseConfigVo.getCryptModule());
        // A CA type of 1 moves the wizard to root CA issuance, and any other value moves it to
        // sub-CA issuance.
        configJson.setInitStep(1 == initBaseConfigVo.getCaType() ? CamsInitStepEnum.ROOT_CA_CERT_ISSUE.step
                : CamsInitStepEnum.SUB_CA_CERT_ISSUE.step);
        ConfigJson.write(configJson);
        return Result.success();
    }

    /**
     * 签发用户体系根CA，并建立管理体系CA
     */
    @Override
    public Result issueInitRootCert(RootCaIssueInfoVO rootCaIssueInfoVO) {
        // The algorithm comes from getAlg and falls back to getCaAlg when that is null.
        Integer alg = null == rootCaIssueInfoVO.getAlg() ? rootCaIssueInfoVO.getCaAlg() : rootCaIssueInfoVO.getAlg();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put(CertServiceImpl.PARAM_KEY_LENGTH, rootCaIssueInfoVO.getAlgLength());
            Result result = certService.generateRootCert(SystemEnum.USER_SYSTEM, rootCaIssueInfoVO.getDn(),
                    null == rootCaIssueInfoVO.getValidity() ? DEFAULT_CA_VALIDITY : rootCaIssueInfoVO.getValidity(),
                    alg, params);
            if (result.isNotSuccess()) {
                return result;
            }
            // The admin CA is created only after the root issue succeeded. Exceptions from either
            // step are wrapped in IllegalStateException.
            ensureAdminCa((CaInfo) result.getInfo());
            return Result.success(caInfo((CaInfo) result.getInfo()));
        } catch (Exception e) {
            throw new IllegalStateException("签发根CA证书失败", e);
        }
    }

    /**
     * 签发首个管理员（超级管理员）证书
     */
    @Override
    public Result issueCardSuperAdmin(SystemAdminVO systemAdminVO) {
        return adminService.addAdminInfoAndCert(systemAdminVO);
    }

    @Override
    public Result getDbInfo() {
        return Result.success(DbConfigInfoConstant.getDbConfigInfo());
    }

    /**
     * 生成子CA证书申请书，PEM写入输出流
     */
    @Override
    public Result generateSubCaP10(String caName, Integer signAlg, OutputStream outputStream) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put(CertServiceImpl.PARAM_ALG, signAlg);
            Result result = certService.generateP10(SystemEnum.USER_SYSTEM, caName, TemplateTypeEnum.SUB_CA, params);
            if (result.isNotSuccess()) {
                return result;
            }
            // The request bytes are wrapped as PEM with the "CERTIFICATE REQUEST" label and
            // written as US-ASCII. The stream is flushed but not closed, so the caller still owns
            // it.
            outputStream.write(CertUtil.toPem("CERTIFICATE REQUEST", (byte[]) result.getInfo())
                    .getBytes(StandardCharsets.US_ASCII));
            outputStream.flush();
            return Result.success();
        } catch (Exception e) {
            throw new IllegalStateException("生成子CA证书申请书失败", e);
        }
    }

    /**
     * 管理体系CA（管理员证书签发者）不存在时自签发，DN为用户体系CA的BaseDn加通用名称
     */
    private void ensureAdminCa(CaInfo userCa) throws Exception {
        // If an admin-system CA already exists for the configured inner algorithm, nothing
        // happens. This lets repeated imports or issues run without creating a second admin CA.
        if (null != caManager.getCa(SystemEnum.ADMIN_SYSTEM, ConfigConstant.innerAdminSystemAlg)) {
            return;
        }
        String caName = ConfigJson.read().getCaName();
        // A CA name of "Demo" yields the common name "Demo Admin CA" under the user CA's base DN.
        // A null name uses the fallback literal instead.
        X500Name dn = CertUtil.buildDn((null == caName ? "CAMS" : caName) + " Admin CA",
                CertUtil.getBaseDn(userCa.getCert()));
        // The admin CA is self-signed with its own key and is valid for 20 years. It does not
        // chain to the user-system CA.
        caManager.createSelfSignedCa(SystemEnum.ADMIN_SYSTEM, dn, ConfigConstant.innerAdminSystemAlg, null,
                DEFAULT_CA_VALIDITY);
    }

    private void createSuperAdmin(String name, String password) {
        ManagerUserDO admin = new ManagerUserDO();
        admin.setUserName(name);
        // Shiro's DefaultPasswordService produces a salted, iterated hash string, so the plain
        // password is never stored.
        admin.setPassword(new DefaultPasswordService().encryptPassword(password));
        admin.setRoleId(SUPER_ADMIN_ROLE_ID);
        admin.setGmtCreate(new Date());
        adminDao.insert(admin);
    }

    private Map<String, Object> caInfo(CaInfo ca) {
        X509Certificate cert = ca.getCert();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("dn", CertUtil.dn(cert.getSubjectX500Principal()));
        // BigInteger.toString(16) gives the serial in lowercase hex without leading zeros.
        info.put("sn", cert.getSerialNumber().toString(16));
        info.put("alg", ca.getAlg());
        info.put("notBefore", cert.getNotBefore());
        info.put("notAfter", cert.getNotAfter());
        return info;
    }

    private String jdbcUrl(DataBaseInfoVO dataBaseInfo, String dbName) {
        return "jdbc:mysql://" + dataBaseInfo.getIp() + ":" + dataBaseInfo.getPort() + "/" + dbName
                + "?useUnicode=true&characterEncoding=utf8&useSSL=false";
    }
}
