-- OCSP responder (081_service), MariaDB. Loaded at start (spring.sql.init).

-- CA certificates served: the issuer id hash (CalcIssuerIdHashUtil) of each CA certificate under every
-- supported digest (SHA-1, SHA-256, SM3), mapped to its issuer id hash under digest.algorithm.name
CREATE TABLE IF NOT EXISTS ca_cert_digest (
    issuer_id_hash     VARCHAR(128) NOT NULL,
    hash_algorithm     VARCHAR(64)  NOT NULL,
    ca_issuer_id_hash  VARCHAR(128) NOT NULL,
    PRIMARY KEY (issuer_id_hash)
);

-- certificate status pushed by the CA (PkixIssue type 4); issuer_id_hash under digest.algorithm.name,
-- cert_sn in hex; cert_status 0 good, 1 revoked, 2 unknown
CREATE TABLE IF NOT EXISTS cert_status (
    issuer_id_hash      VARCHAR(128) NOT NULL,
    cert_sn             VARCHAR(64)  NOT NULL,
    hash_algorithm      VARCHAR(64),
    issuer_name_hash    VARCHAR(128),
    issuer_pubkey_hash  VARCHAR(128),
    befor_time          DATETIME,
    end_time            DATETIME,
    cert_status         INT          NOT NULL,
    status_time         DATETIME,
    status_reason_code  INT,
    PRIMARY KEY (issuer_id_hash, cert_sn)
);
