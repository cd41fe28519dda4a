package com.velvavia.util.pojos;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.velvavia.util.config.GlobalConfig;

import lombok.Data;

/**
 * 框架替身（stand-in for the maker's framework）：上传目录（velvavia.upload.path）下的文件，经 /upload/** 访问
 */
@Data
public class FileUploadPath {

    /** 上传目录下的相对路径 */
    private String path;

    public static FileUploadPath random(String ext) {
        FileUploadPath uploadPath = file(DateUtil.format(DateUtil.date(), "yyyyMMdd") + "/" + IdUtil.fastSimpleUUID() + "." + ext);
        FileUtil.mkParentDirs(uploadPath.getAbsolutePath());
        return uploadPath;
    }

    public static FileUploadPath file(String path) {
        FileUploadPath uploadPath = new FileUploadPath();
        uploadPath.setPath(path);
        return uploadPath;
    }

    public String getAbsolutePath() {
        return FileUtil.file(SpringUtil.getProperty("velvavia.upload.path"), path).getAbsolutePath();
    }

    public String getHttpPath() {
        return SpringUtil.getBean(GlobalConfig.class).buildPath("/upload/" + path);
    }
}
