/*
 * Appends a key's public JSON form to the keys array of a jwks.json file found under the classpath
 * static folder. It reads and parses the whole file, adds the key with member d removed, and
 * rewrites the file pretty-printed. If the file does not exist, it logs an error and returns
 * without writing.
 */
package com.ralvalor.pki.oas.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvalor.pki.oas.common.jwt.JwkGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

public class JwksUtil {
    private final static Logger log = LoggerFactory.getLogger(JwksUtil.class);
    private final static String PATH = "classpath:static/jwks.json";

    /**
     * 写入到文件 jwks.json
     * @param jwKey
     */
    public static void writeToJwks(JwkGenerator.JWKey jwKey) throws IOException {
        File file = ResourceUtils.getFile(PATH);

        if (!file.exists()) {
            log.error("jwks 写入失败，jwks.json不存在");
            return;
        }

        String content = FileUtils.readFileToString(file,"UTF-8");
        JSONObject jsonObject = JSON.parseObject(content);
        // The file must already hold a top-level keys array, because the new key is added to it.
        JSONArray jsonArray = jsonObject.getJSONArray("keys");
        JSONObject publicJwk = (JSONObject) JSON.toJSON(jwKey);
        // Dropping d keeps the private component out of the published key set, while the database
        // copy keeps it.
        publicJwk.remove("d");
        jsonArray.add(publicJwk);
        // FileWriter truncates the file, so the whole parsed document, including earlier keys, is
        // written back.
        try (FileWriter writer = new FileWriter(file)) {
            JSON.writeJSONStringTo(jsonObject,writer,SerializerFeature.PrettyFormat);
        }
    }
}
