package com.velvavia.zhxg.extension.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.DbUtil;

import com.velvavia.util.exception.ApiException;
import com.velvavia.zhxg.extension.pojos.redis.RedisUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 框架替身（stand-in for the maker's framework）：用户缓存，这里直接读基础库的 core_user
 */
@Service
public class RedisDataService {

    private static final String COLUMNS = "id,no,name,phone,sex,campus_no,campus_name,department_no,department_name,major_no,major_name,class_no,class_name";

    @Resource
    DataSource dataSource;

    @Value("${velvavia.base.schema}")
    String schema;

    /**
     * 按 id 或学工号取用户，mustExist 时取不到抛错
     */
    public RedisUser getUser(String idOrNo, boolean mustExist) {
        List<RedisUser> users = query("id=? or no=?", idOrNo, idOrNo);
        if (CollUtil.isEmpty(users) && mustExist) {
            throw new ApiException("用户不存在");
        }
        return CollUtil.getFirst(users);
    }

    public List<RedisUser> getUser(List<String> nos) {
        if (CollUtil.isEmpty(nos)) {
            return new ArrayList<>();
        }
        String in = nos.stream().map(it -> "?").collect(Collectors.joining(","));
        return query("no in (" + in + ")", nos.toArray());
    }

    private List<RedisUser> query(String where, Object... params) {
        try {
            return DbUtil.use(dataSource).query(StrUtil.format("select {} from `{}`.core_user where {}", COLUMNS, schema, where), RedisUser.class, params);
        } catch (SQLException e) {
            throw new ApiException("用户查询失败：" + e.getMessage());
        }
    }
}
