/*
 * Test endpoints under /v1/test/ that exercise the data layer two ways: the "nut" and "jdbc" paths
 * each offer create (POST), delete (DELETE), update (PUT) and query (GET) handlers, and each one
 * logs the incoming arguments and hands them straight to DemoService. The handlers share only the
 * injected service and one logger, and keep no state between requests. The syslog handler does not
 * touch the service and only writes a fixed log line.
 */
package com.ralvalor.pki.controller;

import com.ralvalor.pki.api.DemoService;
import com.ralvalor.pki.vo.DemoVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/test/")
public class DemoController {

    /**
     * Looked up by the name "bizLog" rather than by class, so where this output ends up depends on
     * how the logging configuration handles that name.
     */
    private final static Logger logger = LoggerFactory.getLogger("bizLog");

    @Autowired
    private DemoService demoService;

    @RequestMapping(method = RequestMethod.GET, value = "hello")
    public Object test() {
        logger.info("test");
        return demoService.test();
    }

    @RequestMapping(method = RequestMethod.GET, value = "syslog")
    public Object testSyslog() {
        // The pipe-separated text goes to the bizLog logger, and the endpoint returns the literal
        // "hello" whatever the logging does.
        logger.info("admin|admin|syslog|test测试啊");
        return "hello";
    }


    @RequestMapping(method = RequestMethod.POST, value = "nut")
    public Object insertByNut(@RequestBody DemoVO demoVO) {
        // toString() runs before slf4j checks the debug level, so the VO is formatted even when
        // debug logging is off.
        logger.debug("收到请求[{}]", demoVO.toString());
        return demoService.insertByNut(demoVO);
    }


    @RequestMapping(method = RequestMethod.DELETE, value = "nut")
    public Object deleteByNut(@RequestParam Long id) {
        logger.debug("收到请求[{}]", id);
        return demoService.deleteByNut(id);
    }

    @RequestMapping(method = RequestMethod.PUT, value = "nut")
    public Object updateByNut(@RequestParam String name, @RequestParam String note) {
        // The two values are concatenated before the level check, so this string is built on every
        // request.
        logger.debug("收到请求[{}]", name + "," + note);
        // The nut update takes a VO, so the two query parameters are packed into a new DemoVO; its
        // other fields are left at their defaults.
        DemoVO demoVO = new DemoVO();
        demoVO.setName(name);
        demoVO.setNote(note);
        return demoService.updateByNut(demoVO);
    }

    @RequestMapping(method = RequestMethod.GET, value = "nut")
    public Object queryByNut(@RequestParam String name) {
        logger.debug("收到请求[{}]", name);
        return demoService.queryByNut(name);
    }


    @RequestMapping(method = RequestMethod.POST, value = "jdbc")
    public Object insertByJdbc(@RequestBody DemoVO demoVO) {
        logger.debug("收到请求[{}]", demoVO.toString());
        return demoService.insertByJdbc(demoVO);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "jdbc")
    public Object deleteByJdbc(@RequestParam Long id) {
        logger.debug("收到请求[{}]", id);
        return demoService.deleteByJdbc(id);
    }

    @RequestMapping(method = RequestMethod.PUT, value = "jdbc")
    public Object updateByJdbc(@RequestParam String name, @RequestParam String note) {
        logger.debug("收到请求[{}]", name + "," + note);
        // Unlike the nut variant, the jdbc update passes name and note to the service as separate
        // strings.
        return demoService.updateByJdbc(name,note);
    }

    @RequestMapping(method = RequestMethod.GET, value = "jdbc")
    public Object queryByJdbc(@RequestParam String name) {
        logger.debug("收到请求[{}]", name);
        return demoService.queryByJdbc(name);
    }
}
