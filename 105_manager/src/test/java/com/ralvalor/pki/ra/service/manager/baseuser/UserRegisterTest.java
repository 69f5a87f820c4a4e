/*
 * Registers person, organization and device users through their services and checks the resulting
 * rows with direct SQL, including that a second save of the same identity fails with
 * QUERY_BASE_USER_IS_EXISTENCE. Two update tests set base_user.status to 1 by hand and expect
 * USER_STATUS_TYPE_IS_NOT_SUPPORT, with the stored name left unchanged. The batch test builds xlsx
 * files with Apache POI in the layout the import expects: three header rows, then one data row per
 * organization. It reads them back into string lists the way the upload path does and passes those
 * lists to the batch import.
 */
package com.ralvalor.pki.ra.service.manager.baseuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.manager.dto.OrganUserInfoDTO;
import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;
import com.ralvalor.pki.ra.manager.dto.UserInfoDTO;
import com.ralvalor.pki.ra.service.manager.deviceuser.DeviceUserService;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceUserInfo;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.UserInfo;
import com.ralvalor.pki.ra.service.manager.organuser.OrganUserService;
import com.ralvalor.pki.ra.service.manager.organuser.bean.BatchResp;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserInfo;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 个人、机构、设备用户的注册，及从Excel文件批量导入机构用户
 */
class UserRegisterTest extends RaTestBase {

    /**
     * There are seventeen columns. The reader takes its column count from this header row, so
     * every data row is read as exactly 17 strings, and organ() supplies them in this order.
     */
    private static final String[] ORGAN_HEADER = {"机构名称", "法人代表", "证件类型", "证件号码", "地址", "邮箱", "邮编",
            "联系人", "性别", "联系人证件类型", "联系人证件号码", "电话", "联系人地址", "联系人邮箱", "联系人邮编", "备注", "所属系统"};

    @Autowired
    PersonUserService personUserService;

    @Autowired
    OrganUserService organUserService;

    @Autowired
    DeviceUserService deviceUserService;

    @TempDir
    File dir;

    /**
     * The table name is concatenated into the SQL, so callers pass only fixed table names.
     */
    private int count(String table) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    @Test
    void addPersonUser() {
        PersonUserDTO person = new PersonUserDTO();
        person.setPersonName("李四");
        person.setLicenseType(1);
        person.setLicenseNumber("11010519491231002X");
        person.setTelNumber("13800138000");
        person.setSystemFlag("RA");
        int before = count("person_user");
        Result result = personUserService.savePersonUser(person);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        assertEquals(before + 1, count("person_user"));
        // Saving the same DTO again must be refused as an existing user.
        assertEquals(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE, personUserService.savePersonUser(person).getError());
    }

    @Test
    void addOrganUser() {
        OrganUserInfoDTO organ = new OrganUserInfoDTO();
        organ.setOrganName("测试机构");
        organ.setLicenseType(1);
        organ.setLicenseNumber(unique("ORG"));
        organ.setSystemFlag("RA");
        UserInfoDTO contact = new UserInfoDTO();
        contact.setPersonName("王五");
        contact.setTelNumber("13900139000");
        int before = count("organ_user");
        Result result = organUserService.saveOrganUser(contact, organ);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        assertEquals(before + 1, count("organ_user"));
        assertEquals(ErrorEnum.QUERY_BASE_USER_IS_EXISTENCE, organUserService.saveOrganUser(contact, organ).getError());
    }

    @Test
    void addDeviceUser() {
        DeviceUserInfo device = new DeviceUserInfo();
        device.setUserName("摄像头01");
        device.setUserNo(unique("DEV"));
        device.setLicenseType(1);
        device.setLicenseNumber(unique("SN"));
        device.setSystemFlag("RA");
        UserInfo contact = new UserInfo();
        contact.setPersonName("赵六");
        int before = count("device_user");
        Result result = deviceUserService.registerDeviceUser(device, contact);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        assertEquals(before + 1, count("device_user"));
        // The newest device_user row carries the userNo in its device_no column, which shows where
        // that DTO field is stored.
        assertEquals(device.getUserNo(), jdbc.queryForObject("SELECT device_no FROM device_user ORDER BY id DESC LIMIT 1",
                String.class));
    }

    @Test
    void deviceUserIsUpdatedUnlessDisabled() {
        DeviceUserInfo device = new DeviceUserInfo();
        device.setUserName("摄像头02");
        device.setLicenseType(1);
        device.setLicenseNumber(unique("SN"));
        device.setSystemFlag("RA");
        assertTrue(deviceUserService.registerDeviceUser(device, new UserInfo()).isSuccess());
        // device_user.user_id is the base_user id, which the status update below relies on.
        long userId = jdbc.queryForObject("SELECT user_id FROM device_user ORDER BY id DESC LIMIT 1", Long.class);
        device.setUserName("摄像头03");
        assertTrue(deviceUserService.updateDeviceUser(userId, device, null).isSuccess());
        // Status 1 on base_user makes the next update refused; the assertion after it proves that
        // the first update's name, 摄像头03, is what stayed stored.
        jdbc.update("UPDATE base_user SET status = 1 WHERE id = ?", userId);
        device.setUserName("摄像头04");
        assertEquals(ErrorEnum.USER_STATUS_TYPE_IS_NOT_SUPPORT, deviceUserService.updateDeviceUser(userId, device, null).getError());
        assertEquals("摄像头03", jdbc.queryForObject("SELECT device_name FROM device_user WHERE user_id = ?", String.class, userId));
    }

    @Test
    void disabledPersonUserIsNotUpdated() {
        PersonUserDTO person = new PersonUserDTO();
        person.setPersonName("钱七");
        person.setLicenseType(1);
        person.setLicenseNumber(unique("P"));
        person.setSystemFlag("RA");
        assertTrue(personUserService.savePersonUser(person).isSuccess());
        // queryForObject needs exactly one base_user row named 钱七; otherwise it throws.
        long userId = jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = '钱七'", Long.class);
        String stored = jdbc.queryForObject("SELECT person_name FROM person_user WHERE user_id = ?", String.class, userId);
        // The name read before disabling is the baseline that the refused update must leave
        // untouched.
        jdbc.update("UPDATE base_user SET status = 1 WHERE id = ?", userId);
        PersonUserInfo update = new PersonUserInfo();
        update.setPersonName("钱八");
        update.setLicenseType(1);
        update.setLicenseNumber(person.getLicenseNumber());
        update.setSystemFlag("RA");
        assertEquals(ErrorEnum.USER_STATUS_TYPE_IS_NOT_SUPPORT, personUserService.updatePersonUser((int) userId, update).getError());
        assertEquals(stored, jdbc.queryForObject("SELECT person_name FROM person_user WHERE user_id = ?", String.class, userId));
    }

    /** 三行表头（第3行定列数）的xlsx */
    private static File workbook(File file, List<List<String>> rows) throws Exception {
        // Rows 0 and 1 hold a title and a note, row 2 holds the header, and each list in rows
        // becomes a string-valued row from index 3 on; an empty list yields a header-only file.
        try (Workbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("机构用户批量注册");
            sheet.createRow(1).createCell(0).setCellValue("带*为必填");
            Row header = sheet.createRow(2);
            for (int i = 0; i < ORGAN_HEADER.length; i++) {
                header.createCell(i).setCellValue(ORGAN_HEADER[i]);
            }
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(3 + r);
                for (int c = 0; c < rows.get(r).size(); c++) {
                    row.createCell(c).setCellValue(rows.get(r).get(c));
                }
            }
            wb.write(out);
        }
        return file;
    }

    /** 与 086 BaseUserController 相同的读法：跳过三行表头，按第3行的列数读出文本 */
    private static ArrayList<ArrayList<String>> read(File file) throws Exception {
        ArrayList<ArrayList<String>> lists = new ArrayList<>();
        try (Workbook wb = new XSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = wb.getSheetAt(0);
            // getLastCellNum is one past the last cell index, so with 17 header cells c runs from
            // 0 to 16.
            int lastCellIndex = sheet.getRow(2).getLastCellNum();
            // Data starts three rows below the first row; with a header-only sheet getLastRowNum
            // is 2, and the result is empty.
            for (int r = sheet.getFirstRowNum() + 3; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                ArrayList<String> values = new ArrayList<>();
                for (int c = 0; c < lastCellIndex; c++) {
                    Cell cell = row.getCell(c);
                    // A cell that was never created reads as null and is stored as an empty
                    // string, which keeps every list the same length.
                    if (null == cell) {
                        values.add("");
                        continue;
                    }
                    // Forcing the string type makes numeric cells, such as postcodes entered as
                    // numbers, come back as text instead of throwing on getStringCellValue.
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    values.add(cell.getStringCellValue());
                }
                lists.add(values);
            }
        }
        return lists;
    }

    private static List<String> organ(String name, String licenseNumber) {
        // The last two values, remark and owning system, are left empty; the contact ID and phone
        // are fixed, so only the name and license number vary between rows.
        return Arrays.asList(name, "法人", "企业工商注册号", licenseNumber, "北京市", "org@example.cn", "100000",
                "联系人", "男", "身份证", "11010519491231002X", "13800138000", "北京市", "contact@example.cn", "100000", "", "");
    }

    @Test
    void batchImportOrganUsersFromExcel() throws Exception {
        // 出错行写入错误文件，其模板取自类路径根目录
        File template = new File(PathConstants.BATCH_REGISTER_FILE_PATH, "organ_user_batch_register_error_template.xlsx");
        // Writes a header-only workbook at the template path, so the import finds its error-file
        // template there.
        workbook(template, new ArrayList<>());
        String license = unique("B");
        // The rows are 机构甲 and 机构乙 with new license numbers, a row with an empty name, and a
        // repeat of 机构甲's license; the last two are the ones expected to fail, giving 2 successes
        // and 2 failures.
        File upload = workbook(new File(dir, "organ.xlsx"), Arrays.asList(organ("机构甲", license + "1"),
                organ("机构乙", license + "2"), organ("", license + "3"), organ("机构甲", license + "1")));

        Result result = organUserService.batchSaveOrganUserByTemplateFile(read(upload));
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        BatchResp resp = (BatchResp) result.getInfo();
        assertEquals(2, resp.getSuccessNum());
        assertEquals(2, resp.getFailNum());
        assertNotNull(resp.getErrorFileName());
        // The error file is written under the error path, named as the returned name plus .xlsx.
        assertTrue(new File(PathConstants.BATCH_REGISTER_ERROR_FILE_PATH, resp.getErrorFileName() + ".xlsx").isFile());
        assertFalse(jdbc.queryForList("SELECT id FROM organ_user WHERE organ_name = '机构乙'").isEmpty());
    }
}
