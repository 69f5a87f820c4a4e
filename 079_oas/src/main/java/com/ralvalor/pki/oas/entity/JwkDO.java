/*
 * JPA entity for the jwk table, holding one client's key: the owning client id, the private scalar
 * d and the public coordinates x and y. Lombok generates the accessors.
 */
package com.ralvalor.pki.oas.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 为客户端生成的 SM2 签名密钥(JWK)，各值为 base64url
 */
@Data
@Entity
@Table(name = "jwk")
public class JwkDO {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String clientId;

    private String d;

    private String x;

    private String y;
}
