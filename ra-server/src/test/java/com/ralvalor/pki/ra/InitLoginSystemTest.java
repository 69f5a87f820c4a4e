/*
 * Checks the RA after initialized() has run the init wizard. It covers the wizard's state and the
 * files and rows it leaves, certificate-challenge login and logout, role-based access,
 * request-signature verification, the system info endpoints and a full backup-and-recover cycle.
 * Login uses one session cookie across two calls: get a challenge for the admin serial, then post
 * a PKCS#7 signature over it, and a successful login consumes the challenge. Business requests
 * carry sn, timestamp and sign headers, with the signature made over content that AdminSigner
 * builds from the URI, body and timestamp.
 */
package com.ralvalor.pki.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.support.AdminSigner;
import com.ralvalor.pki.ra.support.RaServerTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 初始化向导、管理员登录与退出、系统信息（CA服务器、RA服务器、密码机、服务状态）、备份与恢复，以及签名不符的请求被拒绝
 */
class InitLoginSystemTest extends RaServerTestBase {

    @Test
    void initWizardLinksCaIssuesRaServerCertAndAuthorizesAdmins() throws Exception {
        initialized();
        // isinit and step come back as raw bodies "1" and "7".
        assertEquals("1", ok(get("/v1/init/isinit"), null));
        assertEquals("7", ok(get("/v1/init/step"), null));
        // The wizard is expected to leave two ra_cert rows and two admin_role rows with role 1 or
        // 2.
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM ra_cert", Integer.class));
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM admin_role WHERE role_id IN (1, 2)", Integer.class));
        assertTrue(new File(CONFIG_DIR, "softAlgFolder/SignPriKey.p12").exists());
        // 初始化之后向导的步骤不能重做
        assertEquals(400, send(put("/v1/init/recover"), null).getStatus());
    }

    @Test
    void adminLogsInByCertificateChallengeAndLogsOut() throws Exception {
        initialized();
        // With no session the endpoint answers 401. It answers 200 after login, 403 for the
        // auditor, and 401 again for the same object after logout.
        assertEquals(401, send(get("/v1/system/ca/info"), null).getStatus());
        // A separate Admin object built from the shared key and certificate, so the logout below
        // acts on this object rather than on admin.
        Admin admin2 = new Admin(admin.key, admin.cert);
        JSONObject login = login(admin2);
        assertEquals(admin.sn(), login.getJSONObject("userInfo").getString("sn"));
        assertTrue(login.getJSONArray("menus").toJSONString().contains("/v1/system/**"));
        assertEquals(200, send(get("/v1/system/ca/info"), admin2).getStatus());
        // 审计员没有系统管理的权限
        assertEquals(403, send(get("/v1/system/ca/info"), auditor).getStatus());
        send(signed(HttpMethod.GET, "/v1/logout", null, admin2), admin2);
        assertEquals(401, send(get("/v1/system/ca/info"), admin2).getStatus());
    }

    @Test
    void loginSignatureMustCoverTheChallengeIssuedToTheSessionOnce() throws Exception {
        initialized();
        // 签名原文不是本会话签发的挑战值
        Cookie session = send(get("/v1/login/challenge/" + admin.sn()), null).getCookie("JSESSIONID");
        // The signed text is a fixed hex string rather than the challenge this session received.
        MockHttpServletResponse response = postLogin(session, "0123456789abcdef0123456789abcdef");
        assertEquals(ErrorEnum.CHALLENGE_CODE_VERIFY_IS_ERROR.code, json(response).getIntValue("errCode"), body(response));
        // 同一签名不能再次登录：挑战值用过即从会话中移除
        MockHttpServletResponse challenge = send(get("/v1/login/challenge/" + admin.sn()), null);
        session = challenge.getCookie("JSESSIONID");
        // The challenge body is a quoted JSON string. The first login with the stripped value
        // succeeds, and the identical second one gets CHALLENGE_CODE_IS_EMPTY.
        assertEquals(200, postLogin(session, body(challenge).replace("\"", "")).getStatus());
        response = postLogin(session, body(challenge).replace("\"", ""));
        assertEquals(ErrorEnum.CHALLENGE_CODE_IS_EMPTY.code, json(response).getIntValue("errCode"), body(response));
    }

    /**
     * 业务管理员在给定会话中对 text 签名并登录
     */
    private MockHttpServletResponse postLogin(Cookie session, String text) throws Exception {
        String signData = AdminSigner.pkcs7(text.getBytes(StandardCharsets.UTF_8), admin.key, admin.cert);
        String body = "{\"cardNo\":\"card\",\"sn\":\"" + admin.sn() + "\",\"signData\":\"" + signData + "\"}";
        // The login post is itself signed, and it is sent with no principal, so the session comes
        // only from the challenge cookie.
        return send(signed(HttpMethod.POST, "/v1/login/manager", body, admin).cookie(session), null);
    }

    @Test
    void systemShowsCaServerRaServerHsmAndServerStatus() throws Exception {
        initialized();
        JSONObject ca = JSONObject.parseObject(ok(get("/v1/system/ca/info"), admin));
        // The configured CA port must equal CA.port().
        assertEquals(CA.port(), ca.getJSONObject("caServerConf").getIntValue("caServerPort"));
        assertTrue(ok(get("/v1/system/ra/cert/info/2"), admin).contains("CN=RA Server"));
        assertEquals(0, JSONObject.parseObject(ok(get("/v1/system/ra/hsm"), admin)).getIntValue("hsmType"));
        assertTrue(ok(get("/v1/system/hsm/config/info"), admin).contains("yunHsmInfoEntry"));
        // The connection check is a PUT, and its caServer flag must be true.
        assertTrue(JSONObject.parseObject(ok(put("/v1/system/server/connect"), admin)).getBooleanValue("caServer"));
    }

    @Test
    void requestWithBadSignatureIsRefused() throws Exception {
        initialized();
        String uri = "/v1/user/person/save/one";
        String body = "{\"personName\":\"Eve\",\"sex\":1,\"licenseType\":1,\"licenseNumber\":\"110101199003079999\"}";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // 以操作员的证书序列号发出，却是另一把私钥的签名
        String sign = AdminSigner.pkcs7(AdminSigner.content(uri, null, body, timestamp), admin.key, operator.cert);
        // The headers are set by hand here. The response must be 400 with
        // VERIFY_ADMIN_OPERATOR_SIGN_FAIL, and no base_user row named Eve may exist, so the save
        // never ran.
        MockHttpServletResponse response = send(post(uri).header("sn", operator.sn()).header("timestamp", timestamp)
                .header("sign", sign).contentType("application/json").content(body.getBytes(StandardCharsets.UTF_8)), operator);
        assertEquals(400, response.getStatus(), body(response));
        assertEquals(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL.code, json(response).getIntValue("errCode"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM base_user WHERE user_name = 'Eve'", Integer.class));
    }

    @Test
    void backupConfigFullBackupDownloadAndRecover() throws Exception {
        initialized();
        // 备份目录来自 ra.backup.path（首次启动写入 backup.json）
        JSONObject config = JSONObject.parseObject(ok(get("/v1/system/backup/getConfig"), admin));
        // The backup path is expected to be a backup directory beside CONFIG_DIR, not inside it.
        assertEquals(new File(CONFIG_DIR.getParentFile(), "backup").getPath(), config.getString("backupPath"));
        ok(signed(HttpMethod.POST, "/v1/system/backup/updateConfig", "{\"isOpenAutoBackup\":0,\"fileRetentionPeriod\":3,"
                + "\"incBackupPeriod\":1,\"totalBackupPeriod\":1}", admin), admin);
        // fileRetentionPeriod is read back to confirm the update stored 3.
        assertEquals(3, JSONObject.parseObject(ok(get("/v1/system/backup/getConfig"), admin)).getIntValue("fileRetentionPeriod"));

        // 手工全量备份经 Redis 通知由订阅线程执行（mysqldump + 配置目录打包）
        ok(signed(HttpMethod.POST, "/v1/system/backup/doBackup", "{\"backupType\":0,\"remark\":\"manual\"}", admin), admin);
        JSONObject backup = null;
        // This polls up to 120 times at 500 ms, about 60 seconds, until the newest backup entry
        // exists with a nonzero backupStatus; the assertion then expects exactly 1.
        for (int i = 0; i < 120 && (backup == null || backup.getIntValue("backupStatus") == 0); i++) {
            Thread.sleep(500);
            JSONArray list = JSONObject.parseObject(ok(get("/v1/system/backup/total?pageNo=1&pageSize=10"), admin))
                    .getJSONArray("list");
            backup = list.isEmpty() ? null : list.getJSONObject(0);
        }
        assertEquals(1, backup.getIntValue("backupStatus"), backup.toJSONString());
        MockHttpServletResponse download = send(signed(HttpMethod.GET, "/v1/system/backup/download/" + backup.getLong("id"), null,
                admin), admin);
        // The file name is everything after filename= in Content-Disposition, and it must end with
        // _total_artificial.zip.
        String name = download.getHeader("Content-Disposition").replaceFirst(".*filename=", "");
        assertTrue(name.endsWith("_total_artificial.zip"), name);

        // 以下载的备份包恢复：还原数据库和配置目录，返回备份中 Tomcat 的 HTTPS 端口
        jdbc.update("DELETE FROM dic WHERE parent_code = 'auditor_operate_type'");
        // The zip is uploaded as field totalFileData with no session. The quoted response is
        // stripped and must be "8490".
        assertEquals("8490", ok(multipart("/v1/init/system/recovery").file(new MockMultipartFile("totalFileData", name,
                "application/zip", download.getContentAsByteArray())), null).replace("\"", ""));
        assertEquals("备份成功", ok(get("/v1/init/system/isRecoveryOver"), null).replace("\"", ""));
        assertTrue(jdbc.queryForObject("SELECT COUNT(*) FROM dic WHERE parent_code = 'auditor_operate_type'", Integer.class) > 0);
    }
}
