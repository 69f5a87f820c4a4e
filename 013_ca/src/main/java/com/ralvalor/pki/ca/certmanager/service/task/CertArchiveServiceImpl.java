/*
 * Moves expired certificates out of the live tables into the out-of-date archive tables, for user
 * certificates and for management certificates. Each method reads expired rows through a DAO,
 * copies them by matching property names into archive objects, saves the archive batch and only
 * then deletes the source batch. Each certificate kind is handled twice, once for its live table
 * and once for its revoked table, in that order. Any DAOException is rethrown as a
 * ServiceException with a fixed message.
 */
package com.ralvalor.pki.ca.certmanager.service.task;

import com.ralvalor.pki.ca.certmanager.dao.CertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OutDateManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.OutdateCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeCertDao;
import com.ralvalor.pki.ca.certmanager.dao.RevokeManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.OutdateManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedManageCertDO;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CertArchiveServiceImpl  implements ICertArchiveService  {

    @Resource
    private CertDao certDao;
    @Resource
    private RevokeCertDao revokeCertDao;
    @Resource
    private OutdateCertDao  outdateCertDao;
    @Resource
    private ManagerCertDao managerCertDao;
    @Resource
    private RevokeManagerCertDao revokeManagerCertDao;
    @Resource
    private OutDateManagerCertDao outDateManagerCertDao;

    /**
     * Only user certificates whose status equals CertStatusEnum.NORMAL are archived from the live
     * table; expired rows with any other status are left there untouched. Expired revoked
     * certificates are all archived, with their status forced to the REVOKE value.
     */
    @Override
    public void saveExpireCertArchive() {

        try {
            List<CertDO> expiredCerts = certDao.getExpiredCerts();
            if(!expiredCerts.isEmpty()){
                List<OutdateCertDO> outdateCerts =new ArrayList<>();
                List<CertDO> archivedCerts =new ArrayList<>();
                for(CertDO certDo:expiredCerts){
                    if(CertStatusEnum.NORMAL.getValue() == certDo.getStatus()){
                        OutdateCertDO outdateCertDo =new OutdateCertDO();
                        // BeanUtils copies only properties with the same name and a compatible
                        // type, so the validity window has to be mapped by hand from
                        // notBeforeTime/notAfterTime to beforeTime/afterTime.
                        BeanUtils.copyProperties(certDo,outdateCertDo);
                        outdateCertDo.setBeforeTime(certDo.getNotBeforeTime());
                        outdateCertDo.setAfterTime(certDo.getNotAfterTime());
                        // Fixed marker 2 for the isRevokeKey flag on certificates archived from
                        // the normal table.
                        outdateCertDo.setIsRevokeKey(2);
                        outdateCerts.add(outdateCertDo);
                        archivedCerts.add(certDo);
                    }
                }
                // Checked on the filtered list, not on expiredCerts, so nothing is written or
                // deleted when every expired row had a non-normal status.
                if(!archivedCerts.isEmpty()){
                    outdateCertDao.saveBatch(outdateCerts);
                    certDao.deleteBatch(archivedCerts);
                }
            }
            List<RevokedCertDO> expiredRevokeCerts=revokeCertDao.getExpiredCerts();
            if(!expiredRevokeCerts.isEmpty()){
                List<OutdateCertDO> outdateCerts =new ArrayList<>();
                for(RevokedCertDO revokcertDo:expiredRevokeCerts){
                    OutdateCertDO outdateCertDo =new OutdateCertDO();
                    BeanUtils.copyProperties(revokcertDo,outdateCertDo);
                    // The revoked table's own status is overwritten, so an archived row records
                    // that it was revoked before it expired.
                    outdateCertDo.setStatus(CertStatusEnum.REVOKE.getValue());
                    outdateCerts.add(outdateCertDo);
                }
                outdateCertDao.saveBatch(outdateCerts);
                revokeCertDao.deleteBatch(expiredRevokeCerts);
            }
        }
        catch (DAOException e){
            throw  new ServiceException("CertArchiveServiceImpl过期证书归档异常，",e);
        }

    }



    /**
     * Same archive-then-delete flow for management certificates, but with no status filter and no
     * manual field mapping; every expired live or revoked management row is archived through
     * copyProperties alone.
     */
    @Override
    public void saveExpireManageCertArchive() {

        try {
            List<ManageCertDO> expiredManageCerts =managerCertDao.getExpiredManageCerts();
            if(!expiredManageCerts.isEmpty()) {
                List<OutdateManageCertDO> outdateManageCerts = new ArrayList<>();
                for (ManageCertDO manageCertDo : expiredManageCerts) {
                    OutdateManageCertDO outdateManageCertDo = new OutdateManageCertDO();
                    BeanUtils.copyProperties(manageCertDo, outdateManageCertDo);
                    outdateManageCerts.add(outdateManageCertDo);
                }
                outDateManagerCertDao.saveBatch(outdateManageCerts);
                managerCertDao.deleteBatch(expiredManageCerts);
            }

            List<RevokedManageCertDO> expiredRevokManageCerts = revokeManagerCertDao.getExpiredRevokManageCerts();
            if(!expiredRevokManageCerts.isEmpty()){
                List<OutdateManageCertDO> outdateManageCerts = new ArrayList<>();
                for(RevokedManageCertDO revokedManageCertDo : expiredRevokManageCerts){
                    OutdateManageCertDO outdateManageCertDo = new OutdateManageCertDO();
                    BeanUtils.copyProperties(revokedManageCertDo,outdateManageCertDo);
                    outdateManageCerts.add(outdateManageCertDo);
                }
                outDateManagerCertDao.saveBatch(outdateManageCerts);
                revokeManagerCertDao.deleteBatch(expiredRevokManageCerts);
            }
        }
        catch (DAOException e){
            throw  new ServiceException("CertArchiveServiceImpl过期管理证书归档异常，",e);
        }
    }
}
