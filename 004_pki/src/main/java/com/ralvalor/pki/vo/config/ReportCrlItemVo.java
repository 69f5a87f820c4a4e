/*
 * Names a node that receives CRL reports by identifier and display name; toString prints both
 * fields.
 */
package com.ralvalor.pki.vo.config;

/**
 * CRL上报节点设置
 */
public class ReportCrlItemVo {

    /** 节点标识 */
    private String nodeUUID;

    /** 节点名称 */
    private String nodeName;

    public String getNodeUUID() {
        return nodeUUID;
    }

    public void setNodeUUID(String nodeUUID) {
        this.nodeUUID = nodeUUID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public String toString() {
        return "ReportCrlItemVo{" +
                "nodeUUID=" + nodeUUID + ", " +
                "nodeName=" + nodeName +
                '}';
    }
}
