/*
 * Pages through the historical management certificates held by the role of a given type, for
 * review by the security auditor. The role row is looked up from its type, and four sub-selects
 * over the active, revoked and expired certificate tables each filter on that role's id through
 * admin_role. The sub-selects are joined with union all, the combined rows are counted, and one
 * page sorted by start time is read into CertDTO objects. Each row's numeric status and label are
 * set in the SQL itself.
 */
package com.ralvalor.pki.ca.securityaudit.dao;

import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ca.securityaudit.dao.models.CertDTO;
import com.ralvalor.pki.ca.securityaudit.dao.models.RoleDO;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AuditAdminCertManagerDao extends BaseJdbcDao{
	/**  
	 * 方法描述：安全审计员查询运维管理员历史证书<p>
	 * @param roleType 角色类型
	 * @param pageNo 
	 * @param pageSize
	 */
	public PageInfo getAuditManagerOldCertList(int roleType,int pageNo,int pageSize) {
		try {
			//根据roleType查询roleDo
			Cnd cnd = Cnd.where("type", "=",roleType);
			// Only the role's id is used: it is bound once as :roleId and shared by all four
			// sub-selects.
			RoleDO roleDO = daoTemplate.fetch(RoleDO.class, cnd);
			StringBuilder selectSql =new StringBuilder(); 
			StringBuilder managerFreezeSql=new StringBuilder(); //查询冻结的管理员证书
			StringBuilder managerOutdateSql=new StringBuilder(); //查询过期的管理员证书
			StringBuilder revokeOrOutdateSql=new StringBuilder(); //查询撤销或过期的管理员证书
			StringBuilder outdateSql=new StringBuilder();//查询过期的管理员证书
			//查询冻结的管理员证书
			managerFreezeSql.append(" select subject as CertDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,"
					+ "DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, "
					+ "2 as status,'冻结' as statusStr from manage_cert where type=1 and after_time > NOW()"
					+ "and status=2 and id in(select manage_cert_id from admin_role WHERE role_id = :roleId) ");
			//查询过期的管理员证书
			managerOutdateSql.append(" select subject as CertDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,"
					+ "DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime,"
					+ "4 as status, '过期' as statusStr from manage_cert where type=1 and after_time <NOW() "
					+ "and id in(select manage_cert_id from admin_role WHERE role_id = :roleId) ");
			//查询撤销或过期的管理员证书
			revokeOrOutdateSql.append(" select subject as CertDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,"
					+ "DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, "
					+ "if(after_time<NOW(),4,3) as status,if(after_time<NOW(),'过期','撤销') as statusStr from revoked_manage_cert where type=1 "
					+ "and id in(select manage_cert_id from admin_role WHERE role_id = :roleId) ");
			
			//查询过期的管理员证书
			outdateSql.append(" select subject as CertDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,"
					+ "DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, "
					+ "4 as status,'过期' as statusStr from outdate_manage_cert where type=1 "
					+ "and id in(select manage_cert_id from admin_role WHERE role_id = :roleId) ");
			// Frozen rows are manage_cert rows with status 2 whose end time is still in the
			// future. Past-end manage_cert rows are labelled 4. revoked_manage_cert rows become 4
			// if already expired, else 3, and every outdate_manage_cert row is 4. Union all keeps
			// every row, so a certificate found in two tables appears twice.
			selectSql.append(managerFreezeSql)
			.append(" union all ")
			.append(managerOutdateSql)
			.append(" union all ")
			.append(revokeOrOutdateSql)
			.append(" union all ")
			.append(outdateSql);
			StringBuilder countSql=new StringBuilder();
			// The count wraps the union as a derived table before the ordering and limit are
			// appended, so the total covers all matching rows rather than one page.
			countSql.append("select count(0) from (").append(selectSql).append(") as result");
			MapSqlParameterSource parms=new MapSqlParameterSource();
			parms.addValue("roleId",roleDO.getid());
			PageInfo pageInfo=new PageInfo(pageNo,pageSize,daoTemplate.queryForInt(countSql.toString(), parms));
			// notBeforeTime is the zero-padded DATE_FORMAT string, so descending order still gives
			// newest first. The order and limit apply to the whole union.
			selectSql.append(" order by notBeforeTime desc limit :offset, :pageSize");
			// Offset is the number of rows skipped: page 3 with pageSize 10 gives (3-1)*10 = 20,
			// returning rows 21 to 30.
			parms.addValue("offset", (pageNo-1)*pageSize);
			parms.addValue("pageSize", pageSize);
			pageInfo.setDatas(daoTemplate.queryForList(selectSql.toString(), parms, BeanPropertyRowMapper.newInstance(CertDTO.class)));
			return pageInfo;
		}
		catch(Exception e) {
			// Any failure, from the role lookup through either query, surfaces as a DaoException
			// wrapping the cause.
			throw new DaoException("分页查询管理员历史证书失败",e);
		}
	}
	
	
	

}
