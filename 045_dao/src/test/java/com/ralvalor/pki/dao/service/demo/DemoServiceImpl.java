/*
 * Test service that writes one row through the nutz entity API and one through named-parameter SQL
 * on the same DynamicDaoTemplate, then optionally throws. A test can then see whether both writes
 * share one transaction.
 */
package com.ralvalor.pki.dao.service.demo;

import com.ralvalor.pki.dao.DynamicDaoTemplate;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * 测试用业务类：位于事务切点（*ServiceImpl）内，一次写入nutz与jdbc两条记录后按需抛出异常
 */
public class DemoServiceImpl {

    @Autowired
    private DynamicDaoTemplate daoTemplate;

    public void addTwo(boolean fail) throws Exception {
        DemoDO demo = new DemoDO();
        demo.setName("nutz");
        // score is left unset, so this row stores a NULL score.
        daoTemplate.insert(demo);
        daoTemplate.executeSql("INSERT INTO t_demo(name, score) VALUES(:name, 0)", new MapSqlParameterSource("name", "jdbc"));
        if (fail) {
            // Thrown only after both inserts, so a rollback has to undo writes from both paths.
            throw new Exception("rollback");
        }
    }

    @Table("t_demo")
    public static class DemoDO {
        @Id
        private Long id;
        @Column
        private String name;
        @Column
        private Integer score;

        public Long getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Integer getScore() {
            return score;
        }

        public void setScore(Integer score) {
            this.score = score;
        }
    }
}
