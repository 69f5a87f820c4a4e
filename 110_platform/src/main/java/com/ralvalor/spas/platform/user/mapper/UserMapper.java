package com.ralvalor.spas.platform.user.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ralvalor.spas.platform.user.entity.UserEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户表 Mapper 接口
 */
@Mapper
public interface UserMapper extends BaseMapper<UserEntity> {

}
