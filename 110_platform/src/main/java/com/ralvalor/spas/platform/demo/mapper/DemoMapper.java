/*
 * MyBatis-Plus mapper for DemoEntity; insert and selectById used elsewhere come from BaseMapper.
 */
package com.ralvalor.spas.platform.demo.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ralvalor.spas.platform.demo.entity.DemoEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DemoMapper extends BaseMapper<DemoEntity> {

}
