/*
 * Gives this module access to shared base data: user lists through the host's HTTP API, raw SQL
 * reads and writes on tables in a configurable schema, and per-user message sending for an
 * activity. Every SQL helper qualifies its table through getTableWithSchema, so the schema
 * property decides which database is used. The helpers catch SQLException and log it instead of
 * throwing; queries then return an empty list, or null in selectEnum. updateUserNation combines
 * selectUserInfo and selectEnum to choose between updating and inserting a core_user_info row.
 */
package com.velvavia.lxtj.config.base;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.DbUtil;
import cn.hutool.db.Entity;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.LogFactory;

import com.velvavia.core.mapper.CoreConfigSystemMapper;
import com.velvavia.lxtj.config.base.bean.BaseUserVO;
import com.velvavia.lxtj.config.base.bean.JobOrganVO;
import com.velvavia.lxtj.pojos.dao.LxtjActivity;
import com.velvavia.util.config.GlobalConfig;
import com.velvavia.util.pojos.ApiResp;
import com.velvavia.zhxg.extension.pojos.redis.RedisUser;
import com.velvavia.zhxg.extension.service.RedisDataService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "velvavia.base")
public class BaseDataConfig {

    @Resource
    GlobalConfig globalConfig;

    @Resource
    DataSource dataSource;

    @Resource
    RedisDataService redisDataService;

    @Resource
    CoreConfigSystemMapper coreConfigSystemMapper;

    /**
     * Default schema; setSchema, used by property binding, replaces it.
     */
    private String schema = "com_velvavia_college_base";

    /**
     * 获取用户信息
     */
    public List<BaseUserVO> userManage(String jobId, String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("jobId", jobId);
        params.put("userId", userId);
        // A page size of 10000 requests all matches in one call, and no further pages are fetched.
        params.put("pageSize", 10000);

        String respBody = HttpUtil.get(StrUtil.format("{}/api/v2/user/manage", globalConfig.getHost()), params);
        // The true flag makes the JSON conversion ignore conversion errors, and the list is taken
        // from the ApiResp data field.
        ApiResp<List<BaseUserVO>> respBean = JSONUtil.toBean(respBody, new TypeReference<ApiResp<List<BaseUserVO>>>() {}.getType(), true);
        return  respBean.getData();
    }

    /**
     * 根据jobIds获取对应的岗位和组织
     */
    public List<JobOrganVO> getJobOrgan(String userId, List<String> jobIds) {
        // An empty or null list returns early, which also avoids building an empty IN () clause.
        if (CollUtil.isEmpty(jobIds)) {
            return CollUtil.newArrayList();
        }
        try {
            // One placeholder per job id, so three ids give "?,?,?". The parameters follow the SQL
            // order: userId first, then the ids in list order.
            String jobIdIns = CollUtil.join(jobIds.stream().map(it -> "?").collect(Collectors.toList()), ",");
            List<Object> queryParams = new ArrayList<>();
            queryParams.add(userId);
            queryParams.addAll(jobIds);
            // Aliases jobId and organ let each row map onto JobOrganVO, with organ taken from
            // ext1.
            return DbUtil.use(dataSource).query(StrUtil.format("select job_id jobId,ext1 organ from {} " +
                            "where is_deleted=0 and user_id=? and job_id in ({})",
                    getTableWithSchema("core_job_user"), jobIdIns), JobOrganVO.class, queryParams.toArray());
        } catch (SQLException e) {
            LogFactory.get().error(e);
            return CollUtil.newArrayList();
        }
    }

    public List<Entity> selectUserInfo(String userId) {
        List<Entity> coreUserInfo = new ArrayList<>();
        try {
            // limit 1 keeps the list to at most one row, and callers test emptiness to know
            // whether the user has an info row.
            coreUserInfo = DbUtil.use(dataSource).query(StrUtil.format("select * from {} where user_id=? limit 1",getTableWithSchema("core_user_info")),userId);
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }
        return coreUserInfo;
    }

    public List<Entity> selectEnum(String enumType, String name) {
        // Stays null if the query fails, unlike the other query helpers, which return an empty
        // list.
        List<Entity> coreConfigEnum =null;
        try {
            coreConfigEnum = DbUtil.use(dataSource).query(StrUtil.format("select * from {} where type=? and name=? limit 1", getTableWithSchema("core_config_enum")), enumType, name);
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }
        return coreConfigEnum;
    }

    public void updateUserPhone(String userId,String phone){
        try {
            // The user is matched on core_user's id column.
            DbUtil.use(dataSource).execute(StrUtil.format("update {} set phone=? where id=?", getTableWithSchema("core_user")), phone, userId);
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }

    }

    /**
     * For example, schema s and table core_user give `s`.core_user.
     */
    public String getTableWithSchema(String tableName) {
        return StrUtil.format("`{}`.{}", getSchema(), tableName);
    }

    /**
     * Sets nationality or native place (jg) on an existing core_user_info row, or inserts a new
     * row when none exists. A non-empty nation must first exist in the nation_status enum.
     */
    public void updateUserNation(String userId,String nation,String origin) {
        try {
            //查用户表
            List<Entity> entities = selectUserInfo(userId);
            //查枚举表
            List<Entity> selectEnum = selectEnum("nation_status", nation);
            // With an existing row, nation wins: only one column is updated per call. If both
            // values are empty, execution continues to the insert below.
            if (CollUtil.isNotEmpty(entities)){
                if(StrUtil.isNotEmpty(nation)){
                    // A nation name missing from nation_status aborts with an info log and no
                    // write.
                    if (CollUtil.isEmpty(selectEnum)) {
                        LogFactory.get().info(StrUtil.format("在枚举表中查不到该数，据更新数据失败！ sql语句为：update {} set nationality={} where user_id={}", getTableWithSchema("core_user_info"),nation,userId));
                        return;
                    }
                    DbUtil.use(dataSource).execute(StrUtil.format("update {} set nationality=? where user_id=?",getTableWithSchema("core_user_info")),nation,userId);
                    return ;
                }
                if(StrUtil.isNotEmpty(origin)){
                    DbUtil.use(dataSource).execute(StrUtil.format("update {} set jg=? where user_id=?",getTableWithSchema("core_user_info")),origin,userId);
                    return;
                }

            }
            // For a user without a row, an unknown non-empty nation also aborts, while an empty
            // nation passes and is inserted as given.
            if (StrUtil.isNotEmpty(nation) && CollUtil.isEmpty(selectEnum)) {
                LogFactory.get().info(StrUtil.format("在枚举表中查不到该数，据更新数据失败！ sql语句为：INSERT INTO {} VALUES ({},now(),now(),0,'{}',null,null,null,{},null,null,null,null,null,'{}',null", getTableWithSchema("core_user_info"),IdUtil.getSnowflakeNextIdStr(),userId,nation,origin));
                return;
            }
            // This positional INSERT depends on the table's column order. It writes a new
            // snowflake id, two now() values, 0, userId, and then nation and origin in fixed
            // slots, with the other columns null.
            DbUtil.use(dataSource).execute(StrUtil.format("INSERT INTO {} VALUES (?,now(),now(),0,?,null,null,null,?,null,null,null,null,null, ? ,null )", getTableWithSchema("core_user_info")),IdUtil.getSnowflakeNextIdStr(),userId,nation,origin);
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }
    }

    public List<Entity> selectUserCommunication(String userId) {
        List<Entity> coreUserCommunication = new ArrayList<>();
        try {
            // Each column is returned under a fixed numeric-string alias instead of its own name,
            // so callers must read values by those keys.
            coreUserCommunication = DbUtil.use(dataSource).query(StrUtil.format("select phone as '111',emergency_contact as '113',emergency_contact_relationship as '1747253170254716930',emergency_contact_phone as '1669633074288418818' from {} where user_id=? limit 1",getTableWithSchema("core_user_communication")),userId);
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }
        return coreUserCommunication;
    }

    public List<Entity> selectUserCommunicationDorm(String userId) {
        List<Entity> coreUserCommunication = new ArrayList<>();
        try {
            coreUserCommunication = DbUtil.use(dataSource).query(StrUtil.format("select dorm from {} where user_id=? limit 1",getTableWithSchema("core_user_communication")),userId);
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }
        return coreUserCommunication;
    }

    public List<Entity> selectUserDutyFdy(String userId) {
        List<Entity> coreUserLeader = new ArrayList<>();
        try {
            // Finds a core_user_leader row whose target_id is the given user, with job_id
            // class_fdy and type duty, and returns at most one user_id.
            coreUserLeader = DbUtil.use(dataSource).query(StrUtil.format("select user_id from {} where is_deleted=0 and  target_id=? and job_id=? and type=?  limit 1",getTableWithSchema("core_user_leader")),userId,"class_fdy","duty");
        } catch (SQLException e) {
            LogFactory.get().error(e);
        }
        return coreUserLeader;
    }

    public void sendMessage(List<String> nos, LxtjActivity lxtjActivity) {
        // Nothing is sent without recipients or message text; lxtjActivity itself must be
        // non-null.
        if(CollUtil.isEmpty(nos) || StrUtil.isEmpty(lxtjActivity.getMessage())){
            return;
        }
        List<RedisUser> user = redisDataService.getUser(nos);
        // Indexes the cached users by their no field, so each requested number is checked and
        // numbers absent from the cache are skipped.
        Map<Object, RedisUser> redisUserMap = CollUtil.fieldValueMap(user, "no");
        for (String no : nos) {
            RedisUser existUser = redisUserMap.get(no);
            if (ObjectUtil.isEmpty(existUser)) {
                continue;
            }
            // The same URL, the host plus the service query parameter, fills both extend and link.
            String format = StrUtil.format("{}/?service={}", globalConfig.getHost(), globalConfig.getService());
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("content", lxtjActivity.getMessage());
            jsonObject.putOpt("no",no);
            jsonObject.putOpt("title",lxtjActivity.getName());
            jsonObject.putOpt("extend",format);
            jsonObject.putOpt("type",3);
            jsonObject.putOpt("link",format);
            HttpRequest post = HttpUtil.createPost(StrUtil.format("{}/api/message/send/message",globalConfig.getHost()));
            // One POST per recipient. The response body is read and discarded, so delivery
            // failures are not reported to the caller.
            post.body(StrUtil.toString(jsonObject)).execute().body();
        }
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

}
