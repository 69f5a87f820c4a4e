/*
 * Wraps two shared Jackson ObjectMapper instances that differ only in whether null properties are
 * written. Callers pick one through alwaysMapper or nonNullMapper and then call toJson or
 * fromJson. Every failure is rethrown as the unchecked JSONException. Both mappers skip unknown
 * properties when reading, so JSON with extra fields still maps.
 */
package com.ralvalor.pki.ca.core.util.json;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 基于Jackson的JSON转换：alwaysMapper输出全部属性，nonNullMapper不输出为null的属性
 */
public class JsonMapper {

    private static final JsonMapper ALWAYS = new JsonMapper(Include.ALWAYS);

    private static final JsonMapper NON_NULL = new JsonMapper(Include.NON_NULL);

    private final ObjectMapper mapper;

    /**
     * Configuration happens only here; the two instances are static singletons and are not
     * reconfigured afterwards.
     */
    private JsonMapper(Include include) {
        mapper = new ObjectMapper();
        mapper.setSerializationInclusion(include);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static JsonMapper alwaysMapper() {
        return ALWAYS;
    }

    public static JsonMapper nonNullMapper() {
        return NON_NULL;
    }

    public String toJson(Object object) throws JSONException {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    public <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }

    /**
     * This overload keeps generic type arguments. For example, new
     * TypeReference<List<ConfigFileVO>>(){} yields ConfigFileVO elements rather than maps.
     */
    public <T> T fromJson(String json, TypeReference<T> type) throws JSONException {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            throw new JSONException(e);
        }
    }
}
