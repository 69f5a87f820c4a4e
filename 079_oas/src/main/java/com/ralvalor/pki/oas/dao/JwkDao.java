/*
 * Spring Data JPA repository for JwkDO rows with Long ids, plus a derived lookup of the stored key
 * by client id.
 */
package com.ralvalor.pki.oas.dao;

import com.ralvalor.pki.oas.entity.JwkDO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface JwkDao extends JpaRepository<JwkDO,Long> {
    JwkDO findByClientId(String clientId);
}
