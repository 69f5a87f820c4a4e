package com.ralvalor.pki.backup.service.manager;

import com.ralvalor.pki.backup.common.Result;

import org.springframework.web.multipart.MultipartFile;

/**
 * @description <p>恢复相关接口</p>
 */
public interface RecoveryService {
    /**
     * <p>根据备份文件进行还原</p>
     */
    Result recovery(MultipartFile dbFile, MultipartFile configFile);

    /**
     * <p>查询还原是否完成</p>
     */
    Result isRecoveryOver();
}
