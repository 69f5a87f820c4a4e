-- SPAS schema (MariaDB), loaded at start by spring.sql.init; every statement may run again.

CREATE TABLE IF NOT EXISTS t_user (
    f_id          BIGINT       NOT NULL AUTO_INCREMENT,
    f_user_name   VARCHAR(64)  NOT NULL,
    f_password    VARCHAR(64)  NOT NULL COMMENT 'SHA-256 of the password, hex',
    f_user_type   INT          NOT NULL DEFAULT 0,
    f_create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    f_update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (f_id),
    UNIQUE KEY uk_user_name (f_user_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_role_user (
    f_id          BIGINT   NOT NULL AUTO_INCREMENT,
    f_role_id     BIGINT   NOT NULL,
    f_user_id     BIGINT   NOT NULL,
    f_create_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    f_update_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (f_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_role_menu (
    f_role_id BIGINT NOT NULL,
    f_menu_id BIGINT NOT NULL,
    PRIMARY KEY (f_role_id, f_menu_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_menu (
    f_id          BIGINT       NOT NULL AUTO_INCREMENT,
    f_parent_id   BIGINT       NULL,
    f_menu_name   VARCHAR(64)  NULL,
    f_obj_name    VARCHAR(64)  NULL,
    f_icon        VARCHAR(128) NULL,
    f_link        VARCHAR(255) NULL,
    f_order_num   INT          NULL,
    f_create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    f_update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (f_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_function (
    f_id            BIGINT       NOT NULL AUTO_INCREMENT,
    f_function_name VARCHAR(64)  NULL,
    f_function_api  VARCHAR(255) NULL,
    f_function_key  VARCHAR(128) NULL,
    f_menu_id       BIGINT       NULL,
    f_create_time   DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    f_update_time   DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (f_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_demo (
    f_id          BIGINT       NOT NULL AUTO_INCREMENT,
    f_demo        VARCHAR(255) NULL,
    f_create_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    f_update_time DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    PRIMARY KEY (f_id)
) DEFAULT CHARSET = utf8mb4;

-- The first user: nothing in the code creates users. Its initial password is documented in the
-- README; login refuses it until it is replaced through PUT /v1/user/pwd/modify.
INSERT IGNORE INTO t_user (f_user_name, f_password, f_user_type)
VALUES ('admin', 'af739876349b8eb2f70ff7090c5d6b45e43a561141461f93d3aa8838253dd9fc', 0);
