/*
 * Runs a command string through Runtime.exec and returns its standard output as text. The
 * one-argument form delegates with the file check turned on. When the check is on and the command
 * has at least two space-separated tokens, the command runs only if the first or second token
 * names an existing file; otherwise the method returns null. Output is read as UTF-8 lines, joined
 * with "\n", and the final newline is dropped.
 */
package com.ralvalor.pki.ra.core.util.cert;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *@ClassName ScriptUtils
 */
public class ScriptUtils {

    protected final static transient Logger logger = LoggerFactory.getLogger(ScriptUtils.class);

    public ScriptUtils() {}

    /**
     * 执行脚本
     * @param sh
     * @return
     */
    public static String executeScript(String sh) {
        return executeScript(sh, true);
    }

    /**
     * 执行脚本
     * @param sh
     * @param isCheckFileExit 是否校验脚本文件
     * @return
     */
    public static String executeScript(String sh, boolean isCheckFileExit) {
        Process process;
        StringBuffer sb;
        String content = null;
        try {
            //判断执行的脚本文件是否存在
            if (isCheckFileExit) {
                // For "sh /opt/run.sh x", the token "sh" is tried as a file first, then
                // "/opt/run.sh". A command with no space skips the check and always runs.
                String[] shFile = sh.split(" ");
                if (shFile.length >= 2) {
                    File file = new File(shFile[0]);
                    if (!file.exists()) {
                        file = new File(shFile[1]);
                        if (!file.exists()) {
                            logger.info("executeScript {} 脚本文件不存在！", sh);
                            return content;
                        }
                    }
                }
            }

            logger.info("ScriptUtils.executeScript:"+sh);
            // exec splits the string on whitespace and starts the program directly, so shell
            // quoting, pipes and redirection are not interpreted. Only stdout is read, and the
            // exit status is never examined.
            process = Runtime.getRuntime().exec(sh);
            InputStream is = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            sb = new StringBuffer();
            String temp = null;
            while((temp = reader.readLine()) != null) {
                sb.append(temp + '\n');
            }
            content = sb.toString();
            //去除末尾的换行
            content = StringUtils.substringBeforeLast(content, "\n");
            reader.close();
        }catch (IOException e) {
            throw new RuntimeException("执行脚本，以行为单位读取返回结果" + e.getMessage(), e);
        }
        logger.info("ScriptUtils.executeScript [result]:"+ content);
        return content;
    }
}
