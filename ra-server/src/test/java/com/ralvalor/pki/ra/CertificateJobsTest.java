/*
 * Runs RA certificate workflows end to end through signed HTTP calls as the operator or admin
 * principal, after initialized() in every test. Results are checked three ways: in response
 * bodies, in rows read directly through jdbc, and in the CA fields status, cmpTypes, admins and
 * templates. The helpers chain together. personUser creates a user and returns its id,
 * applyAndCheck submits an application and approves it with the same applyType, and
 * issueByKeyStore issues by key store and returns the first new serial. A serial produced by one
 * lifecycle step is the input to the next, so the steps inside a test cannot be reordered.
 */
package com.ralvalor.pki.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.support.RaServerTestBase;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 证书业务：用户证书的申请、审核、签发、冻结、解冻、更新、撤销、恢复（经CMP到CA），接入实体及其证书，
 * 用户与批量导入，业务操作员证书，模板同步，统计
 */
class CertificateJobsTest extends RaServerTestBase {

    private long personUser(String name, String licenseNumber) throws Exception {
        ok(signed(HttpMethod.POST, "/v1/user/person/save/one", "{\"personName\":\"" + name + "\",\"sex\":1,\"licenseType\":1,"
                + "\"licenseNumber\":\"" + licenseNumber + "\",\"telNumber\":\"13800138000\"}", operator), operator);
        // queryForObject needs exactly one row, so each caller passes a name not used by any other
        // caller; a duplicate would make the lookup throw.
        return jdbc.queryForObject("SELECT id FROM base_user WHERE user_name = ?", Long.class, name);
    }

    /**
     * 发起申请并审核通过，返回申请编号
     */
    private String applyAndCheck(String uri, String json, int applyType) throws Exception {
        // The apply endpoint answers with a JSON string. Stripping the quotes gives the bare
        // application number used in the check path.
        String applyNo = ok(signed(HttpMethod.POST, uri, json, operator), operator).replace("\"", "");
        // Approval is sent with the same applyType as the application it checks.
        ok(signed(HttpMethod.PUT, "/v1/user/cert/apply/check/" + applyNo,
                "{\"applyType\":" + applyType + ",\"pass\":true,\"checkInfo\":\"ok\"}", operator), operator);
        return applyNo;
    }

    /**
     * 以RA产生密钥（p12）方式签发，返回新签名证书的序列号（恢复时没有新证书记录，返回null）
     */
    private String issueByKeyStore(String applyNo, int applyType) throws Exception {
        // The path carries applyType, a fixed 1 and applyNo.
        ok(signed(HttpMethod.GET, "/v1/user/cert/issue/keystore/" + applyType + "/1/" + applyNo, null, operator), operator);
        JSONObject status = JSON.parseObject(ok(get("/v1/user/cert/status/" + applyNo), operator));
        // Every issuance kind, recovery included, is expected to leave the application at status
        // 5.
        assertEquals(5, status.getIntValue("applyStatus"));
        return status.getJSONArray("certSns").isEmpty() ? null : status.getJSONArray("certSns").getString(0);
    }

    private int certStatus(String signSn) {
        return jdbc.queryForObject("SELECT cert_status FROM user_cert WHERE cert_sn = ?", Integer.class, signSn);
    }

    @Test
    void userCertIsIssuedFrozenUnfrozenUpdatedRevokedAndRecoveredThroughTheCa() throws Exception {
        initialized();
        long userId = personUser("李四", "110101199003071111");
        String dn = "CN=李四,O=Test,C=CN";
        // This is an unfinished JSON prefix ending at "tempNo":. Each use appends a quoted
        // template number and the closing brace, for example issue + "\"T_USER\"}".
        String issue = "{\"userId\":" + userId + ",\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"certValidity\":365,"
                + "\"certDn\":\"" + dn + "\",\"tempNo\":";
        // The serial returned after issuing with applyType 1 must show 1 both in user_cert and in
        // CA.status.
        String signSn = issueByKeyStore(applyAndCheck("/v1/user/cert/apply/issue", issue + "\"T_USER\"}", 1), 1);
        assertEquals(1, certStatus(signSn));
        assertEquals(1, (int) CA.status.get(signSn));

        // The object is left open after the T_USER value, and each caller appends its own extra
        // fields and the closing brace.
        String cert = "{\"userId\":" + userId + ",\"signSn\":\"" + signSn + "\",\"tempNo\":\"T_USER\"";
        // Freezing, applyType 5, is expected to leave 4 in user_cert but 6 in CA.status for the
        // same serial. Unfreezing with type 6 brings both back to 1.
        applyAndCheck("/v1/user/cert/apply/freeze", cert + ",\"freezeReason\":\"lost\"}", 5);
        assertEquals(4, certStatus(signSn));
        assertEquals(6, (int) CA.status.get(signSn));
        applyAndCheck("/v1/user/cert/apply/unfreeze", cert + ",\"unfreezeReason\":\"found\"}", 6);
        assertEquals(1, certStatus(signSn));
        assertEquals(1, (int) CA.status.get(signSn));

        // An update with updateKey true (applyType 2) yields a new serial. The revocation below
        // targets that new serial, not the original one.
        String updated = issueByKeyStore(applyAndCheck("/v1/user/cert/apply/update", cert + ",\"certDn\":\"" + dn + "\","
                + "\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,\"certValidity\":365,\"updateKey\":true}", 2), 2);
        assertNotEquals(signSn, updated);
        assertEquals(1, certStatus(updated));

        applyAndCheck("/v1/user/cert/apply/revoke", "{\"userId\":" + userId + ",\"signSn\":\"" + updated
                + "\",\"tempNo\":\"T_USER\",\"revokeReason\":1}", 3);
        assertEquals(3, certStatus(updated));
        assertEquals(3, (int) CA.status.get(updated));

        // 双证：加密密钥由CA产生，恢复时CA沿用原加密密钥
        String doubleSn = issueByKeyStore(applyAndCheck("/v1/user/cert/apply/issue", issue + "\"T_DOUBLE\"}", 1), 1);
        // krp records the size of cmpTypes before recovery, so the check below looks only at
        // entries the recovery added, and 9 must be among them.
        int krp = CA.cmpTypes.size();
        issueByKeyStore(applyAndCheck("/v1/user/cert/apply/recovery", "{\"userId\":" + userId
                + ",\"signSn\":\"" + doubleSn + "\",\"tempNo\":\"T_DOUBLE\",\"certDn\":\"" + dn + "\"}", 4), 4);
        // Recovery creates no new serial; instead the original row's is_recovery is set to 1.
        assertEquals(1, (int) jdbc.queryForObject("SELECT is_recovery FROM user_cert WHERE cert_sn = ?", Integer.class, doubleSn));
        assertTrue(CA.cmpTypes.subList(krp, CA.cmpTypes.size()).contains(9));
    }

    @Test
    void customerSystemIsRegisteredAndGetsItsCertificate() throws Exception {
        initialized();
        ok(signed(HttpMethod.POST, "/v1/client", "{\"customerSysNumber\":\"bank01\",\"customerSysName\":\"网银\","
                + "\"customerSysIp\":\"127.0.0.1\",\"inSysScope\":[]}", admin), admin);
        // The id is read from the database because the save response is not parsed.
        long id = jdbc.queryForObject("SELECT id FROM customer_sys WHERE customer_sys_number = 'bank01'", Long.class);
        JSONObject list = JSON.parseObject(ok(get("/v1/client?pageNo=1&pageSize=10"), admin));
        assertTrue(list.toJSONString().contains("bank01"));
        // This binds template T_SYS to the system, and exactly one customer_sys_temp row is then
        // expected.
        ok(signed(HttpMethod.PUT, "/v1/client/temp", "{\"customsysId\":" + id + ",\"tempAuthNos\":\"T_SYS\"}", admin), admin);
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM customer_sys_temp WHERE customer_sys_id = ? AND temp_no = 'T_SYS'",
                Integer.class, id));
        // The issuance response carries transId and certSn. Both go into the confirm path, after
        // which cmpTypes must contain 24 and the certificate row must have status 1.
        String issued = ok(signed(HttpMethod.POST, "/v1/client/certs", "{\"customerSysId\":" + id + ",\"customerSysNumber\":\"bank01\","
                + "\"certDn\":\"CN=bank01,O=Test,C=CN\",\"certValidity\":365,\"signAlg\":\"SHA256withRSA\",\"privateKeyLength\":2048,"
                + "\"tempNo\":\"T_SYS\"}", admin), admin);
        JSONObject cert = JSON.parseObject(issued);
        // post is written fully qualified because only get is statically imported here.
        ok(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/v1/client/certs/confirm/"
                + cert.getString("transId") + "/" + cert.getString("certSn")), admin);
        assertTrue(CA.cmpTypes.contains(24));
        assertEquals(1, (int) jdbc.queryForObject("SELECT cert_status FROM customer_sys_cert WHERE customer_sys_number = 'bank01'"
                + " AND cert_sn = ?", Integer.class, cert.getString("certSn")));
    }

    @Test
    void personOrganAndDeviceUsersAreAddedAndImportedFromExcel() throws Exception {
        initialized();
        personUser("王五", "110101199003072222");
        // Organ and device users are nested DTOs holding the entity and its person. Both must then
        // appear in their paged queries.
        ok(signed(HttpMethod.POST, "/v1/user/organ/save/one", "{\"organUserInfoDTO\":{\"organName\":\"测试公司\",\"licenseType\":1,"
                + "\"licenseNumber\":\"91110000ORG0001\"},\"userInfoDTO\":{\"personName\":\"赵六\",\"licenseType\":1,"
                + "\"licenseNumber\":\"110101199003073333\"}}", operator), operator);
        ok(signed(HttpMethod.POST, "/v1/user/device/save/one", "{\"deviceUserInfo\":{\"userName\":\"网关1\",\"licenseType\":1,"
                + "\"licenseNumber\":\"DEV0001\"},\"userInfo\":{\"personName\":\"孙七\"}}", operator), operator);
        assertTrue(ok(get("/v1/user/organ/query?pageNo=1&pageSize=10"), operator).contains("测试公司"));
        assertTrue(ok(get("/v1/user/device/query?pageNo=1&pageSize=10"), operator).contains("网关1"));

        // 批量导入：在下载的模板上填两行，其中一行证件类型不合法
        byte[] template = send(get("/v1/user/template/1/person_user_batch_register_template"), operator).getContentAsByteArray();
        XSSFWorkbook workbook = new XSSFWorkbook(new java.io.ByteArrayInputStream(template));
        XSSFSheet sheet = workbook.getSheetAt(0);
        String[][] rows = {{"周八", "男", "身份证", "110101199003074444"}, {"吴九", "女", "驾照", "X1"}};
        for (int i = 0; i < rows.length; i++) {
            // Data rows start at sheet row index 3, leaving rows 0 to 2 of the template unchanged.
            // Cells 0 to 3 hold name, sex, license type and number.
            XSSFRow row = sheet.createRow(3 + i);
            for (int j = 0; j < rows[i].length; j++) {
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // The file is uploaded with no extra parameters. Only one of the two rows may succeed, and
        // its user must exist exactly once in base_user.
        JSONObject batch = JSON.parseObject(ok(signedUpload("/v1/user/person/save/template/1", new MockMultipartFile("file",
                "users.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", out.toByteArray()),
                Collections.emptyMap(), operator), operator));
        assertEquals(1, batch.getIntValue("successNum"), batch.toJSONString());
        assertEquals(1, (int) jdbc.queryForObject("SELECT COUNT(*) FROM base_user WHERE user_name = '周八'", Integer.class));

        assertTrue(ok(get("/v1/name/userCA"), operator).contains("Test CA"));
        assertTrue(new ClassPathResource("device_user_batch_register_template.xlsx").exists());
    }

    @Test
    void operatorCertificateIsIssuedConfirmedAndLogsIn() throws Exception {
        initialized();
        // The operator is issued with role list "[4]". Login must report exactly [4], and
        // CA.admins must record adminType 3 for its serial.
        Admin another = issueOperator("CN=Operator Two,O=Test,C=CN", "[4]");
        JSONObject login = login(another);
        assertEquals(Collections.singletonList(4), login.getJSONObject("userInfo").getJSONArray("role").toJavaList(Integer.class));
        assertTrue(ok(get("/v1/manager/ra/operator?pageNo=1&pageSize=10"), admin).contains(another.sn()));
        assertEquals(3, (int) CA.admins.get(another.sn()).get("adminType"));
    }

    @Test
    void templatesAreSyncedFromTheCa() throws Exception {
        initialized();
        // The first entry of CA.templates is renamed before the sync, so the sync must pull the
        // new name into the T_USER row flagged is_newest_temp.
        CA.templates.get(0).put("name", "用户单证模板V2");
        JSONObject synced = JSON.parseObject(ok(signed(HttpMethod.GET, "/v1/manager/temp_syn?pageNo=1&pageSize=10", null, admin), admin));
        assertTrue(synced.toJSONString().contains("用户单证模板V2"));
        assertEquals("用户单证模板V2", jdbc.queryForObject("SELECT temp_name FROM cert_template WHERE temp_no = 'T_USER'"
                + " AND is_newest_temp = 1", String.class));
        assertTrue(ok(get("/v1/manager/temp/T_USER"), admin).contains("T_USER"));
    }

    @Test
    void statisticsCountCertificatesAndExportToExcel() throws Exception {
        initialized();
        long userId = personUser("郑十", "110101199003075555");
        // One certificate is issued first so the statistics and the export have data to show.
        issueByKeyStore(applyAndCheck("/v1/user/cert/apply/issue", "{\"userId\":" + userId + ",\"signAlg\":\"SHA256withRSA\","
                + "\"privateKeyLength\":2048,\"certValidity\":365,\"certDn\":\"CN=郑十,O=Test,C=CN\",\"tempNo\":\"T_USER\"}", 1), 1);
        String stats = ok(get("/v1/statistics/cert"), admin);
        assertTrue(stats.contains("用户"), stats);
        byte[] excel = send(get("/v1/statistics/cert/export"), admin).getContentAsByteArray();
        // getLastRowNum is zero-based, so a value above 0 means the exported sheet has at least
        // two rows.
        assertTrue(WorkbookFactory.create(new java.io.ByteArrayInputStream(excel)).getSheetAt(0).getLastRowNum() > 0);
    }

    @Test
    void userCertsAreListedWithBothSortFlags() throws Exception {
        initialized();
        // Both sort flags are set with opposite values. The test checks only that a normal page
        // body with recordCount comes back, not the order.
        JSONObject page = JSON.parseObject(ok(get("/v1/user/certs").param("pageNo", "1").param("pageSize", "10")
                .param("effectiveTimeAsc", "true").param("failureTimeAsc", "false"), operator));
        assertTrue(page.containsKey("recordCount"), page.toJSONString());
    }
}
