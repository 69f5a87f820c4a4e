/*
 * Serves GET /demo: the required id query parameter goes to IDemoService.selectDemo and the DTO
 * that comes back is wrapped in Result.success.
 */
package com.ralvalor.spas.platform.demo.controller;

import com.ralvalor.spas.common.core.bean.Result;
import com.ralvalor.spas.platform.demo.dto.DemoDto;
import com.ralvalor.spas.platform.demo.service.IDemoService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@Slf4j
@RestController
public class DemoController {

    private final IDemoService demoService;


    @GetMapping("/demo")
    public Result<DemoDto> getDemo(@RequestParam Long id){
        // Whatever the service returns is wrapped as success, including a null DTO when no row
        // matched.
        return Result.success(demoService.selectDemo(id));
    }


}
