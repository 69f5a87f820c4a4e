-- OAS schema (MariaDB), loaded at start by spring.sql.init; every statement may run again.

CREATE TABLE IF NOT EXISTS register_info (
    id           BIGINT       NOT NULL AUTO_INCREMENT,
    client_id    VARCHAR(64)  NOT NULL,
    client_name  VARCHAR(255) NOT NULL,
    grant_types  VARCHAR(64)  NULL,
    pub_key      VARCHAR(130) NULL COMMENT 'SM2 public key, hex x||y',
    description  VARCHAR(255) NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_client_id (client_id),
    UNIQUE KEY uk_client_name (client_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS jwk (
    id        BIGINT      NOT NULL AUTO_INCREMENT,
    client_id VARCHAR(64) NOT NULL,
    d         VARCHAR(64) NOT NULL COMMENT 'private scalar, base64url',
    x         VARCHAR(64) NOT NULL,
    y         VARCHAR(64) NOT NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_jwk_client_id (client_id)
) DEFAULT CHARSET = utf8mb4;
