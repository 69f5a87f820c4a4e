/*
 * Stores and reads revoked certificate rows in the revoked_cert table, and builds the lists of
 * serial, reason and revocation time from which CRLs and ARLs are made. Writes use either a
 * hand-built named-parameter batch or the entity insert of the inherited daoTemplate. Reads mix
 * raw SQL mapped onto CrlBeanDo with Cnd condition queries on RevokedCertDO. CRL rows can be
 * grouped by a CRL template id and a segment number: updateCertCrlTempIdAndSegmentNo assigns the
 * group and queryCrlCertList reads one group back. ARL rows come from sub_ca_cert and cross_cert
 * instead. Most methods wrap any failure in a DAOException with a context message.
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

/**
 * @title RevokeCertDao
 */
@Repository
public class RevokeCertDao extends BaseJdbcDao {


    /**
     * Inserts every RevokedCertDO in a single JDBC batch, with one MapSqlParameterSource per
     * element in list order. Any failure surfaces as a DAOException, including a null subject or
     * issuer, whose toString() call throws.
     */
    public void saveBatch(List<RevokedCertDO> revokedCertDOs) {
        try {
            // 拼接sql
            StringBuffer sqlBuffer = new StringBuffer();
            // The INSERT names no columns, so its 27 placeholders must follow the table's own
            // column order exactly. Adding or reordering a column in revoked_cert means changing
            // this list and the parameters below together.
            sqlBuffer.append("INSERT INTO revoked_cert VALUES (")
                        .append(":id, :ca_cert_id, :sn, :subject, :issuer, :public_key_alg, :private_key_size, :before_time, :after_time, ")
                        .append(":sign_alg, :type, :is_revoke_key, :template_id, :pair_cert_id, :pair_cert_sn, :old_cert_id, :key_revoked_status, :key_not_before_time, ")
                        .append(":key_not_after_time, :revoke_reason, :revoke_note,:crl_temp_id,:segment_no, :gmt_create, :gmt_modified, :confirmation_status, :frozen_num)");
            // 构建sql参数
            MapSqlParameterSource[] mapSqlParameterSources = new MapSqlParameterSource[revokedCertDOs.size()];
            MapSqlParameterSource mapSqlParameterSource = null;
            for (int i = 0; i < revokedCertDOs.size(); i++) {
                RevokedCertDO revokedCertDO = revokedCertDOs.get(i);
                mapSqlParameterSource = new MapSqlParameterSource();
                mapSqlParameterSource.addValue("id", revokedCertDO.getId());
                mapSqlParameterSource.addValue("ca_cert_id", revokedCertDO.getCaCertId());
                mapSqlParameterSource.addValue("sn", revokedCertDO.getSn());
                // Subject and issuer are stored as text through toString(), not as the objects
                // returned by the getters.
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
            // 批量插入数据
            daoTemplate.batch(sqlBuffer.toString(), mapSqlParameterSources);
        } catch (Exception e) {
            throw new DAOException("保存撤销证书时数据库异常", e);
        }
    }

    /**
     * 获取签发CRL所需的证书信息
     *
     * @param tmpLastMaxSn   上次最新的sn号
     * @param tmpUpdateMaxSn 当前最新的sn号
     * @param alg            算法
     * @param thisUpdateDate 本次签发CRL的上次时间
     * @return 返回list所有的证书信息，list字段根据CrlBeanDo对象的属性名对应
     */
    public List<CrlBeanDo> getSnsForCrl(String tmpLastMaxSn, String tmpUpdateMaxSn, Integer alg, Date thisUpdateDate) {
        try {
            // 拼接SQL
            StringBuffer sqlBuffer = new StringBuffer();
            // BeanPropertyRowMapper matches the aliases userCertificateSerial, reason and
            // revocationDate to CrlBeanDo properties, so renaming either side leaves that property
            // unset. Both sn bounds are inclusive, and gmt_create <= :time leaves out revocations
            // recorded after thisUpdateDate. Unlike the other CRL queries, this one has no
            // after_time filter.
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM revoked_cert ")
                    .append("WHERE sn >= :tmpLastMaxSn AND sn <= :tmpUpdateMaxSn AND public_key_alg = :alg ")
                    .append("AND gmt_create <= :time");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("tmpLastMaxSn", tmpLastMaxSn);
            parameterSource.addValue("tmpUpdateMaxSn", tmpUpdateMaxSn);
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发CRL所需的证书信息时数据库异常", e);
        }
    }

    /**
     * 根据sn查找撤销证书
     */
    public RevokedCertDO getRevokeCertBySn(String signSn, Integer alg) {
        try {
            // Matches on both serial and public key algorithm, so the same serial under another
            // algorithm is a different row.
            Cnd cnd = Cnd.where("sn", "=", signSn).and("public_key_alg", "=", alg);
            return (RevokedCertDO) daoTemplate.fetch(RevokedCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据sn查询被撤销证书时数据库异常", e);
        }
    }

    /**
     * 获取签发ARL所需的证书信息
     * @param alg            算法
     * @param thisUpdateDate 上一次更新时间
     */
    public List<CrlBeanDo> getSnsForArl(Integer alg, Date thisUpdateDate) {
        try {
            // 拼接SQL
            StringBuffer sqlBuffer = new StringBuffer();
            // ARL entries come from sub_ca_cert and cross_cert, not revoked_cert, and use the same
            // three aliases so both halves map onto CrlBeanDo. Each half keeps rows with the given
            // algorithm and the bound status, created no later than thisUpdateDate and with
            // after_time still in the future. UNION, unlike UNION ALL, drops rows that are
            // identical in all three columns.
            sqlBuffer.append("(SELECT caCert.sn userCertificateSerial, caCert.revoke_reason reason, caCert.gmt_create revocationDate FROM sub_ca_cert caCert ")
                    .append("WHERE caCert.public_key_alg = :alg ")
                    .append("AND caCert.gmt_create <= :time AND caCert.status = :status AND caCert.after_time > now() ) ")
                    .append("UNION (SELECT crossCert.sn userCertificateSerial, crossCert.revoke_reason reason, crossCert.gmt_create revocationDate FROM cross_cert crossCert ")
                    .append("WHERE crossCert.public_key_alg = :alg AND crossCert.gmt_create <= :time AND crossCert.status = :status AND crossCert.after_time > now() ) ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            // The status value is fixed here rather than passed in, so both halves of the UNION
            // filter on the same value.
            parameterSource.addValue("status", 2);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取ARL分片信息时数据库异常", e);
        }
    }

    /**
     * 保存撤销证书列表
     *
     * @param certs 撤销证书列表
     */
    public void saveCerts(List<RevokedCertDO> certs) {
        try {
            // Unlike saveBatch, this relies on the daoTemplate entity mapping of RevokedCertDO to
            // pick the columns, so no column order is hard-coded.
            daoTemplate.insert(certs);
        } catch (Exception e) {
            throw new DAOException("保存撤销证书信息时数据库异常", e);
        }
    }

    /**
     * 获取过期的撤销证书
     *
     * @return List<RevokedCertDO> 过期的撤销证书列表
     */
    public List<RevokedCertDO> getExpiredCerts() {
        try {
            // Uses a strict < against the time of the call. These are exactly the rows the
            // after_time >= now() filter in the CRL queries below leaves out, so no row falls
            // between the two.
            Cnd cnd = Cnd.where("afterTime", "<", new Date());
            return daoTemplate.query(RevokedCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("获取过期的撤销证书列表时数据库异常", e);
        }
    }

    /**
     * 批量删除被撤销的证书
     *
     * @param revokeCerts 被撤销的证书列表
     */
    public void deleteBatch(List<RevokedCertDO> revokeCerts) {
        try {
            // Deletes one entity per call in list order. The first failure ends the loop, and rows
            // deleted before it are not restored by this method.
            for (int i = 0; i < revokeCerts.size(); i++) {
                daoTemplate.delete(revokeCerts.get(i));
            }
        } catch (Exception e) {
            throw new DAOException("批量删除过期的撤销证书时数据库异常", e);
        }
    }

    /**
     * 删除撤销的证书
     *
     * @param sn 证书的sn号
     */
    public void delete(String sn) {
        try {
            // Removes the row with this serial and also every row whose pair_cert_sn names it, so
            // paired rows that reference the certificate go too.
            String sql = "DELETE FROM revoked_cert WHERE sn=:sn OR pair_cert_sn=:sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn", sn);
            daoTemplate.executeSql(sql, params);
        } catch (Exception e) {
            throw new DAOException("删除撤销证书时数据库异常", e);
        }
    }

    /**
     * 获取需要密钥撤销通知的证书列表
     *
     * @return List<RevokedCertDO> 需要撤销密钥的证书信息
     */
    public List<RevokedCertDO> getPubKeyRevokeCerts() {
        try {
            // 获取公钥撤销通知未完成的证书
            return this.daoTemplate.query(RevokedCertDO.class, Cnd.where("type", "=", CertDO.CertTypeEnum.ENC.value).
                    and("isRevokeKey", "=", RevokedCertDO.IS_REVOKE_KEY.YES_REGOKE_KEY.value)
                    .and("keyRevokedStatus", "=", RevokedCertDO.KEY_REVOKE_STATUS.NO_KEY_REVOKE.value));
        } catch (Exception e) {
            throw new DAOException("获取密钥撤销通知的证书列表异常，", e);
        }
    }

    /**
     * 更新公钥撤销状态
     *
     * @param pubKeyRevokeCert 需要更新的公钥撤销状态的证书信息
     */
    public void updatePubKeyRevokeStatus(RevokedCertDO pubKeyRevokeCert) {
        try {
            MapSqlParameterSource paramSource = new MapSqlParameterSource().addValue("id", pubKeyRevokeCert.getId());
            // The status constant is concatenated into the SQL text while the id is bound. Only
            // the id of the passed object is read.
            String sql = "update revoked_cert set key_revoked_status=" + RevokedCertDO.KEY_REVOKE_STATUS.YES_KEY_REGOKE.value + " where id=:id";
            daoTemplate.update(sql, paramSource);
        } catch (Exception e) {
            throw new DAOException("更新证书密钥撤销状态异常", e);
        }
    }

    /**
     * 获取签发CRL所需的证书信息
     * @param alg            算法
     * @param thisUpdateDate 本次签发CRL的上次时间
     * @param begin 查询起始位置
     * @return 返回list所有的证书信息，list字段根据CrlBeanDo对象的属性名对应
     */
    public List<CrlBeanDo> getSnsForCrl(Integer alg, Date thisUpdateDate, int begin, int end) {
        // Returns one page of unexpired revocations for the algorithm, ordered by id so
        // consecutive pages neither overlap nor skip rows while the table is unchanged.
        try {
            // 拼接SQL
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM revoked_cert ")
                    .append("WHERE public_key_alg = :alg AND after_time >= now() ")
                    .append("AND gmt_create <= :time ")
                    .append("order by id limit ").append(begin+","+end+" ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", alg);
            parameterSource.addValue("time", thisUpdateDate);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发CRL所需的证书信息时数据库异常", e);
        }
    }

    /**
     * Returns the pair certificate serial and revoke-key flag of the row with this serial, as a
     * map keyed pairCertSn and isRevokeKey; the subquery picks that row's id. Exceptions here, as
     * in getCertBySn and getCertById, propagate without DAOException wrapping.
     */
    public Map<String, Object> getApplyKeySn(String sn) {
        String sql = "SELECT rc.pair_cert_sn pairCertSn, rc.is_revoke_key isRevokeKey FROM revoked_cert rc where rc.id = (SELECT rcert.id FROM revoked_cert rcert WHERE rcert.sn = :sn)";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("sn", sn);
        return daoTemplate.queryForMap(sql, parameterSource);
    }

    /**
     * 根据证书序列号查询证书
     */
    public RevokedCertDO getCertBySn(String sn) {
        // Matches on serial only, without the algorithm condition that getRevokeCertBySn adds.
        return (RevokedCertDO) this.daoTemplate.fetch(RevokedCertDO.class, Cnd.where("sn", "=", sn));
    }

    /**
     * 根据id查询被撤销的证书
     */
    public RevokedCertDO getCertById(long id) {
        return (RevokedCertDO) this.daoTemplate.fetch(RevokedCertDO.class, Cnd.where("id", "=", id));
    }

    /**
     * 批量更新冻结状态的证书为撤销
     *
     * @param revokeCerts 撤销证书列表
     */
    public void updateRevokeCertStatus(List<CertDO> revokeCerts, int revokeRease, Date revokeDate, String revokeNote, int keyRevokeStatus) {
        // Every listed id gets the same reason, date and key status. revokeDate goes into
        // gmt_create, which the CRL queries return as revocationDate and compare with the issue
        // time, so this date decides when the certificate can enter a CRL.
        try {
            // 拼接sql
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE revoked_cert SET revoke_reason = :revokeRease, gmt_create = :gmCreate, key_revoked_status =:keyRevokeStatus ");
            // The revoke_note clause and its parameter are both added only for a non-blank note,
            // keeping the SQL and every parameter source in step. A blank note leaves the stored
            // note unchanged.
            if(StringUtils.isNotBlank(revokeNote)) {
                sqlBuffer.append(",revoke_note =:revokeNote ");
            }
            sqlBuffer.append("WHERE id = :id");
            // 构建sql参数
            MapSqlParameterSource[] mapSqlParameterSources = new MapSqlParameterSource[revokeCerts.size()];
            MapSqlParameterSource mapSqlParameterSource = null;
            for (int i = 0; i < revokeCerts.size(); i++) {
                CertDO certDO = revokeCerts.get(i);
                mapSqlParameterSource = new MapSqlParameterSource();
                mapSqlParameterSource.addValue("id", certDO.getId());
                mapSqlParameterSource.addValue("revokeRease", revokeRease);
                mapSqlParameterSource.addValue("gmCreate", revokeDate);
                mapSqlParameterSource.addValue("keyRevokeStatus", keyRevokeStatus);
                if(StringUtils.isNotBlank(revokeNote)) {
                    mapSqlParameterSource.addValue("revokeNote", revokeNote);
                }
                mapSqlParameterSources[i] = mapSqlParameterSource;
            }
            // 更新数据
            daoTemplate.batch(sqlBuffer.toString(), mapSqlParameterSources);
        } catch (Exception e) {
            throw new DAOException("更新冻结状态的证书为撤销时数据库异常", e);
        }
    }

    /**
     * 删除证书
     *
     * @param signSn 证书的sn号
     * @param encSn 证书的sn号
     */
    public void delete(String signSn, String encSn) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            MapSqlParameterSource params = new MapSqlParameterSource();
            stringBuffer.append("DELETE FROM revoked_cert WHERE sn=:signSn ");
            // A blank encSn (null, empty or whitespace) limits the delete to signSn alone. Unlike
            // delete(String), pair_cert_sn is not matched.
            if(StringUtils.isNotBlank(encSn)) {
                stringBuffer.append("OR sn=:encSn ");
                params.addValue("encSn", encSn);
            }
            params.addValue("signSn", signSn);
            daoTemplate.executeSql(stringBuffer.toString(), params);
        } catch (Exception e) {
            throw new DAOException("删除证书信息时数据库异常", e);
        }
    }

    /**
     * 获取签发CRL所需的证书信息
     * @param baseAlgType            算法
     * @param thisUpdateTime 本次签发CRL的上次时间
     * @return 返回list所有的证书信息，list字段根据CrlBeanDo对象的属性名对应
     */
    public List<CrlBeanDo> queryCrlCertList(Integer baseAlgType, Date thisUpdateTime, Long crlTempId, Integer segmentNo) {
        try {
            // 拼接SQL
            StringBuffer sqlBuffer = new StringBuffer();
            // Reads one CRL segment: rows grouped under crlTempId and segmentNo, for the given
            // algorithm, not yet expired and recorded no later than thisUpdateTime. It uses the
            // same aliases CrlBeanDo expects.
            sqlBuffer.append("SELECT sn userCertificateSerial, revoke_reason reason, gmt_create revocationDate FROM revoked_cert ")
                    .append("WHERE  public_key_alg = :alg AND segment_no=:segmentNo AND crl_temp_id=:crlTempId  AND after_time >= now() AND gmt_create <= :thisUpdateTime ");
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("alg", baseAlgType);
            parameterSource.addValue("thisUpdateTime", thisUpdateTime);
            parameterSource.addValue("segmentNo", segmentNo);
            parameterSource.addValue("crlTempId", crlTempId);
            return daoTemplate.queryForList(sqlBuffer.toString(), parameterSource, (RowMapper) BeanPropertyRowMapper.newInstance(CrlBeanDo.class));
        } catch (Exception e) {
            throw new DAOException("获取签发CRL所需的证书信息时数据库异常", e);
        }
    }

    /**
     * 删除撤销的证书
     *
     * @param sn 证书的sn号
     */
    public void updateCrlTempIdAndSegmentNo(String sn, long crlTempId, int segmentNo) {
        try {
            String sql = "DELETE FROM revoked_cert WHERE sn=:sn OR pair_cert_sn=:sn";
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("sn", sn);
            daoTemplate.executeSql(sql, params);
        } catch (Exception e) {
            throw new DAOException("删除撤销证书时数据库异常", e);
        }
    }

    public List<RevokedCertDO> getCertsByTemplateId(long templateId) {
        try {
            // Combines template_id with a crl_temp_id condition against null.
            // updateCertCrlTempIdAndSegmentNo is what sets crl_temp_id on a row.
            Cnd cnd = Cnd.where("template_id", "=", templateId).and("crl_temp_id", "=", null);
            return daoTemplate.query(RevokedCertDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("查找某证书模板对应的用户证书", e);
        }
    }


    
    /**
     * Assigns one row, by id, to a CRL template and segment. These are the two values
     * queryCrlCertList filters on, so a row is read into a segment's CRL only after this update.
     */
    public void updateCertCrlTempIdAndSegmentNo(long certId, long crlTempId, int segmentNo) {
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("UPDATE revoked_cert SET crl_temp_id=:crlTempId ,segment_no =:segmentNo where id=:certId");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("crlTempId", crlTempId);
            params.addValue("segmentNo",segmentNo);
            params.addValue("certId", certId);
            daoTemplate.executeSql(sqlBuffer.toString(),params);
        } catch (Exception e) {
            throw new DAOException("更新证书状态时数据库异常", e);
        }
    }
}
