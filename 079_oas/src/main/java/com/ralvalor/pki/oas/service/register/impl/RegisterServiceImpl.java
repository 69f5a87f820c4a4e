/*
 * Registers a client in one transaction. It refuses a client_name that is already stored and saves
 * the client under a fresh id from UUIDUtils. It then generates an SM2 signing JWK whose kid is
 * that id, stores the key's d, x and y, and appends the public part to jwks.json. A
 * RuntimeException thrown after the saves rolls back both database rows. The response echoes the
 * stored client fields, including the new id.
 */
package com.ralvalor.pki.oas.service.register.impl;

import com.ralvalor.pki.oas.common.bean.Result;
import com.ralvalor.pki.oas.common.enums.CRV;
import com.ralvalor.pki.oas.common.enums.ErrorCode;
import com.ralvalor.pki.oas.common.enums.KeyUse;
import com.ralvalor.pki.oas.common.jwt.JwkGenerator;
import com.ralvalor.pki.oas.common.utils.JwksUtil;
import com.ralvalor.pki.oas.common.utils.UUIDUtils;
import com.ralvalor.pki.oas.dao.JwkDao;
import com.ralvalor.pki.oas.dao.RegisterDao;
import com.ralvalor.pki.oas.entity.JwkDO;
import com.ralvalor.pki.oas.entity.RegisterInfoDO;
import com.ralvalor.pki.oas.service.register.RegisterService;
import com.ralvalor.pki.oas.vo.RegisterReq;
import com.ralvalor.pki.oas.vo.RegisterResp;

import java.io.IOException;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RegisterServiceImpl implements RegisterService {
    private final static Logger log = LoggerFactory.getLogger(RegisterServiceImpl.class);

    @Autowired
    RegisterDao registerDao;
    @Autowired
    JwkDao jwkDao;

    @Override
    @Transactional
    public Result register(RegisterReq registerReq) {
        //判断 客户端 是否已经注册
        RegisterInfoDO registerInfoDO = registerDao.findByClientName(registerReq.getClient_name());
        // The name lookup is the only duplicate check; a match returns CLIENT_IS_REGISTERED before
        // anything is written.
        if (null != registerInfoDO) {
            log.error("客户端已注册. client_name :{}", registerInfoDO.getClientName());
            return Result.fail(ErrorCode.CLIENT_IS_REGISTERED);
        }

        RegisterInfoDO clientInfo = new RegisterInfoDO();

        // The id is fixed before saving because the JWK kid and the JwkDO row both reuse it.
        clientInfo.setClientId(UUIDUtils.generate());
        clientInfo.setClientName(registerReq.getClient_name());
        clientInfo.setGrantTypes(registerReq.getGrant_types());
        clientInfo.setPubKey(registerReq.getPub_key());
        clientInfo.setDescription(registerReq.getDescription());
        registerDao.save(clientInfo);
        //生成JWK
        JwkGenerator.JWKey jwKey = new JwkGenerator().crv(CRV.SM2P256v1).keyUse(KeyUse.SIGNATURE).kId(clientInfo.getClientId()).generatorES256();
        if (null == jwKey) {
            // Throwing an unchecked exception, rather than returning Result.fail, makes the
            // transaction roll back the client row already saved.
            throw new RuntimeException("JWK生成失败,注册信息回滚.");
        }
        //jwks写入到数据库和本地文件
        JwkDO jwkDO = new JwkDO();
        jwkDO.setClientId(clientInfo.getClientId());
        // The private component d is kept only in the database row, because jwks.json receives the
        // key with d removed.
        jwkDO.setD(jwKey.getD());
        jwkDO.setX(jwKey.getX());
        jwkDO.setY(jwKey.getY());
        jwkDao.save(jwkDO);

        try {
            // The file is written last, after both saves. An IOException is rethrown unchecked so
            // both rows roll back, but the file write is not part of the transaction.
            JwksUtil.writeToJwks(jwKey);
        } catch (IOException e) {
            log.error("",e);
            throw new RuntimeException("jwks.json 写入失败.");
        }

        RegisterResp registerResp = new RegisterResp();
        registerResp.setClient_id(clientInfo.getClientId());
        registerResp.setClient_name(clientInfo.getClientName());
        registerResp.setGrant_types(clientInfo.getGrantTypes());
        // pub_key echoes the client-supplied value from the request, not the generated JWK.
        registerResp.setPub_key(clientInfo.getPubKey());
        registerResp.setDescription(clientInfo.getDescription());
        return Result.success(registerResp);
    }
}
