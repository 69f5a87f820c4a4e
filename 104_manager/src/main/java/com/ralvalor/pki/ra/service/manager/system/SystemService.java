/*
 * Reads a named config file into a Config, then updates or saves a Config; every method may throw
 * any Exception.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.config.Config;

public interface SystemService {
    Config getConfigFile(final String cfgFileName) throws Exception;

    Result updateConfigFile(Config config) throws Exception;

    void saveConfigFile(Config config) throws Exception;
}
