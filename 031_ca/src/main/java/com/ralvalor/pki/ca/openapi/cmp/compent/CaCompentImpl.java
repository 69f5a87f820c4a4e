/*
 * Spring component that fetches the CA information map from OpenApiCMPService on every call and
 * returns the entry keyed by the given algorithm OID.
 */
package com.ralvalor.pki.ca.openapi.cmp.compent;

import com.ralvalor.pki.ca.certmanager.service.racert.OpenApiCMPService;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CaCompentImpl {

    @Autowired
    OpenApiCMPService openApiCMPService;

    public CaInfoVO getCAInfo(String algOid){
        Map<String, CaInfoVO> caInfo = openApiCMPService.getCaInfo();
        // Yields null when the map holds no entry for algOid.
        return caInfo.get(algOid);
    }
}
