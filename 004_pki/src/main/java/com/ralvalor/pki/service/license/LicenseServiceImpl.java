/*
 * Loads, verifies and enforces the system license. A license file is accepted only when XlicLoad
 * reports status 0. Its device serial, validity window and maximum certificate count then become a
 * LicenseInfo held in the shared Cache.license. At startup, run reloads license.lic from the
 * config directory. Uploads are written to a temp file there and parsed, then either discarded
 * (initParseLicense) or moved over license.lic and cached (initSaveLicense, which
 * systemUpdateLicense reuses). checkLicense compares the cached license against the current time
 * and the combined count of certificates and third-party application certificates.
 */
package com.ralvalor.pki.service.license;

import com.ralvalor.lic.verify.XLicPair;
import com.ralvalor.lic.verify.XLicVerify;
import com.ralvalor.lic.verify.XlicLoad;
import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.config.LicenseService;
import com.ralvalor.pki.common.bean.LicenseInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.config.ConfigConstant;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.thirdApp.ThirdAppCertDao;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Service;

/**
 * 系统授权：经授权验证库读取授权文件（配置目录下的 license.lic），校验授权有效期及证书数量上限
 */
@Service
public class LicenseServiceImpl implements LicenseService, ApplicationRunner {

    private static final String LICENSE_FILE = "license.lic";

    /** 授权中的证书服务申请数 */
    private static final String LICENSE_KEY_MAX_COUNT = "maxServiceNumber";

    /**
     * This is the library status code for a verified file. Any other code makes readLicense return
     * null.
     */
    private static final int LICENSE_SUCCESS = 0;

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** 设备序列号文件 */
    @Value("${license.sn.file:/etc/machine-id}")
    private String snFile;

    @Autowired
    private CertDao certDao;

    @Autowired
    private ThirdAppCertDao thirdAppCertDao;

    /**
     * 启动时加载已导入的授权
     */
    @Override
    public void run(ApplicationArguments args) {
        // Passing true reloads the license from disk, so Cache.license matches the file at
        // startup. The outcome is only logged, so a missing or invalid license does not stop
        // startup.
        Result result = checkLicense(true);
        logger.info("系统授权校验：{}", result.isSuccess() ? "通过" : result.getErrorEnum().desc);
    }

    /**
     * 解析授权文件，不保存
     */
    @Override
    public Result initParseLicense(byte[] licenseFileByte) throws Exception {
        // The uploaded bytes must be written to a file because the library reads from a path. The
        // finally block deletes the temp file whether parsing succeeds, fails or throws.
        File temp = File.createTempFile("license", ".lic", new File(ConfigConstant.config_path));
        try {
            Files.write(temp.toPath(), licenseFileByte);
            LicenseInfo license = readLicense(temp);
            return null == license ? Result.failure(ErrorEnum.PARSE_LICENSE_FAILURE) : Result.success(toMap(license));
        } finally {
            Files.deleteIfExists(temp.toPath());
        }
    }

    /**
     * 解析通过的授权文件保存为当前授权
     */
    @Override
    public Result initSaveLicense(byte[] licenseFileByte) {
        try {
            // The temp file is created in the same directory as license.lic, so the later move
            // stays within one directory.
            File temp = File.createTempFile("license", ".lic", new File(ConfigConstant.config_path));
            Files.write(temp.toPath(), licenseFileByte);
            LicenseInfo license = readLicense(temp);
            // A rejected upload is deleted, and the current license.lic and cache stay untouched.
            if (null == license) {
                Files.deleteIfExists(temp.toPath());
                return Result.failure(ErrorEnum.PARSE_LICENSE_FAILURE);
            }
            Files.move(temp.toPath(), new File(ConfigConstant.config_path, LICENSE_FILE).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // The cache is updated only after the file is in place, so the next startup reload
            // finds the same license. Any I/O error is wrapped in IllegalStateException.
            Cache.license = license;
            return Result.success(toMap(license));
        } catch (Exception e) {
            throw new IllegalStateException("保存授权文件失败", e);
        }
    }

    @Override
    public Result loadLicenseInfo() {
        LicenseInfo license = Cache.license;
        return null == license ? Result.failure(ErrorEnum.LICENSE_IS_INVALID) : Result.success(toMap(license));
    }

    /**
     * 设备序列号（授权绑定的设备标识）
     */
    @Override
    public Result readSn() throws Exception {
        File file = new File(snFile);
        // A missing path or a directory yields FILE_NOT_EXIST. The content is read as ASCII and
        // trimmed to drop a trailing newline.
        if (!file.isFile()) {
            return Result.failure(ErrorEnum.FILE_NOT_EXIST);
        }
        return Result.success(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
    }

    /**
     * 授权校验：存在授权、在有效期内、已签发证书数未达上限
     *
     * @param isBoot 为 true 时先从授权文件重新加载
     */
    @Override
    public Result checkLicense(boolean isBoot) {
        // Outside startup, the cached license is used as is. The file is therefore read only at
        // boot or when a new license is saved.
        if (isBoot) {
            Cache.license = readLicense(new File(ConfigConstant.config_path, LICENSE_FILE));
        }
        LicenseInfo license = Cache.license;
        Date now = new Date();
        // before and after are strict, so a check at exactly the begin time or end time still
        // passes.
        if (null == license || now.before(license.getBeginTime()) || now.after(license.getEndTime())) {
            return Result.failure(ErrorEnum.LICENSE_IS_INVALID);
        }
        // For example, 95 issued certificates plus 5 third-party app certificates against a
        // maximum of 100 gives 100 >= 100, so the check already fails once the limit is reached.
        if (certDao.getCount() + thirdAppCertDao.queryAllThirdAppCerts().size() >= license.getMaxCertCount()) {
            return Result.failure(ErrorEnum.LICENSE_CERT_COUNT_EXCEED);
        }
        return Result.success();
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "更新授权")
    public Result systemUpdateLicense(byte[] license) {
        // This reuses the save path. A failed save is returned without any log content.
        Result result = initSaveLicense(license);
        if (result.isNotSuccess()) {
            return result;
        }
        // If no operator is available, the log entry gets a null user name. The maximum count is
        // read from the cache that initSaveLicense has just set.
        Operator operator = OperatorUtil.getOperator();
        return new ResultWithLogContent(result, LogContentBuilder.importLicenseLog(
                null == operator ? null : operator.getUserName(), (long) Cache.license.getMaxCertCount()));
    }

    /**
     * 经授权验证库读取授权文件，未通过验证时为空
     */
    private LicenseInfo readLicense(File file) {
        XLicPair<Integer, XLicVerify> result = XlicLoad.loadLicFromFile(file.getAbsolutePath());
        if (LICENSE_SUCCESS != result.getKey()) {
            logger.info("授权文件未通过验证，[{}]，错误码[{}]", file.getName(), result.getKey());
            return null;
        }
        XLicVerify licVerify = result.getValue();
        try {
            // The library gives validity bounds in seconds since the epoch, which are multiplied
            // by 1000 for Date. For example, 1000 s becomes 1,000,000 ms. The anchored device
            // serial bytes are decoded as UTF-8.
            return new LicenseInfo(new String(licVerify.getAnchorDevSn().getValue(), StandardCharsets.UTF_8),
                    new Date(licVerify.getValidStart() * 1000L), new Date(licVerify.getValidEnd() * 1000L),
                    licVerify.getElu32(LICENSE_KEY_MAX_COUNT).getValue().intValue());
        } finally {
            // This call sits in finally, so it runs after the fields are copied out, whether or
            // not building LicenseInfo throws.
            licVerify.xlicFree();
        }
    }

    private Map<String, Object> toMap(LicenseInfo license) {
        // LinkedHashMap keeps the keys in insertion order for the response.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("deviceSn", license.getDeviceSn());
        info.put("beginTime", license.getBeginTime());
        info.put("endTime", license.getEndTime());
        info.put("maxCertCount", license.getMaxCertCount());
        return info;
    }
}
