/*
 * Serves demo records both in-process through IDemoService, which DemoController calls, and as a
 * Dubbo service through IRemoteDemoService. Every read and write goes through DemoMapper, and
 * DemoConverter.INSTANCE translates between DTO and entity. selectDemo is a thin alias for
 * getDemo.
 */
package com.ralvalor.spas.platform.demo.service.impl;

import com.ralvalor.spas.platform.demo.converter.DemoConverter;
import com.ralvalor.spas.platform.demo.dto.DemoDto;
import com.ralvalor.spas.platform.demo.entity.DemoEntity;
import com.ralvalor.spas.platform.demo.mapper.DemoMapper;
import com.ralvalor.spas.platform.demo.service.IDemoService;
import com.ralvalor.spas.platform.demo.service.IRemoteDemoService;

import lombok.AllArgsConstructor;
import org.apache.dubbo.config.annotation.DubboService;

@AllArgsConstructor
@DubboService
public class DemoServiceImpl implements IRemoteDemoService, IDemoService {

    private final DemoMapper demoMapper;

    public void insertDemo(DemoDto demoDto) {
        DemoEntity demoEntity = DemoConverter.INSTANCE.dtoToEntity(demoDto);
        // Any id the database generates is set only on the converted entity; the caller's demoDto
        // is a separate object and does not get it.
        demoMapper.insert(demoEntity);
    }

    public DemoDto getDemo(Long id) {
        // When selectById finds no row it yields null, and the converter turns that into a null
        // DTO.
        return DemoConverter.INSTANCE.entityToDto(demoMapper.selectById(id));
    }

    @Override
    public DemoDto selectDemo(Long id) {
        return this.getDemo(id);
    }

}
