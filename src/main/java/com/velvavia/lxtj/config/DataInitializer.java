/*
 * Seeds menu entries through the DbDataInitializer hook. init calls initMenu, which builds a fixed
 * list of menu definitions and posts each one as JSON to the host's /api/menu/edit endpoint.
 */
package com.velvavia.lxtj.config;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.velvavia.database.service.DbDataInitializer;
import com.velvavia.lxtj.pojos.dto.SaveModeMenuDTO;
import com.velvavia.util.config.GlobalConfig;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataInitializer implements DbDataInitializer {

    @Autowired
    GlobalConfig globalConfig;

    @Override
    public void init() {
        // 模块管理
        initMenu();
    }

    /**
     * 初始化菜单信息
     */
    public void initMenu() {
        // Each element is one full menu definition, and saveMenu is called once per element, so
        // adding an entry here registers another menu.
        List<SaveModeMenuDTO> modeMenuDTOS = CollUtil.newArrayList(
                new SaveModeMenuDTO("lxtj","lxtj-student","假期动态上报",1,"","假期动态上报",0,1,
                        "daily_manage","/lxtj/index/redirect",0,"0",""));
        for (SaveModeMenuDTO modeMenu : modeMenuDTOS) {
            saveMenu(modeMenu);
        }
    }

    /**
     * 保存模块
     * @param coreModeMenu - coreModeMenu
     */
    public void saveMenu(SaveModeMenuDTO coreModeMenu) {
        // The URL comes from GlobalConfig's host, so that value must be set before init runs.
        String format = StrUtil.format("{}/api/menu/edit", globalConfig.getHost());
        String json = JSONUtil.toJsonStr(coreModeMenu);
        // The response is discarded, so nothing here checks whether the edit was accepted.
        HttpUtil.post(format, json);


    }

}
