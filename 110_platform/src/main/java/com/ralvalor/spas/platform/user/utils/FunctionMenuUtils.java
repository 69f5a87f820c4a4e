/*
 * Builds a tree of Function nodes from a flat list of DTOs and returns the top-level nodes.
 * convertFunction copies each DTO into a Function and splits the copies into root and child maps
 * by parent id. doSort then attaches each child to its parent, recursing when the parent is itself
 * a child.
 */
package com.ralvalor.spas.platform.user.utils;

import com.ralvalor.spas.platform.auth.bean.Function;
import com.ralvalor.spas.platform.user.dto.FunctionUseMenuDTO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Function与Menu转换过程中使用
 */
public class FunctionMenuUtils {

	public static Collection<Function> convertFunction(List<FunctionUseMenuDTO> functionList) {

		Map<Long, Function> parentFunctions = new LinkedHashMap<>();
		Map<Long, Function> sonFunctions = new LinkedHashMap<>();
		for(FunctionUseMenuDTO dto: functionList) {
			// A null or zero parent id marks a root; both maps are keyed by id, so a repeated id
			// keeps only the last DTO.
			if (null == dto.getParentId() || dto.getParentId() == 0) {
				parentFunctions.put(dto.getId(), functionDTOToFunction(dto));
			} else {
				sonFunctions.put(dto.getId(), functionDTOToFunction(dto));
			}
		}

		doSort(parentFunctions, sonFunctions);

		// Roots come back in input order, because LinkedHashMap keeps insertion order.
		return parentFunctions.values();
	}

	// 将子节点挂到父节点下；父节点本身也是子节点时递归处理
	private static void doSort(Map<Long, Function> parentFunctions, Map<Long, Function> sonFunctions) {
		Set<Long> integers = sonFunctions.keySet();
		Iterator<Long> sonIterator = integers.iterator();
		while (sonIterator.hasNext()) {
			Long next = sonIterator.next();
			Function sonFunction = sonFunctions.get(next);
			Long parentId = sonFunction.getParentId();
			// Example: roots {1} and children {2 with parent 1, 3 with parent 2}. Child 2 goes
			// under 1. Child 3 recurses with the child map acting as the parents and lands under
			// 2. A child whose parent id is in neither map is left out.
			if(parentFunctions.containsKey(parentId)) {
				parentFunctions.get(parentId).addChildren(sonFunction);
			} else if (sonFunctions.containsKey(parentId)) {
				Map<Long, Function> sonMap = new HashMap<>();
				sonMap.put(next, sonFunction);
				doSort(sonFunctions, sonMap);
			}
		}
	}

	private static Function functionDTOToFunction(FunctionUseMenuDTO function) {
		Function item = new Function();
		item.setName(function.getName());
		item.setObjName(function.getObjName());
		item.setIcon(function.getIcon());
		item.setLink(function.getLink());
		item.setOrder(function.getOrderNum());
		item.setApi(function.getApi());
		item.setPermission(function.getPermissionKey());
		item.setId(function.getId());
		item.setParentId(function.getParentId());
		return item;
	}
}
