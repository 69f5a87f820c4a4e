/*
 * Handles user-management requests: batch registration from an uploaded Excel template, enabling
 * or disabling a user, downloading template and error-data workbooks, and listing system flags.
 * The batch path checks the user type and file size, reads sheet 0 into a list of string rows, and
 * hands it to the person, organ or device service chosen by the type. It then writes an audit
 * record tagged with the operator's sign and answers from the service Result. The status update
 * uses the same call-then-audit order, while downloads and the system flag query write no audit
 * record. When a handler catches an exception from its service or file work, it answers with an
 * ErrorEnum response and writes no audit record.
 */
package com.ralvalor.pki.ra.web.manager.user;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.baseuser.BaseUserService;
import com.ralvalor.pki.ra.service.manager.deviceuser.DeviceUserService;
import com.ralvalor.pki.ra.service.manager.organuser.OrganUserService;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ResourceUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户关系管理接口
 *
 */
@RestController
public class BaseUserController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** 标准模板最大值 */
    private static final int MAX_FILE_SIZE = 1048576;

    /**
     * Serves the status update and the system flag list; parsed batch rows go to the three
     * type-specific services below instead.
     */
    @Autowired
    BaseUserService baseUserService;

    @Autowired
    OrganUserService organUserService;

    @Autowired
    PersonUserService personUserService;

    @Autowired
    DeviceUserService deviceUserService;

    @Autowired
    WebApplicationContext webApplicationConnect;

    /**
     * Receives one record per batch registration or status change, tagged with the sign taken from
     * the AuditSignBean.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * 根据模板结构 上传注册用户信息文件
     * 现只允许上传Excel2003  Excel2007
     * 模板格式固定 三行表头 详见模板文件
     * 逐行解析文件信息，以string形式存放到容器中
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/person/save/template/{userType}",
            method = RequestMethod.POST)
    public Object batchUserByTemplateFile(@RequestParam("file") MultipartFile file,
                               @PathVariable int userType,
                               AuditSignBean bean,
                               HttpServletResponse resp) {

        // getSize() returns bytes, so the number logged here is a byte count.
        logger.info("BaseUserController.batchUserByTemplateFile>>>>>>file:" + file.getSize() + "k userType:" + userType);

        //判断用户类型是否合法
        if (1 != userType && 2 != userType && 3 != userType) {
            logger.info("批量注册用户失败");
            // Types 1, 2 and 3 map to person, organ and device users in the dispatch further down;
            // anything else stops here before the file is read.
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //标准模板大小 单位byte
        if (file.getSize() > MAX_FILE_SIZE){
            logger.info("文件大小是："+file.getSize()+"k");
            // MAX_FILE_SIZE is 1048576 bytes, one MiB. The test is strictly greater, so a file of
            // exactly that size is still accepted.
            return ErrorEnum.TEMP_FILE_SIZE_IS_GREATER_1_MB.resp(resp);
        }

        // Replaced by the service's Result. userType was already limited to 1, 2 or 3, so one of
        // the three dispatch branches always assigns it.
        Result result = new Result();
        // Holds one inner list per non-null data row, each with that row's cell texts in column
        // order.
        ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
        // Declared outside the try so the finally block can close them, including after the early
        // returns inside the try.
        InputStream in = null;
        Workbook wb = null;
        try {
            // The workbook type comes only from the original file name, and the match is
            // case-sensitive. "a.xls" opens with HSSF, "a.xlsx" opens with XSSF, and "a.XLSX" is
            // rejected. A null original name throws here and ends as FILE_INFO_ERROR.
            // 判断上传的是2003还是2007
            if (file.getOriginalFilename().endsWith("xls")) {
                in = file.getInputStream();
                wb = new HSSFWorkbook(in);
            } else if (file.getOriginalFilename().endsWith("xlsx")) {
                in = file.getInputStream();
                wb = new XSSFWorkbook(in);
            } else {
                logger.info("文件类型错误");
                return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
            }

            //读取第一个sheet
            Sheet sheet = wb.getSheetAt(0);
            // 跳过三行表头 直到最后一行
            int firstRowIndex = sheet.getFirstRowNum() + 3;
            int lastRowIndex = sheet.getLastRowNum();

            // The count assumes the headers sit in rows 0 to 2. A last row index of 5002 gives
            // 5000 users and passes, while 5003 gives 5001 and is rejected. Blank rows inside that
            // range still count here.
            int userIndex = lastRowIndex - 3 + 1;
            logger.info("本次共上传用户条数为："+userIndex);
            //最大只支持5000条上传
            if (5000 < userIndex) {
                // A return inside the try still runs the finally block, so the workbook and stream
                // are closed.
                return ErrorEnum.GREATER_THAN_EXCEL_MAX_SIZE.resp(resp);
            }
            // 结构行索引为2  根据标头数量 约定列数
            int lastCellIndex = sheet.getRow(2).getLastCellNum();

            // 逐行读取文件 保存进入容器lists
            for (int rIndex = firstRowIndex; rIndex <= lastRowIndex; rIndex++) {
                ArrayList<String> arrayList = new ArrayList<String>();
                // Rows never created in the sheet come back null and are skipped, so lists can
                // hold fewer rows than the count checked above.
                Row row = sheet.getRow(rIndex);
                if (row != null) {
                    // Every row is read to the width of header row 2, where getLastCellNum is one
                    // past the last cell index. Extra cells to the right are ignored and short
                    // rows are padded. If row 2 does not exist, getRow returns null and the
                    // exception ends as FILE_INFO_ERROR.
                    for (int cIndex = 0; cIndex < lastCellIndex; cIndex++) {
                        Cell cell = row.getCell(cIndex);
                        if (cell == null) {
                            // A missing cell keeps its column position as an empty string.
                            arrayList.add("");
                            continue;
                        }
                        // Forcing the string type lets numeric cells be read as text;
                        // getStringCellValue on a numeric cell would throw.
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        arrayList.add(cell.getStringCellValue());
                    }
                    lists.add(arrayList);
                }
            }
        }catch (Exception e){
            logger.info("批量注册文件解析失败");
            // Any parse failure, including a null original file name, ends here with no audit
            // record.
            return ErrorEnum.FILE_INFO_ERROR.resp(resp);
        } finally {
            try {
                // The workbook is closed before its source stream. A failure while closing is only
                // logged and does not change the response already chosen.
                if (wb instanceof Closeable) {
                    ((Closeable) wb).close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
                logger.error("关闭流异常", e);
            }
        }

        // Label used only in the audit text.
        String userTypeStr = null;
        try{
            if(1 == userType){
                userTypeStr = "个人用户";
                // 根据用户类型 调用不同方法
                result = personUserService.batchSavePersonUserByTemplateFile(lists);
            }else if (2 == userType){
                userTypeStr = "机构用户";
                result = organUserService.batchSaveOrganUserByTemplateFile(lists);
            }else if (3 == userType){
                userTypeStr = "设备用户";
                result = deviceUserService.batchSaveDeviceUserByTemplateFile(lists);
            }
        }catch (Exception e){
            logger.error("批量注册用户信息异常",e);
            // A service exception produces no audit record.
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuilder logContent = new StringBuilder();
        // The failure audit holds the type label, any extra log text from the service and the
        // service's error message; the client then gets the Result's error through resp.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("批量注册用户【失败】，用户类型=").append(userTypeStr);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("批量注册用户【成功】，用户类型=").append(userTypeStr);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type,logContent.toString(), logResult, bean.getSign());

        logger.info("BaseUserController.batchUserByTemplateFile>>>>>>result:"+ JsonUtils.object2Json(result));
        // On success the client receives only the Result's info payload, not the whole Result.
        return result.getInfo();
    }

    /**
     * 根据用户ID 修改用户状态
     *禁用 启用
     * @param userId 用户ID
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/status/{userId}/{status}",
            method = RequestMethod.GET)
    public Object updateUserStatus(@PathVariable int userId,
                                          @PathVariable int status,
                                          AuditSignBean bean,
                                          HttpServletResponse resp) {

        logger.info("BaseUserController.updateUserStatus>>>>>>userId:"+userId+" status:"+status);

        //判断用户状态状态是禁用还是启用
        if (0 != status && 1 != status) {
            logger.info("用户状态更新失败");
            // Only 0 and 1 are accepted; other values never reach the service.
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result = new Result();
        try {
             result = baseUserService.updateUserStatus(userId, status, false, null);
        }catch (Exception e){
            logger.error("更新用户状态异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuilder logContent = new StringBuilder();
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            // The audit text maps status 0 to 正常 and 1 to 停用, so a request with status 1 is
            // recorded as 停用.
            logContent.append("修改用户状态【失败】，用户ID=").append(userId)
                    .append("，用户状态=").append(status == 0 ? "正常" : "停用")
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改用户状态【成功】，用户ID=").append(userId)
                .append("，用户状态=").append(status == 0 ? "正常" : "停用");
        auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type,logContent.toString(), logResult, bean.getSign());
        // Unlike the batch upload, the whole Result is returned on success.
        return result;
    }

    /**
     * download excel file
     * 用户模板表格下载和错误数据文件下载
     */
    @RequestMapping(value = "/v1/user/template/{type}/{filename}",
            method = RequestMethod.GET)
    public Object downloadInfoFile(@PathVariable String filename,
                                   @PathVariable int type,
                                   HttpServletResponse resp) {
        logger.info("BaseUserController.downloadInfoFile>>>>>>" + "filename:"+filename+ " type:"+type);

        Result result = new Result();
        if (null == filename){
            logger.info("下载失败");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // Templates are read from BATCH_REGISTER_FILE_PATH unless type 2 switches to the
        // error-file directory below.
        String path = PathConstants.BATCH_REGISTER_FILE_PATH;
        //判断type值来区分下载模板文件和下载错误数据文件
        /** 模板文件 1   错误数据文件 2 */
        if (1 == type){

            //分别下载个人 机构 和设备模板
            if (!"person_user_batch_register_template".equals(filename)
                    && !"organ_user_batch_register_template".equals(filename)
                    && !"device_user_batch_register_template".equals(filename)){
                // Only the three fixed template names pass, so type 1 can reach just those files.
                logger.info("下载失败，模板名错误");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
            logger.info("下载模板文件");

        }else if (2 == type){
            // 错误数据文件名不得包含路径
            if (filename.contains("..") || filename.contains("/") || filename.contains("\\")) {
                // The name is joined directly to the directory, so rejecting "..", "/" and "\"
                // keeps the request within names directly under BATCH_REGISTER_ERROR_FILE_PATH.
                logger.info("下载失败，文件名非法");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
            path = PathConstants.BATCH_REGISTER_ERROR_FILE_PATH;
            logger.info("下载错误数据文件");

        }else {
            logger.info("下载失败,类型不存在");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // The extension is always appended, so a request for person_user_batch_register_template
        // reads person_user_batch_register_template.xlsx from the template directory.
        filename = filename + ".xlsx";
        String filePath = path + filename;
        logger.info("====================="+"filePath :"+filePath);
        // Both are set to null inside the next try, so they are definitely assigned before the
        // copy block, whose finally tests them for null.
        ServletOutputStream out;
        FileInputStream fis;
        // The attachment header is set before the file is opened, so it is already on the response
        // when a missing file or read error returns an error instead. URLEncoder.encode declares
        // UnsupportedEncodingException, which is why this catch exists.
        try {
            //设置文件名编码方式的响应头
            resp.setHeader("Content-Disposition" , "attachment;fileName=" + URLEncoder.encode(filename , "utf-8"));
            //初始化输出流和文件输入流
            out = null;
            fis = null;
        } catch (UnsupportedEncodingException e) {
            logger.info("下载文件编码响应异常",e);
            return ErrorEnum.FILE_ENCODE_ERROR.resp(resp);
        }

        try{
            //获取输出流
            out = resp.getOutputStream();
            //获取文件输入流
            File file = ResourceUtils.getFile(filePath);
            // ResourceUtils.getFile resolves either a classpath: location or a plain file-system
            // path.
            if (!file.exists()) {
                logger.info("文件不存在");
                return ErrorEnum.FILE_IS_NOT_EXIST.resp(resp);
            }
            fis = new FileInputStream(file);
            //读取和输出文件
            byte[] buffer = new byte[1024];
            int len;
            // Copies the file in 1024-byte chunks until read returns -1 at end of file.
            while ((len = fis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }catch (Exception e){
            logger.info("文件操作异常",e);
            return ErrorEnum.FILE_INFO_ERROR.resp(resp);
        }finally {
            try {
                // The output stream is closed first, then the file. A close failure is only
                // logged.
                if (null != out) {
                    out.close();
                }
                if (null != fis) {
                    fis.close();
                }
            }catch (Exception e){
                logger.error("关闭流异常",e);
            }
        }

        // The file bytes were written straight to the response, so no body object is returned.
        return null;
    }

    /**
     * 返回可选的所有系统标识
     *
     */
    @RequestMapping(value = "/v1/user/query/systemFlag",
                    method = RequestMethod.GET)
    public Object querySystemFlag(HttpServletResponse resp){
        logger.info("BaseUserController.querySystemFlag>>>>>>");
        Result result = new Result();
        try {
            result = baseUserService.getAllSystemName();
        }catch (Exception e){
            logger.error("查询注册用户选择系统标识异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("BaseUserController.querySystemFlag>>>>>>result:"+JsonUtils.object2Json(result));
        // As with the batch upload, only the info payload is returned.
        return result.getInfo();
    }
}
