/*
 * Describes a file or directory as a tree node holding name, absolute path, size and hash, with
 * child nodes for what a directory contains. equals and hashCode use the same four scalar fields
 * and ignore the child list, so two nodes match on those fields whatever their subtrees hold.
 */
package com.ralvalor.pki.backup.dao.model;

import java.util.List;
import java.util.Objects;

public class FileHashDO {

    // 文件名称
    private String fileName;

    // 文件绝对路径
    private String fileAbsolutePath;

    // 文件大小
    private Long fileLength;

    // 文件HASH值
    private String fileHash;

    // 子目录及文件
    private List<FileHashDO> subFileHash;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public void setFileLength(Long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setSubFileHash(List<FileHashDO> subFileHash) {
        this.subFileHash = subFileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public String getFileHash() {
        return fileHash;
    }

    public List<FileHashDO> getSubFileHash() {
        return subFileHash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileHashDO that = (FileHashDO) o;
        // All four fields must be non-null on this object, since equals is called on them
        // directly; a null field in the other object just makes the result false.
        return fileName.equals(that.fileName) &&
                fileAbsolutePath.equals(that.fileAbsolutePath) &&
                fileLength.equals(that.fileLength) &&
                fileHash.equals(that.fileHash);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal nodes give equal hash codes.
        return Objects.hash(fileName, fileAbsolutePath, fileLength, fileHash);
    }

    @Override
    public String toString() {
        // Appending subFileHash prints the child list, which recurses through the whole subtree.
        return "FileHashDo{" +
                "fileName='" + fileName + '\'' +
                ", fileAbsolutePath='" + fileAbsolutePath + '\'' +
                ", fileLength=" + fileLength +
                ", fileHash='" + fileHash + '\'' +
                ", subFileHash=" + subFileHash +
                '}';
    }
}
