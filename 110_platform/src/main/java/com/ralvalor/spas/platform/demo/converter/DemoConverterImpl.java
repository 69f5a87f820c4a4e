/*
 * Copies id and demo between DemoEntity and DemoDto in both directions. By MapStruct's naming
 * convention, DemoConverter.INSTANCE resolves to this class, so callers of INSTANCE run this code.
 */
package com.ralvalor.spas.platform.demo.converter;

import com.ralvalor.spas.platform.demo.dto.DemoDto;
import com.ralvalor.spas.platform.demo.entity.DemoEntity;

public class DemoConverterImpl implements DemoConverter {
    @Override
    public DemoDto entityToDto(DemoEntity demo) {
        // A null input gives null rather than an empty DTO, so a lookup that finds no row passes
        // straight through as null.
        if (demo == null) {
            return null;
        }

        DemoDto demoDto = new DemoDto();

        demoDto.setId(demo.getId());
        demoDto.setDemo(demo.getDemo());

        return demoDto;
    }

    @Override
    public DemoEntity dtoToEntity(DemoDto demoDto) {
        if (demoDto == null) {
            return null;
        }

        DemoEntity demoEntity = new DemoEntity();

        demoEntity.setId(demoDto.getId());
        demoEntity.setDemo(demoDto.getDemo());

        return demoEntity;
    }
}
