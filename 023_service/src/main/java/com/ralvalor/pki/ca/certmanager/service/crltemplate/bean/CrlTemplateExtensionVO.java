/*
 * Bundles a template's configuration, its extension list, and the template name and description
 * into the single body taken by saveCrlTemplate and updateCrlTemplate. Validation needs a non-null
 * crlConfig and a non-empty name of at most 30 characters. The extension list carries no
 * constraint and may be null or empty.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * 【CRL 模板】
 *     既包含crl模板配置项，又包含对应的crl的扩展项
 *     用来传递新建与修改模板的参数
 */
public class CrlTemplateExtensionVO implements Serializable {

    @NotNull
    private CrlTemplateVO crlConfig;

    private List<CrlExtensionVO> crlExtension;

    /**
     * CrlTemplateVO has its own crlTempDesc with the same 250-character limit; this one sits
     * beside the config, not inside it.
     */
    @Size(max = 250)
    private String crlTempDesc;

    @NotEmpty
    @Size(max = 30)
    private String crlTempName;

    public CrlTemplateVO getCrlConfig() {
        return crlConfig;
    }

    public void setCrlConfig(CrlTemplateVO crlConfig) {
        this.crlConfig = crlConfig;
    }

    public List<CrlExtensionVO> getCrlExtension() {
        return crlExtension;
    }

    public void setCrlExtension(List<CrlExtensionVO> crlExtension) {
        this.crlExtension = crlExtension;
    }

    public String getCrlTempDesc() {
        return crlTempDesc;
    }

    public void setCrlTempDesc(String crlTempDesc) {
        this.crlTempDesc = crlTempDesc;
    }

    public String getCrlTempName() {
        return crlTempName;
    }

    public void setCrlTempName(String crlTempName) {
        this.crlTempName = crlTempName;
    }
}
