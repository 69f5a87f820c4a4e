/*
 * Serves certificate templates from Redis with a read-through pattern: each getter first reads its
 * Redis key and, on a miss, loads from CertTempDao, writes the result back with templateExpireTime
 * as expiry, and returns it. List and page results are stored as JSON, either as a field of one
 * shared hash per list kind, with a field per parameter combination, or, for the newest-template
 * list, in a plain string key. Single templates are stored field by field in a hash keyed by id or
 * by number. Each such key is appended to the SINGLE_KEYS list, so updateCertTempNewStatus can
 * delete them together with the list caches.
 */
package com.ralvalor.pki.ra.cache;

import com.alibaba.fastjson.TypeReference;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dao.CertTempDao;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.pager.Pager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CertTempCache {
    /** 已缓存的单个模板（按id、按编号）的键的列表 */
    private static final String SINGLE_KEYS = "ra:cache:template:single:keys";

    @Autowired
    private RedisClient redisClient;

    @Autowired
    CertTempDao certTempDao;
    /**
     * Expiry applied after every cache write; it is set on the whole key, so for the shared hashes
     * each new field renews the expiry of all fields already in that hash.
     */
    @Value("${template.cache.expireTime}")
    int templateExpireTime;

    public PageInfo<CertTempDO> listPageAppUserCert(String tempName, int tempStatus, int pageNo, int pageSize, String userCA){
        // MessageFormat places the arguments by index, giving
        // pageNo.pageSize.tempStatus.tempName.userCA; for example ("root", 1, 2, 10, "ca1")
        // becomes "2.10.1.root.ca1". Numbers use the default locale's formatting, so a page number
        // of 1000 appears as "1,000" in an English locale.
        String filed = MessageFormat.format("{2}.{3}.{1}.{0}.{4}", tempName, tempStatus, pageNo, pageSize, userCA);
        String value = redisClient.hget("ra:cache:template:list:page", filed);
        if (value != null) {
            return JsonUtils.json2Object(value, new TypeReference<PageInfo<CertTempDO>>() {
            });
        } else {
            // A miss is stored even when the page holds no rows, so the same query is answered
            // from Redis until the hash expires or is deleted.
            PageInfo<CertTempDO> page = certTempDao.listPageAppUserCert(tempName, tempStatus, pageNo, pageSize, userCA);
            redisClient.hset("ra:cache:template:list:page", filed, JsonUtils.object2Json(page));
            redisClient.expire("ra:cache:template:list:page", templateExpireTime);
            return page;
        }
    }

    public CertTempDO getCertTempInfoByTempNo(String tempNo) {
        String key = MessageFormat.format("ra:cache:template:single:number:{0}", tempNo);
        Map<String, String> value = redisClient.hgetAll(key);
        // An empty hash counts as a miss; on a hit the template is rebuilt from its string fields
        // by toTemplateDO instead of from JSON.
        if (!value.isEmpty()) {
            return toTemplateDO(value);
        } else {
            CertTempDO certTempDO = certTempDao.getCertTempInfoByTempNo(tempNo);
            // toTemplateMap dereferences the DAO result, so a template number with no row returns
            // null here before anything is cached.
            if (certTempDO == null) {
                return null;
            }
            redisClient.hmset(key, toTemplateMap(certTempDO));
            redisClient.expire(key, templateExpireTime);
            // Recording the key lets updateCertTempNewStatus delete this hash later, because its
            // name contains an arbitrary template number.
            rememberSingleKey(key);
            return certTempDO;
        }
    }

    public List<CertTempDO> listCertTemplateDropDownList(String userCA) {
        // Each CA value gets its own field in the active-list hash, e.g. "active.ca1"; a null
        // userCA is formatted as "active.null".
        String filed = MessageFormat.format("active.{0}", userCA);
        String value = redisClient.hget("ra:cache:template:list:active", filed);
        if (value != null) {
            return JsonUtils.json2Object(value, new TypeReference<List<CertTempDO>>() {
            });
        } else {
            List<CertTempDO> certTempDOList = certTempDao.listCertTemplateDropDownList(userCA);
            redisClient.hset("ra:cache:template:list:active", filed, JsonUtils.object2Json(certTempDOList));
            redisClient.expire("ra:cache:template:list:active", templateExpireTime);
            return certTempDOList;
        }
    }

    public List<CertTempDO> getAllNewCertTemplateList() {
        // This list takes no parameters, so it lives in a single string key rather than in a hash
        // field.
        String value = redisClient.get("ra:cache:template:list:new");
        if (value != null) {
            return JsonUtils.json2Object(value, new TypeReference<List<CertTempDO>>() {
            });
        } else {
            List<CertTempDO> certTempDOList = certTempDao.getAllNewCertTemplateList();
            redisClient.set("ra:cache:template:list:new", JsonUtils.object2Json(certTempDOList));
            redisClient.expire("ra:cache:template:list:new", templateExpireTime);
            return certTempDOList;
        }
    }

    /**
     * 分页的最新模板列表（已授权与未授权），与模板分页列表共用一个缓存hash
     */
    public PageInfo<CertTempDO> getAllNewCertTemplateListPage(Pager pager, String tempName, Long caId) {
        // The "all." prefix keeps these fields apart from those of listPageAppUserCert in the same
        // hash, whose fields start with the page number; page 1 of size 10 for name "root" and CA
        // 5 gives "all.1.10.root.5". Plain concatenation adds no grouping separators to the
        // numbers.
        String filed = "all." + pager.getPageNumber() + "." + pager.getPageSize() + "." + tempName + "." + caId;
        String value = redisClient.hget("ra:cache:template:list:page", filed);
        if (value != null) {
            return JsonUtils.json2Object(value, new TypeReference<PageInfo<CertTempDO>>() {
            });
        }
        PageInfo<CertTempDO> page = certTempDao.listPageNewCertTemplate(tempName, caId, pager.getPageNumber(), pager.getPageSize());
        redisClient.hset("ra:cache:template:list:page", filed, JsonUtils.object2Json(page));
        redisClient.expire("ra:cache:template:list:page", templateExpireTime);
        return page;
    }

    /**
     * SCEP设备可绑定的模板：全部最新版本模板（注销状态由调用方处理）
     */
    public List<CertTempDO> getAllNewCertScepTemplateList() {
        // Shares the cache entry and DAO query of getAllNewCertTemplateList, so both return the
        // same data and are invalidated together.
        return getAllNewCertTemplateList();
    }

    public void updateCertTempNewStatus() {
        // DEL takes no wildcards, so the single-template keys are deleted from the list kept by
        // rememberSingleKey, together with that list.
        List<String> keys = new ArrayList<>(redisClient.lrange(SINGLE_KEYS, 0, -1));
        // The list key is deleted too, so recording starts afresh; a key pushed twice by repeated
        // misses simply appears twice among the DEL arguments.
        keys.add(SINGLE_KEYS);
        // The list caches are dropped as whole keys, removing every page, CA and newest-template
        // entry at once rather than only those touching a changed template.
        keys.add("ra:cache:template:list:page");
        keys.add("ra:cache:template:list:active");
        keys.add("ra:cache:template:list:new");
        redisClient.del(keys.toArray(new String[0]));
    }

    /**
     * 记下已缓存的单个模板的键，模板变更时一并删除
     */
    private void rememberSingleKey(String key) {
        // Every push renews the list's expiry, so the list lasts at least as long as each
        // single-template key recorded in it; deleting names whose hashes already expired does no
        // harm.
        redisClient.rpush(SINGLE_KEYS, key);
        redisClient.expire(SINGLE_KEYS, templateExpireTime);
    }

    public CertTempDO getCertTempInfoByTempId(long tempId) {
        // The long id goes through MessageFormat's number formatting, so in an English locale id
        // 12345 gives the suffix "12,345"; every lookup formats it the same way, so the keys
        // match.
        String key = MessageFormat.format("ra:cache:template:single:id:{0}", tempId);
        Map<String, String> value = redisClient.hgetAll(key);
        if (!value.isEmpty()){
            return toTemplateDO(value);
        } else {
            CertTempDO certTempDO = certTempDao.getCertTempInfoByTempId(tempId);
            if (certTempDO == null) {
                return null;
            }
            redisClient.hmset(key, toTemplateMap(certTempDO));
            redisClient.expire(key, templateExpireTime);
            rememberSingleKey(key);
            return certTempDO;
        }
    }

    /**
     * Reverses toTemplateMap, so the field names read here must match those written there; numeric
     * fields are parsed back from their decimal text.
     */
    private CertTempDO toTemplateDO(Map<String, String> map) {
        CertTempDO templateDO = new CertTempDO();
        templateDO.setId(Long.valueOf(map.get("id")));
        templateDO.setCaId(Long.valueOf(map.get("caId")));
        templateDO.setTempNo(map.get("tempNo"));
        templateDO.setTempName(map.get("tempName"));
        templateDO.setTempType(Integer.valueOf(map.get("tempType")));
        templateDO.setCheckStrategy(Integer.valueOf(map.get("checkStrategy")));
        templateDO.setPublicKeyAlg(map.get("publicKeyAlg"));
        templateDO.setPrivateKeyLength(Integer.valueOf(map.get("privateKeyLength")));
        templateDO.setSignAlg(map.get("signAlg"));
        templateDO.setMaxValidity(Integer.parseInt(map.get("maxValidity")));
        templateDO.setTempStatus(Integer.valueOf(map.get("tempStatus")));
        templateDO.setTempBound(Integer.valueOf(map.get("tempBound")));
        templateDO.setTempParas(map.get("tempParas"));
        // certPattern is written only when set, so when the field is absent the pattern stays
        // unset on the rebuilt object.
        if (null != map.get("certPattern")) {
            templateDO.setCertPatterm(Integer.valueOf(map.get("certPattern")));
        }
        // baseDn and userCa are stored only when not blank, so a blank value comes back from the
        // cache as null.
        templateDO.setBaseDn(map.get("baseDn"));
        templateDO.setUserCA(map.get("userCa"));
        return templateDO;
    }

    private Map<String, String> toTemplateMap(CertTempDO templateDO) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(templateDO.getId()));
        map.put("caId", String.valueOf(templateDO.getCaId()));
        map.put("tempNo", templateDO.getTempNo());
        map.put("tempName", templateDO.getTempName());
        map.put("tempType", String.valueOf(templateDO.getTempType()));
        map.put("checkStrategy", String.valueOf(templateDO.getCheckStrategy()));
        map.put("publicKeyAlg", templateDO.getPublicKeyAlg());
        map.put("privateKeyLength", String.valueOf(templateDO.getPrivateKeyLength()));
        map.put("signAlg", templateDO.getSignAlg());
        map.put("maxValidity", String.valueOf(templateDO.getMaxValidity()));
        map.put("tempStatus", String.valueOf(templateDO.getTempStatus()));
        map.put("tempBound", String.valueOf(templateDO.getTempBound()));
        map.put("tempParas", templateDO.getTempParas());
        if (null != templateDO.getCertPatterm()) {
            map.put("certPattern", String.valueOf(templateDO.getCertPatterm()));
        }
        if (StringUtils.isNotBlank(templateDO.getBaseDn())) {
            map.put("baseDn", String.valueOf(templateDO.getBaseDn()));
        }
        if (StringUtils.isNotBlank(templateDO.getUserCA())) {
            map.put("userCa", templateDO.getUserCA());
        }
        return map;
    }
}
