package com.ralvalor.pki.ra.service.manager.scep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceResp;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceVO;
import com.ralvalor.pki.ra.service.manager.support.RaTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SCEP设备：登记（IP、联系方式校验，名称唯一）、列表、绑定模板
 */
class ScepDeviceTest extends RaTestBase {

    @Autowired
    ScepDeviceService scepDeviceService;

    @Test
    void registerScepDeviceAndBindTemplate() {
        String name = unique("scep");
        ScepDeviceVO device = new ScepDeviceVO();
        device.setScepName(name);
        device.setScepIp("192.168.1.20");
        device.setScepContact("13700137000");
        device.setScepChallenge("challenge-1");
        Result result = scepDeviceService.registerScepInfo(device);
        assertTrue(result.isSuccess(), () -> String.valueOf(result.getErrorBean()));
        assertFalse(scepDeviceService.registerScepInfo(device).isSuccess());
        device.setScepName(unique("scep"));
        device.setScepIp("300.1.1.1");
        assertFalse(scepDeviceService.registerScepInfo(device).isSuccess());

        ScepDeviceResp page = (ScepDeviceResp) scepDeviceService.getScepDeviceList(name, null, 10, 1).getInfo();
        assertEquals(1, page.getRecordCount());
        long id = jdbc.queryForObject("SELECT id FROM scep_device WHERE scep_name = ?", Long.class, name);
        String tempNo = template(1, 1);
        Result bind = scepDeviceService.saveScepTemplate(id, tempNo);
        assertTrue(bind.isSuccess(), () -> String.valueOf(bind.getErrorBean()));
        assertEquals(tempNo, jdbc.queryForObject("SELECT temp_no FROM scep_device WHERE id = ?", String.class, id));
    }
}
