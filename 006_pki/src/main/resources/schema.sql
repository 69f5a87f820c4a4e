-- Web system (CAMS) schema, MariaDB/MySQL. Loaded at every start (spring.sql.init) and by the init wizard's
-- database step; tables are created only when missing, seed rows only when absent.

CREATE TABLE IF NOT EXISTS ca (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    base_dn VARCHAR(255),
    system_type INT,
    type INT,
    subject VARCHAR(512),
    issuer VARCHAR(512),
    sn VARCHAR(64),
    public_key_alg INT,
    sign_alg VARCHAR(64),
    is_current INT,
    cert TEXT,
    cert_chain TEXT,
    gmt_modified DATETIME,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS cert (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ca_cert_id BIGINT,
    card_no VARCHAR(128),
    card_Type INT,
    sn VARCHAR(64),
    subject VARCHAR(512),
    issuer VARCHAR(512),
    public_key_alg INT,
    private_key_size INT,
    not_before_time DATETIME,
    not_after_time DATETIME,
    sign_alg VARCHAR(64),
    type INT,
    pair_cert_id BIGINT,
    pair_cert_sn VARCHAR(64),
    status INT,
    revoke_reason INT,
    revoke_note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME,
    crl_num INT,
    ref_code VARCHAR(64),
    KEY idx_cert_sn (sn),
    KEY idx_cert_card_no (card_no)
);

CREATE TABLE IF NOT EXISTS cert_data (
    id BIGINT PRIMARY KEY,
    data TEXT,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS cert_sn (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS crl (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ca_cert_id BIGINT,
    name VARCHAR(128),
    sn VARCHAR(64),
    this_update_time DATETIME,
    new_update_time DATETIME,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS crl_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    crl_id BIGINT,
    data LONGTEXT,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS crl_sn (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    operator_name VARCHAR(128),
    operator_user_type VARCHAR(8),
    operator_id BIGINT,
    operator_type INT,
    client_ip VARCHAR(64),
    operator_content VARCHAR(2048),
    operator_result INT,
    operator_time DATETIME,
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS manager_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_name VARCHAR(128) NOT NULL UNIQUE,
    password VARCHAR(128),
    role_id BIGINT,
    card_no VARCHAR(128),
    gmt_create DATETIME,
    gmt_modified DATETIME
);
-- a database made when the column held a 64-character digest takes the salted hashes too
ALTER TABLE manager_user MODIFY password VARCHAR(128);

CREATE TABLE IF NOT EXISTS manager_cert (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ca_cert_id BIGINT,
    device_no VARCHAR(128),
    sn VARCHAR(64),
    subject VARCHAR(512),
    issuer VARCHAR(512),
    public_key_alg INT,
    private_key_size INT,
    not_before_time DATETIME,
    not_after_time DATETIME,
    sign_alg VARCHAR(64),
    cert_name VARCHAR(128),
    cert_data TEXT,
    status INT,
    revoke_reason INT,
    revoke_note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS manager_user_cert (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    manager_cert_id BIGINT,
    manager_user_id BIGINT,
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128) NOT NULL UNIQUE,
    note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS function (
    id BIGINT PRIMARY KEY,
    parent_id BIGINT,
    name VARCHAR(128),
    type INT,
    permission VARCHAR(64),
    permission_key VARCHAR(255),
    icon VARCHAR(64),
    link VARCHAR(255),
    sort INT,
    is_show INT
);

CREATE TABLE IF NOT EXISTS role_function (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    role_id BIGINT,
    function_id BIGINT
);

CREATE TABLE IF NOT EXISTS sub_ca (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ca_name VARCHAR(128),
    contact_name VARCHAR(64),
    contact_phone VARCHAR(32),
    contact_email VARCHAR(128),
    note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS sub_ca_cert (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    sub_ca_id BIGINT,
    ca_cert_id BIGINT,
    subject VARCHAR(512),
    issuer VARCHAR(512),
    sn VARCHAR(64),
    public_key_alg INT,
    sign_alg VARCHAR(64),
    not_before_time DATETIME,
    not_after_time DATETIME,
    data TEXT,
    status INT,
    revoke_reason INT,
    revoke_note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS summary_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    summary_time DATETIME,
    summary_date VARCHAR(8),
    summary_type INT,
    summary_sub_type VARCHAR(64),
    summary_count VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS summary_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    summary_date VARCHAR(8),
    summary_type INT,
    summary_sub_type VARCHAR(64),
    summary_count VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS template (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE,
    cert_pattern INT,
    type INT,
    key_alg INT,
    key_size INT,
    sign_alg VARCHAR(64),
    max_validity INT,
    note VARCHAR(255),
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS extension (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    oid VARCHAR(64),
    is_input INT
);

CREATE TABLE IF NOT EXISTS template_extension (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    template_id BIGINT,
    extension_id BIGINT,
    is_critical INT,
    value VARCHAR(255),
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS third_app_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_name VARCHAR(128),
    ip VARCHAR(64),
    contact_name VARCHAR(64),
    contact_phone VARCHAR(32),
    contact_email VARCHAR(128),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS third_app_info_cert (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    third_app_info_id BIGINT,
    ca_cert_id BIGINT,
    sign_sn VARCHAR(64),
    enc_sn VARCHAR(64),
    subject VARCHAR(512),
    issuer VARCHAR(512),
    public_key_alg INT,
    private_key_size INT,
    not_before_time DATETIME,
    not_after_time DATETIME,
    sign_alg VARCHAR(64),
    sign_cert_data TEXT,
    enc_cert_data TEXT,
    status INT,
    revoke_reason INT,
    revoke_note VARCHAR(255),
    gmt_modified DATETIME,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS user_cert (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_id BIGINT,
    user_id BIGINT,
    cert_id BIGINT,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS user_double_code (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT,
    cert_verify_code VARCHAR(60),
    is_use INT,
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS user_enc_private (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    ca_cert_id BIGINT,
    sn VARCHAR(64),
    subject VARCHAR(512),
    public_key_alg INT,
    private_key_size INT,
    not_before_time DATETIME,
    not_after_time DATETIME,
    private_date TEXT,
    status INT,
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS asy_cipher (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    public_key_alg INT,
    private_key_size INT,
    not_before_time DATETIME,
    not_after_time DATETIME,
    public_key_data TEXT,
    private_data TEXT,
    use_status INT,
    sign_sn VARCHAR(64),
    session_key VARCHAR(512),
    status INT,
    gmt_modified DATETIME,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS sym_cipher (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    key_size INT,
    key_data VARCHAR(512),
    use_status INT,
    gmt_modified DATETIME,
    gmt_create DATETIME
);

CREATE TABLE IF NOT EXISTS person_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(128),
    identity_no VARCHAR(64),
    phone VARCHAR(32),
    email VARCHAR(128),
    company_name VARCHAR(255),
    uid VARCHAR(64),
    note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS device_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_name VARCHAR(128),
    device_no VARCHAR(128),
    device_type INT,
    ip VARCHAR(64),
    dns_name VARCHAR(255),
    contact_name VARCHAR(64),
    contact_phone VARCHAR(32),
    contact_email VARCHAR(128),
    authority INT,
    uid VARCHAR(64),
    note VARCHAR(255),
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS dic (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    parent_code VARCHAR(64),
    code VARCHAR(64),
    name VARCHAR(128),
    note VARCHAR(255),
    status INT
);

CREATE TABLE IF NOT EXISTS xdja_log_audit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user VARCHAR(128),
    code VARCHAR(32),
    content VARCHAR(1024),
    result INT,
    time DATETIME
);

CREATE TABLE IF NOT EXISTS version (
    version BIGINT
);

CREATE TABLE IF NOT EXISTS vhsm_server_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    ip VARCHAR(64),
    port INT,
    status INT,
    gmt_create DATETIME,
    gmt_modified DATETIME
);

CREATE TABLE IF NOT EXISTS demo (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    note VARCHAR(255)
);

-- Super-admin role: the first administrator is given role 1 by the init wizard.
INSERT IGNORE INTO role (id, name, note) VALUES (1, '超级管理员', '拥有全部权限');

-- Functions (Shiro URL permissions) read when the Shiro filter chain is built; type 1 menu, 2 interface.
INSERT IGNORE INTO function (id, parent_id, name, type, permission, permission_key, sort, is_show) VALUES
    (1, NULL, '首页', 1, 'home', '/v1/home/**', 1, 1),
    (2, NULL, '用户管理', 1, 'user', '/v1/user/**', 2, 1),
    (3, NULL, '设备证书管理', 1, 'device', '/v1/userDeviceCertManager/**', 3, 1),
    (4, NULL, '证书管理', 1, 'cert', '/v1/certManager/**', 4, 1),
    (5, NULL, '下级CA管理', 1, 'subca', '/v1/subCa/**', 5, 1),
    (6, 5, '下级CA证书', 2, 'subca', '/v1/subCaCert/**', 6, 1),
    (7, NULL, '第三方应用', 1, 'thirdApp', '/v1/thirdApp/**', 7, 1),
    (8, NULL, '操作日志', 1, 'log', '/v1/operateLog/**', 8, 1),
    (9, 8, '操作日志导出', 2, 'log', '/v1/operateLogExport', 9, 1),
    (10, 8, '操作日志全量导出', 2, 'log', '/v1/exportLog', 10, 1),
    (11, NULL, '审计日志', 1, 'audit', '/v1/audit/**', 11, 1),
    (12, NULL, '系统管理', 1, 'system', '/v1/system/**', 12, 1),
    (13, 12, '恢复出厂设置', 2, 'system', '/v1/init/reInit', 13, 1),
    (14, NULL, 'VHSM服务器配置', 1, 'vhsm', '/v1/vhsmServer/**', 14, 1),
    (15, 12, '示例接口', 2, 'system', '/v1/test/**', 15, 2);

INSERT IGNORE INTO role_function (id, role_id, function_id) VALUES
    (1, 1, 1), (2, 1, 2), (3, 1, 3), (4, 1, 4), (5, 1, 5), (6, 1, 6), (7, 1, 7), (8, 1, 8),
    (9, 1, 9), (10, 1, 10), (11, 1, 11), (12, 1, 12), (13, 1, 13), (14, 1, 14), (15, 1, 15);

-- Certificate templates read by the open API (templateName) and before issuing; validity in years.
INSERT IGNORE INTO template (id, name, cert_pattern, type, key_alg, key_size, sign_alg, max_validity, note) VALUES
    (1, 'person_sm2', 2, 4, 2, 256, 'SM3WithSM2', 5, '个人用户SM2双证书'),
    (2, 'person_rsa', 2, 4, 1, 2048, 'SHA256WithRSA', 5, '个人用户RSA双证书'),
    (3, 'device_sm2', 2, 5, 2, 256, 'SM3WithSM2', 5, '设备用户SM2双证书'),
    (4, 'device_rsa', 2, 5, 1, 2048, 'SHA256WithRSA', 5, '设备用户RSA双证书'),
    (5, 'third_app_sm2', 2, 6, 2, 256, 'SM3WithSM2', 5, '第三方应用SM2双证书'),
    (6, 'third_app_rsa', 2, 6, 1, 2048, 'SHA256WithRSA', 5, '第三方应用RSA双证书');
