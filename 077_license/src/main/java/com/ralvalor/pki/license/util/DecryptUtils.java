/*
 * Identifies the host machine and loads license files. The identifier probes run shell commands
 * through /bin/sh -c in a fixed order: a cloud metadata UUID, hdparm and smartctl disk serials, a
 * CPU ID joined with the first active interface's MAC, then scsi_id. They stop at the first usable
 * answer; the no-argument variant prints it and exits the JVM, and the other returns it or a
 * caller-supplied fallback. resolveLicense first hands the file to the XlicLoad library and, only
 * when that returns a failure result, falls back to an older format that is SM4-decrypted and then
 * checked with an SM2 signature against the server.cer certificate inside this code's own jar.
 * Both license paths fill a DeviceLicense tagged with the file name and an MD5 hex hash of the
 * file.
 */
package com.ralvalor.pki.license.util;

import com.ralvalor.lic.verify.XLicPair;
import com.ralvalor.lic.verify.XLicVerify;
import com.ralvalor.lic.verify.XlicLoad;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.license.bean.DeviceLicense;
import com.ralvalor.pki.license.bean.LicenseResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the class holds no instance state; the shared pieces are the logger,
 * the date formatter used by the older license format and the provider registration done once at
 * class load.
 */
public class DecryptUtils {

    private static Logger logger = LoggerFactory.getLogger(DecryptUtils.class);

    /**
     * Used only by the older-format branch of resolveLicense to turn the yyyy-MM-dd begin and end
     * fields into Date values at midnight in the default time zone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // Registering Bouncy Castle under the name BC is a precondition for formatData and
        // getX509CertificateFromPath, which ask for that provider by name; the null check avoids
        // adding it a second time when it is already installed.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Command-line variant: runs the same probes as getDeviceSn(String), but writes progress and
     * the found identifier to standard output and ends the process with System.exit(0) on the
     * first hit, so nothing after a successful probe runs. When every probe misses it prints an
     * error to standard error and returns normally. Unlike the other variant, it prints the
     * matched hdparm or smartctl text whole, label included, rather than only the value after it.
     */
    public static void getDeviceSn() {

        // 设备码关键字
        String DEVICE_FLAG = "Serial";
        List<String> cloudCommands = new ArrayList<String>();
        String commandOpenstack = "curl --connect-timeout 5 -m 5 -sL http://" + System.getProperty("license.metadata.host", "127.0.0.1") + "/openstack/latest/meta_data.json | sed 's/,/\\n/g' | grep \"uuid\" | sed 's/:/\\n/g' | sed '1d' | sed 's/\"//g' | sed 's/}//g'";
        cloudCommands.add(commandOpenstack);

        List<String> hdparmCommands = new ArrayList<String>();
        // Each hdparm and smartctl probe targets one of three sd and three hd device nodes in
        // turn, keeping only lines containing Serial; a missing tool or device gives no output,
        // which execShell turns into null and the loop treats as a miss.
        String commandSdx1 = "hdparm -i /dev/sda | grep 'Serial'";
        String commandSdx2 = "hdparm -i /dev/sdb | grep 'Serial'";
        String commandSdx3 = "hdparm -i /dev/sdc | grep 'Serial'";
        String commandHdx1 = "hdparm -i /dev/hda | grep 'Serial'";
        String commandHdx2 = "hdparm -i /dev/hdb | grep 'Serial'";
        String commandHdx3 = "hdparm -i /dev/hdc | grep 'Serial'";
        hdparmCommands.add(commandSdx1);
        hdparmCommands.add(commandSdx2);
        hdparmCommands.add(commandSdx3);
        hdparmCommands.add(commandHdx1);
        hdparmCommands.add(commandHdx2);
        hdparmCommands.add(commandHdx3);

        List<String> smartCommands = new ArrayList<String>();
        String commandSmart1 = "smartctl -i /dev/sda | grep 'Serial'";
        String commandSmart2 = "smartctl -i /dev/sdb | grep 'Serial'";
        String commandSmart3 = "smartctl -i /dev/sdc | grep 'Serial'";
        String commandSmart4 = "smartctl -i /dev/hda | grep 'Serial'";
        String commandSmart5 = "smartctl -i /dev/hdb | grep 'Serial'";
        String commandSmart6 = "smartctl -i /dev/hdc | grep 'Serial'";
        smartCommands.add(commandSmart1);
        smartCommands.add(commandSmart2);
        smartCommands.add(commandSmart3);
        smartCommands.add(commandSmart4);
        smartCommands.add(commandSmart5);
        smartCommands.add(commandSmart6);

        List<String> cloudStackCommands = new ArrayList<String>();
        // dmidecode -t 4 reports processor entries, and its first line containing ID is later
        // split on the colon. preCommandCloud lists interfaces whose state is UP by taking the
        // second colon-separated field of each matching ip link line and then its first
        // whitespace-separated word, which drops the leading space.
        String commandCloud = "dmidecode -t 4 | grep 'ID'";
        String preCommandCloud = "ip link show | grep 'state UP' | awk -F':' '{print $2}' | awk -F' ' '{print $1}'";
        cloudStackCommands.add(commandCloud);

        List<String> blockCommands = new ArrayList<String>();
        // Each scsi_id probe queries one of three block devices; its output is later split on
        // colons and searched for a piece starting with Serial, so only output carrying that label
        // yields a result.
        String commandBlo1 = "scsi_id -gus /block/sda";
        String commandBlo2 = "scsi_id -gus /block/sdb";
        String commandBlo3 = "scsi_id -gus /block/sdc";
        blockCommands.add(commandBlo1);
        blockCommands.add(commandBlo2);
        blockCommands.add(commandBlo3);

        // execCmd is shared by every probe loop: each iteration appends one command to the
        // two-element prefix, runs it and then strips everything but /bin/sh and -c. The reset
        // matters because sh -c executes only the argument right after -c; a command left from an
        // earlier probe would be the one run, and the newly appended one would only become a
        // positional parameter.
        List<String> execCmd = new ArrayList<String>();
        execCmd.add("/bin/sh");
        execCmd.add("-c");

        // The cloud probe accepts any non-empty first line as the identifier, with no label check.
        for (int i = 0; i < cloudCommands.size(); i ++) {
            execCmd.add(cloudCommands.get(i));
            System.out.println(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            // Only the first output line comes back; empty output and a failed launch both give
            // null, which StringUtils.isEmpty counts as a miss.
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                // Every element other than the two prefix strings is removed, returning execCmd to
                // its two-element form before the next device is tried.
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }else {
                String sn = cmdResult.trim();
                System.out.println(MessageFormat.format("##cmdResult {0}", sn));
                System.out.println("#############################################################################################################");
                System.out.println("## 系统标识: ");
                System.out.println("##  " + sn);
                System.out.println("#############################################################################################################");
                System.exit(0);
            }
        }

        for (int i = 0; i < hdparmCommands.size(); i ++) {
            execCmd.add(hdparmCommands.get(i));
            System.out.println(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
                continue;
            }
            System.out.println(MessageFormat.format("##cmdResult {0}", cmdResult));
            // hdparm -i prints several comma-separated fields on one line, so the output is split
            // on commas and the first piece starting with Serial is taken; for example ' Model=X,
            // FwRev=1, SerialNo=ABC' yields 'SerialNo=ABC', which this variant prints in full.
            String[] deviceInfo = cmdResult.split(",");
            for (int j=0; j<deviceInfo.length; j++){
                if (deviceInfo[j].trim().startsWith(DEVICE_FLAG)){
                    System.out.println("#############################################################################################################");
                    System.out.println("##  设备序列号：");
                    System.out.println("##  " + deviceInfo[j].trim());
                    System.out.println("#############################################################################################################");
                    System.exit(0);
                }
            }
            // Reached when the output had no piece starting with Serial; the command is dropped so
            // the next device is queried.
            Iterator<String> iter = execCmd.iterator();
            while (iter.hasNext()){
                String temp = iter.next();
                if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                    System.out.println("获取磁盘命令更新");
                    iter.remove();
                }
            }
        }

        for (int i = 0; i < smartCommands.size(); i ++) {
            execCmd.add(smartCommands.get(i));
            System.out.println(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
                continue;
            }
            System.out.println(MessageFormat.format("##cmdResult {0}", cmdResult));
            // grep has already kept only the Serial line, so the trimmed first line must itself
            // begin with Serial to count as a hit.
            if (cmdResult.trim().startsWith(DEVICE_FLAG)){
                System.out.println("#############################################################################################################");
                System.out.println("##  设备序列号：");
                System.out.println("##  " + cmdResult.trim());
                System.out.println("#############################################################################################################");
                System.exit(0);
            }
            Iterator<String> iter = execCmd.iterator();
            while (iter.hasNext()){
                String temp = iter.next();
                if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                    System.out.println("获取磁盘命令更新");
                    iter.remove();
                }
            }
        }

        // The interface lookup runs once, outside the probe loops, with its own command array
        // rather than execCmd.
        String[] preCmd = new String[]{"/bin/sh", "-c", preCommandCloud};
        String ipCardResult =  execShell(preCmd);
        // Interface names from ip link can carry a suffix after @, such as eth0@if5; when the
        // first name has one, the pipeline is rerun with an awk step that keeps the text before @,
        // giving eth0.
        if (StringUtils.isNotBlank(ipCardResult) && ipCardResult.lastIndexOf("@") != -1){
            preCmd = new String[]{"/bin/sh", "-c", preCommandCloud + " | awk -F '@' '{print $1}'"};
            ipCardResult =  execShell(preCmd);
        }
        String[] execStackCmd = null;
        String executeCommand = null;
        if (!StringUtils.isEmpty(ipCardResult)){
            // The grep pattern is appended after MessageFormat.format rather than passed through
            // it, since MessageFormat treats single quotes and braces in its pattern as syntax;
            // grep -o then extracts text shaped like six colon-separated hex pairs.
            executeCommand = MessageFormat.format("ifconfig {0}", ipCardResult) + " | grep -o -E '([[:xdigit:]]{1,2}:){5}[[:xdigit:]]{1,2}'";
            execStackCmd = new String[]{"/bin/sh", "-c", executeCommand};
        }

        // When no interface was found execStackCmd stays null, Runtime.exec throws
        // NullPointerException, execShell catches it and returns null, and defaultString makes
        // that an empty string. Colons are removed and letters lowered, so 52:54:00:AB:CD:EF
        // becomes 525400abcdef.
        String macResult = StringUtils.defaultString(execShell(execStackCmd)).replace(":", "").toLowerCase();
        for (int i = 0; i < cloudStackCommands.size(); i ++) {
            execCmd.add(cloudStackCommands.get(i));
            System.out.println(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            // This probe needs both a CPU line and a MAC; an empty MAC makes it count as a miss
            // even when dmidecode answered.
            if (StringUtils.isEmpty(cmdResult) || StringUtils.isEmpty(macResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
                continue;
            }
            System.out.println(MessageFormat.format("##cmdResult {0}", cmdResult));
            if (cmdResult.trim().startsWith("ID")){
                // The part after the colon is lowered and stripped of spaces: 'ID: 57 06 05 00 FF
                // FB 8B 0F' gives 57060500fffb8b0f, and with the MAC above the printed identifier
                // is 57060500fffb8b0f-525400abcdef.
                String[] tempAddr = cmdResult.trim().split(":");
                String cpuSerial = tempAddr[1].toLowerCase().replace(" ", "");
                System.out.println("#############################################################################################################");
                System.out.println("##  系统标识：");
                System.out.println("##  " + MessageFormat.format("{0}-{1}", cpuSerial, macResult));
                System.out.println("#############################################################################################################");
                System.exit(0);
            }
            Iterator<String> iter = execCmd.iterator();
            while (iter.hasNext()){
                String temp = iter.next();
                if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                    System.out.println("获取磁盘命令更新");
                    iter.remove();
                }
            }
        }

        for (int i = 0; i < blockCommands.size(); i ++) {
            execCmd.add(blockCommands.get(i));
            System.out.println(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
                continue;
            }
            System.out.println(MessageFormat.format("##cmdResult {0}", cmdResult));
            // Here the output is split on colons, not commas, and the matching piece is printed
            // whole.
            String[] deviceInfo = cmdResult.split(":");
            for (int j=0; j<deviceInfo.length; j++){
                if (deviceInfo[j].trim().startsWith(DEVICE_FLAG)){
                    System.out.println("#############################################################################################################");
                    System.out.println("##  设备序列号：");
                    System.out.println("##  " + deviceInfo[j].trim());
                    System.out.println("#############################################################################################################");
                    System.exit(0);
                }
            }
            Iterator<String> iter = execCmd.iterator();
            while (iter.hasNext()){
                String temp = iter.next();
                if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                    System.out.println("获取磁盘命令更新");
                    iter.remove();
                }
            }
        }
        // Every probe has missed; this variant has no fallback value, so it only reports to
        // standard error and returns.
        System.err.println("获取设备sn失败");
    }

    /**
     * 转换系统命令为字符串
     * @param command
     * @return
     */
    private static String toCommandString(List<String> command){
        // Joins the elements with single spaces and no trailing space, so [/bin/sh, -c, cmd] gives
        // '/bin/sh -c cmd'; elements are not quoted, and the result is used only for printing and
        // logging, never passed to execShell.
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<command.size(); i++){
            if (i != command.size() -1){
                sb.append(command.get(i));
                sb.append(" ");
            }else {
                sb.append(command.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * 获取系统标识
     * @param back 未获取到返回
     */
    public static String getDeviceSn(String back) {
        // 设备码关键字
        String DEVICE_FLAG = "Serial";
        // Runs the same ordered probes as the no-argument variant but returns the first identifier
        // found instead of exiting, and returns back unchanged when all of them miss, so a null
        // back yields null. Progress goes to the debug logger, except in the CPU and MAC probe,
        // which prints to standard output.
        List<String> cloudCommands = new ArrayList<String>();
        String commandOpenstack = "curl --connect-timeout 5 -m 5 -sL http://" + System.getProperty("license.metadata.host", "127.0.0.1") + "/openstack/latest/meta_data.json | sed 's/,/\\n/g' | grep \"uuid\" | sed 's/:/\\n/g' | sed '1d' | sed 's/\"//g' | sed 's/}//g'";
        cloudCommands.add(commandOpenstack);

        List<String> hdparmCommands = new ArrayList<String>();
        String commandSdx1 = "hdparm -i /dev/sda | grep 'Serial'";
        String commandSdx2 = "hdparm -i /dev/sdb | grep 'Serial'";
        String commandSdx3 = "hdparm -i /dev/sdc | grep 'Serial'";
        String commandHdx1 = "hdparm -i /dev/hda | grep 'Serial'";
        String commandHdx2 = "hdparm -i /dev/hdb | grep 'Serial'";
        String commandHdx3 = "hdparm -i /dev/hdc | grep 'Serial'";
        hdparmCommands.add(commandSdx1);
        hdparmCommands.add(commandSdx2);
        hdparmCommands.add(commandSdx3);
        hdparmCommands.add(commandHdx1);
        hdparmCommands.add(commandHdx2);
        hdparmCommands.add(commandHdx3);

        List<String> smartCommands = new ArrayList<String>();
        String commandSmart1 = "smartctl -i /dev/sda | grep 'Serial'";
        String commandSmart2 = "smartctl -i /dev/sdb | grep 'Serial'";
        String commandSmart3 = "smartctl -i /dev/sdc | grep 'Serial'";
        String commandSmart4 = "smartctl -i /dev/hda | grep 'Serial'";
        String commandSmart5 = "smartctl -i /dev/hdb | grep 'Serial'";
        String commandSmart6 = "smartctl -i /dev/hdc | grep 'Serial'";
        smartCommands.add(commandSmart1);
        smartCommands.add(commandSmart2);
        smartCommands.add(commandSmart3);
        smartCommands.add(commandSmart4);
        smartCommands.add(commandSmart5);
        smartCommands.add(commandSmart6);

        List<String> cloudStackCommands = new ArrayList<String>();
        String commandCloud = "dmidecode -t 4 | grep 'ID'";
        String preCommandCloud = "ip link show | grep 'state UP' | awk -F':' '{print $2}' | awk -F' ' '{print $1}'";
        cloudStackCommands.add(commandCloud);

        List<String> blockCommands = new ArrayList<String>();
        String commandBlo1 = "scsi_id -gus /block/sda";
        String commandBlo2 = "scsi_id -gus /block/sdb";
        String commandBlo3 = "scsi_id -gus /block/sdc";
        blockCommands.add(commandBlo1);
        blockCommands.add(commandBlo2);
        blockCommands.add(commandBlo3);

        List<String> execCmd = new ArrayList<String>();
        execCmd.add("/bin/sh");
        execCmd.add("-c");

        for (int i = 0; i < cloudCommands.size(); i ++) {
            execCmd.add(cloudCommands.get(i));
            logger.debug(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            // Any non-empty first line from the metadata query is returned trimmed.
            if (!StringUtils.isEmpty(cmdResult)){
                String sn = cmdResult.trim();
                logger.debug(MessageFormat.format("##cmdResult {0}", sn));
                return sn;
            }else {
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }
        }

        for (int i = 0; i < hdparmCommands.size(); i ++) {
            execCmd.add(hdparmCommands.get(i));
            logger.debug(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }else {
                logger.debug(MessageFormat.format("##cmdResult {0}", cmdResult));
                String[] deviceInfo = cmdResult.split(",");
                for (int j=0; j<deviceInfo.length; j++){
                    if (deviceInfo[j].trim().startsWith(DEVICE_FLAG)){
                        if (deviceInfo[j].trim().startsWith(DEVICE_FLAG)){
                            // Only the value after the equals sign is returned: the piece
                            // 'SerialNo=ABC123' splits into SerialNo and ABC123, giving ABC123.
                            String[] tempArr = deviceInfo[j].trim().split("=");
                            return tempArr[1].trim();
                        }
                    }
                }
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }
        }

        for (int i = 0; i < smartCommands.size(); i ++) {
            execCmd.add(smartCommands.get(i));
            logger.debug(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }else {
                logger.debug(MessageFormat.format("##cmdResult {0}", cmdResult));
                if (cmdResult.trim().startsWith(DEVICE_FLAG)){
                    if (cmdResult.trim().startsWith(DEVICE_FLAG)){
                        // A line such as 'Serial Number:    XYZ' splits on the colon, and index 1
                        // trimmed gives XYZ.
                        String[] tempArr = cmdResult.trim().split(":");
                        return tempArr[1].trim();
                    }
                }
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }
        }

        String[] preCmd = new String[]{"/bin/sh", "-c", preCommandCloud};
        String ipCardResult =  execShell(preCmd);
        // As in the no-argument variant, a name such as eth0@if5 is cut back to eth0 by rerunning
        // the pipeline with an awk step.
        if (StringUtils.isNotBlank(ipCardResult) && ipCardResult.lastIndexOf("@") != -1){
            preCmd = new String[]{"/bin/sh", "-c", preCommandCloud + " | awk -F '@' '{print $1}'"};
            ipCardResult =  execShell(preCmd);
        }
        logger.debug("ip card: {}", ipCardResult);
        String[] execStackCmd = null;
        String executeCommand = null;
        if (!StringUtils.isEmpty(ipCardResult)){
            executeCommand = MessageFormat.format("ifconfig {0}", ipCardResult) + " | grep -o -E '([[:xdigit:]]{1,2}:){5}[[:xdigit:]]{1,2}'";
            execStackCmd = new String[]{"/bin/sh", "-c", executeCommand};
        }

        // With no interface this ends up empty, and the CPU and MAC probe below then counts every
        // attempt as a miss.
        String macResult = StringUtils.defaultString(execShell(execStackCmd)).replace(":", "").toLowerCase();
        logger.debug("macResult: {}", macResult);
        for (int i = 0; i < cloudStackCommands.size(); i ++) {
            execCmd.add(cloudStackCommands.get(i));
            System.out.println(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult) || StringUtils.isEmpty(macResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }else {
                System.out.println(MessageFormat.format("##cmdResult {0}", cmdResult));
                if (cmdResult.trim().startsWith("ID")){
                    String[] tempAddr = cmdResult.trim().split(":");
                    String cpuSerial = tempAddr[1].toLowerCase().replace(" ", "");
                    // MessageFormat inserts both parts as plain strings, so the result is cpu-mac,
                    // for example 57060500fffb8b0f-525400abcdef, with no number formatting
                    // applied.
                    return MessageFormat.format("{0}-{1}", cpuSerial, macResult);
                }
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        System.out.println("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }
        }

        for (int i = 0; i < blockCommands.size(); i ++) {
            execCmd.add(blockCommands.get(i));
            logger.debug(MessageFormat.format("##Command {0}", toCommandString(execCmd)));
            String[] cmd = execCmd.toArray(new String[execCmd.size()]);
            String cmdResult =  execShell(cmd);
            if (StringUtils.isEmpty(cmdResult)){
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }else {
                logger.debug(MessageFormat.format("##cmdResult {0}", cmdResult));
                String[] deviceInfo = cmdResult.split(":");
                for (int j=0; j<deviceInfo.length; j++){
                    if (deviceInfo[j].trim().startsWith(DEVICE_FLAG)){
                        // Unlike the hdparm and smartctl branches, the whole matching piece, label
                        // included, is returned.
                        return deviceInfo[j].trim();
                    }
                }
                Iterator<String> iter = execCmd.iterator();
                while (iter.hasNext()){
                    String temp = iter.next();
                    if (!temp.equalsIgnoreCase("/bin/sh") && !temp.equalsIgnoreCase("-c")){
                        logger.debug("获取磁盘命令更新");
                        iter.remove();
                    }
                }
            }
        }
        // Reached only after every probe group has missed.
        return back;
    }


    /**
     * Returns LicenseResult.success with a filled DeviceLicense, or LicenseResult.failure; every
     * exception, whether from a missing file, the newer-format loader or a bad field, is logged
     * and turned into failure rather than rethrown. An exception inside
     * compatRevisionLicenseSystem therefore goes straight to failure, and only a failure result
     * triggers the older-format branch.
     */
    public static LicenseResult resolveLicense(String licensePath){
        try {
            byte[] licBytes = readByBinary(licensePath);
            // The file name is the text after the last platform separator; for a path with none,
            // lastIndexOf gives -1 and the whole path is kept.
            String licName = licensePath.substring(licensePath.lastIndexOf(File.separator) + 1);
            // The hash is computed before any parsing, so a missing or unreadable file throws here
            // and ends in failure.
            String licHash = md5(new File(licensePath));
            //兼容修订版授权加载逻辑
            LicenseResult licenseResult = compatRevisionLicenseSystem(licensePath, licName, licHash);
            if (licenseResult.isSuccess()){
                //返回修订版解析逻辑
                return licenseResult;
            }else {//按原有逻辑加载
                logger.error("新版本license 加载文件异常将尝试使用CA自定义的旧版license加载解析...");
                String jarPath = getJarPath();
                X509Certificate certificate = getX509CertificateFromPath(jarPath);
                // The raw bytes are Base64-encoded only because decryptWithSM4 takes Base64 text
                // and decodes it again.
                String encry64 = GMSSLByteArrayUtils.base64Encode(licBytes);
                String decryStr = decryptWithSM4(encry64);
                // The signature follows the last '|' and everything before it is the signed data.
                // If decryption failed, decryptWithSM4 hands back the Base64 input, which cannot
                // contain '|', so position is -1, substring throws and the catch reports failure.
                int position = decryStr.lastIndexOf("|");
                String baseData = decryStr.substring(0, position);
                String signData = decryStr.substring(position + 1);
                // The signature is checked over the Base64 encoding of the data part's bytes, not
                // the raw text, with the public key of the certificate read from this code's jar.
                boolean verifyResult = GMSSLSM2SignUtils.verifyByBC(certificate.getPublicKey(), GMSSLByteArrayUtils.base64Encode(baseData.getBytes()), signData);
                if (verifyResult) {
                    // Fields are read by position: 0 the maximum certificate count, 1 and 2 the
                    // yyyy-MM-dd begin and end dates, 3 the device serial and 4 the signature, so
                    // text like '100|begin|end|SN1|sig' fills all five; fewer fields throw and end
                    // in failure.
                    String[] licInfo = decryStr.split("\\|");
                    DeviceLicense deviceLicense = new DeviceLicense();
                    deviceLicense.setMaxCertCount(Integer.parseInt(licInfo[0]));
                    deviceLicense.setBeginTime(sdf.parse(licInfo[1]));
                    deviceLicense.setEndTime(sdf.parse(licInfo[2]));
                    deviceLicense.setDeviceSn(licInfo[3]);
                    deviceLicense.setSignature(licInfo[4]);
                    deviceLicense.setFileName(licName);
                    deviceLicense.setFileHash(licHash);
                    logger.debug(deviceLicense.toString());
                    return LicenseResult.success(deviceLicense);
                }else {
                    return LicenseResult.failure();
                }
            }
        }catch (Exception e){
            logger.error("解析license失败 {}", e.getMessage());
            return LicenseResult.failure();
        }
    }

    /**
     * 兼容修订版授权加载
     * @param licensePath
     * @param fileName
     * @param fileHash
     * @return
     */
    private static LicenseResult compatRevisionLicenseSystem(String licensePath, String fileName, String fileHash) throws ParseException {
        // Loads the file through XlicLoad, where a key of 0 in the returned pair means success and
        // any other code gives a failure result. On success it converts the validity bounds, the
        // anchor device serial and the maxServiceNumber value into a DeviceLicense with a fixed
        // '----' signature, then frees the XLicVerify handle.
        int licenseSuccess = 0;
        XLicPair<Integer, XLicVerify> result = XlicLoad.loadLicFromFile(licensePath);
        if (result.getKey() != licenseSuccess) {
            return LicenseResult.failure();
        }
        XLicVerify licVerify = result.getValue();
        // The bounds arrive in seconds; multiplying by the long literal 1000L keeps the product in
        // long arithmetic and yields the milliseconds Date expects.
        long startTime = licVerify.getValidStart() * 1000L;
        long endTime = licVerify.getValidEnd() * 1000L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so both bounds become
        // midnight in the JVM's default time zone, matching the date-only values of the older
        // format.
        String formatStartDate = format.format(new Date(startTime));
        String formatEndDate = format.format(new Date(endTime));

        Date startDate = format.parse(formatStartDate);
        Date endDate = format.parse(formatEndDate);

        XLicPair<Integer, byte[]> anchorResult = licVerify.getAnchorDevSn();
        // The anchor serial bytes are decoded with the platform default charset.
        String deviceSn = new String(anchorResult.getValue());

        // 证书服务申请数
        String license_key = "maxServiceNumber";

        XLicPair<Integer, Long> eluResult = licVerify.getElu32(license_key);
        // The value stored under maxServiceNumber arrives as a Long and intValue keeps only its
        // low 32 bits.
        int maxCertCount = eluResult.getValue().intValue();

        DeviceLicense deviceLicense = new DeviceLicense();
        deviceLicense.setMaxCertCount(maxCertCount);
        deviceLicense.setBeginTime(startDate);
        deviceLicense.setEndTime(endDate);
        deviceLicense.setDeviceSn(deviceSn);
        deviceLicense.setSignature("----");
        deviceLicense.setFileName(fileName);
        deviceLicense.setFileHash(fileHash);
        logger.debug(deviceLicense.toString());
        // Freed only after every value has been copied out of licVerify, since nothing reads from
        // it afterwards.
        licVerify.xlicFree();
        return LicenseResult.success(deviceLicense);
    }

    /**
     * 获取jar包路径
     * @return
     */
    public static String getJarPath(){
        // Path of the code source location: the jar file when packaged, or a classes directory
        // otherwise, given in URL path form.
        String jarPath = DecryptUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        logger.debug("jarPath: {}", jarPath);
        return jarPath;
    }

    /**
     * Starts the command with Runtime.exec and returns only the first line of its standard output,
     * or null when the output is empty or anything fails, including a null array; standard error
     * is never read and the process is not waited for.
     */
    private static String execShell(String[] cmd){
        Runtime runtime = Runtime.getRuntime();
        String deviceInfo = null;

        try(BufferedReader buffer = new BufferedReader(new InputStreamReader(runtime.exec(cmd).getInputStream()))){
            deviceInfo = buffer.readLine();
        } catch (Exception e) {
            System.err.println(MessageFormat.format("执行shell命令失败 {0}", e.getMessage()));
        }
        return deviceInfo;
    }

    /**
     * 执行shell
     * @param cmd
     * @return
     */
    private static String execShell(String cmd){
        Runtime runtime = Runtime.getRuntime();
        String deviceInfo = null;

        try(BufferedReader buffer = new BufferedReader(new InputStreamReader(runtime.exec(cmd).getInputStream()))){
            deviceInfo = buffer.readLine();
        } catch (Exception e) {
            System.err.println(MessageFormat.format("执行shell命令失败 {0}", e.getMessage()));
        }
        return deviceInfo;
    }

    /**
     * 读取文件二进制
     * @param path
     * @return
     */
    public static byte[] readByBinary(String path){
        // Returns null when the path does not exist, otherwise the whole file read in 1024-byte
        // chunks; read errors are logged and rethrown as RuntimeException, and closing the byte
        // stream in finally does not affect the array already returned.
        File file = new File(path);
        if (!file.exists()) return null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            inputStream = new FileInputStream(path);
            int c = 0;
            byte bytes[] = new byte[1024];
            while ((c = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, c);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            logger.error("读取文件二进制内容异常 {}", e.getMessage());
            throw new RuntimeException(MessageFormat.format("读取文件二进制内容异常 {}", e.getMessage()));
        }finally {
            try {
                if (null != inputStream){
                    inputStream.close();
                }
                if (null != baos){
                    baos.close();
                }
            } catch (Exception e){
                logger.error("关闭文件流异常 {}", e.getMessage());
            }
        }
    }

    /**
     * Lowercase digits indexed by a 4-bit value, so toHex output is always lowercase.
     */
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
                                               '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


    /**
     * Gives the 32-character lowercase hex MD5 of the file contents, which resolveLicense stores
     * as the license file hash.
     */
    public static String md5(File file) {
        return hash("MD5", file);
    }

    /**
     * Opens the stream and passes it to the stream overload, which closes it; a missing file
     * becomes a RuntimeException.
     */
    private static String hash(String algorithm, File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            return hash(algorithm, fileInputStream);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Feeds the stream to MessageDigest in 1024-byte chunks and hex-encodes the digest; an unknown
     * algorithm name makes getInstance throw, which is rethrown as RuntimeException, and the
     * stream is closed in every case.
     */
    private static String hash(String algorithm, FileInputStream fileInputStream) {
        try {
            // SHA1,SHA256,MD5
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fileInputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            byte[] bytes = messageDigest.digest();
            return toHex(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }finally{
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Each byte becomes two characters, high nibble first. The & 0x0f after >> 4 is needed because
     * Java bytes are signed: 0xA7 is -89, which shifts to -6, and masking leaves 10, giving 'a';
     * the low nibble 7 then gives 'a7'.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            ret.append(HEX_DIGITS[bytes[i] >> 4 & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }


    /**
     * 读取Jar包中公钥证书文件
     * @param path
     * @return
     */
    public static X509Certificate getX509CertificateFromPath(String path) throws Exception {
        // Opens path as a jar archive, resolved first as a system class-path resource and
        // otherwise as a file path, reads its server.cer entry and parses it as X.509 with the BC
        // provider. resolveLicense passes this class's own code source, so the certificate must be
        // packaged in that jar; a parse failure is printed and rethrown wrapped.
        File certF = getFileFromPath(path);
        JarFile jarFile = new JarFile(certF);
        JarEntry entry = jarFile.getJarEntry("server.cer");

        InputStream is = null;
        try {
            is = jarFile.getInputStream(entry);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "BC");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(is);
            return certificate;
        } catch (Exception e) {
            System.err.println(MessageFormat.format("获取证书异常 {0}", e.getMessage()));
            throw new Exception("获取证书异常", e);
        }finally {
            try {
                if (null != is){
                    is.close();
                }
            } catch (Exception e){
                System.err.println(MessageFormat.format("关闭文件流异常 {0}", e.getMessage()));
            }
        }
    }

    private static File getFileFromPath(String resourcePath){
        // A name found as a system class-path resource is replaced by that resource's URL path;
        // anything else, such as an absolute jar path, is used as given.
        URL systemResource = ClassLoader.getSystemResource(resourcePath);
        String filePath;
        if (systemResource != null){
            filePath = systemResource.getPath();
        }else {
            filePath = resourcePath;
        }
        return new File(filePath);
    }

    /**
     * SM4解密得到原文
     * @param data  数据
     * @return  解密后原文
     */
    public static String decryptWithSM4(String data) {
        // Base64-decodes the input, SM4-decrypts it and builds a String with the platform default
        // charset. On any failure, such as bad Base64, wrong padding or a missing provider, the
        // input is returned unchanged instead of an exception, which is what lets resolveLicense
        // detect failure by the missing '|'.
        try {
            return new String(formatData(false, org.bouncycastle.util.encoders.Base64.decode(data)));
        } catch (Exception e) {
            System.err.println(MessageFormat.format("数据库未采用加密方式存储:{0}", e.getMessage()));
            return data;
        }
    }

    /**
     * SM4 加解密
     *
     * @param encrypt                   true: 加密;  false: 解密
     * @return                          加解密后数据
     */
    private static byte[] formatData(boolean encrypt, byte[] data) throws Exception{
        // Runs SM4 in ECB mode with PKCS5 padding through the BC provider, encrypting when encrypt
        // is true and decrypting otherwise, with the key rebuilt from getPassword on each call;
        // input that is not whole 16-byte blocks or has bad padding makes doFinal throw.
        final String SAFE_SECRET_STRING   = "XDJA-PKI";
        final String PADDING_NAME         = "SM4/ECB/PKCS5Padding";
        final String SM4_ALGORITHM        = "SM4";

        Cipher cipher = Cipher.getInstance(PADDING_NAME, "BC");
        // getPassword returns 16 Base64 characters, which encode to the 16-byte key SM4 requires
        // in any ASCII-compatible default charset.
        Key keySpec = new SecretKeySpec(getPassword().getBytes(), SM4_ALGORITHM);
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec);

        return cipher.doFinal(data);
    }

    /**
     * Derives the key text deterministically: the SM3 digest of a fixed string is 32 bytes, whose
     * Base64 form is 44 characters, and the first 6 and last 10 of them are joined into 16.
     * Changing the string or the slice points changes the key, so files encrypted with the current
     * key would no longer decrypt.
     */
    private static String getPassword(){
        // Sm3
        SM3Digest sm3Digest = new SM3Digest();
        final String SAFE_SECRET_STRING   = "XDJA-PKI";
        sm3Digest.update(SAFE_SECRET_STRING.getBytes(), 0, SAFE_SECRET_STRING.getBytes().length);

        // getDigestSize returns 32 for SM3, so out is sized exactly for doFinal to write the whole
        // digest from offset 0.
        byte[] out = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(out, 0);
        String p = Base64.toBase64String(out);

        return p.substring(0, 6) + p.substring(p.length() - 10);
    }


}
