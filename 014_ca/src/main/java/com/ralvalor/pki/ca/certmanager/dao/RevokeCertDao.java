/*
 * Stores and queries revoked-certificate rows in the revoked_cert table, and reads revoked sub-CA
 * and cross certificates for ARL building. Rows are written by saveBatch or saveCerts and updated
 * by updateRevokeCertStatus. updateCertCrlTempIdAndSegmentNo tags them with a CRL template and
 * segment, and they are read back as serial, reason and date for CRL issuing. They are removed
 * once expired or by serial. The gmt_create column doubles as the revocation date:
 * updateRevokeCertStatus writes the revoke date there, and every CRL and ARL query returns it as
 * revocationDate. Most methods rethrow any failure as DAOException, but getApplyKeySn, getCertBySn
 * and getCertById catch nothing.
 */
package com.ralvalor.pki.ca.certmanager.dao;

import com.ralvalor.pki.ca.certmanager.dao.models.CertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.CrlBeanDo;
import com.ralvalor.pki.ca.certmanager.dao.models.RevokedCertDO;
import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class RevokeCertDao extends BaseJdbcDao {

    /**
     * 描述: 批量保存被吊销的证书
     *
     * @param revokedCertDOs
     */
    public void saveBatch(List<RevokedCertDO> revokedCertDOs) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The INSERT names no columns, so the 27 placeholders must follow the table's column
            // order exactly. Adding or reordering a column in revoked_cert means changing this
            // list and the parameters below together.
            sqlBuffer.append("INSERT INTO revoked_cert VALUES (")
                    .append(":id, :ca_cert_id, :sn, :subject, :issuer, :public_key_alg, :private_key_size, :before_time, :after_time, ")
                    .append(":sign_alg, :type, :is_revoke_key, :template_id, :pair_cert_id, :pair_cert_sn, :old_cert_id, :key_revoked_status, :key_not_before_time, ")
                    .append(":key_not_after_time, :revoke_reason, :revoke_note,:crl_temp_id,:segment_no, :gmt_create, :gmt_modified, :confirmation_status, :frozen_num)");
            // One parameter source per certificate, indexed like the input list, so the batch runs
            // the same statement once for each row.
            MapSqlParameterSource[] mapSqlParameterSources = new MapSqlParameterSource[revokedCertDOs.size()];
            MapSqlParameterSource mapSqlParameterSource = null;
            for (int i = 0; i < revokedCertDOs.size();i++){
                RevokedCertDO revokedCertDO = revokedCertDOs.get(i);
                mapSqlParameterSource = new MapSqlParameterSource();
                mapSqlParameterSource.addValue("id", revokedCertDO.getId());
                mapSqlParameterSource.addValue("ca_cert_id", revokedCertDO.getCaCertId());
                mapSqlParameterSource.addValue("sn", revokedCertDO.getSn());
                // Subject and issuer are stored as their string form. A null subject or issuer
                // throws here, before any row is sent, and surfaces as the DAOException below.
                mapSqlParameterSource.addValue("subject", revokedCertDO.getSubject().toString());
                mapSqlParameterSource.addValue("issuer", revokedCertDO.getIssuer().toString());
                mapSqlParameterSource.addValue("public_key_alg", revokedCertDO.getPublicKeyAlg());
                mapSqlParameterSource.addValue("private_key_size", revokedCertDO.getPrivateKeySize());
                mapSqlParameterSource.addValue("before_time", revokedCertDO.getBeforeTime());
                mapSqlParameterSource.addValue("after_time", revokedCertDO.getAfterTime());
                mapSqlParameterSource.addValue("sign_alg", revokedCertDO.getSignAlg());
                mapSqlParameterSource.addValue("type", revokedCertDO.getType());
                mapSqlParameterSource.addValue("is_revoke_key", revokedCertDO.getIsRevokeKey());
                mapSqlParameterSource.addValue("template_id", revokedCertDO.getTemplateId());
                mapSqlParameterSource.addValue("pair_cert_id", revokedCertDO.getPairCertId());
                mapSqlParameterSource.addValue("pair_cert_sn", revokedCertDO.getPairCertSn());
                mapSqlParameterSource.addValue("old_cert_id", revokedCertDO.getOldCertId());
                mapSqlParameterSource.addValue("key_revoked_status", revokedCertDO.getKeyRevokedStatus());
                mapSqlParameterSource.addValue("key_not_before_time", revokedCertDO.getKeyNotBeforeTime());
                mapSqlParameterSource.addValue("key_not_after_time", revokedCertDO.getKeyNotAfterTime());
                mapSqlParameterSource.addValue("revoke_reason", revokedCertDO.getRevokeReason());
                mapSqlParameterSource.addValue("revoke_note", revokedCertDO.getRevokeNote());
                mapSqlParameterSource.addValue("crl_temp_id", revokedCertDO.getCrlTempId());
                mapSqlParameterSource.addValue("segment_no", revokedCertDO.getSegmentNo());
                mapSqlParameterSource.addValue("gmt_create", revokedCertDO.getGmtCreate());
                mapSqlParameterSource.addValue("gmt_modified", revokedCertDO.getGmtModified());
                mapSqlParameterSource.addValue("confirmation_status", revokedCertDO.getConfirmationStatus());
                mapSqlParameterSource.addValue("frozen_num", revokedCertDO.getFrozenNum());
                mapSqlParameterSources[i] = mapSqlParameterSource;
            }

            daoTemplate.batch(sqlBuffer.toString(), mapSqlParameterSources);
        }catch (Exception e){
            throw new DAOException("保存撤销证书时数据库异常", e);
        }
    }

    /**
     * 描述: 获取签发CRL所需的证书信息
     */
    public List<CrlBeanDo> getSnsForCrl(String tmpLastMaxSn, String tmpUpdateMaxSn, Integer alg, Date thisUpdateDate){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // The aliases match the CrlBeanDo properties, so BeanPropertyRowMapper fills
            // userCertificateSerial, reason and revocationDate. Both serial bounds are inclusive,
            // and only rows of the given key algorithm created no later than thisUpdateDate are
            // returned.
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM revoked_cert ")
                    .append("WHERE sn >= :tmpLastMaxSn AND sn <= :tmpUpdateMaxSn AND public_key_alg = :alg ")
                    .append("AND gmt_create <= :time");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("tmpLastMaxSn", tmpLastMaxSn);
            parameterSource.addValue("tmpUpdateMaxSn", tmpUpdateMaxSn);
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);

            return daoTemplate.queryForList(sqlBuffer.toString(),parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        }catch (Exception e){
            throw new DAOException("获取签发CRL所需的证书信息时数据库异常", e);
        }
    }

    /**
     * 描述: 根据sn查询被撤销证书
     *
     * @param signSn
     * @return
     */
    public RevokedCertDO getRevokeCertBySn(String signSn) {
        try {
            Cnd cnd = Cnd.where("sn", "=", signSn);
            return daoTemplate.fetch(RevokedCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("根据sn查询被撤销证书时数据库异常", e);
        }
    }

    /**
     * 描述: 获取签发ARL分片所需的证书信息
     */
    public List<CrlBeanDo> getSnsForArl(Long caCertId, Date thisUpdateDate, Long crlTempId){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Collects matching rows from sub_ca_cert and cross_cert with UNION, which also drops
            // rows duplicated between them. Although the template join is a LEFT JOIN, the
            // temp.crl_temp_id condition excludes certificates without a matching template. Only
            // unexpired certificates of the given CA, created no later than thisUpdateDate and
            // having the bound status, are included.
            sqlBuffer.append("(SELECT caCert.sn userCertificateSerial, caCert.revoke_reason reason, caCert.gmt_create revocationDate FROM sub_ca_cert caCert ")
                    .append("LEFT JOIN template temp ON temp.id = caCert.template_id ")
                    .append("WHERE caCert.gmt_create <= :time AND caCert.status = :status AND caCert.after_time > now() AND caCert.ca_cert_id =:caCertId and temp.crl_temp_id = :crlTempId ) ")
                    .append("UNION (SELECT crossCert.sn userCertificateSerial, crossCert.revoke_reason reason, crossCert.gmt_create revocationDate FROM cross_cert crossCert ")
                    .append("LEFT JOIN template temp ON temp.id = crossCert.template_id ")
                    .append("WHERE crossCert.gmt_create <= :time AND crossCert.status = :status AND crossCert.after_time > now() AND crossCert.ca_cert_id =:caCertId and temp.crl_temp_id = :crlTempId ) ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("time", thisUpdateDate);
            // The status filter is fixed here rather than passed in, so every caller gets the same
            // status condition for both tables.
            parameterSource.addValue("status", 3);
            parameterSource.addValue("caCertId", caCertId);
            parameterSource.addValue("crlTempId", crlTempId);

            return daoTemplate.queryForList(sqlBuffer.toString(),parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        }catch (Exception e){
            throw new DAOException("获取ARL分片信息时数据库异常", e);
        }
    }

    /**
     * 描述: 保存证书吊销信息
     *
     * @param certs
     */
    public void saveCerts(List<RevokedCertDO> certs) {
        try {
            // Inserts through the entity mapping of RevokedCertDO rather than the hand-written
            // column list used by saveBatch.
            daoTemplate.insert(certs);
        }catch (Exception e){
            throw new DAOException("保存撤销证书信息时数据库异常", e);
        }
    }

    /**
     * 描述: 获取过期的撤销证书列表
     */
    public List<RevokedCertDO> getExpiredCerts() {
        try {
            // The cutoff is the moment of the call, and the comparison is strict, so a certificate
            // whose afterTime equals that instant is not yet returned.
            Cnd cnd = Cnd.where("afterTime", "<", new Date());
            return daoTemplate.query(RevokedCertDO.class, cnd);
        }catch (Exception e){
            throw new DAOException("获取过期的撤销证书列表时数据库异常", e);
        }
    }

    /**
     * 描述: 批量删除过期的撤销证书
     *
     * @param revokeCerts
     */
    public void deleteBatch(List<RevokedCertDO> revokeCerts) {
        try {
            // Deletes one entity per call. A failure stops the loop, leaves the remaining entries
            // untouched and is rethrown as DAOException.
            for (int i = 0; i < revokeCerts.size(); i++){
                daoTemplate.delete(revokeCerts.get(i));
            }
        }catch (Exception e){
            throw new DAOException("批量删除过期的撤销证书时数据库异常", e);
        }
    }

    /**
     * 描述: 删除撤销的证书
     *
     * @param sn
     */
    public void delete(String sn) {
        try {
            // Removes the row with this serial and any row paired to it. For example, deleting
            // signing serial S also deletes an encryption row whose pair_cert_sn is S.
            String sql = "DELETE FROM revoked_cert WHERE sn=:sn OR pair_cert_sn=:sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn", sn);
            daoTemplate.executeSql(sql, params);
        } catch (Exception ee) {
            throw new DAOException("删除撤销证书时数据库异常", ee);
        }
    }

    /**
     * 描述: 获取密钥撤销通知的证书列表
     */
    public List<RevokedCertDO> getPubKeyRevokeCerts() {
        try {
            // Selects encryption certificates whose key is marked for revocation but whose key
            // status is still not revoked. updatePubKeyRevokeStatus moves a row to the revoked key
            // status, so that row drops out of this list on the next call.
            return daoTemplate.query(RevokedCertDO.class,Cnd.where("type","=",CertDO.CertTypeEnum.ENC.getValue()).and("isRevokeKey","=", RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.getValue())
                    .and("keyRevokedStatus", "=", RevokedCertDO.KEY_REVOKE_STATUS.NO_KEY_REVOKE.getValue()));
        }catch (Exception e){
            throw new DAOException("获取密钥撤销通知的证书列表异常，",e);
        }
    }

    /**
     * 描述: 更新证书密钥吊销状态
     *
     * @param pubKeyRevokeCert
     */
    public void updatePubKeyRevokeStatus(RevokedCertDO pubKeyRevokeCert) {
        try{
            MapSqlParameterSource paramSource = new MapSqlParameterSource().addValue("id",pubKeyRevokeCert.getId());
            // The new status is concatenated from the enum constant, and only the id is bound as a
            // parameter.
            String sql = "update revoked_cert set key_revoked_status="+ RevokedCertDO.KEY_REVOKE_STATUS.YES_KEY_REGOKE.getValue()+" where id=:id";
            daoTemplate.update(sql,paramSource);
        }catch (Exception e){
            throw new DAOException("更新证书密钥吊销状态异常", e);
        }
    }


    /**
     * 描述: 获取签发CRL所需的证书信息
     */
    public List<CrlBeanDo> getSnsForCrl(Integer alg, Date thisUpdateDate,int begin,int end){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Pages through the unexpired revoked certificates of one algorithm in id order, so
            // repeated calls with advancing offsets see a stable sequence. In the LIMIT begin,end
            // form, begin is the number of rows skipped and end is the maximum number returned.
            // For example, begin=200 and end=100 yield rows 201 to 300.
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM revoked_cert ")
                    .append("WHERE public_key_alg = :alg AND after_time >= now() ")
                    .append("AND gmt_create <= :time ").append("order by id limit ").append(begin+","+end+" ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);

            return daoTemplate.queryForList(sqlBuffer.toString(),parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        }catch (Exception e){
            throw new DAOException("获取签发CRL所需的证书信息时数据库异常", e);
        }
    }

    /**
     * 描述: 根据序列号查询撤销证书的配对证书序列号及是否撤销密钥
     *
     * @param sn
     * @return
     */
    public Map<String, Object> getApplyKeySn(String sn) {
        // The scalar subquery resolves the serial to an id, so the serial must match at most one
        // row. The result map is keyed by the aliases pairCertSn and isRevokeKey.
        String sql = "SELECT rc.pair_cert_sn pairCertSn, rc.is_revoke_key isRevokeKey FROM revoked_cert rc where rc.id = (SELECT rcert.id FROM revoked_cert rcert WHERE rcert.sn = :sn)";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("sn", sn);
        return daoTemplate.queryForMap(sql, parameterSource);
    }

    public RevokedCertDO getCertBySn(String sn) {
        // Unlike getRevokeCertBySn, database failures here are not wrapped in DAOException.
        return daoTemplate.fetch(RevokedCertDO.class, Cnd.where("sn", "=", sn));
    }

    public RevokedCertDO getCertById(long id) {
        return daoTemplate.fetch(RevokedCertDO.class, Cnd.where("id", "=", id));
    }

    /**
     * 描述: 批量更新冻结状态的证书为撤销
     *
     * @param revokeCerts
     * @param revokeRease
     * @param revokeDate
     * @param revokeNote
     */
    public void updateRevokeCertStatus(List<CertDO> revokeCerts, int revokeRease, Date revokeDate, String revokeNote, int keyRevokeStatus) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // gmt_create is overwritten with the revoke date, which the CRL queries later report
            // as revocationDate.
            sqlBuffer.append("UPDATE revoked_cert SET revoke_reason = :revokeRease, gmt_create = :gmCreate, key_revoked_status =:keyRevokeStatus ");
            // The revoke_note assignment and its parameter are added under the same test. A blank
            // note therefore leaves the stored note unchanged, and no unmatched parameter is
            // bound.
            if(StringUtils.isNotBlank(revokeNote)) {
                sqlBuffer.append(",revoke_note =:revokeNote ");
            }
            sqlBuffer.append("WHERE id = :id");

            MapSqlParameterSource[] mapSqlParameterSources = new MapSqlParameterSource[revokeCerts.size()];
            MapSqlParameterSource mapSqlParameterSource = null;
            for (int i = 0; i < revokeCerts.size();i++){
                CertDO certDO = revokeCerts.get(i);
                mapSqlParameterSource = new MapSqlParameterSource();
                // Rows are matched by the CertDO id, so each revoked_cert row must share its id
                // with the certificate being revoked. The reason, date and key status are the same
                // for every row in the batch.
                mapSqlParameterSource.addValue("id", certDO.getId());
                mapSqlParameterSource.addValue("revokeRease", revokeRease);
                mapSqlParameterSource.addValue("gmCreate", revokeDate);

                mapSqlParameterSource.addValue("keyRevokeStatus", keyRevokeStatus);

                if(StringUtils.isNotBlank(revokeNote)){
                    mapSqlParameterSource.addValue("revokeNote", revokeNote);
                }
                mapSqlParameterSources[i] = mapSqlParameterSource;
            }

            daoTemplate.batch(sqlBuffer.toString(), mapSqlParameterSources);
        }catch (Exception e){
            throw new DAOException("更新冻结状态的证书为撤销时数据库异常", e);
        }

    }

    public void delete(String signSn, String encSn) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            MapSqlParameterSource params = new MapSqlParameterSource();
            stringBuffer.append("DELETE FROM revoked_cert WHERE sn=:signSn ");
            // With a blank encSn only the signing serial is deleted. Unlike delete(String),
            // pair_cert_sn is never consulted.
            if(StringUtils.isNotBlank(encSn)){
                stringBuffer.append("OR sn=:encSn ");
                params.addValue("encSn", encSn);
            }
            params.addValue("signSn", signSn);
            daoTemplate.executeSql(stringBuffer.toString(), params);
        } catch (Exception ee) {
            throw new DAOException("删除证书信息时数据库异常", ee);
        }
    }

    /**
     * 描述: 获取签发CRL所需的证书信息
     */
    public List<CrlBeanDo> queryCrlCertList(Date thisUpdateTime,Long crlTempId,Integer segmentNo,Long caCertId){
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Returns one CRL segment: rows of this CA assigned to this CRL template and segment
            // number by updateCertCrlTempIdAndSegmentNo, still unexpired, and revoked no later
            // than thisUpdateTime.
            sqlBuffer.append("SELECT r.sn userCertificateSerial, r.revoke_reason reason, r.gmt_create revocationDate  FROM revoked_cert r WHERE ")
                     .append("r.`crl_temp_id` = :crlTempId AND r.segment_no = :segmentNo AND r.after_time >= now() AND r.gmt_create <= :thisUpdateTime  AND r.`ca_cert_id` = :caCertId ");

            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("thisUpdateTime", thisUpdateTime);
            parameterSource.addValue("segmentNo", segmentNo);
            parameterSource.addValue("crlTempId", crlTempId);
            parameterSource.addValue("caCertId", caCertId);

            return daoTemplate.queryForList(sqlBuffer.toString(),parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        }catch (Exception e){
            throw new DAOException("获取签发CRL所需的证书信息时数据库异常", e);
        }
    }

    // 按序列号删除撤销证书及其配对证书的记录
    public void updateCrlTempIdAndSegmentNo(String sn, long crlTempId, int segmentNo) {
        try {
            String sql = "DELETE FROM revoked_cert WHERE sn=:sn OR pair_cert_sn=:sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn", sn);
            daoTemplate.executeSql(sql, params);
        } catch (Exception ee) {
            throw new DAOException("删除撤销证书时数据库异常", ee);
        }
    }

    public List<RevokedCertDO> getCertsByTemplateId(long templateId){
        try{
            Cnd cnd = Cnd.where("template_id", "=", templateId).and("crl_temp_id", "=", null);
            return daoTemplate.query(RevokedCertDO.class,cnd);
        } catch (Exception ee) {
            throw new DAOException("查找某证书模板对应的用户证书",ee);
        }
    }

    public void updateCertCrlTempIdAndSegmentNo(long certId, long crlTempId, int segmentNo) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            // Sets the CRL template and segment that queryCrlCertList filters on, so a row appears
            // in a segment only after this update.
            sqlBuffer.append("UPDATE revoked_cert SET crl_temp_id=:crlTempId ,segment_no =:segmentNo where id=:certId");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("crlTempId", crlTempId);
            params.addValue("segmentNo", segmentNo);
            params.addValue("certId", certId);
            daoTemplate.executeSql(sqlBuffer.toString(), params);
        } catch (Exception ee) {
            throw new DAOException("更新证书状态时数据库异常", ee);
        }
    }
}
