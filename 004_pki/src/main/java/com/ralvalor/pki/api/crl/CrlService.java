package com.ralvalor.pki.api.crl;

import com.ralvalor.pki.common.bean.Result;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface CrlService {

    /**
     * Declares a checked exception, as does its overload.
     */
    Result publishCrl(Date nextUpdate, Map<String, Object> map) throws Exception;

    /**
     * Same as above, plus an int state.
     */
    Result publishCrl(Date nextUpdate, Map<String, Object> map, int state) throws Exception;

    /**
     * Takes the content type and raw bytes. Unlike publishCrl, declares no checked exception.
     */
    Result saveReportCrl(String contentType, byte[] bytes) ;

    /**
     * Takes no arguments and returns nothing.
     */
    void restartCrlThreads();

    /**
     * 获取最新（本地或远端）的CRL，并根据密钥类型，写入到本地。
     * @param algType 所在密钥类型
     * @param isDown 是否下载
     * @return
     */
    String getUpdateCrl(int algType, int isDown);


    /**
     * 根据密钥，累加所有的CRL分割位图
     * @param algType
     * @return
     */
    int computeFragmentationCountByAlg(int algType);

    /**
     * 根据crlname下载crl文件
     * @param crlName crl文件名字
     * @param response 响应
     */
    Result downloadCrlByCrlName(String crlName, HttpServletResponse response);

}
