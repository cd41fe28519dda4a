/*
 * Wraps easypoi. importExcel reads a sheet from a local file into beans of the given class.
 * exportList writes beans into a new .xlsx file under a random upload path and returns that file's
 * HTTP path. Column mapping comes from the @Excel annotations on the pojo class.
 */
package com.velvavia.lxtj.utils.excel;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.ImportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.velvavia.util.exception.ApiException;
import com.velvavia.util.pojos.FileUploadPath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * easypoi 导入导出
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * 读取 xls/xlsx
     *
     * @param titleRows 标题行数
     * @param headRows  表头行数
     */
    public static <T> List<T> importExcel(String path, int titleRows, int headRows, Class<T> pojoClass) {
        ImportParams params = new ImportParams();
        // With one title line above one header line, pass 1 and 1; otherwise the title is read as
        // the header and columns fail to match.
        params.setTitleRows(titleRows);
        params.setHeadRows(headRows);
        return ExcelImportUtil.importExcel(new File(path), pojoClass, params);
    }

    /**
     * 导出到上传目录，返回访问地址
     *
     * @param secondTitle 第二行标题，可为空
     * @param sheetName   sheet 名称，为空时用标题
     */
    public static String exportList(List<?> list, Class<?> pojoClass, String title, String secondTitle, String sheetName) {
        // An empty second title becomes null, and an empty sheet name falls back to the title; for
        // example, title "学院填报情况" with sheetName "" gives a sheet of that name.
        ExportParams params = new ExportParams(title, StrUtil.emptyToNull(secondTitle), StrUtil.emptyToDefault(sheetName, title));
        // XSSF produces the .xlsx format, which matches the extension given to the random path.
        params.setType(ExcelType.XSSF);
        FileUploadPath uploadPath = FileUploadPath.random("xlsx");
        // Try-with-resources closes both the output stream and the workbook, even when writing
        // fails.
        try (Workbook workbook = ExcelExportUtil.exportExcel(params, pojoClass, list);
             OutputStream out = FileUtil.getOutputStream(uploadPath.getAbsolutePath())) {
            workbook.write(out);
        } catch (IOException e) {
            throw new ApiException("导出失败：" + e.getMessage());
        }
        // The path is returned only after both resources are closed, so the file has been fully
        // flushed by then.
        return uploadPath.getHttpPath();
    }
}
