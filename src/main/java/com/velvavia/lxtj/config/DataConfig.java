/*
 * Looks up a user's communication record with raw SQL on the injected data source and maps the row
 * onto CoreUserCommunicationVo. The schema name is bound from configuration through setBase, so it
 * must be set before userCommunicationVo is called.
 */
package com.velvavia.lxtj.config;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Db;
import cn.hutool.db.DbUtil;
import cn.hutool.db.Entity;
import cn.hutool.log.LogFactory;

import com.velvavia.lxtj.pojos.vo.CoreUserCommunicationVo;

import java.sql.SQLException;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "velvavia.database")
public class DataConfig {

    @Resource
    DataSource dataSource;

    private String base;

    public CoreUserCommunicationVo userCommunicationVo(String id) {
        Db use = DbUtil.use(dataSource);
        try {
            // Only rows with is_deleted=0 match, and the schema is formatted into the table name
            // while the user id is a bound parameter.
            Entity entity = use.queryOne(StrUtil.format("select * from `{}`.core_user_communication where is_deleted=0 and user_id = ?", base), id);
            return BeanUtil.copyProperties(entity, CoreUserCommunicationVo.class);
        }catch (SQLException e) {
            LogFactory.get().info(e);

        }
        // Reached only when the query throws, so callers get null on SQL errors, which are logged
        // at info level and not rethrown.
        return null;
    }
    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
