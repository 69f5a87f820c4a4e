/*
 * Spring bean holding the token settings: token.expires and token.iss are injected into the public
 * fields when the component is created, and the setters can overwrite them later.
 */
package com.ralvalor.pki.oas.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SystemProperties {

    @Value("${token.expires}")
    public Long expires;

    @Value("${token.iss}")
    public String iss;

    public void setExpires(final Long expires) {
        this.expires = expires;
    }

    public void setIss(final String iss) {
        this.iss = iss;
    }

    public Long getExpires() {
        return this.expires;
    }

    public String getIss() {
        return this.iss;
    }
}
