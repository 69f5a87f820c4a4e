package com.ralvalor.spas.platform.demo.service;

import com.ralvalor.spas.platform.demo.dto.DemoDto;

/**
 * Lookups return null when no row has the id.
 */
public interface IDemoService {

    /**
     * 根据主键`id`查询`DemoDto`实例对象
     * @param id 主键
     * @return 查询到的DemoDto
     */
    DemoDto selectDemo(Long id);
}
