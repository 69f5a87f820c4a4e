/*
 * JPA entity for a registered client with a database-generated id; Lombok @Data supplies the
 * accessors, equals, hashCode and toString. The client_name stored here is the text a client signs
 * in a token request.
 */
package com.ralvalor.pki.oas.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 客户端注册信息
 */
@Data
@Entity
@Table(name = "register_info")
public class RegisterInfoDO {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String clientId;

    private String clientName;

    private String grantTypes;

    /**
     * 客户端 SM2 公钥，十六进制 x||y
     */
    private String pubKey;

    private String description;
}
