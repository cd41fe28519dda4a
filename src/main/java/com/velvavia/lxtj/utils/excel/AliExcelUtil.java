/*
 * Builds an EasyExcel style strategy with bold, centred header cells and data cells centred both
 * ways with text wrapping.
 */
package com.velvavia.lxtj.utils.excel;

import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * EasyExcel 样式
 */
public class AliExcelUtil {

    /**
     * Private constructor keeps the class static-only.
     */
    private AliExcelUtil() {
    }

    /**
     * 表头加粗、内容居中
     */
    public static HorizontalCellStyleStrategy getCustomStyle() {
        WriteCellStyle headStyle = new WriteCellStyle();
        WriteFont headFont = new WriteFont();
        headFont.setBold(true);
        headStyle.setWriteFont(headFont);
        headStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);

        WriteCellStyle contentStyle = new WriteCellStyle();
        contentStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
        contentStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        // Wrapping lets long answers break across lines inside a cell instead of spilling into
        // neighbouring columns.
        contentStyle.setWrapped(true);
        // Each call builds new style objects, and the strategy applies the head style to header
        // cells and the content style to data rows.
        return new HorizontalCellStyleStrategy(headStyle, contentStyle);
    }
}
