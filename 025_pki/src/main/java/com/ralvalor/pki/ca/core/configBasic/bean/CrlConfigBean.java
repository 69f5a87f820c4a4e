/*
 * Holds revocation list settings as a serializable bean whose fields are only set and read through
 * plain accessors, with two integer constants and a summary string.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

public class CrlConfigBean implements Serializable {

    /**
     * Boxed Integer constants; the bean itself never reads them.
     */
    public final static Integer LDAP_PUBLISH = 1;

    public final static Integer HTTP_PUBLISH = 2;

    /**
     * A fixed version id keeps serialized instances readable while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Boxed, so this and the other Integer settings stay null until set, and their getters can
     * return null.
     */
    private Integer certCounts;
    
    private Integer releaseCycle;
    
    /**
     * Primitive, so it defaults to false rather than null when never set.
     */
    private boolean delta;
    
    private Integer deltaCrlCycle;
    
    private Integer crlPublish;
    
    private String crlLocalDirectory;
    
    private String crlRemoteURL;
    
    public Integer getCertCounts() {
        return certCounts;
    }
    public void setCertCounts(Integer certCounts) {
        this.certCounts = certCounts;
    }
    public Integer getReleaseCycle() {
        return releaseCycle;
    }
    public void setReleaseCycle(Integer releaseCycle) {
        this.releaseCycle = releaseCycle;
    }
    public boolean isDelta() {
        return delta;
    }
    public void setDelta(boolean delta) {
        this.delta = delta;
    }
    public Integer getDeltaCrlCycle() {
        return deltaCrlCycle;
    }
    public void setDeltaCrlCycle(Integer deltaCrlCycle) {
        this.deltaCrlCycle = deltaCrlCycle;
    }

    public Integer getCrlPublish() {
        return crlPublish;
    }
    public void setCrlPublish(Integer crlPublish) {
        this.crlPublish = crlPublish;
    }
    public String getCrlLocalDirectory() {
        return crlLocalDirectory;
    }
    public void setCrlLocalDirectory(String crlLocalDirectory) {
        this.crlLocalDirectory = crlLocalDirectory;
    }
    public String getCrlRemoteURL() {
        return crlRemoteURL;
    }
    public void setCrlRemoteURL(String crlRemoteURL) {
        this.crlRemoteURL = crlRemoteURL;
    }
    @Override
    public String toString() {
        // Leaves out crlPublish and both location strings, and prints null for any unset Integer
        // field.
        return "[CrlConfigBean:certCounts="+certCounts+",releaseCycle="+
                releaseCycle+",delta="+delta+",deltaCrlCycle="+deltaCrlCycle+"]";
    }
    
}
