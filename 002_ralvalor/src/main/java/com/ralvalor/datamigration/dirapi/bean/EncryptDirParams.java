/*
 * Holds the arguments of a directory encryption request: the directory, a list of file extensions
 * and a key index. These are checked once, when the object is constructed.
 */
package com.ralvalor.datamigration.dirapi.bean;

import com.ralvalor.datamigration.dirapi.exception.DirCryptoException;

import java.util.ArrayList;
import java.util.List;

public class EncryptDirParams implements IParam {
    /**
     * 待加密的文件夹
     */
    private String dir;

    /**
     * 文件后缀名(类似：.txt .docx)
     */
    private List<String> fileExtensions;

    /**
     * 使用的kek区号
     */
    private int kekIndex;

    /**
     * A null or empty `dir` throws, and so does a `kekIndex` of 0 or less. A null extension list
     * becomes an empty list, while a given list is stored as passed. The setters do not repeat
     * these checks.
     */
    public EncryptDirParams(String dir, List<String> fileExtensions, int kekIndex) throws DirCryptoException {
        if (null == dir || "".equals(dir)) {
            throw new DirCryptoException("encrypt dir is null or empty");
        }
        this.dir = dir;
        this.fileExtensions = fileExtensions;
        if (this.fileExtensions == null){
            this.fileExtensions = new ArrayList<>();
        }
        if (kekIndex <= 0) {
            throw new DirCryptoException("key index must be greater than 0");
        }
        this.kekIndex = kekIndex;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFileExtensions(List<String> fileExtensions) {
        this.fileExtensions = fileExtensions;
    }

    public void setKekIndex(int kekIndex) {
        this.kekIndex = kekIndex;
    }

    public List<String> getFileExtensions() {
        return fileExtensions;
    }

    public int getKekIndex() {
        return kekIndex;
    }

    public String getDir() {
        return dir;
    }

}
