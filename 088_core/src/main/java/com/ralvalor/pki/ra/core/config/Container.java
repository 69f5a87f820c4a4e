/*
 * Keeps only the default container name and loads or saves it as its own small JSON file,
 * following the same read and write rules as Config.getConfig and Config.saveConfig.
 */
package com.ralvalor.pki.ra.core.config;

import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;

import org.apache.commons.lang3.StringUtils;

public class Container {

	/**
	 * 默认容器名
	 */
	private String defaultContainer;

    public String getDefaultContainer() {
        return defaultContainer;
    }

    public void setDefaultContainer(String defaultContainer) {
        this.defaultContainer = defaultContainer;
    }

    /**
     * Returns null for a blank path, for blank file content, or for any read or parse exception,
     * so callers must check for null.
     */
    public static Container getContainer(String path) {
        if(StringUtils.isBlank(path))
            return null;

        try {
            String s = FileUtils.read(path);
            if(StringUtils.isBlank(s))
                return null;
            return JsonUtils.json2Object(s, Container.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null container raises IllegalArgumentException before any write. Serialization or file
     * errors are thrown to the caller.
     */
    public static void saveContainer(final Container container, String path) throws Exception {
        if(null == container)
            throw new IllegalArgumentException("配置文件不能null");
        FileUtils.saveFile(JsonUtils.object2Json(container), path);
    }
}
