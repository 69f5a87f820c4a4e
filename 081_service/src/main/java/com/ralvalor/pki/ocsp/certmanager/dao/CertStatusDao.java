/*
 * Stores and reads certificate status rows, along with a table that maps an issuer identifier
 * computed under any digest algorithm to the identifier under the system digest algorithm. Status
 * rows are written under the system-algorithm identifier plus the serial. Reads join through
 * ca_cert_digest, so a request built with any mapped algorithm reaches the same row. Both writes
 * are MySQL upserts: a repeated save rewrites the existing row instead of failing. Callers must
 * therefore resolve an identifier with getCaIssuerIdHash before saving a status, or the join will
 * never find it.
 */
package com.ralvalor.pki.ocsp.certmanager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ocsp.certmanager.service.model.CertStatusModel;

import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 证书状态及CA证书签发者标识的存取
 */
@Repository
public class CertStatusDao extends BaseJdbcDao {

    /**
     * 保存CA证书在某一摘要算法下的签发者标识，及其在系统摘要算法下的签发者标识
     */
    public int saveCaCertDigest(String issuerIdHash, String hashAlgorithm, String caIssuerIdHash) {
        // When the insert collides with an existing unique key, the same algorithm and target
        // identifier are rewritten. Recomputing the mappings for a CA that is already present
        // therefore leaves one row rather than raising an error.
        String sql = "INSERT INTO ca_cert_digest (issuer_id_hash, hash_algorithm, ca_issuer_id_hash) "
                + "VALUES (:issuerIdHash, :hashAlgorithm, :caIssuerIdHash) "
                + "ON DUPLICATE KEY UPDATE hash_algorithm = :hashAlgorithm, ca_issuer_id_hash = :caIssuerIdHash";
        return executeSql(sql, new MapSqlParameterSource("issuerIdHash", issuerIdHash)
                .addValue("hashAlgorithm", hashAlgorithm).addValue("caIssuerIdHash", caIssuerIdHash));
    }

    /**
     * 根据签发者标识（任一摘要算法）查询其在系统摘要算法下的签发者标识，非本服务的CA时返回null
     */
    public String getCaIssuerIdHash(String issuerIdHash) {
        String sql = "SELECT ca_issuer_id_hash FROM ca_cert_digest WHERE issuer_id_hash = :issuerIdHash";
        List<String> list = daoTemplate.queryColumnForList(sql,
                new MapSqlParameterSource("issuerIdHash", issuerIdHash), "ca_issuer_id_hash");
        // An empty result means the identifier belongs to no CA loaded into this service. Both the
        // responder and the push handler treat the resulting null as a refusal.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 保存证书状态，已有该证书时更新
     *
     * @param caIssuerIdHash 系统摘要算法下的签发者标识
     */
    public int saveCertStatus(String caIssuerIdHash, CertStatusModel model) {
        String sql = "INSERT INTO cert_status (issuer_id_hash, cert_sn, hash_algorithm, issuer_name_hash, issuer_pubkey_hash, "
                + "befor_time, end_time, cert_status, status_time, status_reason_code) VALUES (:issuerIdHash, :certSn, "
                + ":hashAlgorithm, :issuerNameHash, :issuerPubkeyHash, :beforTime, :endTime, :certStatus, :statusTime, "
                + ":statusReasonCode) ON DUPLICATE KEY UPDATE hash_algorithm = :hashAlgorithm, issuer_name_hash = :issuerNameHash, "
                + "issuer_pubkey_hash = :issuerPubkeyHash, befor_time = :beforTime, end_time = :endTime, "
                + "cert_status = :certStatus, status_time = :statusTime, status_reason_code = :statusReasonCode";
        // The issuer_id_hash column takes the resolved system-algorithm identifier, not the
        // identifier carried in the pushed certId. This lets requests made with different digest
        // algorithms share one row. The algorithm and name/key hashes stored alongside are not
        // read back by getCertStatus.
        return executeSql(sql, new MapSqlParameterSource("issuerIdHash", caIssuerIdHash)
                .addValue("certSn", model.getCertId().getCertSn())
                .addValue("hashAlgorithm", model.getCertId().getHashAlogorithm())
                .addValue("issuerNameHash", model.getCertId().getIssuerNameHash())
                .addValue("issuerPubkeyHash", model.getCertId().getIssuerPubkeyHash())
                .addValue("beforTime", model.getBeforTime())
                .addValue("endTime", model.getEndTime())
                .addValue("certStatus", model.getCertStatus())
                .addValue("statusTime", model.getStatusTime())
                .addValue("statusReasonCode", model.getStatusReasonCode()));
    }

    /**
     * 根据签发者标识（任一摘要算法）和证书序列号查询证书状态，无记录时返回null
     */
    public CertStatusModel getCertStatus(String issuerIdHash, String certSn) {
        // Example: a request's SHA-1 issuer identifier X has a ca_cert_digest row pointing to
        // system identifier Y. The status saved under Y with the same serial is then returned.
        String sql = "SELECT s.cert_status, s.status_time, s.status_reason_code FROM cert_status s "
                + "JOIN ca_cert_digest d ON s.issuer_id_hash = d.ca_issuer_id_hash "
                + "WHERE d.issuer_id_hash = :issuerIdHash AND s.cert_sn = :certSn";
        List<CertStatusModel> list = queryForList(sql,
                new MapSqlParameterSource("issuerIdHash", issuerIdHash).addValue("certSn", certSn), (rs, rowNum) -> {
                    CertStatusModel model = new CertStatusModel();
                    // ResultSet.getInt yields 0 for SQL NULL, so a missing status or reason code
                    // reads back as 0.
                    model.setCertStatus(rs.getInt("cert_status"));
                    model.setStatusTime(rs.getTimestamp("status_time"));
                    model.setStatusReasonCode(rs.getInt("status_reason_code"));
                    return model;
                });
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 删除证书有效期已过的证书状态
     */
    public int deleteExpireCertStatus(Date now) {
        // The comparison is strict, so a row whose end_time equals now stays. Rows with a NULL
        // end_time never satisfy the comparison and are not deleted.
        return executeSql("DELETE FROM cert_status WHERE end_time < :now", new MapSqlParameterSource("now", now));
    }
}
