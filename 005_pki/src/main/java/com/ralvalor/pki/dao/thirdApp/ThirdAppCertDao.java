/*
 * Stores and queries third-party application certificates, where each record carries a signing
 * serial (sign_sn) and an encryption serial (enc_sn). pageInfo builds one SimpleCriteria from the
 * optional filters and reuses it for both the paged query and the total count, so the count
 * matches the filtered set. Revocation and queryThirdAppCert match a serial against either column,
 * while queryThirdAppSignCert and queryAllThirdAppCerts use the signing serial alone.
 */
package com.ralvalor.pki.dao.thirdApp;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.ThirdAppCertDO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.lang.Strings;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class ThirdAppCertDao extends BaseDao {

    public PageInfo<ThirdAppCertDO> pageInfo(String dn,String sn,Integer status,int pageNo, int pageSize){
        Pager pager = daoTemplate.createPager(pageNo,pageSize);
        SimpleCriteria cri = Cnd.cri();
        if(!Strings.isEmpty(dn)){
            // This is a substring match: a dn of "CN=app" becomes the pattern %CN=app% against
            // subject.
            cri.where().andLike("subject","%"+dn+"%");
        }
        if(!Strings.isEmpty(sn)){
            // The two LIKE tests are grouped so the OR stays inside parentheses and is ANDed with
            // the other filters as one unit; an sn found in either serial column matches.
            SqlExpressionGroup group = Cnd.exps("sign_sn","LIKE","%"+sn+"%").or("enc_sn","LIKE","%"+sn+"%");
            cri.where().and(group);
        }
        if(null != status){
        		/*已过期按not_after_time判断；其余状态按status字段过滤，且仅包含未过期的记录*/
            String nowTime = DateTimeUtil.dateToStr(new Date());
            if(CertStatusEnum.EXPIRE.value == status) {
                cri.where().and("not_after_time", "<=", nowTime);
            }else {
            	cri.where().andEquals("status",status);
            	cri.where().and("not_after_time", ">", nowTime);
            }
        }
        cri.getOrderBy().desc("gmtCreate");
        List<ThirdAppCertDO> list = daoTemplate.query(ThirdAppCertDO.class, cri, pager);
        // The count uses the same criteria without the pager, so PageInfo receives the total
        // across all pages.
        int count = daoTemplate.count(ThirdAppCertDO.class, cri);
        PageInfo<ThirdAppCertDO> pageInfo = new PageInfo<>(pageNo, pageSize, count);
        pageInfo.setList(list);
        return pageInfo;
    }

    public ThirdAppCertDO saveThirdAppCert(ThirdAppCertDO thirdAppCertDO){
        return daoTemplate.insert(thirdAppCertDO);
    }

    public void saveBatchThirdAppCert(List<ThirdAppCertDO> thirdAppCertDOS){
        daoTemplate.insert(thirdAppCertDOS);
    }

    public int revokeThirdAppCert(String sn, Integer revokeReason, String note){
        // The same sn is bound to both serial parameters, so a cert is revoked whichever of its
        // two serials is given. The row is updated whatever its current status, and the return
        // value is the number of rows changed, which is 0 when nothing matches.
        String sql = "UPDATE third_app_info_cert SET status =:status, revoke_reason =:revokeReason, revoke_note =:revokeNote, gmt_modified =:gmtModified WHERE enc_sn =:encSn OR sign_sn =:signSn ";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("status",  CertStatusEnum.REVOKE.value);
        parameterSource.addValue("revokeNote",StringUtils.isEmpty(note)?"":note);
        parameterSource.addValue("revokeReason",revokeReason);
        parameterSource.addValue("gmtModified",new Date());
        parameterSource.addValue("encSn",sn);
        parameterSource.addValue("signSn",sn);
        return daoTemplate.update(sql, parameterSource);
    }

    public ThirdAppCertDO queryThirdAppCert(String sn){
        Cnd cnd = Cnd.where("sign_sn","=",sn).or("enc_sn","=",sn);
        List<ThirdAppCertDO> list = daoTemplate.query(ThirdAppCertDO.class, cnd);
        // There is no ORDER BY, so when several rows match, the database decides which comes
        // first; no match returns null.
        if(null != list && list.size()!=0){
            return list.get(0);
        }else{
            return null;
        }
    }

    public ThirdAppCertDO queryThirdAppSignCert(String sn){
        Cnd cnd = Cnd.where("sign_sn","=",sn);
        List<ThirdAppCertDO> list = daoTemplate.query(ThirdAppCertDO.class, cnd);
        if(null != list && list.size()!=0){
            return list.get(0);
        }else{
            return null;
        }
    }

    public Map<String,Object> queryAllThirdAppCerts(){
        Map<String,Object> map = new HashMap<>();
        List<ThirdAppCertDO> list = daoTemplate.query(ThirdAppCertDO.class,null);
        if(null != list && list.size()!=0){
            for(ThirdAppCertDO thirdAppCertDO : list){
                // Keyed by sign serial, so rows that share a sign_sn, or that have a null one,
                // collapse to the last such row. The same empty map comes back when nothing is
                // found.
                map.put(thirdAppCertDO.getSignSn(),thirdAppCertDO);
            }
            return map;
        }else{
            return map;
        }
    }

}
