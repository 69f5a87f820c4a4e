/*
 * Reads license files by writing an upload into the configured license directory, running
 * readlicense.sh on it, and parsing the script's output lines into a LicenseVO. Uploading also
 * stores the file's MD5 hash and name as the current record, turns on the license flag in the
 * config file, and caches the parsed license in Constants.LICENSE. getCurrentLicenseInfoByFile
 * rebuilds that cache by rerunning the script on the stored file name. verifyLicense checks the
 * cached value against the database record, the validity window and the certificate limit.
 * increaseCurrentCertCount bumps the cached counter after each issued certificate.
 */
package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.dao.LicenseDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.LicenseDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseVO;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.core.utils.HashUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class LicenseServiceImpl implements LicenseService{

    @Autowired
    private LicenseDao licenseDao;

    @Autowired
    private ConfigFileService configFileService;

    /**
     * The script is looked up in the license directory and gets only the bare file name as its
     * argument, so every license file is written into that same directory.
     */
    private static final String LICENSE_READ_LICENSE_SHELL = "readlicense.sh";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private Environment environment;

    /**
     * Preview only: the upload is written, parsed and then deleted in the finally block whatever
     * the outcome. Nothing is saved to the database and the cache is not touched. Any exception
     * comes back wrapped in a ServiceException.
     */
    public Result getLicenseInfoByFile(MultipartFile file) {

        //获取文件原始名称
        String fileName = file.getOriginalFilename();
        // Keeps only the file's own name and adds a timestamp suffix, so two uploads with the same
        // name in different seconds get different files.
        fileName = getFileName(fileName);
        //获取文件上传路径
        String licensePath = ConfigUtil.getLicensePath(environment);
        //文件输出流
        BufferedOutputStream out = null;
        File tempFile = null;
        try {
            tempFile = new File(licensePath + File.separator + fileName);
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            out.write(file.getBytes());
            out.flush();

            //拼接执行命令 sh <license路径>/readlicense.sh 文件名
            String[] cmdArray = {"sh", licensePath + File.separator + LICENSE_READ_LICENSE_SHELL, fileName};
            String cmd = StringUtils.join(cmdArray, " ");
            logger.info("执行license解析命令============="+cmd);
            String shellResult = execShell(cmdArray);
            logger.info("解析license后的结果========================="+ JsonUtils.object2Json(shellResult));

            return resolveShellResult(shellResult);
        } catch (Exception e) {
            logger.error("获取license文件信息异常",e);
            throw new ServiceException("获取license文件信息异常",e);
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
                // A failed delete is only logged; the method still returns the parsed result.
                if (tempFile != null && tempFile.exists()) {
                    boolean flag = tempFile.delete();
                    if (!flag) {
                        logger.error("文件删除失败", new Exception("文件删除失败"));
                    }
                }
            } catch (IOException e) {
                logger.error("关闭licese文件流异常", e);
            }
        }
    }

    /**
     * 上传license文件，验证用户license文件信息是否与绑定设备信息一致
     */
    @Override
    public Result uploadLicenseFile(MultipartFile file) {
        // Every returned Result carries this text as its audit content, whether it is a failure or
        // a success.
        StringBuffer auditLog = new StringBuffer("");
        //获取文件原始名称
        String fileName = file.getOriginalFilename();
        fileName = getFileName(fileName);
        //获取文件上传路径
        String licensePath = ConfigUtil.getLicensePath(environment);
        //文件输出流
        BufferedOutputStream out = null;
        File tempFile = null;
        try {
            tempFile = new File(licensePath + File.separator + fileName);
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            out.write(file.getBytes());
            out.flush();

            //拼接执行命令 sh <license路径>/readlicense.sh 文件名
            String[] cmdArray = {"sh", licensePath + File.separator + LICENSE_READ_LICENSE_SHELL, fileName};
            String cmd = StringUtils.join(cmdArray, " ");
            logger.info("执行license解析命令============="+cmd);
            String shellResult = execShell(cmdArray);
            logger.info("解析license后的结果========================="+ shellResult);

            Result result = resolveShellResult(shellResult);
            // On a parse failure the method returns before any database write; the written file is
            // not removed in this method.
            if(!result.isSuccess() ){
                auditLog.append("上传license文件失败，原因：").append(result.getError().getDesc());
                return result.setAuditContent(auditLog.toString());
            }

            LicenseVO licenseVO = (LicenseVO)result.getInfo();
            //判断文件是否已经存在
            String fileHash = HashUtils.md5(tempFile);
            LicenseDO lic = licenseDao.queryByFileHash(fileHash);
            if(lic!= null){
                auditLog.append("上传license文件失败，原因：已存在相同的文件，文件名=").append(lic.getFileName());
                return Result.failure(ErrorEnum.LICENSE_FILE_EXIST).setAuditContent(auditLog.toString());
            }
            licenseVO.setFileHash(fileHash);
            licenseVO.setFileName(fileName);
            licenseVO.setGmtCreate(new Date());
            // The record is flagged current; getCurrentLicenseInfoByFile later finds it through
            // queryCurrent and rereads the file by this stored name.
            licenseVO.setIsCurrent(LicenseDO.IsCurrentEnum.YES.getValue());
            LicenseDO licenseDO = new LicenseDO();
            BeanUtils.copyProperties(licenseVO,licenseDO);
            licenseDao.save(licenseDO);

            //计算当前证书数和剩余证书数
            licenseVO.setCurrentCertCount(new AtomicInteger(licenseDao.queryCountCert().intValue()));
            // Surplus is max minus current, clamped at zero. For example, max 100 and current 120
            // gives -20, which is stored as 0.
            licenseVO.setSurplusCertCount(licenseVO.getMaxCertCount().intValue() - licenseVO.getCurrentCertCount().get());
            if (licenseVO.getSurplusCertCount().intValue() < 0) {
                licenseVO.setSurplusCertCount(0);
            }
            licenseVO.setNeedLicense(LicenseVO.IsNeedLicense.YES.getValue());

            //修改config文件中的是否启用license
            com.ralvalor.pki.ca.core.common.Config config = configFileService.getConfigInfo();
            config.setNeedLicense(LicenseVO.IsNeedLicense.YES.getValue());
            configFileService.saveConfigInfo(config);
            Constants.LICENSE = licenseVO;

            auditLog.append("上传license文件成功，文件名=").append(fileName);
            return result.setAuditContent(auditLog.toString());
        } catch (Exception e) {
            logger.error("上传license文件信息异常",e);
            throw new ServiceException("上传license文件信息异常",e);
        } finally {
            // Only the stream is closed here; the saved file stays on disk because later reloads
            // run the script on it again.
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("关闭licese文件流异常", e);
            }
        }
    }


    /**
     * 获取当前证书的license值
     */
    @Override
    public Result getCurrentLicenseInfoByFile() {

        try {
            com.ralvalor.pki.ca.core.common.Config config = configFileService.getConfigInfo();
            LicenseVO licenseVO = new LicenseVO();
            // A missing or NO flag means no license is enforced. The cache then holds a LicenseVO
            // with only needLicense set, which verifyLicense treats as a pass.
            if(config.getNeedLicense() == null || config.getNeedLicense().intValue() == LicenseVO.IsNeedLicense.NO.getValue()){
                logger.info("初始化CA，无需license！");
                licenseVO.setNeedLicense(LicenseVO.IsNeedLicense.NO.getValue());
                Constants.LICENSE = licenseVO;
                return Result.success(licenseVO);
            }

            LicenseDO licenseDO = licenseDao.queryCurrent();
            if(licenseDO == null){
                logger.error("license数据库数据缺失");
                return Result.failure(ErrorEnum.LICENSE_DATA_BASE_ERROR);
            }

            //获取文件上传路径
            String licensePath = ConfigUtil.getLicensePath(environment);
            //拼接执行命令 sh <license路径>/readlicense.sh 文件名
            String[] cmdArray = {"sh", licensePath + File.separator + LICENSE_READ_LICENSE_SHELL, licenseDO.getFileName()};
            String cmd = StringUtils.join(cmdArray, " ");
            logger.info("执行license解析命令============="+cmd);
            String shellResult = execShell(cmdArray);
            logger.info("解析license后的结果========================="+ JsonUtils.object2Json(shellResult));

            Result result = resolveShellResult(shellResult);
            if(!result.isSuccess() ){
                return result;
            }
            licenseVO = (LicenseVO)result.getInfo();
            licenseVO.setNeedLicense(LicenseVO.IsNeedLicense.YES.getValue());

            //计算当前证书数和剩余证书数
            licenseVO.setCurrentCertCount(new AtomicInteger(licenseDao.queryCountCert().intValue()));
            licenseVO.setSurplusCertCount(licenseVO.getMaxCertCount().intValue() - licenseVO.getCurrentCertCount().get());
            // Called before the count clamp; it depends only on the parsed begin and end times.
            licenseVO.setSurplusValidityDays(computeSurplusValidityDays(licenseVO));
            if(licenseVO.getSurplusCertCount().intValue() < 0){
                licenseVO.setSurplusCertCount(0);
            }
            // The creation time comes from the database record, because the script output does not
            // carry it.
            licenseVO.setGmtCreate(licenseDO.getGmtCreate());
            Constants.LICENSE = licenseVO;

            return Result.success(licenseVO);
        }catch (Exception e){
            throw new ServiceException("根据文件获取当前license信息异常",e);
        }
    }


    /**
     * 每签发一张证书将当前证书数+1
     */
    public void increaseCurrentCertCount(){
        // Changes only the in-memory counter. The next reload recounts from the database through
        // queryCountCert.
        LicenseVO l = (LicenseVO)Constants.LICENSE;
        if(l == null){
            logger.error("许可无效");
        }else{
            // needLicense is unboxed here. The NO case skips counting, just as verifyLicense lets
            // every request pass in that case.
            if(LicenseVO.IsNeedLicense.NO.getValue() == l.getNeedLicense().intValue()){
                logger.debug("无需校验");
            }else{
                if (l.getCurrentCertCount()!= null){
                    l.getCurrentCertCount().incrementAndGet();
                }
            }
        }
    }



    /**
     * 校验licenses文件
     */
    public Result verifyLicense() {
        LicenseVO l = (LicenseVO)Constants.LICENSE;
        if(l == null){
            logger.info("license为空重新加载!");
            // An empty cache is filled from the current license file; a failure there is returned
            // unchanged.
            Result result = getCurrentLicenseInfoByFile();
            if(!result.isSuccess()){
                return result;
            }else{
                l = (LicenseVO)result.getInfo();
            }
        }
        if (LicenseVO.IsNeedLicense.NO.getValue() == l.getNeedLicense().intValue() || null == l.getNeedLicense()){
            return Result.success();
        }
        // The cache is reloaded when the database's current record differs in max count, begin
        // time or end time. This picks up a newer upload that other code may have saved.
        LicenseDO licenseDO = licenseDao.queryCurrent();
        int compareTo1 = licenseDO.getBeginTime().compareTo(l.getBeginTime());
        int compareTo2 = licenseDO.getEndTime().compareTo(l.getEndTime());
        if(!licenseDO.getMaxCertCount().equals(l.getMaxCertCount()) || 0 != compareTo1 || 0 != compareTo2){
            logger.info("若数据库存储和缓存不相等,重新加载license!");
            Result result = getCurrentLicenseInfoByFile();
            if(!result.isSuccess()){
                return result;
            }else{
                l = (LicenseVO)result.getInfo();
            }
        }
        if(l.getBeginTime() == null || l.getEndTime() == null || l.getMaxCertCount() == null ){
            return Result.failure(ErrorEnum.LICENSE_ANALYSIS_ERROR);
        }

        // Checks run in this order: not yet valid, expired, then over the limit. With max 100 and
        // 100 counted certificates, the request fails because the test uses >=.
        Long currentTime = System.currentTimeMillis();
        if (currentTime < l.getBeginTime().getTime()) {
            return Result.failure(ErrorEnum.LICENSE_BEFORE_EFFECTIVE_DATE);
        } else if (currentTime > l.getEndTime().getTime()) {
            return Result.failure(ErrorEnum.LICENSE_BE_OVERDUE);
        } else if(l.getCurrentCertCount().get() >= l.getMaxCertCount().intValue()){
            return Result.failure(ErrorEnum.LICENSE_MORE_THAN_PERMITTED_QUANTITY);
        } else {
            return Result.success();
        }
    }


    /**
     * File.getName drops any directory part sent by the client. lastIndexOf means only the last
     * extension moves after the suffix, so "a.b.lic" becomes "a.b_<yyyyMMddHHmmss>.lic".
     */
    private String getFileName(String fileName){
        //只保留文件名部分，去掉客户端传入的路径
        fileName = new File(fileName).getName();
        int index = fileName.lastIndexOf(".");
        SimpleDateFormat sDateFormate = new SimpleDateFormat("yyyyMMddHHmmss");
        String nowTimeStr = sDateFormate.format(new Date()); //当前时间
        fileName = fileName.substring(0, index) + "_" + nowTimeStr + fileName.substring(index);
        return fileName;
    }

    /**
     * This overload passes a single string, which Runtime.exec splits on whitespace into
     * arguments.
     */
    private String execShell(String cmd) throws IOException, InterruptedException {
        Runtime runtime = Runtime.getRuntime();
        Process process = runtime.exec(cmd);
        return readProcessOutput(process, cmd);
    }

    private String execShell(String[] cmdArray) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(cmdArray);
        return readProcessOutput(process, StringUtils.join(cmdArray, " "));
    }

    /**
     * Waits for the process to exit, then reads stderr if the exit status is nonzero and stdout
     * otherwise. Either text is returned and parsed the same way. Lines starting with "error" map
     * to specific codes, and other text without the required fields ends as an analysis error.
     */
    private String readProcessOutput(Process process, String cmd) throws IOException, InterruptedException {
        int status = process.waitFor();
        if (status != 0) {
            logger.error("执行失败:{}",cmd);
            BufferedReader errBr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            StringBuffer errSb = new StringBuffer("");
            String errLine;
            while((errLine = errBr.readLine()) != null){
                errSb.append(errLine).append("\n");
            }
            logger.error("脚本執行异常結果:{}", errSb.toString());
            return errSb.toString();
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuffer sb = new StringBuffer("");
        String line;
        while((line = br.readLine()) != null){
            sb.append(line).append("\n");
        }
        logger.debug("脚本执行结果:{}", sb.toString());
        return sb.toString();
    }


    private Result resolveShellResult(String shellResult) throws ParseException {
        // An output of only newlines splits into an empty array, which the length check catches.
        // An empty string gives one blank element, which fails the required-field check instead.
        String[] resultArr = shellResult.split("\n");
        String formatStr = "yyyyMMddHHmmss";
        if (resultArr == null || resultArr.length == 0) {
            return Result.failure(ErrorEnum.LICENSE_ANALYSIS_ERROR);
        } else {
            LicenseVO licenseVO = new LicenseVO();
            for (String temp : resultArr) {
                if (!StringUtils.isBlank(temp)) {
                    // The first line starting with "error" decides the result at once, and later
                    // lines are not read.
                    if (temp.startsWith("error")) {
                        if (temp.contains("disk SN not matching")) {
                            return Result.failure(ErrorEnum.LICENSE_DISK_SN_NOT_MATCHING);
                        } else if (temp.contains("greater than expiry date")) {
                            return Result.failure(ErrorEnum.LICENSE_BE_OVERDUE);
                        } else if (temp.contains("less than start date")) {
                            return Result.failure(ErrorEnum.LICENSE_BEFORE_EFFECTIVE_DATE);
                        } else {
                            logger.error("解析文件未知错误:{}", temp);
                            return Result.failure(ErrorEnum.LICENSE_ANALYSIS_ERROR);
                        }
                    } else {
                        // The device serial is the text after the first "=" in "sda sn" lines or
                        // after the first ":" in "Device SN" lines. It is copied into both
                        // deviceSn and currentDeviceSn.
                        if (temp.startsWith("sda sn")) {
                            licenseVO.setDeviceSn(temp.split("=")[1]);
                            licenseVO.setCurrentDeviceSn(licenseVO.getDeviceSn());
                        } else if(temp.startsWith("Device SN")){
                           licenseVO.setDeviceSn(temp.split(":")[1]);
                            licenseVO.setCurrentDeviceSn(licenseVO.getDeviceSn());
                        }else if (temp.startsWith("Period of validity")) {
                            // Expects "Period of validity: yyyyMMdd-yyyyMMdd". The start gets
                            // 000000 and the end gets 235959, so the whole last day counts as
                            // valid.
                            String validity = temp.split(":")[1].trim();
                            String begin = validity.split("-")[0];
                            String end = validity.split("-")[1];
                            licenseVO.setBeginTime(DateTimeUtil.strToDate(begin + "000000",formatStr));
                            licenseVO.setEndTime(DateTimeUtil.strToDate(end + "235959", formatStr));
                        } else if(temp.startsWith("MAX Users count") || temp.startsWith("MAX Online Users count")){
                            String maxCertCount = temp.split(":")[1].trim();
                            licenseVO.setMaxCertCount(Integer.parseInt(maxCertCount));
                        }
                    }
                }
            }

            // Count and both dates are required; the device serial is optional.
            if(licenseVO.getMaxCertCount() == null || licenseVO.getBeginTime() == null || licenseVO.getEndTime() == null){
                return Result.failure(ErrorEnum.LICENSE_ANALYSIS_ERROR);
            }

            return Result.success(licenseVO);
        }
    }

    /**
     * Returns -1 once the end time has passed. Inside the window it counts the days from now to
     * the end, and before the start it counts the whole window from begin to end.
     */
    private Long computeSurplusValidityDays(LicenseVO licenseVO) {
        Date currentDate = new Date();//当前时间
        if (currentDate.compareTo(licenseVO.getEndTime()) > 0) {
            //已过有效期
            return -1L;
        } else if (currentDate.compareTo(licenseVO.getBeginTime()) > 0) {
            return DateUtils.getDays(currentDate, licenseVO.getEndTime());
        }
        return DateUtils.getDays(licenseVO.getBeginTime(), licenseVO.getEndTime());
    }
}
