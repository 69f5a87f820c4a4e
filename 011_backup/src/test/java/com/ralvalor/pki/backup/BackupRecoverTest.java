package com.ralvalor.pki.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.dao.model.BackupDO;
import com.ralvalor.pki.backup.service.manager.BackupService;
import com.ralvalor.pki.backup.service.manager.RecoveryService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 全量备份（mysqldump 与配置目录打包）后改动数据，再由备份包恢复（mysql 还原数据库、配置目录复原）
 */
@SpringJUnitConfig(BackupTestConfig.class)
class BackupRecoverTest {

    @Autowired
    BackupService backupService;

    @Autowired
    RecoveryService recoveryService;

    @Autowired
    JdbcTemplate jdbc;

    private List<String> notes() {
        return jdbc.queryForList("SELECT content FROM t_note ORDER BY id", String.class);
    }

    @Test
    void fullBackupThenRecover() throws Exception {
        jdbc.update("INSERT INTO t_note (content) VALUES ('备份前')");
        backupService.autoTotalBackup();
        BackupDO backup = jdbc.queryForObject("SELECT id, backup_name AS backupName, backup_status AS backupStatus, "
                + "backup_file_path AS backupFilePath, sql_file_hash AS sqlFileHash FROM pki_backup ORDER BY id DESC LIMIT 1",
                org.springframework.jdbc.core.BeanPropertyRowMapper.newInstance(BackupDO.class));
        assertEquals(Integer.valueOf(1), backup.getBackupStatus());
        File zip = new File(backup.getBackupFilePath());
        assertTrue(zip.isFile());
        assertTrue(null != backup.getSqlFileHash());

        jdbc.update("DELETE FROM t_note");
        jdbc.update("INSERT INTO t_note (content) VALUES ('备份后')");
        File sysConf = new File(BackupTestConfig.ROOT, "conf/config.json");
        Files.write(sysConf.toPath(), "{}".getBytes());

        Result result = recoveryService.recovery(new MockMultipartFile("dbFile", zip.getName(), "application/zip",
                Files.readAllBytes(zip.toPath())), null);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getError()));
        assertEquals("8490", result.getInfo());
        assertEquals(Collections.singletonList("备份前"), notes());
        assertEquals("{\"isInit\":1}", new String(Files.readAllBytes(sysConf.toPath())));
        assertTrue(recoveryService.isRecoveryOver().isSuccess());
    }

    @Test
    void hsmConfFilesRecoverToTheirOwnFolders() throws Exception {
        File yunConf = new File(BackupTestConfig.ROOT, "conf/hsm/yun/hsm.conf");
        File aliConf = new File(BackupTestConfig.ROOT, "hsm/ali/hsm.conf");
        Files.write(yunConf.toPath(), "yun".getBytes());
        Files.write(aliConf.toPath(), "ali-1".getBytes());
        backupService.autoTotalBackup();
        String total = jdbc.queryForObject("SELECT backup_file_path FROM pki_backup WHERE backup_type = 0 ORDER BY id DESC LIMIT 1", String.class);
        Files.write(aliConf.toPath(), "ali-2".getBytes());
        backupService.autoIncBackup();
        String inc = jdbc.queryForObject("SELECT backup_file_path FROM pki_backup WHERE backup_type = 1 ORDER BY id DESC LIMIT 1", String.class);

        Files.delete(aliConf.toPath());
        Result result = recoveryService.recovery(
                new MockMultipartFile("dbFile", new File(total).getName(), "application/zip", Files.readAllBytes(new File(total).toPath())),
                new MockMultipartFile("configFile", new File(inc).getName(), "application/zip", Files.readAllBytes(new File(inc).toPath())));
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getError()));
        assertEquals("yun", new String(Files.readAllBytes(yunConf.toPath())));
        assertTrue(aliConf.isFile());
        assertEquals("ali-2", new String(Files.readAllBytes(aliConf.toPath())));
    }

    @Test
    void recoverFileNameWithoutDotFails() {
        Result result = recoveryService.recovery(new MockMultipartFile("dbFile", "backup", "application/zip", new byte[0]), null);
        assertFalse(result.isSuccess());
        assertFalse(recoveryService.isRecoveryOver().isSuccess());
    }
}
