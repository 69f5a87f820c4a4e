/*
 * MyBatis-Plus mapper for function rows; besides the inherited CRUD methods, it looks up the
 * function strings linked to one login name.
 */
package com.ralvalor.spas.platform.user.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ralvalor.spas.platform.user.entity.FunctionEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FunctionMapper extends BaseMapper<FunctionEntity> {

	/**
	 *
	 * @param loginName 用户名称
	 * @return Function 集合
	 */
	List<String> selectFunctionByLoginName(String loginName);

}
