/*
 * Mutable bean holding the list of network interface entries; toString prints the list as
 * NicData{list=...}.
 */
package com.ralvalor.pki.monitor.bean;

import java.util.List;

public class NicData {

    /**
     * 全部网卡信息
     */
    private List<NicDTO> list;

    public List<NicDTO> getList() {
        return list;
    }

    public void setList(List<NicDTO> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "NicData{" +
                "list=" + list +
                '}';
    }
}
