/*
 * Keeps person users in person_user, looked up mainly by identity number, and resolves a user's
 * uid from a certificate through the user_cert link table. saveOrUpdateUserInfo is the main write
 * path: it looks the user up by identity number, normalizes the optional text fields, then either
 * inserts or updates while keeping the stored id and creation time. Paging builds one criteria
 * object for both the page and the total. The two uid lookups turn a missing match into an empty
 * string.
 */
package com.ralvalor.pki.dao.user;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.PersonUserDO;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.nutz.lang.Strings;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class PersonUserDao extends BaseDao {

	/**
	 * 保存或更新用户信息
	 * 如果用户不存在则新增用户
	 * 如果用户存在则更新用户信息
	 */
    public PersonUserDO saveOrUpdateUserInfo(PersonUserDO personUserDO){
		//查询用户是否存在
		PersonUserDO oldUser = queryUserInfo(personUserDO.getIdentityNo());

		//非空字段设置默认值
		//公司、邮箱、电话、注释 允许为空
		personUserDO.setCompanyName(StringUtils.isBlank(personUserDO.getCompanyName())?"":personUserDO.getCompanyName());
		// isBlank also catches whitespace-only values, so "  " is stored as an empty string.
		personUserDO.setEmail(StringUtils.isBlank(personUserDO.getEmail())?"":personUserDO.getEmail());
		personUserDO.setPhone(StringUtils.isBlank(personUserDO.getPhone())?"":personUserDO.getPhone());
		personUserDO.setNote(StringUtils.isBlank(personUserDO.getNote())?"":personUserDO.getNote());

		if(null == oldUser){
			//不存在则保存
			personUserDO.setGmtCreate(new Date());
			// gmtModified is not set on this path; the result is what daoTemplate.insert returns.
			return saveUserInfo(personUserDO);
		}else{
			//存在则更新
			personUserDO.setId(oldUser.getId());
			// Carrying over the stored id and gmtCreate keeps the whole-object update aimed at the
			// existing row and stops it from replacing the original creation time.
			personUserDO.setGmtCreate(oldUser.getGmtCreate());
			personUserDO.setGmtModified(new Date());
			update(personUserDO);
			// Returns the caller's object, now holding the merged id and timestamps, not a fresh
			// read from the database.
			return personUserDO;
		}
	}

    public PersonUserDO queryUserInfo(String identifyNo){
        Cnd cnd = Cnd.where("identity_no","=",identifyNo);
        return daoTemplate.fetch(PersonUserDO.class,cnd);
    }

	public PersonUserDO saveUserInfo(PersonUserDO personUserDo) {
		return daoTemplate.insert(personUserDo);
	}

	public int updateUserInfo(PersonUserDO personUserDo){
		return daoTemplate.update(personUserDo);
	}

	public void addUser(PersonUserDO personUserDO) {
		daoTemplate.insert(personUserDO);
	}

	public int modifyUser(PersonUserDO personUserDO){
		// Rewrites every listed column of the row with this id, identity_no included, and sets
		// gmt_modified to now; returns the number of rows changed.
		String sql = "UPDATE person_user SET username= :username, identity_no= :identityNo, phone= :phone, email= :email," +
				" company_name= :companyName,note= :note, gmt_modified= :gmtModified WHERE id= :id";
		MapSqlParameterSource parameterSource = new MapSqlParameterSource();
		parameterSource.addValue("username",personUserDO.getUsername());
		parameterSource.addValue("identityNo",personUserDO.getIdentityNo());
		parameterSource.addValue("phone",personUserDO.getPhone());
		parameterSource.addValue("email",personUserDO.getEmail());
		parameterSource.addValue("companyName",personUserDO.getCompanyName());
		parameterSource.addValue("note",personUserDO.getNote());
		parameterSource.addValue("gmtModified",new Date());
		parameterSource.addValue("id",personUserDO.getId());
		return daoTemplate.update(sql,parameterSource);
	}

	public PageInfo<PersonUserDO> pageUserInfo(String name, String cardNo, String phone, int pageNo, int pageSize) {
		Pager pager = daoTemplate.createPager(pageNo,pageSize);
		SimpleCriteria cri = Cnd.cri();
		// The filters are independent substring matches ANDed together, and null or empty
		// arguments are skipped.
		if(!Strings.isEmpty(name)){
			cri.where().andLike("username","%"+name+"%");
		}
		if(!Strings.isEmpty(cardNo)){
			cri.where().andLike("identityNo","%"+cardNo+"%");
		}
		if(!Strings.isEmpty(phone)){
			cri.where().andLike("phone","%"+phone+"%");
		}
		cri.getOrderBy().desc("gmtCreate");
		List<PersonUserDO> list = daoTemplate.query(PersonUserDO.class, cri, pager);
		int count = daoTemplate.count(PersonUserDO.class, cri);
		PageInfo<PersonUserDO> pageInfo = new PageInfo<>(pageNo, pageSize, count);
		pageInfo.setList(list);
		return pageInfo;
	}

	public PersonUserDO getById(Long id){
		List<PersonUserDO> list = daoTemplate.query(PersonUserDO.class, Cnd.where("id","=",id));
		if(0 == list.size()){
			return null;
		}
		return list.get(0);
	}

	public boolean identityNoExits(String identityNo){
		int count = daoTemplate.count(PersonUserDO.class, Cnd.where("identityNo","=",identityNo));
		return count>0;
	}

	public boolean identityNoExitsNotSelf(String identityNo, long id){
		// Counts other rows with this identity number, ignoring the row with the given id.
		return daoTemplate.count(PersonUserDO.class,Cnd.where("identityNo","=",identityNo).and("id","!=",id))>0;
	}

	public String queryUidBySn(String sn){
		// Joins person_user to cert through user_cert, so a user is found by the serial of any
		// certificate linked to them.
		String sql = "SELECT pu.* from person_user pu,user_cert uc ,cert c " +
				"WHERE pu.id = uc.user_id AND uc.cert_id = c.id AND c.sn = :sn";
		MapSqlParameterSource parameterSource = new MapSqlParameterSource();
		parameterSource.addValue("sn",sn);
		try{
			// A null row and an EmptyResultDataAccessException both end as an empty string, so
			// callers get "" rather than null when no certificate matches.
			PersonUserDO personUserDO = daoTemplate.queryForObject(sql, parameterSource, BeanPropertyRowMapper.newInstance(PersonUserDO.class));
			if(personUserDO == null){
				return "";
			}
			return personUserDO.getUid();
		}catch (EmptyResultDataAccessException e){
			//查询不到结果，打印日志即可
			logger.debug(e.toString());
			return "";
		}
	}

	public String queryUidByCardNo(String cardNo){

		// Uses the same join as queryUidBySn, but selects the certificate by its card_no column.
		String sql = "SELECT pu.* from person_user pu,user_cert uc ,cert c WHERE pu.id = uc.user_id AND uc.cert_id = c.id AND c.card_no = :card_no";
		MapSqlParameterSource parameterSource = new MapSqlParameterSource();
		parameterSource.addValue("card_no", cardNo);
		try {
			PersonUserDO personUserDO = daoTemplate.queryForObject(sql, parameterSource, BeanPropertyRowMapper.newInstance(PersonUserDO.class));
			if (personUserDO == null) {
				return "";
			}
			return personUserDO.getUid();
		} catch (EmptyResultDataAccessException e) {
			//查询不到结果，打印日志即可
			logger.debug(e.toString());
			return "";
		}
	}
}
