-- CA服务数据库（MariaDB，库名 ca）：启动时执行（spring.sql.init），表已存在时不重建，种子数据已存在时不重复写入
-- 表结构取自各 @Table 实体及DAO中的SQL；种子数据为程序在任何人写入之前就要读取的行

CREATE TABLE IF NOT EXISTS `admin_role` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `manage_cert_id` BIGINT NULL,
    `role_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `archive_cert` (
    `id` BIGINT NOT NULL,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `is_revoke_key` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `status` INT NULL,
    `old_cert_id` BIGINT NULL,
    `key_revoked_status` INT NULL,
    `key_not_after_time` DATETIME NULL,
    `key_not_before_time` DATETIME NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `confirmation_status` INT NULL,
    `frozen_num` INT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `archive_log` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `operator_subject` VARCHAR(512) NULL,
    `operator_sn` VARCHAR(64) NULL,
    `operator_cert_id` BIGINT NULL,
    `operator_type` VARCHAR(32) NULL,
    `operate_client_ip` VARCHAR(64) NULL,
    `operate_content` TEXT NULL,
    `operate_modify_detail` TEXT NULL,
    `operate_result` INT NULL,
    `operate_sign` TEXT NULL,
    `gmt_create` DATETIME NULL,
    `is_audit` INT NULL,
    `is_verify` INT NULL,
    `audit_subject` VARCHAR(512) NULL,
    `audit_sn` VARCHAR(64) NULL,
    `audit_cert_id` BIGINT NULL,
    `audit_client_ip` VARCHAR(64) NULL,
    `audit_note` VARCHAR(1024) NULL,
    `audit_sign` TEXT NULL,
    `audit_time` DATETIME NULL,
    `server_cert_id` BIGINT NULL,
    `server_sign` TEXT NULL,
    `archive_time` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `arl` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `crl_name` VARCHAR(255) NULL,
    `crl_sn` VARCHAR(64) NULL,
    `this_update_time` DATETIME NULL,
    `next_update_time` DATETIME NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `arl_data` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `arl_id` BIGINT NULL,
    `data` LONGBLOB NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `audit_log` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `operator_subject` VARCHAR(512) NULL,
    `operator_type` VARCHAR(32) NULL,
    `operate_client_ip` VARCHAR(64) NULL,
    `operate_result` INT NULL,
    `is_audit` INT NULL,
    `gmt_create` DATETIME NULL,
    `operator_sn` VARCHAR(64) NULL,
    `operator_cert_id` BIGINT NULL,
    `operate_content` TEXT NULL,
    `operate_modify_detail` TEXT NULL,
    `operate_sign` TEXT NULL,
    `is_verify` INT NULL,
    `audit_subject` VARCHAR(512) NULL,
    `audit_sn` VARCHAR(64) NULL,
    `audit_cert_id` BIGINT NULL,
    `audit_client_ip` VARCHAR(64) NULL,
    `audit_note` VARCHAR(1024) NULL,
    `audit_sign` TEXT NULL,
    `audit_time` DATETIME NULL,
    `server_cert_id` BIGINT NULL,
    `server_sign` TEXT NULL,
    `ip` VARCHAR(255) NULL,
    `operate_object` VARCHAR(255) NULL,
    `operate_object_id` VARCHAR(255) NULL,
    `result` INT NULL,
    `business_data` TEXT NULL,
    `admin_sign` TEXT NULL,
    `note` VARCHAR(1024) NULL,
    `ca_server_cert_id` BIGINT NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ca` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name` VARCHAR(255) NULL,
    `base_dn` VARCHAR(512) NULL,
    `type` INT NULL,
    `key_alg` INT NULL,
    `issue_cert_type` INT NULL,
    `is_master` INT NULL,
    `level` INT NULL,
    `note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ca_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `subject` VARCHAR(512) NULL,
    `sn` VARCHAR(64) NULL,
    `ca_id` BIGINT NULL,
    `template_id` BIGINT NULL,
    `key_index` INT NULL,
    `key_pwd` VARCHAR(255) NULL,
    `issue` VARCHAR(255) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `sign_alg` VARCHAR(255) NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `status` INT NULL,
    `is_current` INT NULL,
    `cert` MEDIUMTEXT NULL,
    `cert_chain` MEDIUMTEXT NULL,
    `old_with_new_cert` MEDIUMTEXT NULL,
    `new_with_old_cert` MEDIUMTEXT NULL,
    `old_cert_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ca_server_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `manage_cert_id` BIGINT NULL,
    `is_current` INT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ca_sub_server_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `manage_cert_id` BIGINT NULL,
    `device_type` INT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cert` (
    `id` BIGINT NOT NULL,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `not_before_time` DATETIME NULL,
    `not_after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `status` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `confirmation_status` INT NULL,
    `old_cert_id` BIGINT NULL,
    `key_not_before_time` DATETIME NULL,
    `key_not_after_time` DATETIME NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `crl_temp_id` BIGINT NULL,
    `segment_no` VARCHAR(255) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    `frozen_num` INT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cert_data` (
    `id` BIGINT NOT NULL,
    `data` TEXT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cert_id` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 证书序列号从0x10000000起（CRL分段和KM任务号以此为基数）
CREATE TABLE IF NOT EXISTS `cert_sn` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB AUTO_INCREMENT=268435456 DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cert_status_sync` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `cert_id` BIGINT NULL,
    `manage_cert_id` BIGINT NULL,
    `cross_cert_id` BIGINT NULL,
    `sub_cert_id` BIGINT NULL,
    `root_cert_id` BIGINT NULL,
    `status` INT NULL,
    `revoke_reason` INT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `config_file` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `file_name` VARCHAR(64) NULL,
    `file_value` MEDIUMTEXT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crl` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `name` VARCHAR(255) NULL,
    `sn` VARCHAR(64) NULL,
    `this_update_time` DATETIME NULL,
    `next_update_time` DATETIME NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    `crl_temp_id` BIGINT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crl_data` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `crl_id` BIGINT NULL,
    `data` LONGBLOB NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crl_extension` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `exten_name` VARCHAR(255) NULL,
    `exten_oid` VARCHAR(255) NULL,
    `default_critical` INT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crl_sn` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crl_template` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `crl_temp_name` VARCHAR(255) NULL,
    `ca_id` BIGINT NULL,
    `issuer_dn` VARCHAR(512) NULL,
    `crl_max_cert_number` BIGINT NULL,
    `crl_period` INT NULL,
    `drl_period` INT NULL,
    `crl_sign_alg` VARCHAR(255) NULL,
    `query_type` INT NULL,
    `crl_status` INT NULL,
    `crl_temp_desc` VARCHAR(1024) NULL,
    `cert_count` INT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crl_template_extension` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `crl_temp_id` BIGINT NULL,
    `crl_exten_id` BIGINT NULL,
    `is_critical` INT NULL,
    `exten_value` TEXT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cross_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `subject` VARCHAR(512) NULL,
    `sn` VARCHAR(64) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `sign_alg` VARCHAR(255) NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `status` INT NULL,
    `data` TEXT NULL,
    `template_id` BIGINT NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customize_extension` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `customize_exten_name` VARCHAR(255) NULL,
    `customize_exten_oid` VARCHAR(255) NULL,
    `encode_type` INT NULL,
    `use_status` INT NULL,
    `customize_exten_desc` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `delta_crl` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `crl_id` BIGINT NULL,
    `name` VARCHAR(255) NULL,
    `sn` VARCHAR(64) NULL,
    `this_update_time` DATETIME NULL,
    `next_update_time` DATETIME NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    `crl_temp_id` BIGINT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `delta_crl_data` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `delta_crl_id` BIGINT NULL,
    `data` LONGBLOB NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `delta_revoked_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `gmt_create` DATETIME NULL,
    `key_alg` INT NULL,
    `revoke_reason` INT NULL,
    `crl_temp_id` BIGINT NULL,
    `segment_no` VARCHAR(255) NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dic` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `parent_code` VARCHAR(64) NULL,
    `code` VARCHAR(64) NULL,
    `name` VARCHAR(128) NULL,
    `sort` INT NULL,
    `status` INT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `extension` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name` VARCHAR(255) NULL,
    `extn_id` VARCHAR(255) NULL,
    `is_input` INT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `function` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name` VARCHAR(255) NULL,
    `obj_name` VARCHAR(255) NULL,
    `icon` VARCHAR(255) NULL,
    `permission_key` VARCHAR(255) NULL,
    `parent_id` BIGINT NULL,
    `link` VARCHAR(255) NULL,
    `order_num` INT NULL,
    `is_show` INT NULL,
    `status` INT NULL,
    `permission` VARCHAR(255) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `license` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `file_name` VARCHAR(128) NULL,
    `file_hash` VARCHAR(64) NULL,
    `begin_time` DATETIME NULL,
    `end_time` DATETIME NULL,
    `max_cert_count` INT NULL,
    `device_sn` VARCHAR(64) NULL,
    `is_current` INT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `manage_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `status` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `confirmation_status` INT NULL,
    `old_cert_id` BIGINT NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `manage_cert_data` (
    `id` BIGINT NOT NULL,
    `data` TEXT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `manager_cert_id` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `not_confirm_cert_sync` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `cert_id` BIGINT NULL,
    `manage_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `outdate_cert` (
    `id` BIGINT NOT NULL,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `is_revoke_key` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `old_cert_id` BIGINT NULL,
    `key_revoked_status` INT NULL,
    `key_not_after_time` DATETIME NULL,
    `key_not_before_time` DATETIME NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    `confirmation_status` INT NULL,
    `frozen_num` INT NULL,
    `status` INT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `outdate_manage_cert` (
    `id` BIGINT NOT NULL,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `status` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `confirmation_status` INT NULL,
    `old_cert_id` BIGINT NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `outer_cross_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_cert_id` BIGINT NULL,
    `subject` VARCHAR(512) NULL,
    `sn` VARCHAR(64) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `sign_alg` VARCHAR(255) NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `data` TEXT NULL,
    `cert_chain` MEDIUMTEXT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `period_audit_log` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `sign_period_start` DATETIME NULL,
    `sign_period_end` DATETIME NULL,
    `server_cert_id` BIGINT NULL,
    `server_subject` VARCHAR(512) NULL,
    `operate_result` INT NULL,
    `audit_log_sign` TEXT NULL,
    `server_operator_sign` TEXT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `period_audit_log_relation` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `period_log_id` BIGINT NULL,
    `audit_log_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `publish_cert_sync` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `cert_id` BIGINT NULL,
    `manage_cert_id` BIGINT NULL,
    `ca_cert_id` BIGINT NULL,
    `cross_cert_id` BIGINT NULL,
    `outer_cross_cert_id` BIGINT NULL,
    `sub_ca_id` BIGINT NULL,
    `issue_cert_type` INT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ra` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name` VARCHAR(128) NULL,
    `ip` VARCHAR(79) NULL,
    `base_dn` VARCHAR(512) NULL,
    `note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ra_admin_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ra_id` BIGINT NULL,
    `role_type` BIGINT NULL,
    `manage_cert_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ra_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ra_id` BIGINT NULL,
    `cert_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ra_server_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ra_id` BIGINT NULL,
    `manage_cert_id` BIGINT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ra_template` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ra_id` BIGINT NULL,
    `template_id` BIGINT NULL,
    `status` INT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `revoked_cert` (
    `id` BIGINT NOT NULL,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `is_revoke_key` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `old_cert_id` BIGINT NULL,
    `key_revoked_status` INT NULL,
    `key_not_before_time` DATETIME NULL,
    `key_not_after_time` DATETIME NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `crl_temp_id` BIGINT NULL,
    `segment_no` VARCHAR(255) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    `confirmation_status` INT NULL,
    `frozen_num` INT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `revoked_manage_cert` (
    `id` BIGINT NOT NULL,
    `ca_cert_id` BIGINT NULL,
    `sn` VARCHAR(64) NULL,
    `subject` VARCHAR(512) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `sign_alg` VARCHAR(255) NULL,
    `type` INT NULL,
    `template_id` BIGINT NULL,
    `pair_cert_id` BIGINT NULL,
    `pair_cert_sn` VARCHAR(64) NULL,
    `confirmation_status` INT NULL,
    `old_cert_id` BIGINT NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
ALTER TABLE `revoked_manage_cert` DROP COLUMN IF EXISTS `status`;

CREATE TABLE IF NOT EXISTS `role` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name` VARCHAR(64) NULL,
    `type` INT NULL,
    `note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sub_ca` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_id` BIGINT NULL,
    `name` VARCHAR(255) NULL,
    `organization_name` VARCHAR(255) NULL,
    `link_main` VARCHAR(255) NULL,
    `mobile` VARCHAR(255) NULL,
    `email` VARCHAR(255) NULL,
    `note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sub_ca_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `sub_ca_id` BIGINT NULL,
    `ca_cert_id` BIGINT NULL,
    `subject` VARCHAR(512) NULL,
    `sn` VARCHAR(64) NULL,
    `issuer` VARCHAR(512) NULL,
    `public_key_alg` INT NULL,
    `private_key_size` INT NULL,
    `sign_alg` VARCHAR(255) NULL,
    `before_time` DATETIME NULL,
    `after_time` DATETIME NULL,
    `status` INT NULL,
    `template_id` BIGINT NULL,
    `revoke_reason` INT NULL,
    `revoke_note` VARCHAR(1024) NULL,
    `data` TEXT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `template` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `ca_id` BIGINT NULL,
    `code` VARCHAR(255) NULL,
    `name` VARCHAR(255) NULL,
    `cert_patterm` INT NULL,
    `key_alg` INT NULL,
    `key_size` INT NULL,
    `sign_alg` VARCHAR(255) NULL,
    `key_location` INT NULL,
    `max_validity` INT NULL,
    `issuer_dn` VARCHAR(512) NULL,
    `type` INT NULL,
    `is_inner` INT NULL,
    `status` INT NULL,
    `note` VARCHAR(1024) NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    `open_crl` INT NULL,
    `crl_temp_id` BIGINT NULL,
    `customize_dn` VARCHAR(512) NULL,
    `issue_cert_type` INT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `template_code` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `template_customize_extension` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `template_id` BIGINT NULL,
    `customize_exten_id` BIGINT NULL,
    `is_critical` INT NULL,
    `is_client` INT NULL,
    `is_request` INT NULL,
    `value` TEXT NULL,
    `gmt_create` DATETIME NULL,
    `gmt_modified` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `template_extension` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `template_id` BIGINT NULL,
    `extension_id` BIGINT NULL,
    `is_critical` INT NULL,
    `value` TEXT NULL,
    `gmt_create` DATETIME NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `template_user_cert` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `sn` VARCHAR(64) NULL,
    `open_crl` INT NULL,
    `template_id` BIGINT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `auditor_operate_log` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `audit_subject` VARCHAR(512) NULL,
    `audit_type` VARCHAR(64) NULL,
    `audit_content` TEXT NULL,
    `audit_client_ip` VARCHAR(64) NULL,
    `audit_time` DATETIME NULL,
    `audit_result` INT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `role_function` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `role_id` BIGINT NULL,
    `function_id` BIGINT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------- 种子数据
-- 管理员角色（RoleTypeEnum）
INSERT IGNORE INTO `role` (`id`, `name`, `type`, `note`, `gmt_create`) VALUES
    (1, '超级管理员', 1, '超级管理员', NOW()),
    (2, '业务管理员', 2, '业务管理员', NOW()),
    (3, '业务操作员', 3, '业务操作员', NOW()),
    (4, '审计管理员', 4, '审计管理员', NOW()),
    (5, '审计员', 5, '审计员', NOW());
-- 权限菜单：permission_key 为受保护的请求路径（Shiro 按 id 顺序匹配，较具体的路径在前），permission 为所需权限
INSERT IGNORE INTO `function` (`id`, `name`, `obj_name`, `permission_key`, `parent_id`, `order_num`, `is_show`, `status`, `permission`, `gmt_create`) VALUES
    (1, '系统管理', 'systemManage', NULL, 0, 1, 1, 1, NULL, NOW()),
    (2, '系统配置', 'systemConfig', '/v1/config/**', 1, 1, 1, 1, 'system:config', NOW()),
    (3, 'KM配置', 'kmConfig', '/v1/system/**', 1, 2, 1, 1, 'system:config', NOW()),
    (4, '许可信息', 'licenseInfo', '/v1/license/**', 1, 3, 1, 1, 'system:license', NOW()),
    (5, '本地CA', 'localCa', '/v1/cert/ca/**', 1, 4, 1, 1, 'ca:local', NOW()),
    (6, '根CA证书', 'rootCa', '/v1/cert/rootca', 1, 5, 1, 1, 'ca:local', NOW()),
    (7, '下级CA证书', 'subCaCert', '/v1/cert/subca/**', 1, 6, 1, 1, 'ca:local', NOW()),
    (8, '超级管理员证书', 'superAdmin', '/v1/superadmin/**', 1, 7, 1, 1, 'admin:super', NOW()),
    (9, '业务管理员证书', 'businessManager', '/v1/businessManager/**', 1, 8, 1, 1, 'admin:business', NOW()),
    (10, '业务操作员证书', 'operaterManager', '/v1/operaterManager/**', 1, 9, 1, 1, 'admin:business', NOW()),
    (11, 'CA服务器证书', 'caServer', '/v1/ca/server/**', 1, 10, 1, 1, 'admin:server', NOW()),
    (12, '当前CA服务器证书', 'currentCaServer', '/v1/ca/currentServer/**', 1, 11, 1, 1, 'admin:server', NOW()),
    (20, '业务管理', 'businessManage', NULL, 0, 2, 1, 1, NULL, NOW()),
    (21, 'RA证书', 'raCert', '/v1/ra/cert/**', 20, 1, 1, 1, 'business:cert', NOW()),
    (22, 'RA管理', 'raManage', '/v1/ra/**', 20, 2, 1, 1, 'business:ra', NOW()),
    (23, 'CA基本DN', 'caBaseDn', '/v1/ca/baseDn', 20, 3, 1, 1, 'business:ra', NOW()),
    (24, '模板管理', 'templateManage', '/v1/template/**', 20, 4, 1, 1, 'business:template', NOW()),
    (25, '模板基本DN', 'templateBaseDn', '/v1/ca/basedn', 20, 5, 1, 1, 'business:template', NOW()),
    (26, '自定义扩展项', 'customizeExtension', '/v1/customize/**', 20, 6, 1, 1, 'business:template', NOW()),
    (27, 'CRL模板', 'crlTemplate', '/v1/crltemplate/**', 20, 7, 1, 1, 'business:crl', NOW()),
    (28, '用户CA', 'userCa', '/v1/userca/**', 20, 8, 1, 1, 'business:ca', NOW()),
    (29, '下级CA', 'subCa', '/v1/subCa/**', 20, 9, 1, 1, 'business:ca', NOW()),
    (30, '下级CA证书', 'subCaCertList', '/v1/subCaCert/**', 20, 10, 1, 1, 'business:ca', NOW()),
    (31, '交叉证书', 'crossCa', '/v1/crossCA/**', 20, 11, 1, 1, 'business:ca', NOW()),
    (32, '外部交叉证书', 'outCrossCa', '/v1/outCrossCA/**', 20, 12, 1, 1, 'business:ca', NOW()),
    (33, '子系统证书', 'subSystem', '/v1/subSystem/**', 20, 13, 1, 1, 'business:subsystem', NOW()),
    (34, '子系统证书签发', 'subSystemCert', '/v1/ca/subSystem/**', 20, 14, 1, 1, 'business:subsystem', NOW()),
    (35, '用户证书', 'userCert', '/v1/userCert/**', 20, 15, 1, 1, 'business:cert', NOW()),
    (36, '证书归档', 'archiveCert', '/v1/user/cert/**', 20, 16, 1, 1, 'business:cert', NOW()),
    (37, '证书管理', 'certManage', '/v1/cert/**', 20, 17, 1, 1, 'business:cert', NOW()),
    (38, '统计', 'statistics', '/v1/statistics/**', 20, 18, 1, 1, 'business:statistics', NOW()),
    (40, '审计管理', 'auditManage', NULL, 0, 3, 1, 1, NULL, NOW()),
    (41, '审计员操作日志', 'auditorLog', '/v1/auditor/log/**', 40, 1, 1, 1, 'audit:auditorLog', NOW()),
    (42, '审计管理员证书', 'auditAdmin', '/v1/auditadmin/**', 40, 2, 1, 1, 'audit:admin', NOW()),
    (43, '审计员证书', 'auditor', '/v1/auditor/**', 40, 3, 1, 1, 'audit:auditor', NOW()),
    (50, '日志审计', 'audit', NULL, 0, 4, 1, 1, NULL, NOW()),
    (51, '审计日志', 'auditLog', '/v1/auditlog/**', 50, 1, 1, 1, 'audit:log', NOW()),
    (52, '周期审计', 'periodLog', '/v1/periodlog/**', 50, 2, 1, 1, 'audit:log', NOW()),
    (53, '归档配置', 'archiveConfig', '/v1/archiveconfig/**', 50, 3, 1, 1, 'audit:archive', NOW());
-- 角色拥有的菜单
INSERT IGNORE INTO `role_function` (`id`, `role_id`, `function_id`) VALUES
    (1, 1, 1),
    (2, 1, 2),
    (3, 1, 3),
    (4, 1, 4),
    (5, 1, 5),
    (6, 1, 6),
    (7, 1, 7),
    (8, 1, 8),
    (9, 1, 9),
    (10, 1, 10),
    (11, 1, 11),
    (12, 1, 12),
    (13, 2, 20),
    (14, 2, 21),
    (15, 2, 22),
    (16, 2, 23),
    (17, 2, 24),
    (18, 2, 25),
    (19, 2, 26),
    (20, 2, 27),
    (21, 2, 28),
    (22, 2, 29),
    (23, 2, 30),
    (24, 2, 31),
    (25, 2, 32),
    (26, 2, 33),
    (27, 2, 34),
    (28, 2, 35),
    (29, 2, 36),
    (30, 2, 37),
    (31, 2, 38),
    (32, 3, 20),
    (33, 3, 21),
    (34, 3, 35),
    (35, 3, 36),
    (36, 3, 37),
    (37, 3, 38),
    (38, 4, 40),
    (39, 4, 41),
    (40, 4, 42),
    (41, 4, 43),
    (42, 5, 50),
    (43, 5, 51),
    (44, 5, 52),
    (45, 5, 53);
-- 字典：证书状态、密码机类型、子系统设备类型、签名算法
INSERT IGNORE INTO `dic` (`id`, `parent_code`, `code`, `name`, `sort`, `status`) VALUES
    (1, 'certStatus', '1', '正常', 1, 1),
    (2, 'certStatus', '2', '冻结', 2, 1),
    (3, 'certStatus', '3', '撤销', 3, 1),
    (4, 'certStatus', '4', '过期', 4, 1),
    (5, 'hsmType', '1', '示例科技服务器密码机', 5, 1),
    (6, 'hsmType', '2', '三未信安密码机', 6, 1),
    (7, 'deviceType', '1', 'LDAP服务器', 7, 1),
    (8, 'deviceType', '2', 'OCSP服务器', 8, 1),
    (9, 'deviceType', '3', 'KM保密设备', 9, 1),
    (10, 'deviceType', '4', 'KM应用签名', 10, 1),
    (11, 'deviceType', '5', 'KM服务器证书', 11, 1),
    (12, 'deviceType', '6', 'KM系统管理员', 12, 1),
    (13, 'deviceType', '7', 'OCSP应用签名', 13, 1),
    (14, 'signAlg', '1', 'SM3WithSM2', 14, 1),
    (15, 'signAlg', '4', 'SHA256WithECDSA', 15, 1),
    (16, 'signAlgRsa', '2', 'SHA1WithRSA', 16, 1),
    (17, 'signAlgRsa', '3', 'SHA256WithRSA', 17, 1);
-- 证书扩展项（is_input：1 签发时由申请者输入，2 由模板或CA给出）
INSERT IGNORE INTO `extension` (`id`, `name`, `extn_id`, `is_input`, `gmt_create`) VALUES
    (1, '密钥用法', '2.5.29.15', 2, NOW()),
    (2, '基本限制', '2.5.29.19', 2, NOW()),
    (3, 'CRL发布点', '2.5.29.31', 2, NOW()),
    (4, '授权密钥标识符', '2.5.29.35', 2, NOW()),
    (5, '使用者密钥标识符', '2.5.29.14', 2, NOW()),
    (6, '扩展密钥用法', '2.5.29.37', 2, NOW()),
    (7, '授权信息访问', '1.3.6.1.5.5.7.1.1', 2, NOW()),
    (8, '使用者信息访问', '1.3.6.1.5.5.7.1.11', 2, NOW()),
    (9, '最新CRL', '2.5.29.46', 2, NOW()),
    (10, '私钥使用期', '2.5.29.16', 2, NOW()),
    (11, '使用者可选名称', '2.5.29.17', 1, NOW()),
    (12, '颁发者可选名称', '2.5.29.18', 2, NOW()),
    (13, '使用者目录属性', '2.5.29.9', 2, NOW()),
    (14, '策略映射', '2.5.29.33', 2, NOW()),
    (15, '证书策略', '2.5.29.32', 2, NOW()),
    (16, '名称限制', '2.5.29.30', 2, NOW()),
    (17, '策略限制', '2.5.29.36', 2, NOW()),
    (18, '禁止任意策略', '2.5.29.54', 2, NOW()),
    (19, '个人身份标识码', '1.2.156.10260.4.1.1', 1, NOW()),
    (20, '个人社会保险号', '1.2.156.10260.4.1.2', 1, NOW()),
    (21, '企业工商注册号', '1.2.156.10260.4.1.3', 1, NOW()),
    (22, '企业组织机构代码', '1.2.156.10260.4.1.4', 1, NOW()),
    (23, '企业税号', '1.2.156.10260.4.1.5', 1, NOW());
-- CRL扩展项（default_critical：1 关键，0 非关键）
INSERT IGNORE INTO `crl_extension` (`id`, `exten_name`, `exten_oid`, `default_critical`, `gmt_create`) VALUES
    (1, '授权密钥标识符', '2.5.29.35', 0, NOW()),
    (2, '颁发者可选名称', '2.5.29.18', 0, NOW()),
    (3, 'CRL号', '2.5.29.20', 0, NOW()),
    (4, '增量CRL指示符', '2.5.29.27', 1, NOW()),
    (5, '颁发分布点', '2.5.29.28', 1, NOW()),
    (6, '最新CRL', '2.5.29.46', 0, NOW());
-- 内置证书模板（is_inner=2，status=2 正常）：按模板类型和密钥算法（1 RSA，2 SM2，3 NIST P-256）取用；issue_cert_type=1 发布到LDAP
INSERT IGNORE INTO `template` (`id`, `code`, `name`, `cert_patterm`, `key_alg`, `key_size`, `sign_alg`, `max_validity`, `type`, `is_inner`, `status`, `open_crl`, `issue_cert_type`, `gmt_create`) VALUES
    (1, 'INNER_ROOT_RSA', 'RSA根CA证书内置模板', 1, 1, 2048, '3', 7300, 4, 2, 2, 0, 1, NOW()),
    (2, 'INNER_ROOT_SM2', 'SM2根CA证书内置模板', 1, 2, 256, '1', 7300, 4, 2, 2, 0, 1, NOW()),
    (3, 'INNER_ROOT_NIST', 'NIST根CA证书内置模板', 1, 3, 256, '4', 7300, 4, 2, 2, 0, 1, NOW()),
    (4, 'INNER_MANAGER_RSA', 'RSA管理员证书内置模板', 1, 1, 2048, '3', 3650, 5, 2, 2, 0, 1, NOW()),
    (5, 'INNER_MANAGER_SM2', 'SM2管理员证书内置模板', 1, 2, 256, '1', 3650, 5, 2, 2, 0, 1, NOW()),
    (6, 'INNER_MANAGER_NIST', 'NIST管理员证书内置模板', 1, 3, 256, '4', 3650, 5, 2, 2, 0, 1, NOW()),
    (7, 'INNER_SERVER_RSA', 'RSA服务器证书内置模板', 1, 1, 2048, '3', 3650, 6, 2, 2, 0, 1, NOW()),
    (8, 'INNER_SERVER_SM2', 'SM2服务器证书内置模板', 1, 2, 256, '1', 3650, 6, 2, 2, 0, 1, NOW()),
    (9, 'INNER_SERVER_NIST', 'NIST服务器证书内置模板', 1, 3, 256, '4', 3650, 6, 2, 2, 0, 1, NOW()),
    (10, 'INNER_LDAP_RSA', 'RSALDAP服务器证书内置模板', 1, 1, 2048, '3', 3650, 7, 2, 2, 0, 1, NOW()),
    (11, 'INNER_LDAP_SM2', 'SM2LDAP服务器证书内置模板', 1, 2, 256, '1', 3650, 7, 2, 2, 0, 1, NOW()),
    (12, 'INNER_LDAP_NIST', 'NISTLDAP服务器证书内置模板', 1, 3, 256, '4', 3650, 7, 2, 2, 0, 1, NOW()),
    (13, 'INNER_OCSP_RSA', 'RSAOCSP服务器证书内置模板', 1, 1, 2048, '3', 3650, 8, 2, 2, 0, 1, NOW()),
    (14, 'INNER_OCSP_SM2', 'SM2OCSP服务器证书内置模板', 1, 2, 256, '1', 3650, 8, 2, 2, 0, 1, NOW()),
    (15, 'INNER_OCSP_NIST', 'NISTOCSP服务器证书内置模板', 1, 3, 256, '4', 3650, 8, 2, 2, 0, 1, NOW()),
    (16, 'INNER_KM_RSA', 'RSAKM服务器证书内置模板', 1, 1, 2048, '3', 3650, 9, 2, 2, 0, 1, NOW()),
    (17, 'INNER_KM_SM2', 'SM2KM服务器证书内置模板', 1, 2, 256, '1', 3650, 9, 2, 2, 0, 1, NOW()),
    (18, 'INNER_KM_NIST', 'NISTKM服务器证书内置模板', 1, 3, 256, '4', 3650, 9, 2, 2, 0, 1, NOW()),
    (19, 'INNER_OCSPSIGN_RSA', 'RSAOCSP应用签名证书内置模板', 1, 1, 2048, '3', 3650, 11, 2, 2, 0, 1, NOW()),
    (20, 'INNER_OCSPSIGN_SM2', 'SM2OCSP应用签名证书内置模板', 1, 2, 256, '1', 3650, 11, 2, 2, 0, 1, NOW()),
    (21, 'INNER_OCSPSIGN_NIST', 'NISTOCSP应用签名证书内置模板', 1, 3, 256, '4', 3650, 11, 2, 2, 0, 1, NOW());
-- 内置模板的扩展项（is_critical：1 关键，2 非关键；密钥用法值为 签名证书用法#加密证书用法）
INSERT IGNORE INTO `template_extension` (`id`, `template_id`, `extension_id`, `is_critical`, `value`, `gmt_create`) VALUES
    (1, 1, 2, 1, '1', NOW()),
    (2, 1, 1, 1, '5,6#5,6', NOW()),
    (3, 1, 5, 2, '', NOW()),
    (4, 2, 2, 1, '1', NOW()),
    (5, 2, 1, 1, '5,6#5,6', NOW()),
    (6, 2, 5, 2, '', NOW()),
    (7, 3, 2, 1, '1', NOW()),
    (8, 3, 1, 1, '5,6#5,6', NOW()),
    (9, 3, 5, 2, '', NOW()),
    (10, 4, 2, 2, '2', NOW()),
    (11, 4, 1, 1, '0,1#2,3,4', NOW()),
    (12, 4, 4, 2, '', NOW()),
    (13, 4, 5, 2, '', NOW()),
    (14, 4, 3, 2, '', NOW()),
    (15, 4, 6, 2, '1.3.6.1.5.5.7.3.2', NOW()),
    (16, 5, 2, 2, '2', NOW()),
    (17, 5, 1, 1, '0,1#2,3,4', NOW()),
    (18, 5, 4, 2, '', NOW()),
    (19, 5, 5, 2, '', NOW()),
    (20, 5, 3, 2, '', NOW()),
    (21, 5, 6, 2, '1.3.6.1.5.5.7.3.2', NOW()),
    (22, 6, 2, 2, '2', NOW()),
    (23, 6, 1, 1, '0,1#2,3,4', NOW()),
    (24, 6, 4, 2, '', NOW()),
    (25, 6, 5, 2, '', NOW()),
    (26, 6, 3, 2, '', NOW()),
    (27, 6, 6, 2, '1.3.6.1.5.5.7.3.2', NOW()),
    (28, 7, 2, 2, '2', NOW()),
    (29, 7, 1, 1, '0,1#2,3,4', NOW()),
    (30, 7, 4, 2, '', NOW()),
    (31, 7, 5, 2, '', NOW()),
    (32, 7, 3, 2, '', NOW()),
    (33, 7, 11, 2, '', NOW()),
    (34, 7, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (35, 8, 2, 2, '2', NOW()),
    (36, 8, 1, 1, '0,1#2,3,4', NOW()),
    (37, 8, 4, 2, '', NOW()),
    (38, 8, 5, 2, '', NOW()),
    (39, 8, 3, 2, '', NOW()),
    (40, 8, 11, 2, '', NOW()),
    (41, 8, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (42, 9, 2, 2, '2', NOW()),
    (43, 9, 1, 1, '0,1#2,3,4', NOW()),
    (44, 9, 4, 2, '', NOW()),
    (45, 9, 5, 2, '', NOW()),
    (46, 9, 3, 2, '', NOW()),
    (47, 9, 11, 2, '', NOW()),
    (48, 9, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (49, 10, 2, 2, '2', NOW()),
    (50, 10, 1, 1, '0,1#2,3,4', NOW()),
    (51, 10, 4, 2, '', NOW()),
    (52, 10, 5, 2, '', NOW()),
    (53, 10, 3, 2, '', NOW()),
    (54, 10, 11, 2, '', NOW()),
    (55, 10, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (56, 11, 2, 2, '2', NOW()),
    (57, 11, 1, 1, '0,1#2,3,4', NOW()),
    (58, 11, 4, 2, '', NOW()),
    (59, 11, 5, 2, '', NOW()),
    (60, 11, 3, 2, '', NOW()),
    (61, 11, 11, 2, '', NOW()),
    (62, 11, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (63, 12, 2, 2, '2', NOW()),
    (64, 12, 1, 1, '0,1#2,3,4', NOW()),
    (65, 12, 4, 2, '', NOW()),
    (66, 12, 5, 2, '', NOW()),
    (67, 12, 3, 2, '', NOW()),
    (68, 12, 11, 2, '', NOW()),
    (69, 12, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (70, 13, 2, 2, '2', NOW()),
    (71, 13, 1, 1, '0,1#2,3,4', NOW()),
    (72, 13, 4, 2, '', NOW()),
    (73, 13, 5, 2, '', NOW()),
    (74, 13, 3, 2, '', NOW()),
    (75, 13, 11, 2, '', NOW()),
    (76, 13, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.9', NOW()),
    (77, 14, 2, 2, '2', NOW()),
    (78, 14, 1, 1, '0,1#2,3,4', NOW()),
    (79, 14, 4, 2, '', NOW()),
    (80, 14, 5, 2, '', NOW()),
    (81, 14, 3, 2, '', NOW()),
    (82, 14, 11, 2, '', NOW()),
    (83, 14, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.9', NOW()),
    (84, 15, 2, 2, '2', NOW()),
    (85, 15, 1, 1, '0,1#2,3,4', NOW()),
    (86, 15, 4, 2, '', NOW()),
    (87, 15, 5, 2, '', NOW()),
    (88, 15, 3, 2, '', NOW()),
    (89, 15, 11, 2, '', NOW()),
    (90, 15, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.9', NOW()),
    (91, 16, 2, 2, '2', NOW()),
    (92, 16, 1, 1, '0,1#2,3,4', NOW()),
    (93, 16, 4, 2, '', NOW()),
    (94, 16, 5, 2, '', NOW()),
    (95, 16, 3, 2, '', NOW()),
    (96, 16, 11, 2, '', NOW()),
    (97, 16, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (98, 17, 2, 2, '2', NOW()),
    (99, 17, 1, 1, '0,1#2,3,4', NOW()),
    (100, 17, 4, 2, '', NOW()),
    (101, 17, 5, 2, '', NOW()),
    (102, 17, 3, 2, '', NOW()),
    (103, 17, 11, 2, '', NOW()),
    (104, 17, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (105, 18, 2, 2, '2', NOW()),
    (106, 18, 1, 1, '0,1#2,3,4', NOW()),
    (107, 18, 4, 2, '', NOW()),
    (108, 18, 5, 2, '', NOW()),
    (109, 18, 3, 2, '', NOW()),
    (110, 18, 11, 2, '', NOW()),
    (111, 18, 6, 2, '1.3.6.1.5.5.7.3.1#1.3.6.1.5.5.7.3.2', NOW()),
    (112, 19, 2, 2, '2', NOW()),
    (113, 19, 1, 1, '0,1#0,1', NOW()),
    (114, 19, 4, 2, '', NOW()),
    (115, 19, 5, 2, '', NOW()),
    (116, 19, 6, 2, '1.3.6.1.5.5.7.3.9', NOW()),
    (117, 20, 2, 2, '2', NOW()),
    (118, 20, 1, 1, '0,1#0,1', NOW()),
    (119, 20, 4, 2, '', NOW()),
    (120, 20, 5, 2, '', NOW()),
    (121, 20, 6, 2, '1.3.6.1.5.5.7.3.9', NOW()),
    (122, 21, 2, 2, '2', NOW()),
    (123, 21, 1, 1, '0,1#0,1', NOW()),
    (124, 21, 4, 2, '', NOW()),
    (125, 21, 5, 2, '', NOW()),
    (126, 21, 6, 2, '1.3.6.1.5.5.7.3.9', NOW());
