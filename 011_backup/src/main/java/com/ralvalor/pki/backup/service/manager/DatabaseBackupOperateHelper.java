/*
 * Runs the mysqldump and mysql command-line clients as child processes to dump the configured
 * database to a file or load it back from one. Host, port, schema, user and password come from
 * DataSourceUtils on each call. Each method waits for the process, treats exit code 0 as success,
 * and otherwise logs the error output and throws a RuntimeException.
 */
package com.ralvalor.pki.backup.service.manager;

import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.backup.util.DataSourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>执行命令进行数据备份</p>
 */
@Component
public class DatabaseBackupOperateHelper {

    private Logger logger = LoggerFactory.getLogger(DatabaseBackupOperateHelper.class);

    @Autowired
    DataSourceUtils dataSourceUtils;

    /**
     * 备份数据库到sql文件
     */
    public void goBackup(String sqlFile) throws IOException, InterruptedException {
        // Only the parent directory is derived here; the dump itself is written straight to
        // sqlFile.
        execBackup(new File(sqlFile).getParent(), sqlFile);
    }

    /**
     * 由sql文件还原数据库
     */
    public void goRecover(String sqlFile) throws IOException, InterruptedException {
        execRecover(sqlFile);
    }

    /**
     * mysql数据备份方法
     *
     * @param backupPath
     * @param sqlFile
     * @throws IOException
     * @throws InterruptedException
     */
    public void execBackup(String backupPath , String sqlFile) throws IOException, InterruptedException {
        // The split URL must have at least three entries, used as host, port and schema.
        String[] dburl = dataSourceUtils.dbUrlSplit(dataSourceUtils.getDbUrl());
        String pwd = dataSourceUtils.getDbPassword();
        String userName = dataSourceUtils.getDbUsername();
        // 组装备份命令
        List<String> command = new ArrayList<>();
        command.add("mysqldump");
        command.add("-h" + dburl[0]);
        command.add("-P" + dburl[1]);
        command.add("-u" + userName);
        // The password must follow -p with no space, as the mysql clients require.
        command.add("-p" + pwd);
        command.add(dburl[2]);
        // This keeps GTID_PURGED statements out of the dump, so it can be replayed on a server
        // that has its own GTID history. "loose-" lets a MariaDB mysqldump, which has no such
        // option, skip it with a warning.
        command.add("--loose-set-gtid-purged=off");

        // 日志中隐藏数据库密码
        logger.debug("备份命令为：[{}]", maskCommand(command, pwd) + " >" + sqlFile);

        // The command goes to ProcessBuilder as a list with no shell, so the output file is set by
        // redirectOutput; the " >" in the log is only for reading.
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.redirectOutput(new File(sqlFile));

        logger.info("开始备份：[{}]", dburl[2]);
        Process process = processBuilder.start();

        String expMsg = null;
        //获取进程的标准输出流
        final InputStream input = process.getInputStream();
        // With output redirected to the file, this stream has no data, so the dump ends up only in
        // sqlFile.
        expMsg = IOUtils.toString(input, "UTF-8");
        logger.debug("数据库备份信息：[{}]", expMsg);

        //等待进程完成
        int processComplete = process.waitFor();

        //检查进程是否失败
        if (processComplete == 0) {
            logger.info("数据库备份成功：[{}]", sqlFile);
        } else {
            // The error stream is read only on failure, to build the log message before throwing.
            final InputStream errorStream = process.getErrorStream();
            expMsg = IOUtils.toString(errorStream);
            logger.error("数据库备份失败：[{}]", expMsg);
            throw new RuntimeException("备份数据库失败.");
        }
    }


    /**
     * mysql数据恢复方法
     *
     * @param sqlFile
     * @throws IOException
     * @throws InterruptedException
     */
    public void execRecover(String sqlFile) throws IOException, InterruptedException {
        String[] dburl = dataSourceUtils.dbUrlSplit(dataSourceUtils.getDbUrl());
        String pwd = dataSourceUtils.getDbPassword();
        String userName = dataSourceUtils.getDbUsername();
        List<String> command = new ArrayList<>();
        command.add("mysql");
        command.add("-h" + dburl[0]);
        command.add("-P" + dburl[1]);
        command.add("-u" + userName);
        command.add("-p" + pwd);
        command.add(dburl[2]);


        // 日志中隐藏数据库密码
        logger.info("还原命令为：[{}]", maskCommand(command, pwd) + " <" + sqlFile);
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // The SQL file becomes the client's standard input, while its standard output is left as a
        // pipe and read below.
        processBuilder.redirectInput(new File(sqlFile));

        logger.info("开始还原数据");
        Process process = processBuilder.start();

        String expMsg = null;

        final InputStream input = process.getInputStream();

        expMsg = IOUtils.toString(input, StandardCharsets.UTF_8);
        logger.info("数据库恢复信息：[{}]", expMsg);

        int processComplete = process.waitFor();

        if (processComplete == 0) {
            logger.info("数据库还原成功：[{}]", sqlFile);
        } else {
            final InputStream errorStream = process.getErrorStream();
            expMsg = IOUtils.toString(errorStream);
            logger.error("数据库备份失败：[{}]", expMsg);
            throw new RuntimeException("备份数据库失败.");
        }
    }

    /**
     * Masks a copy so the list given to ProcessBuilder keeps the real password; with pwd "abc",
     * the argument "-pabc" logs as "-p******", and only that exact argument changes.
     */
    private static String maskCommand(List<String> command, String pwd) {
        List<String> masked = new ArrayList<>(command);
        masked.replaceAll(arg -> arg.equals("-p" + pwd) ? "-p******" : arg);
        return String.join(" ", masked);
    }
}
