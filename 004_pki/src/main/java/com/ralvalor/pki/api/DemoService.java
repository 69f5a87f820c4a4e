/*
 * Demo contract with insert, delete, update and query operations, given once in a Nut variant and
 * once in a Jdbc variant.
 */
package com.ralvalor.pki.api;

import com.ralvalor.pki.vo.DemoVO;

public interface DemoService {

    String test();

    DemoVO insertByNut(DemoVO po);

    int deleteByNut(Long id);

    int updateByNut(DemoVO po);

    DemoVO queryByNut(String name);

    String insertByJdbc(DemoVO po);

    int deleteByJdbc(Long id);

    int updateByJdbc(String name, String desc);

    DemoVO queryByJdbc(String name);
}
