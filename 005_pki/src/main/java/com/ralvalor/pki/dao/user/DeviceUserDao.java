/*
 * Manages device users in device_user. Each user is identified by a device number (device_no) and
 * carries a name, network details, contacts and an authority code. Reads use condition-based fetch
 * and count or paged criteria. Writes mix whole-object inserts with named-parameter SQL that
 * updates rows selected by device_no or by id. The existence checks let a device number be tested
 * across all rows, or across all rows except one id.
 */
package com.ralvalor.pki.dao.user;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.DeviceUserDO;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.nutz.lang.Strings;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class DeviceUserDao extends BaseDao {

    public PageInfo<DeviceUserDO> pageInfo(String name, String uniqueId, int pageNo, int pageSize){
        Pager pager = daoTemplate.createPager(pageNo,pageSize);
        SimpleCriteria cri = Cnd.cri();
        if(!Strings.isEmpty(name)){
            // Both filters are substring matches and are ANDed when both are given. For example,
            // name "gate" and uniqueId "01" need a deviceName containing gate and a deviceNo
            // containing 01.
            cri.where().andLike("deviceName","%"+name+"%");
        }
        if(!Strings.isEmpty(uniqueId)){
            cri.where().andLike("deviceNo","%"+uniqueId+"%");
        }

        cri.getOrderBy().desc("gmtCreate");
        List<DeviceUserDO> list = daoTemplate.query(DeviceUserDO.class, cri, pager);
        // The PageInfo total comes from the same criteria without paging.
        int count = daoTemplate.count(DeviceUserDO.class, cri);
        PageInfo<DeviceUserDO> pageInfo = new PageInfo<>(pageNo, pageSize, count);
        pageInfo.setList(list);
        return pageInfo;
    }

    public void createDeviceUser(DeviceUserDO deviceUserDO) {
        daoTemplate.insert(deviceUserDO);
    }
    
    public DeviceUserDO createDeviceUserInfo(DeviceUserDO deviceUserDO) {
    	// Performs the same insert as createDeviceUser but returns the object that
    	// daoTemplate.insert gives back.
    	return daoTemplate.insert(deviceUserDO);
    }
    public DeviceUserDO getUserByUserName(String userName) {
        // The match is on the device_name column, despite the user name wording.
        return daoTemplate.fetch(DeviceUserDO.class, Cnd.where("device_name", "=", userName));
    }

    public DeviceUserDO getUserByDeviceNo(String deviceNo) {
        return daoTemplate.fetch(DeviceUserDO.class, Cnd.where("device_no", "=", deviceNo));
    }

    public void deleteUser(String deviceNo) {
        // Removes every row with this device_no, not only one.
        String sql = "DELETE FROM device_user where device_no = :deviceNo";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("deviceNo",deviceNo);
        daoTemplate.executeSql(sql,params);

    }

    public void updateDevice(DeviceUserDO userByDeviceNo) {
    }

    public DeviceUserDO getUser(String deviceNo) {
        return daoTemplate.fetch(DeviceUserDO.class, Cnd.where("device_no", "=", deviceNo));
    }
    
    public void updateUser(String deviceNo, String device_name) {
    	// Changes only device_name; gmt_modified is left as it was.
    	String sql = "UPDATE device_user SET device_name=:deviceName where device_no = :deviceNo";
    	MapSqlParameterSource params = new MapSqlParameterSource();
    	params.addValue("deviceName", device_name);
        params.addValue("deviceNo", deviceNo);
        daoTemplate.executeSql(sql, params);
    }
    
    public void updateDeviceUserInfo(String deviceNo, String device_name,Date gmt_modified,String uid) {
    	// Unlike updateUser, this also writes the uid and the modification time. The timestamp is
    	// whatever the caller passes, not the current time.
    	String sql = "UPDATE device_user SET device_name=:deviceName,gmt_modified= :gmt_modified,uid= :uid where device_no = :deviceNo";
    	MapSqlParameterSource params = new MapSqlParameterSource();
    	params.addValue("deviceName", device_name);
        params.addValue("deviceNo", deviceNo);
        params.addValue("gmt_modified", gmt_modified);
        params.addValue("uid", uid);
        daoTemplate.executeSql(sql, params);
    }

    public int modifyDeviceUser(DeviceUserDO deviceUserDO){
        // Overwrites every listed column of the row with this id from the object, so a null getter
        // value is written as null. The dns_name column is filled from getDomain(), and
        // gmt_modified is set to now.
        String sql = "UPDATE device_user SET device_name =:deviceName, device_no= :deviceNo, ip= :ip, dns_name= :dnsName, contact_name= :name,contact_phone= :phone, contact_email= :email, note= :note, gmt_modified= :gmtModified WHERE id =:id ";
        MapSqlParameterSource parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("deviceName",deviceUserDO.getDeviceName());
        parameterSource.addValue("deviceNo",deviceUserDO.getDeviceNo());
        parameterSource.addValue("ip",deviceUserDO.getIp());
        parameterSource.addValue("dnsName",deviceUserDO.getDomain());
        parameterSource.addValue("name",deviceUserDO.getContactName());
        parameterSource.addValue("phone",deviceUserDO.getContactPhone());
        parameterSource.addValue("email",deviceUserDO.getContactEmail());
        parameterSource.addValue("gmtModified",new Date());
        parameterSource.addValue("id",deviceUserDO.getId());
        parameterSource.addValue("note",deviceUserDO.getNote());
        return daoTemplate.update(sql, parameterSource);
    }

    public DeviceUserDO getById(Long id){
        // The id is unboxed, so a null id throws NullPointerException before the query runs.
        return daoTemplate.fetch(DeviceUserDO.class,id.longValue());
    }

    public boolean deviceUserPower(long userId,int powerCode){
        // Writes powerCode to the authority column. Returns true only when exactly one row
        // changed, so an unknown id gives false.
        int update = daoTemplate.update(DeviceUserDO.class, Chain.make("authority", powerCode), Cnd.where("id", "=", userId));
        return update == 1;
    }

    public boolean deviceExits(String deviceNo){
        int count = daoTemplate.count(DeviceUserDO.class, Cnd.where("deviceNo","=",deviceNo));
        return count>0;
    }

    public boolean deviceExitsNotSelf(String deviceNo, long id){
        // Excludes the row with the given id, so a record keeps its own device number without
        // counting as a duplicate.
        int count = daoTemplate.count(DeviceUserDO.class, Cnd.where("deviceNo","=",deviceNo).and("id","!=",id));
        return count>0;
    }

    public Integer count(){
        return daoTemplate.count(DeviceUserDO.class, null);
    }

}
