/*
 * Static mappers between certificate records: expired rows to archive rows and back, a query DTO
 * to a filter entity, and archive rows to list view objects. The two row mappers copy the same
 * field set one to one, keep the original id, and replace gmtCreate and gmtModified with one Date
 * built from the caller's epoch millisecond value. The list helpers apply the single-item mappers
 * in input order and presize their result to the input size, so a batch converted in one call
 * shares one timestamp. The view mapping uses the certificate type to decide which serial number
 * lands in the sign column and which in the enc column.
 */
package com.ralvalor.pki.ca.certmanager.service.convert;

import com.ralvalor.pki.ca.certmanager.dao.models.ArchiveCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertListVO;
import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertQueryDTO;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CertConverter {

    /**
     * Every listed field of the expired row is copied, including id, so the archive row keeps the
     * same identifier; only the two audit dates are new. For example, current of 1000 sets both to
     * one second after the epoch.
     */
    public static ArchiveCertDO outToArchiveCert(OutdateCertDO outDateCertDO, long current){
        ArchiveCertDO archiveCertDO = new ArchiveCertDO();
        archiveCertDO.setId(outDateCertDO.getId());
        archiveCertDO.setCaCertId(outDateCertDO.getCaCertId());
        archiveCertDO.setSn(outDateCertDO.getSn());
        archiveCertDO.setSubject(outDateCertDO.getSubject());
        archiveCertDO.setIssuer(outDateCertDO.getIssuer());
        archiveCertDO.setPublicKeyAlg(outDateCertDO.getPublicKeyAlg());
        archiveCertDO.setPrivateKeySize(outDateCertDO.getPrivateKeySize());
        archiveCertDO.setBeforeTime(outDateCertDO.getBeforeTime());
        archiveCertDO.setAfterTime(outDateCertDO.getAfterTime());
        archiveCertDO.setSignAlg(outDateCertDO.getSignAlg());
        archiveCertDO.setType(outDateCertDO.getType());
        archiveCertDO.setIsRevokeKey(outDateCertDO.getIsRevokeKey());
        archiveCertDO.setTemplateId(outDateCertDO.getTemplateId());
        archiveCertDO.setPairCertId(outDateCertDO.getPairCertId());
        archiveCertDO.setPairCertSn(outDateCertDO.getPairCertSn());
        archiveCertDO.setStatus(outDateCertDO.getStatus());
        archiveCertDO.setOldCertId(outDateCertDO.getOldCertId());
        archiveCertDO.setKeyRevokedStatus(outDateCertDO.getKeyRevokedStatus());
        archiveCertDO.setKeyNotAfterTime(outDateCertDO.getKeyNotAfterTime());
        archiveCertDO.setKeyNotBeforeTime(outDateCertDO.getKeyNotBeforeTime());
        archiveCertDO.setRevokeReason(outDateCertDO.getRevokeReason());
        archiveCertDO.setRevokeNote(outDateCertDO.getRevokeNote());
        archiveCertDO.setFrozenNum(outDateCertDO.getFrozenNum());
        archiveCertDO.setConfirmationStatus(outDateCertDO.getConfirmationStatus());
        // A single Date instance is shared by gmtCreate and gmtModified, so both hold the same
        // instant.
        Date date = new Date(current);
        archiveCertDO.setGmtCreate(date);
        archiveCertDO.setGmtModified(date);
        return archiveCertDO;
    }

    /**
     * Mirror of outToArchiveCert over the same field list in the other direction; a row converted
     * there and back keeps every copied field but carries the second call's timestamp in both
     * audit dates.
     */
    public static OutdateCertDO archiveToOutCert(ArchiveCertDO archiveCertDO, long current){
        OutdateCertDO outDateCertDO = new OutdateCertDO();
        outDateCertDO.setId(archiveCertDO.getId());
        outDateCertDO.setCaCertId(archiveCertDO.getCaCertId());
        outDateCertDO.setSn(archiveCertDO.getSn());
        outDateCertDO.setSubject(archiveCertDO.getSubject());
        outDateCertDO.setIssuer(archiveCertDO.getIssuer());
        outDateCertDO.setPublicKeyAlg(archiveCertDO.getPublicKeyAlg());
        outDateCertDO.setPrivateKeySize(archiveCertDO.getPrivateKeySize());
        outDateCertDO.setBeforeTime(archiveCertDO.getBeforeTime());
        outDateCertDO.setAfterTime(archiveCertDO.getAfterTime());
        outDateCertDO.setSignAlg(archiveCertDO.getSignAlg());
        outDateCertDO.setType(archiveCertDO.getType());
        outDateCertDO.setIsRevokeKey(archiveCertDO.getIsRevokeKey());
        outDateCertDO.setTemplateId(archiveCertDO.getTemplateId());
        outDateCertDO.setPairCertId(archiveCertDO.getPairCertId());
        outDateCertDO.setPairCertSn(archiveCertDO.getPairCertSn());
        outDateCertDO.setStatus(archiveCertDO.getStatus());
        outDateCertDO.setOldCertId(archiveCertDO.getOldCertId());
        outDateCertDO.setKeyRevokedStatus(archiveCertDO.getKeyRevokedStatus());
        outDateCertDO.setKeyNotAfterTime(archiveCertDO.getKeyNotAfterTime());
        outDateCertDO.setKeyNotBeforeTime(archiveCertDO.getKeyNotBeforeTime());
        outDateCertDO.setRevokeReason(archiveCertDO.getRevokeReason());
        outDateCertDO.setRevokeNote(archiveCertDO.getRevokeNote());
        outDateCertDO.setFrozenNum(archiveCertDO.getFrozenNum());
        outDateCertDO.setConfirmationStatus(archiveCertDO.getConfirmationStatus());
        Date date = new Date(current);
        outDateCertDO.setGmtCreate(date);
        outDateCertDO.setGmtModified(date);
        return outDateCertDO;
    }

    /**
     * A null list fails on size() with a NullPointerException; an empty list yields an empty
     * ArrayList. Every converted row receives the same current value.
     */
    public static List<ArchiveCertDO> outToArchiveCertList(List<OutdateCertDO> outDateCertList, long current){
        List<ArchiveCertDO> archiveCertList = new ArrayList<>(outDateCertList.size());
        for (OutdateCertDO certDO : outDateCertList) {
            archiveCertList.add(outToArchiveCert(certDO, current));
        }
        return archiveCertList;
    }

    /**
     * Reverse of outToArchiveCertList with the same rules: presized, order kept, one shared
     * timestamp for all rows.
     */
    public static List<OutdateCertDO> archiveToOutCertList(List<ArchiveCertDO> archiveCertList, long current){
        List<OutdateCertDO> outDateCertList = new ArrayList<>(archiveCertList.size());
        for (ArchiveCertDO certDO : archiveCertList) {
            outDateCertList.add(archiveToOutCert(certDO, current));
        }
        return outDateCertList;
    }

    /**
     * 转化成归档实体
     */
    public static ArchiveCertDO queryToArchiveDO(ArchiveCertQueryDTO query){
        // Only a non-blank subject or sn is copied; blank or whitespace-only input leaves that
        // field null, and every other field stays unset, so the entity filters on at most these
        // two fields.
        ArchiveCertDO archiveCertDO = new ArchiveCertDO();
        if (StringUtils.isNotBlank(query.getSubject())){
            archiveCertDO.setSubject(query.getSubject());
        }
        if (StringUtils.isNotBlank(query.getSn())){
            archiveCertDO.setSn(query.getSn());
        }
        return archiveCertDO;
    }

    /**
     * 数据库实体转换成归档证书查询vo
     */
    public static ArchiveCertListVO dataToArchiveVO(ArchiveCertDO certDO){
        ArchiveCertListVO archiveVO = new ArchiveCertListVO();
        archiveVO.setId(certDO.getId());
        archiveVO.setSubject(certDO.getSubject());
        archiveVO.setCaCertId(certDO.getCaCertId());
        // Type decides the serial columns. For 2 the row's own sn goes to signSn and a non-blank
        // pair sn to encSn; for 3 the roles swap. Any other type fills only signSn and leaves
        // encSn unset. For example, type 3 with sn A and pair sn B gives encSn A and signSn B.
        switch (certDO.getType()){
            // 签名
            case 2 : {
                archiveVO.setSignSn(certDO.getSn());
                if (StringUtils.isNotBlank(certDO.getPairCertSn())){
                    archiveVO.setEncSn(certDO.getPairCertSn());
                }
                break;
            }
            // 加密
            case 3 : {
                archiveVO.setEncSn(certDO.getSn());
                if (StringUtils.isNotBlank(certDO.getPairCertSn())){
                    archiveVO.setSignSn(certDO.getPairCertSn());
                }
                break;
            }
            default : {
                archiveVO.setSignSn(certDO.getSn());
                break;
            }
        }
        archiveVO.setType(certDO.getType());
        archiveVO.setKeyAlg(certDO.getPublicKeyAlg());
        // All three dates are formatted with DateTimeUtil.dateToStr; gmtCreate here is the archive
        // timestamp set when the row was converted from an expired certificate.
        archiveVO.setNotBeforeTime(DateTimeUtil.dateToStr(certDO.getBeforeTime()));
        archiveVO.setNotAfterTime(DateTimeUtil.dateToStr(certDO.getAfterTime()));
        archiveVO.setGmtCreate(DateTimeUtil.dateToStr(certDO.getGmtCreate()));
        return archiveVO;
    }


    public static List<ArchiveCertListVO> dataListToArchiveVOList(List<ArchiveCertDO> dataList){
        // Null or empty input returns the shared Collections.EMPTY_LIST, which rejects additions,
        // rather than a new list; otherwise each row is mapped in order.
        if(CollectionUtils.isEmpty(dataList)){
            return Collections.EMPTY_LIST;
        }
        List<ArchiveCertListVO> list = new ArrayList<>(dataList.size());
        for(ArchiveCertDO certDO : dataList){
            list.add(dataToArchiveVO(certDO));
        }
        return list;
    }
}
