package com.ralvalor.spas.platform.user.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ralvalor.spas.platform.user.entity.RoleUserEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 角色用户关联表 Mapper 接口
 * </p>
 */
@Mapper
public interface RoleUserMapper extends BaseMapper<RoleUserEntity> {

}
