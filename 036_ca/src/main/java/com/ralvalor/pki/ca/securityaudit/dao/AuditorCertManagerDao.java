/*
 * Pages through the certificates of the auditor role, filtered by one chosen status and optionally
 * by partial subject and serial number. The auditor role is looked up by its type, and four
 * sub-selects are prepared over the active, revoked and expired certificate tables. The status
 * argument decides which sub-selects get the filters, are counted and are then queried for one
 * page into CertDTO objects. The optional LIKE conditions and the paging clause are built once and
 * appended to whichever query is chosen.
 */
package com.ralvalor.pki.ca.securityaudit.dao;

import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ca.securityaudit.dao.models.CertDTO;
import com.ralvalor.pki.ca.securityaudit.dao.models.CertStatusEnum;
import com.ralvalor.pki.ca.securityaudit.dao.models.RoleDO;
import com.ralvalor.pki.ca.securityaudit.dao.models.RoleTypeEnum;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AuditorCertManagerDao extends BaseJdbcDao {
	/**
	 * 方法描述：审计员查询自己的证书<p>
	 * @param status 证书状态：正常、冻结、撤销或过期
	 */
	public PageInfo getAuditorCertList(String dn,String sn, Integer status,int pageNo,int pageSize) {
		try {
			Cnd cnd = Cnd.where("type", "=",RoleTypeEnum.AUDITOR.value);
			// Its id is bound as :roleId, the one parameter every sub-select needs.
			RoleDO roleDo = daoTemplate.fetch(RoleDO.class, cnd);

			StringBuilder managerOutDateSelectSql = new StringBuilder(); //得到过期的证书
			StringBuilder managerNoOutDateSelectSql = new StringBuilder(); // 根据条件查询得到正常的证书列表和冻结的证书列表
			StringBuilder revokeSelectSql = new StringBuilder();//查询撤销证书sql
			StringBuilder outdateSelectSql = new StringBuilder(); //查询过期证书sql
			//查询未过期的证书
			managerNoOutDateSelectSql.append(" select subject as certDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,"
					+ "DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, status "
					+ ",if(status=1,'正常','冻结') as statusStr "
					+ "from manage_cert where type=1 and after_time > NOW()  and id in(select manage_cert_id from admin_role "
					+ "where role_id = :roleId) ");
			managerOutDateSelectSql.append(" select subject as certDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,"
					+ "DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, 4 as status, '过期' as statusStr from manage_cert"
					+ " where type=1 and after_time < NOW()  and id in(select manage_cert_id from admin_role where role_id = :roleId) ");
				//查询撤销证书
				revokeSelectSql.append(" select subject as certDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,"
					+ "DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, if(after_time<NOW(),4,3) as status,"
					+ "if(after_time<NOW(),'过期','撤销') as statusStr from revoked_manage_cert "
					+ "where type=1 and id in (select manage_cert_id from admin_role where role_id = :roleId) ");
				//查询过期证书
				outdateSelectSql.append(" select subject as certDn ,sn as signSn,pair_cert_sn as encSn,sign_alg as signAlg,"
					+ "if(sign_alg='1','SM3WithSM2','SH1WithRSA') as signAlgStr,DATE_FORMAT(before_time,'%Y.%m.%d %H:%i:%s') as notBeforeTime,"
					+ "DATE_FORMAT(after_time,'%Y.%m.%d %H:%i:%s') as notAfterTime, 4 as status,'过期' as statusStr from "
					+ "outdate_manage_cert where type=1 and id in (select manage_cert_id from admin_role where role_id = :roleId) ");			
			// 添加参数
			StringBuilder andSql = new StringBuilder();
			MapSqlParameterSource parms = new MapSqlParameterSource();
			parms.addValue("roleId", roleDo.getid());
			// 添加查询条件
			System.out.println(dn);
			// A null or empty dn adds no condition; otherwise it matches anywhere in subject, e.g.
			// dn "abc" binds "%abc%".
			if (StringUtils.isNotEmpty(dn)) {
				andSql.append(" and subject like :dn ");
				parms.addValue("dn", "%" + dn + "%");
			}
			// 添加查询条件
			if (StringUtils.isNotEmpty(sn)) {
				// The same partial match is applied to the sn column, which the select exposes as
				// signSn.
				andSql.append(" and sn like :sgSn ");
				parms.addValue("sgSn", "%" + sn + "%");
			}
			StringBuilder pageSql = new StringBuilder();
			// The paging clause is kept apart so it is appended only after the count query is
			// built, leaving the total unaffected by the limit. notBeforeTime is a zero-padded
			// formatted string, so descending order is newest first.
			pageSql.append(" order by notBeforeTime desc limit :offset, :pageSize");
			// Page 2 with pageSize 15 gives offset (2-1)*15 = 15, so rows 16 to 30 are returned.
			parms.addValue("offset", (pageNo - 1) * pageSize);
			parms.addValue("pageSize", pageSize);
			PageInfo pageInfo = null;
			StringBuilder countSql = new StringBuilder();
			countSql.append(" select count(0) from ");
			// The status checks are separate ifs: a status equal to none of the four enum values
			// leaves pageInfo null, and null is returned. A null status fails on intValue and is
			// rethrown as DaoException.
			if(status.intValue()==CertStatusEnum.NORMAL.value) {
				//正常证书
				managerNoOutDateSelectSql.append(" and status=1 ");
				// The conditions go after the status filter and inside the derived table, so the
				// count and the page apply the same conditions.
				managerNoOutDateSelectSql.append(andSql);
				countSql.append("( ").append(managerNoOutDateSelectSql).append(" ) as result");
				// 先统计该条件下的数量
				pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), parms));
				// 再查询本次返回的对象
				managerNoOutDateSelectSql.append(pageSql);
				pageInfo.setDatas(daoTemplate.queryForList(managerNoOutDateSelectSql.toString(), parms,
						BeanPropertyRowMapper.newInstance(CertDTO.class)));
			}
			// Frozen certificates reuse the unexpired manage_cert query and differ only by
			// status=2.
			if(status.intValue()==CertStatusEnum.FREEZE.value) {
				//冻结证书
				managerNoOutDateSelectSql.append(" and status=2 ");
				managerNoOutDateSelectSql.append(andSql);
				countSql.append(" ( ").append(managerNoOutDateSelectSql).append(" ) as result");
				
				pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), parms));
				// 再查询本次返回的对象
				managerNoOutDateSelectSql.append(pageSql);
				pageInfo.setDatas(daoTemplate.queryForList(managerNoOutDateSelectSql.toString(), parms,
						BeanPropertyRowMapper.newInstance(CertDTO.class)));
			}
			//撤销证书
			if(status.intValue()==CertStatusEnum.REVOKED.value) {
				//撤销证书
				revokeSelectSql.append(" and after_time>NOW()");
				// Revoked means present in revoked_manage_cert and not yet past the end time. That
				// table's expired rows are listed under the expired status instead.
				revokeSelectSql.append(andSql);
				countSql.append(" ( ").append(revokeSelectSql).append(" ) as result");
				pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), parms));
				revokeSelectSql.append(pageSql);
				pageInfo.setDatas(daoTemplate.queryForList(revokeSelectSql.toString(), parms,
						BeanPropertyRowMapper.newInstance(CertDTO.class)));
			}
			if(status.intValue()==CertStatusEnum.OUTDATE.value) {
				//过期证书
				revokeSelectSql.append(" and after_time<NOW() ");
				// Only revoked rows past their end time are kept here, so an expired revoked
				// certificate is reported as expired.
				revokeSelectSql.append(andSql);
				outdateSelectSql.append(andSql);
				// The optional filters go into each of the three sub-selects, because text
				// appended after the union would bind only to its last branch.
				managerOutDateSelectSql.append(andSql);
				// The three expired sources are outdate_manage_cert, past-end manage_cert rows and
				// past-end revoked rows, all labelled status 4.
				outdateSelectSql.append(" union all ")
				.append(managerOutDateSelectSql)
				.append(" union all ")
				.append(revokeSelectSql);
				// The count is taken over the whole union before the paging clause is appended.
				countSql.append("( ").append(outdateSelectSql).append(" ) as result");
				pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.queryForInt(countSql.toString(), parms));
				// 再查询本次返回的对象
				outdateSelectSql.append(pageSql);
				pageInfo.setDatas(daoTemplate.queryForList(outdateSelectSql.toString(), parms,
						BeanPropertyRowMapper.newInstance(CertDTO.class)));
			}
			return pageInfo;
		} catch (Exception e) {
			// Lookup and query failures are wrapped in a single DaoException with the cause kept.
			throw new DaoException("分页查询审计员证书列表失败", e);
		}
	}
	
}
