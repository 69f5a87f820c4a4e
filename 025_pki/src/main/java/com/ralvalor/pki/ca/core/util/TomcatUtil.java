/*
 * Controls the Tomcat server by starting shell scripts as separate OS processes. shutdown and
 * startup run scripts under a Tomcat directory the caller gives; restart runs restart.sh under the
 * catalina.home system property from a background thread; getPath finds restart.sh on the
 * classpath. None of them waits for a script to finish, so a true result only means the process
 * was launched.
 */
package com.ralvalor.pki.ca.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

public class TomcatUtil {
    private static Logger logger = LoggerFactory.getLogger(TomcatUtil.class.getName());

    /**
     * 获取重启tomcat脚本在系统中的路径
     *
     * @return path 路径字符串
     */
    public String getPath() {
        // An empty string is returned when restart.sh cannot be found on the classpath, so callers
        // must check for it before use.
        String path = "";
        try {
            URL shUrl = ResourceUtils.getURL("classpath:restart.sh");
            path = shUrl.getPath();
        } catch (FileNotFoundException e) {
            logger.error(e.getMessage(),e);
            logger.error("未找到重启tomcat脚本");
        }
        return path;
    }

    /**
     * 关闭tomcat服务器
     */
    public static boolean shutdown(String tomcatPath) {
        try {
            // exec returns as soon as the process has started, and the script's exit status is
            // never checked.
            Runtime.getRuntime().exec("sh " + tomcatPath + "/bin/shutdown.sh");
            return true;
        } catch (Exception e) {
            throw new RuntimeException("关闭tomcat失败", e);
        }
    }

    /**
     * 开启tomcat服务
     */
    public static boolean startup(String tomcatPath) {
        try {
            Runtime.getRuntime().exec("sh  " + tomcatPath + "/bin/startup.sh");
            return true;
        } catch (Exception e) {
            throw new RuntimeException("启动tomcat失败", e);
        }
    }

    /**
     * 重启服务
     */
    public static boolean restart() {
        try {
            final String path = System.getProperty("catalina.home");
            // The script runs on a new thread after a 900 ms sleep, so this method returns true
            // before the restart has begun.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 延迟后再执行重启脚本
                        Thread.sleep(900);
                        Runtime.getRuntime().exec(path + "/bin/restart.sh");
                    } catch (InterruptedException e) {
                        logger.error("异常中断", e);
                        // restore the interrupted status
                        Thread.currentThread().interrupt();
                    } catch (IOException e) {
                        logger.error("读取文件异常", e);
                    }
                }
            }).start();
            return true;
        } catch (Exception e) {
            throw new RuntimeException("重启tomcat失败", e);
        }
    }

    /**
     * 获取线程id
     *
     * @return
     */
    private static Long getThreadId() {
        try {
            return Thread.currentThread().getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 得到当前Java进程的进程ID
     *
     * @return
     */
    private static Long getProcessId() {
        try {
            RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
            // 虚拟机的名称，形如 pid@hostname
            String name = runtime.getName();
            // The runtime name has the form pid@hostname, e.g. 1234@host gives 1234; a name
            // without '@' makes substring throw, and the method then returns null.
            String pid = name.substring(0, name.indexOf('@'));
            return Long.parseLong(pid);
        } catch (Exception e) {
            return null;
        }
    }
}
