package com.ralvalor.datamigration.fileapi;

import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import java.security.cert.X509Certificate;

/**
 * 描述: 密/解码参数接口
 */
public interface IXdjaCryptoParameter {

    /**
     * 文件数据加密密钥算法
     * @return
     */
    public SdfAlgIdSymmetric encryptKeySymmetricMode();

    /**
     * 文件数据加密密钥在密码机中的位置
     * @return
     */
    public int encryptKeyIndex();

    /** 传输加密公钥证书
     * @return
     */
    public X509Certificate transEncryptCert();
}
