package com.velvavia.core.platform;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.DbUtil;
import cn.hutool.db.Entity;
import cn.hutool.log.LogFactory;

import com.velvavia.annotation.token.TokenIgnore;
import com.velvavia.core.config.VelvaviaWebConfiguration;
import com.velvavia.core.pojos.dao.CorePlatformUnique;
import com.velvavia.util.pojos.ApiResp;
import com.velvavia.util.pojos.FileUploadPath;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 平台替身（stand-in for the maker's platform, served inside this application）：
 * 登录、文件上传、菜单登记、管理用户查询、消息发送
 */
@RestController
@TokenIgnore
public class PlatformController {

    @Resource
    @Lazy
    VelvaviaWebConfiguration configuration;

    @Resource
    DataSource dataSource;

    @Value("${velvavia.base.schema}")
    String schema;

    /** 收到的菜单 */
    @Getter
    private final List<String> menus = new CopyOnWriteArrayList<>();

    /** 收到的消息 */
    @Getter
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @GetMapping("/login")
    public void login(String uniqueId, String to, String extra, HttpServletResponse response) {
        CorePlatformUnique platformUnique = new CorePlatformUnique();
        platformUnique.setUniqueId(uniqueId);
        configuration.configurer().redirect(configuration.configurer().login(platformUnique), to, extra, response);
    }

    @PostMapping("/file/upload")
    public ApiResp<String> upload(@RequestParam("file") MultipartFile file) throws IOException {
        FileUploadPath uploadPath = FileUploadPath.random(FileUtil.extName(file.getOriginalFilename()));
        file.transferTo(new File(uploadPath.getAbsolutePath()));
        return ApiResp.respOK(uploadPath.getPath());
    }

    @PostMapping("/api/menu/edit")
    public ApiResp<String> menuEdit(@RequestBody String menu) {
        LogFactory.get().info("平台收到菜单：{}", menu);
        menus.add(menu);
        return ApiResp.respOK("");
    }

    /**
     * userId 在 jobId 岗位下管理的用户
     */
    @GetMapping("/api/v2/user/manage")
    public ApiResp<List<Entity>> userManage(String jobId, String userId) throws SQLException {
        List<Entity> users = DbUtil.use(dataSource).query(StrUtil.format("select u.id, u.no, u.name from `{}`.core_user_leader l join `{}`.core_user u on u.id = l.target_id " +
                "where l.is_deleted = 0 and l.job_id = ? and l.user_id = ?", schema, schema), jobId, userId);
        return ApiResp.respOK(users);
    }

    @PostMapping("/api/message/send/message")
    public ApiResp<String> sendMessage(@RequestBody String message) {
        LogFactory.get().info("平台发送消息：{}", message);
        messages.add(message);
        return ApiResp.respOK("");
    }
}
