/*
 * String-column counterpart of TLambdaQueryWrapper built on QueryWrapper, so callers pass raw
 * database column names. Each helper skips its condition when its value is null or empty and
 * returns this for chaining. The exception is isNullEmpty, which always adds its condition.
 */
package com.velvavia.lxtj.config.mybatis;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.Collection;
import java.util.List;

public class TQueryWrapper<T> extends QueryWrapper<T> {

    public TQueryWrapper<T> eqNotEmpty(String column, Object val) {

        if (ObjectUtil.isNotEmpty(val)) {
            this.eq(column, val);
        }

        return this;
    }

    public TQueryWrapper<T> eqNotEmpty(String column, String val) {

        if (CharSequenceUtil.isNotEmpty(val)) {

            this.eq(column, val);

        }

        return this;
    }

    public TQueryWrapper<T> ltNotEmpty(String column, String val) {

        if (CharSequenceUtil.isNotEmpty(val)) {
            this.lt(column, val);
        }

        return this;
    }

    /**
     * Does the same as the Collection overload of eqNotEmpty, but takes only a List of strings.
     */
    public TQueryWrapper<T> inNotEmpty(String column, List<String> val) {

        if (CollUtil.isNotEmpty(val)) {

            this.in(column, val);

        }

        return this;
    }

    public TQueryWrapper<T> eqNotEmpty(String column, Collection<?> val) {

        if (CollUtil.isNotEmpty(val)) {

            this.in(column, val);

        }

        return this;
    }

    public TQueryWrapper<T> eqNotEmptyLike(String column, String val) {

        if (CharSequenceUtil.isNotEmpty(val)) {

            this.like(column, val);

        }

        return this;
    }

    /**
     * Only dto is checked for emptiness; val is added as the HAVING SQL.
     */
    public TQueryWrapper<T> eqNotEmptyHaving(String dto, String val) {

        if (CharSequenceUtil.isNotEmpty(dto)) {

            this.having(val);

        }

        return this;
    }

    public TQueryWrapper<T> gtNotEmpty(String column, String val) {

        if (CharSequenceUtil.isNotEmpty(val)) {

            this.gt(column, val);

        }

        return this;
    }

    /**
     * Both bounds must be non-empty; if only one is given, no range filter is added at all rather
     * than a one-sided one.
     */
    public TQueryWrapper<T> gtNotEmptyBetween(String column, String val, String val2) {

        if (StrUtil.isNotEmpty(val) && StrUtil.isNotEmpty(val2)) {

            this.between(column, val, val2);

        }

        return this;
    }

    /**
     * Nested in an AND group so the OR does not leak into other conditions, giving AND (column IS
     * NULL OR column = '').
     */
    public TQueryWrapper<T> isNullEmpty(String column) {

        this.and(q -> q.isNull(column).or().eq(column, ""));

        return this;
    }


}
