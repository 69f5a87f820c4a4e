/*
 * Example service for the demo table, offering the same create, read, update and delete operations
 * through two DemoDao paths, one named Nut and one named Jdbc. It copies properties between DemoVO
 * and DemoDO with BeanUtils and passes DAO counts and ids back unchanged.
 */
package com.ralvalor.pki.service.demo;

import com.ralvalor.pki.api.DemoService;
import com.ralvalor.pki.dao.demo.DemoDao;
import com.ralvalor.pki.models.DemoDO;
import com.ralvalor.pki.vo.DemoVO;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 示例：demo 表的增删改查，经 Nutz 与经 JDBC 各一组
 */
@Service
public class DemoServiceImpl implements DemoService {

    @Autowired
    private DemoDao demoDao;

    @Override
    public String test() {
        return "hello";
    }

    @Override
    public DemoVO insertByNut(DemoVO po) {
        DemoDO demoDO = new DemoDO();
        BeanUtils.copyProperties(po, demoDO);
        // The VO is built from the entity that insertByNut returns, so any values set during the
        // insert appear in the result.
        return toVO(demoDao.insertByNut(demoDO));
    }

    @Override
    public int deleteByNut(Long id) {
        return demoDao.deleteByNut(id);
    }

    @Override
    public int updateByNut(DemoVO po) {
        // Only the name and note are passed on; the VO's other properties are not sent.
        return demoDao.updateByNut(po.getName(), po.getNote());
    }

    @Override
    public DemoVO queryByNut(String name) {
        return toVO(demoDao.queryByNut(name));
    }

    @Override
    public String insertByJdbc(DemoVO po) {
        // The value the DAO returns is converted to a String with String.valueOf.
        return String.valueOf(demoDao.insertByJdbc(po.getName(), po.getNote()));
    }

    @Override
    public int deleteByJdbc(Long id) {
        return demoDao.deleteByJdbc(id);
    }

    @Override
    public int updateByJdbc(String name, String desc) {
        return demoDao.updateByJdbc(name, desc);
    }

    @Override
    public DemoVO queryByJdbc(String name) {
        return toVO(demoDao.queryByJdbc(name));
    }

    /**
     * A null entity gives a null VO, so a query that finds nothing returns null rather than
     * throwing.
     */
    private DemoVO toVO(DemoDO demoDO) {
        if (null == demoDO) {
            return null;
        }
        DemoVO demoVO = new DemoVO();
        BeanUtils.copyProperties(demoDO, demoVO);
        return demoVO;
    }
}
