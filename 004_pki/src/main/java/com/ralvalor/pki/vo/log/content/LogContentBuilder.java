/*
 * Static, stateless helpers that produce the human-readable logContent text for OperateLog
 * records. Each method formats its arguments into a fixed template with String.format and returns
 * the result. Because the placeholders are %s, null strings or Longs appear as "null" instead of
 * failing. The enum parameters are dereferenced, though, so a null enum throws
 * NullPointerException in buildCertLog, buildCertDownloadLog and buildCertRevokeLog.
 */
package com.ralvalor.pki.vo.log.content;

import com.ralvalor.pki.common.enums.CertTypeEnum;
import com.ralvalor.pki.vo.config.ReportCrlItemVo;

import java.util.List;

public class LogContentBuilder {

    // ---------------------------  通用日志内容  -----------------------------------------------------------------------
    public static String buildCertLog(CertLogTypeEnum certLogTypeEnum, String dn, String sn) {
        // The order is dn, then sn, then the holder type's display name. For example, ADMIN with
        // dn "CN=a" and sn "01" gives text containing CN=a, then 01, then the ADMIN display name.
        return String.format("证书dn：%s，sn：%s，类型：%s", dn,sn, certLogTypeEnum.getTypeName());
    }

    // --------------------------- 管理平台日志 ------------------------------------------------------------------------
    /**
     * 获取日志字符串
     */
    public static String buildLoginLog() {
        // Fixed text with no operator details; who acted is recorded in the OperateLog operator
        // fields, not here.
        return "进行登录系统操作";
    }

    public static String buildLogoutLog() {
        return "进行退出系统操作";
    }

    public static String buildAddSubCaLog(String subCaName) {
        return String.format("新增下级CA：%s", subCaName);
    }

    public static String buildEditSubCaLog(String subCaName) {
        return String.format("编辑下级CA：%s", subCaName);
    }

    public static String buildAddAdminLog(String adminName,String roleName) {
        return String.format("新增管理员：%s，角色：%s", adminName,roleName);
    }

    public static String buildEditAdminLog(String adminName,String roleName){
        return String.format("编辑管理员：%s，角色：%s", adminName,roleName);
    }

    public static String buildAddRoleLog(String rolName,String power){
        return String.format("新增角色：%s，权限：%s", rolName,power);
    }

    public static String buildEditRoleLog(String roleName,String power){
        return String.format("编辑角色：%s，权限：%s", roleName,power);
    }

    public static String buildAddUserLog(String userName) {
        return String.format("新增个人用户：%s", userName);
    }

    public static String buildEditUserLog(String userName) {
        return String.format("编辑个人用户：%s", userName);
    }

    public static String buildAddDeviceLog(String deviceUniqueId) {
        return String.format("新增设备用户：%s", deviceUniqueId);
    }

    public static String buildEditDeviceLog(String deviceUniqueId) {
        return String.format("编辑设备用户：%s", deviceUniqueId);
    }

    public static String buildDevicePowerChangeLog(String deviceUniqueId, String power) {
        return String.format("修改设备%s授权：%s", deviceUniqueId, power);
    }

    /**
     * The text labels recycle as a period in minutes; a null recycle prints as null.
     */
    public static String buildCRLConfigLog(String operatorName, Long recycle) {
        return String.format("进行CRL更新操作：操作者[%s]，全量CRL发布周期：%s分钟",operatorName, recycle);
    }

    public static String buildSignContainerConfigLog(String containerIndex) {
        return String.format("进行用户证书签发容器更新操作，证书签发容器[%s]", containerIndex);
    }

    public static String buildLogLevelConfigLog(String logLevel) {
        return String.format("修改日志级别：%s", logLevel);
    }

    public static String buildLogExportLog(String startDate, String endDate) {
        return String.format("导出 %s 到 %s 范围内系统运行日志", startDate, endDate);
    }

    public static String buildReportCrlConfigLog(List<ReportCrlItemVo> reportCrlList){
        // Each item's toString is appended, followed by a space, inside bracket markers. For
        // example, items A and B give " [ A B ] ", and an empty list gives " [ ] ". A null list or
        // a null item throws NullPointerException.
        StringBuilder logsBuilder = new StringBuilder(" [ ");
        for (ReportCrlItemVo reportCrlItemVo : reportCrlList) {
            logsBuilder.append(reportCrlItemVo.toString()).append(" ");
        }
        logsBuilder.append("] ");
        return String.format("上报CRL设置：%s", logsBuilder.toString());
    }

    /**
     * opt is placed directly before the noun with no separator, so the caller supplies the verb
     * wording.
     */
    public static String buildSubCaLog(String opt, String name) {
        return String.format("%s下级CA：%s", opt, name);
    }

    public static String buildPersonUserLog(String opt, String name, String identifier) {
        return String.format("%s个人用户[%s-%s]", opt, name, identifier);
    }


    public static String buildThirdAppLog(String opt, String name) {
        return String.format("%s第三方应用[%s]", opt, name);
    }

    public static String buildDeviceUserLog(String opt, String identifier) {
        return String.format("%s设备用户[%s]", opt, identifier);
    }

    /**
     * userType, sn and cardNo are inserted as given, with no validation or masking.
     */
    public static String buildIssueUserCertLog(String userType, String sn,String cardNo) {
        return String.format("进行证书签发操作，用户类型[%s]，证书sn[%s]，卡号[%s]", userType, sn,cardNo);
    }

    public static String buildAdminUserCertLog(String admin, String sn) {
        return String.format("进行管理员证书签发操作，管理员名称[%s]，证书sn[%s]", admin, sn);
    }

    public static String buildIssueThirdAppCertLog(String name, String sn) {
        return String.format("进行第三方应用证书签发操作，第三方应用[%s]，证书sn[%s]", name, sn);
    }

    public static String buildIssueSubCaCertLog(String caName, String sn) {
        return String.format("进行子CA证书签发操作，子CA[%s]，证书sn[%s]", caName, sn);
    }

    public static String buildIssueCaCertLog(String subject, String sn) {
        return String.format("进行CA证书签发操作，CA主体[%s]，证书sn[%s]", subject, sn);
    }

    /**
     * The subject argument fills the slot labelled as the operator in the text, and caName fills
     * the CA-name slot.
     */
    public static String updateCaNameLog(String subject, String caName){
        return String.format("进行CA名称更新操作，操作者[%s]，CA名称[%s]", subject, caName);
    }

    public static String buildCertDownloadLog(CertTypeEnum certTypeEnum, String identify) {
        // Uses the enum constant's name(), its identifier, whereas buildCertRevokeLog uses the des
        // field, so these two messages can label the same certificate type differently.
        return String.format("下载证书[%s] : %s", certTypeEnum.name(),identify);
    }

    public static String buildCertRevokeLog(CertTypeEnum certTypeEnum,String sn) {
        // Reads the des field directly from the enum, so a null certTypeEnum throws
        // NullPointerException.
        return String.format("进行证书撤销操作，证书类型[%s],证书sn[%s]", certTypeEnum.des,sn);
    }

    public static String importLicenseLog(String operateName, Long count) {
        // count is a Long formatted with %s, so a null count prints as null.
        return String.format("进行License导入操作，操作者[%s],证书数量[%s]", operateName,count);
    }
}
