/*
 * Rewrites a page of certificate records in place for display: each CertDTO gets a readable
 * signature algorithm name and a status name looked up in the certStatus dictionary, and its two
 * validity time strings lose their last two characters.
 */
package com.ralvalor.pki.ca.securitymanager.service;

import com.ralvalor.pki.ca.core.bean.CertDTO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.securitymanager.dao.DicDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.DicDO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonServiceImpl implements CommonService {

    @Autowired
    private DicDao dicDao;

    @Override
    public PageInfo CertFormatConverse(PageInfo page) {
        // The cast is unchecked, so every element must be a CertDTO whose signAlg is a numeric
        // string, because it is parsed with Integer.parseInt.
        List<CertDTO> certList = (List<CertDTO>) page.getDatas();
        for (CertDTO cert:certList) {
            //算法转换
            cert.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.parseInt(cert.getSignAlg())));
            //状态转换
            DicDO dic = dicDao.getDicByCode(String.valueOf(cert.getStatus()), "certStatus");
            cert.setStatusStr(dic.getName());
            //有效起始和有效终止时间转换
            String before_time = cert.getNotBeforeTime();
            // Keeps everything but the final two characters, so "12345678" becomes "123456"; each
            // time string needs at least two characters.
            cert.setNotBeforeTime(before_time.substring(0, before_time.length() - 2));
            String after_time = cert.getNotAfterTime();
            cert.setNotAfterTime(after_time.substring(0, after_time.length() - 2));
        }
        page.setDatas(certList);
        return page;
    }
}
