-- 011 测试库 t_011_backup：备份记录表（同 ra-server 的 schema.sql，backup_name 放宽为 varchar(64)：手工备份的文件名有35个字符）及一张演示数据表
CREATE TABLE IF NOT EXISTS `pki_backup` (
    `id` bigint NOT NULL AUTO_INCREMENT COMMENT '主键、自增',
    `parent_id` bigint DEFAULT NULL COMMENT '对应全量备份文件的ID，全量备份文件改ID为0',
    `backup_name` varchar(64) DEFAULT NULL COMMENT '备份文件名称',
    `backup_type` tinyint DEFAULT NULL COMMENT '备份类型 0-全量 1-增量',
    `backup_mode` tinyint DEFAULT NULL COMMENT '备份方式 0-自动 1-手动',
    `backup_status` tinyint DEFAULT NULL COMMENT '备份状态 0-备份中 1-备份完成 2-备份失败',
    `backup_file_size` decimal(10,2) DEFAULT NULL COMMENT '备份文件大小 ，单位M',
    `config_file_hash` varchar(32) DEFAULT NULL COMMENT '备份的配置文件包的HASH值',
    `sql_file_hash` varchar(32) DEFAULT NULL COMMENT '备份的SQL文件压缩的HASH值',
    `each_config_file_hash` text COMMENT '文件信息汇总每个文件的HASH值',
    `remark` varchar(60) DEFAULT NULL COMMENT '备份备注信息',
    `backup_file_path` varchar(1024) DEFAULT NULL COMMENT '该备份文件研所包最终保存路径',
    `file_expired` tinyint DEFAULT NULL COMMENT '文件过期标志 0-正常 1-过期',
    `gmt_create` datetime DEFAULT NULL COMMENT '创建时间',
    `gmt_modified` datetime DEFAULT NULL COMMENT '修改时间',
    `fail_msg` varchar(128) DEFAULT NULL COMMENT '备份失败信息',
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_note` (
    `id` bigint NOT NULL AUTO_INCREMENT,
    `content` varchar(64) DEFAULT NULL,
    PRIMARY KEY (`id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
