package com.ralvalor.spas.platform.demo.converter;

import com.ralvalor.spas.platform.demo.dto.DemoDto;
import com.ralvalor.spas.platform.demo.entity.DemoEntity;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface DemoConverter {

    /**
     * Mappers.getMapper loads the DemoConverterImpl class for this interface by its name.
     */
    DemoConverter INSTANCE = Mappers.getMapper(DemoConverter.class);

    /**
     * 将实体类转换为Dto对象
     * @param demo Demo实体类
     * @return api层DemoDto
     */
    DemoDto entityToDto(DemoEntity demo);

    /**
     * 将DemoDto对象转换为Entity对象
     * @param demoDto api操作层对象
     * @return 实体类Entity
     */
    DemoEntity dtoToEntity(DemoDto demoDto);
}
