/*
 * Spring Data JPA repository for registered clients, with derived single-result lookups by client
 * name and by client id.
 */
package com.ralvalor.pki.oas.dao;

import com.ralvalor.pki.oas.entity.RegisterInfoDO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RegisterDao extends JpaRepository<RegisterInfoDO,Long> {

    RegisterInfoDO findByClientName(String clientName);
    RegisterInfoDO findByClientId(String clientId);

}
