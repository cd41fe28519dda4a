/*
 * Returns all choose rows that are not soft-deleted.
 */
package com.velvavia.lxtj.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.velvavia.lxtj.mapper.LxtjChooseMapper;
import com.velvavia.lxtj.pojos.dao.LxtjChoose;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * (LxtjChoose)表服务实现类
 */
@Service
public class LxtjChooseService extends ServiceImpl<LxtjChooseMapper, LxtjChoose> {

    /**
     * 选择列表
     *
     * @return {@link List}<{@link LxtjChoose}>
     */
    public List<LxtjChoose> chooseList() {
        QueryWrapper<LxtjChoose> wrapper = new QueryWrapper<>();
        // The list has no ordering or paging, so every undeleted row is returned in database
        // order.
        wrapper.eq("is_deleted", 0);
        return this.list(wrapper);
    }
}
