/*
 * Looks up certificate templates through the inherited daoTemplate: one row by type and key
 * algorithm, one row by name, or every row. The full set can also be indexed by template name.
 */
package com.ralvalor.pki.dao.template;

import com.ralvalor.pki.common.enums.TemplateTypeEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.TemplateDO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class TemplateDao extends BaseDao {

    public TemplateDO getTemplate(TemplateTypeEnum type, Integer alg) {
        // The condition compares the enum's value field with type and alg with key_alg; a null
        // type throws NullPointerException before any query runs.
        return daoTemplate.fetch(TemplateDO.class, Cnd.where("type","=",type.value).and("key_alg","=",alg));
    }

    public TemplateDO getTemplateByName(String templateName) {
        return daoTemplate.fetch(TemplateDO.class,Cnd.where("name","=",templateName));
    }

    public List<TemplateDO> getTemplates() {
        Cnd cnd = Cnd.NEW();
        return daoTemplate.query(TemplateDO.class,cnd);
    }
    
    public Map<String,Object>  convertTemplateDoListFormat(){
    	Map<String,Object> map = new HashMap<>();
    	 List<TemplateDO> list = getTemplates();
    	 // Keyed by getName(), so when two templates share a name the later one in query order
    	 // replaces the earlier. An empty table gives an empty map.
    	 for (TemplateDO templateDO : list) {
			map.put(templateDO.getName(), templateDO);
		}
    	 return map;
	}
}
