package com.ralvalor.spas.platform.user.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ralvalor.spas.platform.user.entity.MenuEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 菜单表 Mapper 接口
 */
@Mapper
public interface MenuMapper extends BaseMapper<MenuEntity> {

}
