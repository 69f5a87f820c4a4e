package com.ralvalor.pki.backup.util;

import com.ralvalor.pki.backup.dao.model.EachFileHashDo;
import com.ralvalor.pki.backup.dao.model.FileHashDO;
import com.ralvalor.pki.core.utils.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 备份文件的扫描（MD5 hash，只用于判断文件是否变动）、比对与复制
 */
public class BackupFileUtils {

    private BackupFileUtils() {
    }

    /**
     * 扫描待备份的各配置目录
     */
    public static EachFileHashDo scanFile() {
        EachFileHashDo each = new EachFileHashDo();
        each.setTomcatFileHash(scanFile(ConfigUtils.getTomcatConfPath()));
        each.setSysConfFileHash(scanFile(ConfigUtils.getSysConfPath()));
        each.setSancHsmFileHash(scanFile(ConfigUtils.getSancHsmConfPath()));
        each.setYunHsmFileHash(scanFile(ConfigUtils.getYunHsmConfPath()));
        each.setAliHsmFileHash(scanFile(ConfigUtils.getAliHsmConfPath()));
        return each;
    }

    /**
     * 扫描目录下的文件（子目录递归到subFileHash），目录不存在时返回空列表
     */
    public static List<FileHashDO> scanFile(String dir) {
        List<FileHashDO> list = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            FileHashDO fileHashDO = new FileHashDO();
            fileHashDO.setFileName(file.getName());
            fileHashDO.setFileAbsolutePath(file.getAbsolutePath());
            if (file.isDirectory()) {
                fileHashDO.setFileLength(0L);
                fileHashDO.setFileHash("");
                fileHashDO.setSubFileHash(scanFile(file.getAbsolutePath()));
            } else {
                fileHashDO.setFileLength(file.length());
                fileHashDO.setFileHash(hash(file));
            }
            list.add(fileHashDO);
        }
        return list;
    }

    /**
     * 找出相对全量备份新增或变化的文件
     */
    public static List<FileHashDO> compareEachFile(EachFileHashDo total, EachFileHashDo current) {
        List<FileHashDO> old = new ArrayList<>();
        if (total != null) {
            flatten(old, total.getTomcatFileHash(), total.getSysConfFileHash(), total.getSancHsmFileHash(),
                    total.getYunHsmFileHash(), total.getAliHsmFileHash());
        }
        List<FileHashDO> now = new ArrayList<>();
        flatten(now, current.getTomcatFileHash(), current.getSysConfFileHash(), current.getSancHsmFileHash(),
                current.getYunHsmFileHash(), current.getAliHsmFileHash());
        List<FileHashDO> changed = new ArrayList<>();
        for (FileHashDO file : now) {
            if (!old.contains(file)) {
                changed.add(file);
            }
        }
        return changed;
    }

    /**
     * 将文件按其所属配置目录复制到备份目录下对应的目录中，保持相对路径
     */
    public static void copyFiles2BackupPath(List<FileHashDO> files, String backupPath) throws IOException {
        String[][] roots = {
                {ConfigUtils.getTomcatConfPath(), ConfigUtils.getZipTomcatConfPath()},
                {ConfigUtils.getSysConfPath(), ConfigUtils.getZipSysConfPath()},
                {ConfigUtils.getSancHsmConfPath(), ConfigUtils.getZipSancHsmConfPath()},
                {ConfigUtils.getYunHsmConfPath(), ConfigUtils.getZipYunHsmConfPath()},
                {ConfigUtils.getAliHsmConfPath(), ConfigUtils.getZipAliHsmConfPath()}};
        for (FileHashDO file : files) {
            for (String[] root : roots) {
                String rootPath = new File(root[0]).getAbsolutePath() + File.separator;
                if (file.getFileAbsolutePath().startsWith(rootPath)) {
                    File target = new File(backupPath + root[1], file.getFileAbsolutePath().substring(rootPath.length()));
                    org.apache.commons.io.FileUtils.copyFile(new File(file.getFileAbsolutePath()), target);
                    break;
                }
            }
        }
    }

    @SafeVarargs
    private static void flatten(List<FileHashDO> out, List<FileHashDO>... lists) {
        for (List<FileHashDO> list : lists) {
            for (FileHashDO file : list == null ? Collections.<FileHashDO>emptyList() : list) {
                if (file.getSubFileHash() != null) {
                    flatten(out, file.getSubFileHash());
                } else {
                    out.add(file);
                }
            }
        }
    }

    private static String hash(File file) {
        try {
            // 32位十六进制，与备份记录的hash列（varchar(32)）一致
            return HashUtils.md5(file);
        } catch (IOException e) {
            throw new RuntimeException("计算文件hash失败：" + file, e);
        }
    }
}
