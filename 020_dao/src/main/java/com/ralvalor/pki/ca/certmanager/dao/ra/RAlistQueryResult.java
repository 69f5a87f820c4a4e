/*
 * Holds one page of an RA list query: the Pager with the paging details and the TRA rows for that
 * page.
 */
package com.ralvalor.pki.ca.certmanager.dao.ra;

import com.ralvalor.pki.ca.certmanager.dao.models.ra.TRA;
import java.util.List;
import org.nutz.dao.pager.Pager;

/**
 * RA列表分页查询结果
 */
public class RAlistQueryResult {

    private Pager pager; // 分页信息
    private List<TRA> RAlists; // RA列表

    public Pager getPager() {
        return pager;
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public List<TRA> getRAlists() {
        return RAlists;
    }

    public void setRAlists(List<TRA> RAlists) {
        this.RAlists = RAlists;
    }
}
