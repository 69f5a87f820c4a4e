package com.ralvalor.spas.platform.demo.service;

import com.ralvalor.spas.platform.demo.dto.DemoDto;

/**
 * 经Dubbo暴露的Demo服务
 */
public interface IRemoteDemoService {

    /**
     * 根据主键`id`查询`DemoDto`实例对象
     * @param id 主键
     * @return 查询到的DemoDto，无此记录时为null
     */
    DemoDto getDemo(Long id);
}
