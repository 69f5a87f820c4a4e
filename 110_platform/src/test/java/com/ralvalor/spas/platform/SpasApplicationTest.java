/*
 * Boots the whole application with MockMvc against a real database and drives the login flow end
 * to end. It covers the verify code, the request-time check, the forced password change, the
 * wrong-password lock, the single-session kick-out and logout. It also calls the demo service both
 * over HTTP and through its exported Dubbo endpoint. Each test reads the verify code directly from
 * the server-side session through SessionDAO, and resetUsers reseeds the users before every test
 * so password changes do not carry over.
 */
package com.ralvalor.spas.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvalor.spas.platform.demo.service.IRemoteDemoService;

import javax.servlet.http.Cookie;

import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.config.spring.ServiceBean;
import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The platform's jobs through HTTP, against the MariaDB database t_110_platform.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/t_110_platform?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=utf8",
        "dubbo.protocol.port=-1"})
@AutoConfigureMockMvc
class SpasApplicationTest {

    // The admin user's seeded password; resetUsers restores it because
    // loginChangePasswordAndLogout changes it.
    private static final String INITIAL_PASSWORD = "Spas@123456";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private SessionDAO sessionDAO;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    // The Dubbo service bean is injected by type, so exactly one ServiceBean must exist. Its
    // exported URLs give the port the demo test connects to.
    @Autowired
    private ServiceBean<?> demoServiceBean;

    @BeforeEach
    void resetUsers() {
        // admin back to its seeded initial password; two more users with the password Tester@1
        jdbcTemplate.update("UPDATE t_user SET f_password = SHA2(?, 256) WHERE f_user_name = 'admin'", INITIAL_PASSWORD);
        // Delete then insert, so both extra users start fresh in every test.
        jdbcTemplate.update("DELETE FROM t_user WHERE f_user_name IN ('tester', 'locked')");
        jdbcTemplate.update("INSERT INTO t_user (f_user_name, f_password) VALUES ('tester', SHA2('Tester@1', 256)), ('locked', SHA2('Tester@1', 256))");
    }

    /** Gets a verify code in a new session; returns the session cookie and the code kept in it. */
    private Object[] verifyCode() throws Exception {
        // The first request creates the session, and its id returns in the WEBSID cookie. Later
        // requests send that cookie to stay in the same session.
        Cookie cookie = mvc.perform(get("/v1/user/verify/code")).andExpect(status().isOk())
                .andReturn().getResponse().getCookie("WEBSID");
        // Reads the session straight from the SessionDAO, so the test gets the code without
        // parsing the endpoint's response.
        Object code = sessionDAO.readSession(cookie.getValue()).getAttribute("code");
        // Index 0 holds the Cookie and index 1 the code; callers cast them back.
        return new Object[]{cookie, code};
    }

    private ResultActions login(Cookie cookie, String user, String password, Object code, long time) throws Exception {
        // requestTime is sent as a header in epoch milliseconds. The JSON body is built by
        // concatenation, so values must not contain quotes.
        return mvc.perform(post("/v1/user/login").cookie(cookie).header("requestTime", time)
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"userName\":\"" + user + "\",\"password\":\"" + password + "\",\"verifyCode\":\"" + code + "\"}"));
    }

    private ResultActions changePassword(String user, String oldPassword, String newPassword) throws Exception {
        // Sent without a session cookie, so the password change has to work for a client that is
        // not logged in.
        return mvc.perform(put("/v1/user/pwd/modify").header("requestTime", System.currentTimeMillis())
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"userName\":\"" + user + "\",\"oldPassword\":\"" + oldPassword + "\",\"newPassword\":\"" + newPassword + "\"}"));
    }

    @Test
    void loginChangePasswordAndLogout() throws Exception {
        long now = System.currentTimeMillis();
        // Without a session, even an unknown path is answered with 401, so the login filter runs
        // before routing.
        mvc.perform(get("/v1/user/anything")).andExpect(status().isUnauthorized());

        // the initial password must be changed first
        Object[] vc = verifyCode();
        // The correct initial password still gets 10106 until it has been changed.
        login((Cookie) vc[0], "admin", INITIAL_PASSWORD, vc[1], now).andExpect(jsonPath("$.errCode").value(10106));
        // A wrong old password gives 10105 and leaves the password unchanged.
        changePassword("admin", "wrong", "New@Pass1").andExpect(jsonPath("$.errCode").value(10105));
        changePassword("admin", INITIAL_PASSWORD, "New@Pass1").andExpect(jsonPath("$.success").value(true));

        vc = verifyCode();
        // A made-up verify code gets 10102 even with the correct new password.
        login((Cookie) vc[0], "admin", "New@Pass1", "0000", now).andExpect(jsonPath("$.errCode").value(10102));
        vc = verifyCode();
        // After the change, the initial password is rejected with 10104.
        login((Cookie) vc[0], "admin", INITIAL_PASSWORD, vc[1], now).andExpect(jsonPath("$.errCode").value(10104));

        vc = verifyCode();
        Cookie cookie = (Cookie) vc[0];
        login(cookie, "admin", "New@Pass1", vc[1], now).andExpect(jsonPath("$.success").value(true));
        // Once logged in, the same unknown path gets past the filters, and routing answers 404.
        mvc.perform(get("/v1/user/anything").cookie(cookie)).andExpect(status().isNotFound());
        mvc.perform(delete("/v1/user/logout").cookie(cookie)).andExpect(jsonPath("$.success").value(true));
        // After logout the cookie's session is no longer authenticated, so the filter answers 401
        // again.
        mvc.perform(get("/v1/user/anything").cookie(cookie)).andExpect(status().isUnauthorized());
    }

    @Test
    void verifyCodeIsUsedOnceAndRequestTimeIsChecked() throws Exception {
        Object[] vc = verifyCode();
        // Ten minutes in milliseconds is old enough for 10002.
        login((Cookie) vc[0], "tester", "Tester@1", vc[1], System.currentTimeMillis() - 10 * 60 * 1000L)
                .andExpect(jsonPath("$.errCode").value(10002));
        // The same code still works here, so a request rejected for its time does not use the code
        // up.
        login((Cookie) vc[0], "tester", "Tester@1", vc[1], System.currentTimeMillis())
                .andExpect(jsonPath("$.success").value(true));
        // the code was taken out of the session by the login
        login((Cookie) vc[0], "tester", "Tester@1", vc[1], System.currentTimeMillis())
                .andExpect(jsonPath("$.errCode").value(10102));
    }

    @Test
    void fiveWrongPasswordsLockTheUser() throws Exception {
        // Five wrong passwords, each with a fresh session and code, each answer 10104.
        for (int i = 0; i < 5; i++) {
            Object[] vc = verifyCode();
            login((Cookie) vc[0], "locked", "bad", vc[1], System.currentTimeMillis()).andExpect(jsonPath("$.errCode").value(10104));
        }
        Object[] vc = verifyCode();
        // The sixth attempt uses a new session and the right password yet gets 10103, so the lock
        // is kept per user name, not per session.
        login((Cookie) vc[0], "locked", "Tester@1", vc[1], System.currentTimeMillis()).andExpect(jsonPath("$.errCode").value(10103));
        // the lock holds for changing the password too, so old passwords can't be guessed there
        changePassword("locked", "Tester@1", "New@Pass1").andExpect(jsonPath("$.errCode").value(10103));
    }

    @Test
    void secondLoginKicksOutTheFirst() throws Exception {
        Object[] first = verifyCode();
        login((Cookie) first[0], "tester", "Tester@1", first[1], System.currentTimeMillis()).andExpect(jsonPath("$.success").value(true));
        Object[] second = verifyCode();
        // A second session for the same user also logs in; the first session does not block it.
        login((Cookie) second[0], "tester", "Tester@1", second[1], System.currentTimeMillis()).andExpect(jsonPath("$.success").value(true));

        // The newer session passes the filters and reaches routing, which answers 404. The older
        // session was marked for kick-out and gets 401 on its next request.
        mvc.perform(get("/v1/user/anything").cookie((Cookie) second[0])).andExpect(status().isNotFound());
        mvc.perform(get("/v1/user/anything").cookie((Cookie) first[0])).andExpect(status().isUnauthorized());
    }

    @Test
    void demoThroughHttpAndDubbo() throws Exception {
        // The inserted row is found as the largest id, which holds while no other writer inserts
        // into t_demo meanwhile.
        jdbcTemplate.update("INSERT INTO t_demo (f_demo) VALUES ('demo row')");
        Long id = jdbcTemplate.queryForObject("SELECT MAX(f_id) FROM t_demo", Long.class);

        // The controller wraps the record in a Result, so its text sits under data.demo.
        mvc.perform(get("/demo").param("id", String.valueOf(id)))
                .andExpect(jsonPath("$.data.demo").value("demo row"));

        // a direct reference to the exported service, over the dubbo protocol
        ReferenceConfig<IRemoteDemoService> reference = new ReferenceConfig<>();
        reference.setInterface(IRemoteDemoService.class);
        // With dubbo.protocol.port set to -1 the provider binds a free port, so the port is read
        // from the first exported URL. setUrl connects straight to it without a registry.
        reference.setUrl("dubbo://127.0.0.1:" + demoServiceBean.getExportedUrls().get(0).getPort());
        assertEquals("demo row", reference.get().getDemo(id).getDemo());
        // destroy releases the client connection opened by get.
        reference.destroy();
    }
}
