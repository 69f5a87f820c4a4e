-- RA（注册机构）数据库结构，MariaDB（库 ra），启动时载入（spring.sql.init）。
-- 各表列取自 090/009/011/078 的 @Table 实体及 DAO 中的 SQL；role_function 无实体，列取自 FunctionDao；
-- auditor_operate_log 取自 105 的测试库结构（AuditorOperateLogServiceImpl）。
-- 末尾为代码在任何人写入之前即读取的种子数据：角色、功能菜单（Shiro 权限）、角色功能、字典。

CREATE TABLE IF NOT EXISTS `admin_cert` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `pair_cert_index` bigint DEFAULT NULL COMMENT '证书索引 唯一确定一对证书',
    `card_no` varchar(32) DEFAULT NULL COMMENT '证书写入的Ukey的卡号',
    `ca_cert_id` bigint DEFAULT NULL COMMENT '签发管理员证书的CA证书的ID',
    `cert_dn` varchar(512) DEFAULT NULL COMMENT '证书主体',
    `cert_type` tinyint DEFAULT NULL COMMENT '证书类型  1:单证  2:签名证书   3:加密证书',
    `cert_sn` varchar(64) DEFAULT NULL COMMENT '证书sn',
    `admin_type` tinyint DEFAULT NULL COMMENT '管理员类型  1:业务管理员 2:审计员 3:业务操作员',
    `manager_temp_no` varchar(32) DEFAULT NULL COMMENT '管理类证书模板编号',
    `public_key_alg` varchar(32) DEFAULT NULL COMMENT '公钥算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '密钥长度',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `role_info` varchar(32) DEFAULT NULL COMMENT '管理员角色信息(展示使用)',
    `cert_status` tinyint DEFAULT NULL COMMENT '证书状态  0:待确认  1:正常  2:已过期  3:已撤销',
    `cert_validity` mediumint DEFAULT NULL COMMENT '证书有效期',
    `cert_info` TEXT COMMENT '证书base64编码内容',
    `enc_pub_key` TEXT COMMENT '加密公钥信息',
    `effective_time` datetime DEFAULT NULL COMMENT '证书生效时间',
    `failure_time` datetime DEFAULT NULL COMMENT '证书失效时间',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `admin_role` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `admin_id` bigint DEFAULT NULL COMMENT '管理员id',
    `role_id` bigint DEFAULT NULL COMMENT '角色id',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `apply_freeze` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `apply_id` bigint DEFAULT NULL COMMENT '关联申请表id',
    `apply_type` tinyint DEFAULT NULL COMMENT '申请类型',
    `apply_reason` varchar(1024) DEFAULT NULL COMMENT '申请原因',
    `sign_sn` varchar(64) DEFAULT NULL COMMENT '签名证书sn',
    `enc_sn` varchar(64) DEFAULT NULL COMMENT '加密证书sn',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '私钥长度',
    `cert_validity` int DEFAULT NULL COMMENT '证书有效期 单位:天',
    `temp_no` varchar(32) DEFAULT NULL COMMENT '证书模板编号',
    `temp_paras` varchar(1024) DEFAULT NULL COMMENT '模板参数',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `apply_issue` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `apply_id` bigint DEFAULT NULL COMMENT '关联申请表id',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '私钥长度',
    `cert_validity` int DEFAULT NULL COMMENT '证书有效期 单位:天',
    `apply_reason` varchar(1024) DEFAULT NULL COMMENT '申请原因',
    `temp_paras` varchar(1024) DEFAULT NULL COMMENT '模板参数',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `apply_record` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `apply_no` varchar(32) DEFAULT NULL COMMENT '关联申请表no',
    `operate_type` tinyint DEFAULT NULL COMMENT '操作类型 1-录入  2-修改  3-审核  4-签发',
    `apply_type` tinyint DEFAULT NULL COMMENT '申请类型  1:证书申请  2:证书更新  3:证书撤销',
    `apply_status` tinyint DEFAULT NULL COMMENT '申请状态  1:待审核  2:审核未通过  3:待签发  4:签发未通过  5:已签发  6:撤销失败   7:已撤销',
    `admin_id` bigint DEFAULT NULL COMMENT '进行申请状态修改的 操作员id',
    `admin_cert_dn` varchar(512) DEFAULT NULL COMMENT '进行申请状态修改的 操作员证书dn',
    `operate_result` tinyint DEFAULT NULL COMMENT '操作结果',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `apply_recovery` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `apply_id` bigint DEFAULT NULL COMMENT '关联申请表id',
    `sign_sn` varchar(64) DEFAULT NULL COMMENT '签名证书sn',
    `enc_sn` varchar(64) DEFAULT NULL COMMENT '加密证书sn',
    `apply_reason` varchar(1024) DEFAULT NULL COMMENT '申请原因',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '私钥长度',
    `cert_validity` int DEFAULT NULL COMMENT '证书有效期 单位:天',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `apply_revoke` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `apply_id` bigint DEFAULT NULL COMMENT '关联申请表id',
    `sign_sn` varchar(64) DEFAULT NULL COMMENT '签名证书sn',
    `enc_sn` varchar(64) DEFAULT NULL COMMENT '加密证书sn',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '私钥长度',
    `cert_validity` int DEFAULT NULL COMMENT '证书有效期 单位:天',
    `temp_paras` varchar(1024) DEFAULT NULL COMMENT '模板参数',
    `revoke_reason` tinyint DEFAULT NULL COMMENT '撤销原因',
    `apply_reason` varchar(1024) DEFAULT NULL COMMENT '申请原因',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `apply_update` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `apply_id` bigint DEFAULT NULL COMMENT '关联申请表id',
    `sign_sn` varchar(64) DEFAULT NULL COMMENT '签名证书sn',
    `enc_sn` varchar(64) DEFAULT NULL COMMENT '加密证书sn',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '私钥长度',
    `cert_validity` int DEFAULT NULL COMMENT '证书有效期 单位:天',
    `effective_time` datetime DEFAULT NULL COMMENT '证书生效时间',
    `failure_time` datetime DEFAULT NULL COMMENT '证书失效时间',
    `is_update_key` tinyint DEFAULT NULL COMMENT '是否更新密钥对  0:不更新  1:更新',
    `is_update_validity` tinyint DEFAULT NULL COMMENT '是否更新有效期  0:不更新  1:更新',
    `temp_paras` varchar(1024) DEFAULT NULL COMMENT '模板参数',
    `apply_reason` varchar(1024) DEFAULT NULL COMMENT '申请原因',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `archive_log` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `archive_time` datetime DEFAULT NULL COMMENT '归档时间',
    `operator_subject` varchar(255) DEFAULT NULL COMMENT '操作员证书主体',
    `operator_sn` varchar(64) DEFAULT NULL COMMENT '操作员证书序列号',
    `operator_cert_id` bigint DEFAULT NULL COMMENT '操作员证书ID',
    `operator_type` varchar(32) DEFAULT NULL COMMENT '操作类型，对应字典表code`audit_log_operator_type`字段',
    `operate_client_ip` varchar(64) DEFAULT NULL COMMENT '操作客户端IP',
    `operate_content` text COMMENT '操作内容',
    `operate_modify_detail` text COMMENT '操作修改明细',
    `operate_result` int DEFAULT NULL COMMENT '操作结果，1-成功；2-失败',
    `operate_sign` text COMMENT '操作员签名',
    `gmt_create` datetime DEFAULT NULL COMMENT '操作时间',
    `is_audit` int DEFAULT NULL COMMENT '是否审核，1-未审核；2-已审核',
    `is_verify` int DEFAULT NULL COMMENT '审核时是否验签通过，1-是；2-否',
    `audit_subject` varchar(255) DEFAULT NULL COMMENT '审计员证书主体',
    `audit_sn` varchar(64) DEFAULT NULL COMMENT '审计员证书序列号',
    `audit_cert_id` bigint DEFAULT NULL COMMENT '审计员证书ID',
    `audit_client_ip` varchar(64) DEFAULT NULL COMMENT '审计客户端IP',
    `audit_note` varchar(1024) DEFAULT NULL COMMENT '审核备注',
    `audit_sign` text COMMENT '审计员签名',
    `audit_time` datetime DEFAULT NULL COMMENT '审核时间',
    `server_cert_id` bigint DEFAULT NULL COMMENT '服务器证书ID',
    `server_sign` text COMMENT '服务器签名',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='归档审计日志';

CREATE TABLE IF NOT EXISTS `audit_log` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `operator_subject` varchar(255) DEFAULT NULL COMMENT '操作员证书主体',
    `operator_sn` varchar(64) DEFAULT NULL COMMENT '操作员证书序列号',
    `operator_cert_id` bigint DEFAULT NULL COMMENT '操作员证书ID',
    `operator_type` varchar(32) DEFAULT NULL COMMENT '操作类型，对应字典表code`audit_log_operator_type`字段',
    `operate_client_ip` varchar(64) DEFAULT NULL COMMENT '操作客户端IP',
    `operate_content` text COMMENT '操作内容',
    `operate_modify_detail` text COMMENT '操作修改明细',
    `operate_result` int DEFAULT NULL COMMENT '操作结果，1-成功；2-失败',
    `operate_sign` text COMMENT '操作员签名',
    `gmt_create` datetime DEFAULT NULL COMMENT '操作时间',
    `is_audit` int DEFAULT NULL COMMENT '是否审核，1-未审核；2-已审核',
    `is_verify` int DEFAULT NULL COMMENT '审核时是否验签通过，1-是；2-否',
    `audit_subject` varchar(255) DEFAULT NULL COMMENT '审计员证书主体',
    `audit_sn` varchar(64) DEFAULT NULL COMMENT '审计员证书序列号',
    `audit_cert_id` bigint DEFAULT NULL COMMENT '审计员证书ID',
    `audit_client_ip` varchar(64) DEFAULT NULL COMMENT '审计客户端IP',
    `audit_note` varchar(1024) DEFAULT NULL COMMENT '审核备注',
    `audit_sign` text COMMENT '审计员签名',
    `audit_time` datetime DEFAULT NULL COMMENT '审核时间',
    `server_cert_id` bigint DEFAULT NULL COMMENT '服务器证书ID',
    `server_sign` text COMMENT '服务器签名',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='审计日志';

CREATE TABLE IF NOT EXISTS `base_user` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `user_no` varchar(512) DEFAULT NULL COMMENT '用户编号(个人用户编号/机构编号/设备编号)',
    `user_type` tinyint DEFAULT NULL COMMENT '用户类型  1:个人用户  2:机构用户  3:设备用户',
    `user_name` varchar(512) DEFAULT NULL COMMENT '用户姓名(机构名/设备名称)',
    `license_type` tinyint DEFAULT NULL COMMENT '证件类型 (不同用户类型的证件类型不同)',
    `license_number` varchar(512) DEFAULT NULL COMMENT '唯一证件号(机构编号/设备编号)',
    `status` tinyint DEFAULT NULL COMMENT '状态  0:正常  1:已撤销',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    `system_flag` varchar(512) DEFAULT 'RA' COMMENT '系统标识',
    PRIMARY KEY (`id`),
    UNIQUE KEY `uk_base_user_license` (`user_type`, `license_type`, `license_number`(255), `system_flag`(64))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bks_index` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `bks_index` bigint DEFAULT NULL COMMENT '秘钥索引',
    `bks_password` varchar(20) DEFAULT NULL COMMENT '私钥访问控制码',
    `sign_sn` varchar(64) DEFAULT NULL COMMENT '签名证书SN',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_modified` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ca_cert` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `cert_dn` varchar(512) DEFAULT NULL COMMENT '证书主题',
    `cert_sn` varchar(64) DEFAULT NULL COMMENT '证书序列号',
    `public_key_alg` varchar(32) DEFAULT NULL COMMENT '公钥算法',
    `private_key_length` int DEFAULT NULL COMMENT '私钥长度',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `cert_info` TEXT COMMENT '证书内容',
    `cert_p7b` TEXT COMMENT '证书链',
    `effective_time` datetime DEFAULT NULL COMMENT '证书生效时间',
    `failure_time` datetime DEFAULT NULL COMMENT '证书失效时间',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cert_apply` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `apply_no` varchar(32) DEFAULT NULL COMMENT '申请编号',
    `user_id` bigint DEFAULT NULL COMMENT '关联用户表id',
    `apply_type` tinyint DEFAULT NULL COMMENT '申请类型',
    `cert_dn` varchar(512) DEFAULT NULL COMMENT '证书主体',
    `apply_status` tinyint DEFAULT NULL COMMENT '申请状态  1:待审核  2:审核未通过  3:待签发  4:签发未通过  5:已签发  6:撤销失败   7:已撤销',
    `admin_id` bigint DEFAULT NULL COMMENT '进行申请状态修改的 操作员id',
    `admin_cert_dn` varchar(512) DEFAULT NULL COMMENT '进行申请状态修改的 操作员证书dn',
    `temp_id` bigint DEFAULT NULL COMMENT '模板Id',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cert_template` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `ca_id` bigint DEFAULT NULL COMMENT '签发证书模板的CA的ID',
    `temp_no` varchar(32) DEFAULT NULL COMMENT '证书模板编号',
    `temp_name` varchar(32) DEFAULT NULL COMMENT '证书模板名称',
    `temp_type` tinyint DEFAULT NULL COMMENT '证书模板类型   1:用户类   2：系统类',
    `temp_paras` varchar(1024) DEFAULT NULL COMMENT '模板参数',
    `check_strategy` tinyint DEFAULT NULL COMMENT '证书审核策略   1:自动审核   2:人工审核',
    `public_key_alg` varchar(32) DEFAULT NULL COMMENT '公钥算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '私钥长度',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `max_validity` mediumint DEFAULT NULL COMMENT '最长有效期',
    `temp_status` tinyint DEFAULT NULL COMMENT '模板状态  1:未启用   2：使用中  3：停用',
    `temp_bound` tinyint DEFAULT NULL COMMENT '绑定状态  1:已绑定   2：已解绑',
    `user_ca` varchar(64) DEFAULT NULL COMMENT '模板所属的用户CA',
    `is_newest_temp` tinyint DEFAULT NULL COMMENT '是否是最新模板   0:不是  1:是',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    `cert_patterm` tinyint DEFAULT NULL COMMENT '证书机制  1:单证   2：双证',
    `baseDn` varchar(1024) DEFAULT NULL COMMENT '自定义证书DN',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `config_file` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `file_name` varchar(128) DEFAULT NULL,
    `file_value` MEDIUMTEXT,
    `gmt_create` timestamp NULL DEFAULT NULL,
    `gmt_modified` timestamp NULL DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `contact_user` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `user_id` bigint DEFAULT NULL,
    `person_name` varchar(512) DEFAULT NULL,
    `sex` int DEFAULT NULL,
    `license_type` int DEFAULT NULL,
    `license_number` varchar(512) DEFAULT NULL,
    `tel_number` varchar(512) DEFAULT NULL,
    `address` varchar(512) DEFAULT NULL,
    `email` varchar(512) DEFAULT NULL,
    `postal_code` varchar(512) DEFAULT NULL,
    `remark` varchar(512) DEFAULT NULL,
    `gmt_create` timestamp NULL DEFAULT NULL,
    `gmt_update` timestamp NULL DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_sys` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键',
    `customer_sys_number` varchar(128) DEFAULT NULL COMMENT '系统标识',
    `customer_sys_name` varchar(128) DEFAULT NULL COMMENT '系统名称',
    `customer_sys_ip` varchar(128) DEFAULT NULL COMMENT '系统IP',
    `cert_count` int DEFAULT NULL COMMENT '可签发证书数量上限，空为不限',
    `customer_sys_contact` varchar(128) DEFAULT NULL COMMENT '联系方式',
    `is_inner` tinyint NOT NULL DEFAULT 0 COMMENT '是否为平台内部创建的信任系统  0:否  1:是',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='第三方系统信息表';

CREATE TABLE IF NOT EXISTS `customer_sys_cert` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `customer_sys_id` bigint DEFAULT NULL COMMENT '系统表主键ID',
    `customer_sys_number` varchar(128) DEFAULT NULL COMMENT '系统唯一标识符',
    `pair_cert_index` bigint DEFAULT NULL COMMENT '证书索引 唯一确定一对证书',
    `ca_cert_id` bigint DEFAULT NULL COMMENT '签发用户证书的CA证书的ID',
    `cert_dn` varchar(512) DEFAULT NULL COMMENT '证书主体',
    `cert_type` int DEFAULT NULL COMMENT '证书类型  1:单证  2:签名证书   3:加密证书',
    `sys_cert_type` tinyint DEFAULT NULL COMMENT '接入实体证书类型',
    `cert_sn` varchar(64) DEFAULT NULL COMMENT '证书sn',
    `sign_cert_sn` varchar(64) DEFAULT NULL COMMENT '关联的签名证书sn',
    `temp_id` bigint DEFAULT NULL COMMENT '模板id',
    `temp_no` varchar(128) DEFAULT NULL COMMENT '证书模板编号',
    `cert_status` int DEFAULT NULL COMMENT '证书状态  0:待确认  1:正常  2:已过期  3:已撤销',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` int DEFAULT NULL COMMENT '私钥长度',
    `cert_validity` int DEFAULT NULL COMMENT '证书有效期 单位:天',
    `enc_key_validity` int DEFAULT NULL COMMENT '加密密钥的有效天数',
    `effective_time` datetime DEFAULT NULL COMMENT '证书生效时间',
    `failure_time` datetime DEFAULT NULL COMMENT '证书失效时间',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    `cert_info` TEXT COMMENT '证书内容',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='第三方系统的证书信息';

CREATE TABLE IF NOT EXISTS `customer_sys_scope` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键',
    `sys_id` bigint DEFAULT NULL COMMENT '实体标识',
    `in_scope_sys_id` bigint DEFAULT NULL COMMENT '当前实体可以被哪些实体管理',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='实体信息权限管理关系表';

CREATE TABLE IF NOT EXISTS `customer_sys_temp` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT 'id',
    `customer_sys_id` bigint DEFAULT NULL COMMENT '第三方系统主键ID',
    `temp_no` varchar(128) DEFAULT NULL COMMENT '模板编号',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='系统模板关联表';

CREATE TABLE IF NOT EXISTS `device_key` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `device_no` varchar(32) DEFAULT NULL COMMENT '设备编号',
    `shared_key_id` char(16) DEFAULT NULL COMMENT '共享密钥id',
    `shared_key` char(32) DEFAULT NULL COMMENT '共享密钥',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `device_user` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `user_id` bigint DEFAULT NULL,
    `person_id` bigint DEFAULT NULL,
    `device_name` varchar(512) DEFAULT NULL,
    `device_desc` varchar(512) DEFAULT NULL,
    `license_type` int DEFAULT NULL,
    `license_number` varchar(512) DEFAULT NULL,
    `device_no` varchar(512) DEFAULT NULL,
    `remark` varchar(512) DEFAULT NULL,
    `gmt_create` timestamp NULL DEFAULT NULL,
    `gmt_update` timestamp NULL DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dic` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `parent_code` varchar(128) DEFAULT NULL,
    `code` varchar(128) DEFAULT NULL,
    `name` varchar(128) DEFAULT NULL,
    `sort` int DEFAULT NULL,
    `status` int DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `double_code` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `ref_code` bigint DEFAULT NULL COMMENT '证书参考码 对应userId',
    `auth_code` bigint DEFAULT NULL COMMENT '证书参考码，非重复随机数',
    `is_use` bigint DEFAULT NULL COMMENT '两码是否使用过 0未使用1已经使用',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `function` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `name` varchar(128) DEFAULT NULL,
    `obj_name` varchar(128) DEFAULT NULL,
    `icon` varchar(128) DEFAULT NULL,
    `permission_key` varchar(128) DEFAULT NULL,
    `parent_id` bigint DEFAULT NULL,
    `link` varchar(128) DEFAULT NULL,
    `order_num` int DEFAULT NULL,
    `is_show` int DEFAULT NULL,
    `status` int DEFAULT NULL,
    `permission` varchar(128) DEFAULT NULL,
    `gmt_create` timestamp NULL DEFAULT NULL,
    `gmt_modified` timestamp NULL DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `monitor_cpu` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键',
    `utilization` decimal(10,5) DEFAULT NULL COMMENT 'CPU利用率',
    `gmt_create` datetime DEFAULT NULL COMMENT '采集时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='CPU利用率监控表';

CREATE TABLE IF NOT EXISTS `organ_user` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键id',
    `user_id` bigint DEFAULT NULL COMMENT '关联用户id',
    `person_id` bigint DEFAULT NULL COMMENT '联系人id',
    `organ_no` varchar(512) DEFAULT NULL COMMENT '机构编号',
    `organ_name` varchar(512) DEFAULT NULL COMMENT '机构名称',
    `legal_person` varchar(512) DEFAULT NULL COMMENT '法人代表',
    `license_type` tinyint DEFAULT NULL COMMENT '证件类型  1:工商登记证  2:组织机构代码  3:税务登记证  4:其他',
    `license_number` varchar(512) DEFAULT NULL COMMENT '证件号码',
    `address` varchar(512) DEFAULT NULL COMMENT '联系地址',
    `email` varchar(512) DEFAULT NULL COMMENT '邮箱地址',
    `postal_code` varchar(512) DEFAULT NULL COMMENT '邮政编码',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注信息',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `period_audit_log` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `sign_period_start` datetime DEFAULT NULL COMMENT '审计周期起始时间',
    `sign_period_end` datetime DEFAULT NULL COMMENT '审计周期结束时间',
    `server_cert_id` bigint DEFAULT NULL COMMENT '服务器证书ID',
    `server_subject` varchar(255) DEFAULT NULL COMMENT '服务器证书主体',
    `operate_result` int DEFAULT NULL COMMENT '操作结果，1-成功；2-失败',
    `audit_log_sign` text COMMENT '周期内审计日志摘要的服务器签名',
    `server_operator_sign` text COMMENT '周期审计记录的服务器签名',
    `gmt_create` datetime DEFAULT NULL COMMENT '操作时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='周期审计日志';

CREATE TABLE IF NOT EXISTS `period_audit_log_relation` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `period_log_id` bigint DEFAULT NULL COMMENT '周期审计日志ID',
    `audit_log_id` bigint DEFAULT NULL COMMENT '审计日志ID',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='周期审计日志与审计日志的对应关系';

CREATE TABLE IF NOT EXISTS `person_user` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `user_id` bigint DEFAULT NULL,
    `person_no` varchar(512) DEFAULT NULL,
    `person_name` varchar(512) DEFAULT NULL,
    `sex` int DEFAULT NULL,
    `license_type` int DEFAULT NULL,
    `license_number` varchar(512) DEFAULT NULL,
    `tel_number` varchar(512) DEFAULT NULL,
    `address` varchar(512) DEFAULT NULL,
    `email` varchar(512) DEFAULT NULL,
    `postal_code` varchar(512) DEFAULT NULL,
    `company_name` varchar(512) DEFAULT NULL,
    `company_address` varchar(512) DEFAULT NULL,
    `remark` varchar(512) DEFAULT NULL,
    `person_user_type` int DEFAULT NULL,
    `gmt_create` timestamp NULL DEFAULT NULL,
    `gmt_update` timestamp NULL DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `pki_backup` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `parent_id` bigint DEFAULT NULL COMMENT '对应全量备份文件的ID，全量备份文件改ID为0',
    `backup_name` varchar(128) DEFAULT NULL COMMENT '备份文件名称（如 20261217030214_total_artificial.zip）',
    `backup_type` tinyint DEFAULT NULL COMMENT '备份类型 0-全量 1-增量',
    `backup_mode` tinyint DEFAULT NULL COMMENT '备份方式 0-自动 1-手动',
    `backup_status` tinyint DEFAULT NULL COMMENT '备份状态 0-备份中 1-备份完成 2-备份失败',
    `backup_file_size` decimal(10,2) DEFAULT NULL COMMENT '备份文件大小 ，单位M',
    `config_file_hash` varchar(32) DEFAULT NULL COMMENT '备份的配置文件包的HASH值',
    `sql_file_hash` varchar(32) DEFAULT NULL COMMENT '备份的SQL文件压缩的HASH值',
    `each_config_file_hash` mediumtext COMMENT '文件信息汇总每个文件的HASH值',
    `remark` varchar(255) DEFAULT NULL COMMENT '备份备注信息',
    `backup_file_path` varchar(1024) DEFAULT NULL COMMENT '该备份文件研所包最终保存路径',
    `file_expired` tinyint DEFAULT NULL COMMENT '文件过期标志 0-正常 1-过期',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_modified` datetime DEFAULT NULL COMMENT '修改时间',
    `fail_msg` varchar(512) DEFAULT NULL COMMENT '备份失败信息',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ra_cert` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `pair_cert_index` bigint DEFAULT NULL COMMENT '证书索引 唯一确定一对证书',
    `ca_cert_id` bigint DEFAULT NULL COMMENT '签发用户证书的CA证书的ID',
    `cert_dn` varchar(512) DEFAULT NULL COMMENT '证书主体',
    `cert_sn` varchar(64) DEFAULT NULL COMMENT '证书sn',
    `cert_type` tinyint DEFAULT NULL COMMENT '证书类型  1:单证  2:签名证书   3:加密证书',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '密钥长度',
    `hsm_key_index` bigint DEFAULT NULL COMMENT '密钥索引',
    `hsm_pri_key_pin` varchar(12) DEFAULT NULL COMMENT '私钥访问控制码',
    `cert_info` TEXT COMMENT '证书内容',
    `public_key_alg` varchar(32) DEFAULT NULL COMMENT '证书公钥算法',
    `cert_p7b` TEXT COMMENT '证书链',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `role` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增、唯一',
    `name` varchar(32) DEFAULT NULL COMMENT '角色名称',
    `type` mediumint DEFAULT NULL COMMENT '1-业务管理员  2-审计员  3-业务操作员(录入员)  4-业务操作员(审核员)  5-业务操作员(签发员)',
    `remark` varchar(1024) DEFAULT NULL COMMENT '备注',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `scep_device` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键',
    `scep_name` varchar(128) DEFAULT NULL COMMENT '设备名称',
    `scep_ip` varchar(128) DEFAULT NULL COMMENT '系统IP',
    `scep_challenge` varchar(128) DEFAULT NULL COMMENT '挑战值',
    `temp_no` varchar(128) DEFAULT NULL COMMENT '关联模板编号',
    `scep_contact` varchar(128) DEFAULT NULL COMMENT '联系方式',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='SCEP设备信息表';

CREATE TABLE IF NOT EXISTS `user_cert` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `user_id` bigint DEFAULT NULL COMMENT '关联的用户id',
    `pair_cert_index` bigint DEFAULT NULL COMMENT '证书索引 唯一确定一对证书',
    `ca_cert_id` bigint DEFAULT NULL COMMENT '签发用户证书的CA证书的ID',
    `apply_id` bigint DEFAULT NULL COMMENT '证书申请id',
    `cert_dn` varchar(512) DEFAULT NULL COMMENT '证书主体',
    `cert_type` tinyint DEFAULT NULL COMMENT '证书类型  1:单证  2:签名证书   3:加密证书',
    `cert_sn` varchar(64) DEFAULT NULL COMMENT '证书sn',
    `sign_cert_sn` varchar(64) DEFAULT NULL COMMENT '关联的签名证书sn',
    `temp_id` bigint DEFAULT NULL COMMENT '证书模板Id',
    `temp_no` varchar(32) DEFAULT NULL COMMENT '证书模板编号',
    `cert_status` tinyint DEFAULT NULL COMMENT '证书状态  0:待确认  1:正常  2:已过期  3:已撤销',
    `sign_alg` varchar(32) DEFAULT NULL COMMENT '签名算法',
    `private_key_length` mediumint DEFAULT NULL COMMENT '密钥长度',
    `cert_validity` mediumint DEFAULT NULL COMMENT '证书有效期',
    `enc_key_validity` mediumint DEFAULT NULL COMMENT '加密密钥的有效天数',
    `effective_time` datetime DEFAULT NULL COMMENT '证书生效时间',
    `failure_time` datetime DEFAULT NULL COMMENT '证书失效时间',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_update` datetime DEFAULT NULL COMMENT '更新时间',
    `is_recovery` tinyint DEFAULT NULL COMMENT '是否被恢复',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `role_function` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '自增id',
    `role_id` bigint DEFAULT NULL COMMENT '角色id',
    `function_id` bigint DEFAULT NULL COMMENT '功能id',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='角色与功能关系';

CREATE TABLE IF NOT EXISTS `auditor_operate_log` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键',
    `audit_subject` varchar(1024) DEFAULT NULL COMMENT '审计操作描述',
    `audit_type` int DEFAULT NULL COMMENT '审计操作类型 1-审核日志 2-归档日志 3-导出日志 4-验签日志 5-审计参数配置',
    `audit_client_ip` varchar(64) DEFAULT NULL COMMENT '审计员客户端IP',
    `audit_time` datetime DEFAULT NULL COMMENT '操作时间',
    `audit_result` int DEFAULT NULL COMMENT '操作结果 1-成功 2-失败',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='审计员操作日志';

-- ---------------------------------------------------------------- 种子数据
-- 角色：id 与角色类型相同（SecurityServiceImpl、OperatorCertServiceImpl 以类型作 role_id 写入 admin_role）
INSERT IGNORE INTO `role` (`id`, `name`, `type`, `remark`, `gmt_create`, `gmt_update`) VALUES
    (1, '业务管理员', 1, NULL, NOW(), NOW()),
    (2, '审计员', 2, NULL, NOW(), NOW()),
    (3, '业务操作员(录入员)', 3, NULL, NOW(), NOW()),
    (4, '业务操作员(审核员)', 4, NULL, NOW(), NOW()),
    (5, '业务操作员(签发员)', 5, NULL, NOW(), NOW());

-- 功能菜单：permission_key 为受保护的接口路径，permission 为所需权限（ShiroConfig 生成 perms[...]）；
-- id 9 为密码机菜单，软算法（isHsm=0）时不返回（FunctionDao）
INSERT IGNORE INTO `function` (`id`, `name`, `obj_name`, `icon`, `permission_key`, `parent_id`, `link`, `order_num`, `is_show`, `status`, `permission`, `gmt_create`, `gmt_modified`) VALUES
    (1, '首页', 'index', 'home', '/v1/index/**', 0, '/index', 1, 1, 1, 'index', NOW(), NOW()),
    (2, '系统管理', 'system', 'setting', '/v1/system/**', 0, '/system', 2, 1, 1, 'system', NOW(), NOW()),
    (3, 'CA服务器', 'caServer', NULL, '/v1/system/ca/**', 2, '/system/ca', 1, 1, 1, 'system:ca', NOW(), NOW()),
    (4, 'RA服务器', 'raServer', NULL, '/v1/system/ra/**', 2, '/system/ra', 2, 1, 1, 'system:ra', NOW(), NOW()),
    (5, '服务状态', 'serverStatus', NULL, '/v1/system/server/**', 2, '/system/server', 3, 1, 1, 'system:server', NOW(), NOW()),
    (6, '备份恢复', 'backup', NULL, '/v1/system/backup/**', 2, '/system/backup', 4, 1, 1, 'system:backup', NOW(), NOW()),
    (7, '系统监控', 'monitor', NULL, '/v1/monitor/**', 2, '/system/monitor', 5, 1, 1, 'system:monitor', NOW(), NOW()),
    (9, '密码机管理', 'hsm', NULL, '/v1/system/hsm/**', 2, '/system/hsm', 6, 1, 1, 'system:hsm', NOW(), NOW()),
    (10, '操作员管理', 'operator', 'user', '/v1/manager/ra/**', 0, '/operator', 3, 1, 1, 'operator', NOW(), NOW()),
    (11, '模板管理', 'template', 'file', '/v1/manager/**', 0, '/template', 4, 1, 1, 'template', NOW(), NOW()),
    (12, '接入系统管理', 'customer', 'appstore', '/v1/client/**', 0, '/customer', 5, 1, 1, 'customer', NOW(), NOW()),
    (13, 'SCEP设备管理', 'scepDevice', 'cluster', '/v1/device/**', 0, '/scep', 6, 1, 1, 'scep', NOW(), NOW()),
    (14, '统计', 'statistics', 'bar-chart', '/v1/statistics/**', 0, '/statistics', 7, 1, 1, 'statistics', NOW(), NOW()),
    (15, '证书业务', 'certApply', 'safety', '/v1/user/cert/**', 0, '/cert', 8, 1, 1, 'cert', NOW(), NOW()),
    (16, '用户CA', 'userCa', NULL, '/v1/name/**', 15, '/cert/userCa', 1, 1, 1, 'cert:userCa', NOW(), NOW()),
    (17, '用户管理', 'user', 'team', '/v1/user/**', 0, '/user', 9, 1, 1, 'user', NOW(), NOW()),
    (18, '审计管理', 'audit', 'audit', '/v1/auditlog/**', 0, '/audit', 10, 1, 1, 'audit', NOW(), NOW()),
    (19, '归档日志', 'archiveLog', NULL, '/v1/archivelog/**', 18, '/audit/archive', 1, 1, 1, 'audit:archive', NOW(), NOW()),
    (20, '审计参数配置', 'archiveConfig', NULL, '/v1/archiveconfig/**', 18, '/audit/config', 2, 1, 1, 'audit:config', NOW(), NOW()),
    (21, '周期审计', 'periodLog', NULL, '/v1/periodlog/**', 18, '/audit/period', 3, 1, 1, 'audit:period', NOW(), NOW()),
    (22, '审计员操作日志', 'auditorLog', NULL, '/v1/auditor/**', 18, '/audit/auditor', 4, 1, 1, 'audit:auditor', NOW(), NOW());

-- 角色功能：业务管理员管理系统、操作员、模板、接入系统、SCEP设备、统计；审计员管理审计；业务操作员办理用户和证书业务
INSERT IGNORE INTO `role_function` (`id`, `role_id`, `function_id`) VALUES
    (1, 1, 1), (2, 1, 2), (3, 1, 3), (4, 1, 4), (5, 1, 5), (6, 1, 6), (7, 1, 7), (8, 1, 9), (9, 1, 10), (10, 1, 11),
    (11, 1, 12), (12, 1, 13), (13, 1, 14),
    (21, 2, 1), (22, 2, 18), (23, 2, 19), (24, 2, 20), (25, 2, 21), (26, 2, 22),
    (31, 3, 1), (32, 3, 15), (33, 3, 16), (34, 3, 17), (35, 3, 11),
    (41, 4, 1), (42, 4, 15), (43, 4, 16), (44, 4, 17), (45, 4, 11),
    (51, 5, 1), (52, 5, 15), (53, 5, 16), (54, 5, 17), (55, 5, 11);

-- 平台内部的信任系统（is_inner=1）：用户的 system_flag 默认为 RA，TBox 设备为 V2X；用户列表按 system_flag 关联 customer_sys
INSERT IGNORE INTO `customer_sys` (`id`, `customer_sys_number`, `customer_sys_name`, `is_inner`, `gmt_create`, `gmt_update`) VALUES
    (1, 'RA', 'RA', 1, NOW(), NOW()),
    (2, 'V2X', 'V2X', 1, NOW(), NOW()),
    (3, 'SCEP', 'SCEP', 1, NOW(), NOW());

-- SCEP 默认设备用户：ScepCertServiceImpl 以 baseUserDao.getUserId(3, "SCEP", 4, "scep") 取其 id，SCEP 签发的证书都挂在它名下
INSERT IGNORE INTO `base_user` (`id`, `user_no`, `user_type`, `user_name`, `license_type`, `license_number`, `status`, `gmt_create`, `gmt_update`, `system_flag`) VALUES
    (1, 'scep', 3, 'SCEP', 4, 'scep', 0, NOW(), NOW(), 'SCEP');
INSERT IGNORE INTO `device_user` (`id`, `user_id`, `device_name`, `device_desc`, `license_type`, `license_number`, `device_no`, `gmt_create`, `gmt_update`) VALUES
    (1, 1, 'SCEP', 'SCEP 默认设备用户', 4, 'scep', 'scep', NOW(), NOW());

-- 字典：审计日志操作类型（AuditLogOperatorTypeEnum）、审计员操作类型（AuditorOperateTypeEnum）
INSERT IGNORE INTO `dic` (`id`, `parent_code`, `code`, `name`, `sort`, `status`) VALUES
    (1, 'audit_log_operator_type', '1', '登录登出', 1, 1),
    (2, 'audit_log_operator_type', '2', '申请提交', 2, 1),
    (3, 'audit_log_operator_type', '3', '申请修改', 3, 1),
    (4, 'audit_log_operator_type', '4', '申请审核', 4, 1),
    (5, 'audit_log_operator_type', '5', '签发证书', 5, 1),
    (6, 'audit_log_operator_type', '6', '更新证书', 6, 1),
    (7, 'audit_log_operator_type', '7', '撤销证书', 7, 1),
    (8, 'audit_log_operator_type', '8', '下载证书', 8, 1),
    (9, 'audit_log_operator_type', '9', '模板管理', 9, 1),
    (10, 'audit_log_operator_type', '10', '用户管理', 10, 1),
    (11, 'audit_log_operator_type', '11', '修改系统配置', 11, 1),
    (12, 'audit_log_operator_type', '13', '第三方系统管理', 12, 1),
    (13, 'audit_log_operator_type', '14', 'SCEP设备管理', 13, 1),
    (14, 'audit_log_operator_type', '100', '系统备份管理', 14, 1),
    (21, 'auditor_operate_type', '1', '审核日志', 1, 1),
    (22, 'auditor_operate_type', '2', '归档日志', 2, 1),
    (23, 'auditor_operate_type', '3', '导出日志', 3, 1),
    (24, 'auditor_operate_type', '4', '验签日志', 4, 1),
    (25, 'auditor_operate_type', '5', '审计参数配置', 5, 1);
