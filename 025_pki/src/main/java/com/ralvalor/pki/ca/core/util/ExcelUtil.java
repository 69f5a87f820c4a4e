/*
 * Builds a one-sheet .xls workbook from a list of objects by reflection and writes it to a stream
 * the caller supplies. It can also pack several files into one zip file on disk. Both getExcel
 * variants make their cell styles anew on each call: plain bordered, bordered with a date format,
 * and a grey header. They take column titles and widths from the @ExcelCell fields of the first
 * list element, then fill one row per element from that element's own annotated fields. The second
 * variant adds a merged title row above the header and always adds a numbered index column.
 * ZipFiles shares no state with the export code.
 */
package com.ralvalor.pki.ca.core.util;

import com.ralvalor.pki.core.utils.file.ExcelCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: excel工具类
 */
public class ExcelUtil {

    /**
     * Write failures in the exports and I/O failures while zipping are logged here before they are
     * rethrown.
     */
    private static Logger logger = LoggerFactory.getLogger(ExcelUtil.class);

    /**
     * 导出excel（可选序号列），导出对象属性必须带@excelcell 注解
     * @param output
     * @param sheetName
     * @param dates
     * @param hasIndexColumn
     * @throws Exception
     */
    public static void getExcel(OutputStream output, String sheetName, List<?> dates, boolean hasIndexColumn)
            throws Exception{
        //声明一个工作薄
        HSSFWorkbook wb = new HSSFWorkbook();
        //生成一个sheet工作表
        HSSFSheet sheet = wb.createSheet(sheetName);
        //生成时间格式
        CreationHelper createHelper = wb.getCreationHelper();
        //生成一个row
        HSSFRow row = sheet.createRow(0);
        // 设置第一行高度
        row.setHeightInPoints(30);

        //生成样式
        CellStyle cellStyle = wb.createCellStyle();
        //设置水平方向居中
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        //设置垂直方向居中
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        //设置边框样式
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        // Every border of the plain style is thin and black; this style is used for index numbers
        // and for every non-date value.
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        //生成另一个带时间格式的样式（基于上一个）
        CellStyle cellStyleWithDate = wb.createCellStyle();
        // The date style repeats the plain style's alignment and borders setting by setting
        // instead of copying them, so a change to the plain style must be made here too or date
        // cells will look different.
        cellStyleWithDate.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleWithDate.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyleWithDate.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyleWithDate.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyleWithDate.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setBorderRight(CellStyle.BORDER_THIN);
        cellStyleWithDate.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setBorderTop(CellStyle.BORDER_THIN);
        cellStyleWithDate.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // Cells with this style show a Date as year/month/day hours:minutes:seconds; Excel reads
        // the first mm as month and the one after hh: as minutes.
        cellStyleWithDate.setDataFormat(createHelper.createDataFormat().getFormat("yyyy/mm/dd hh:mm:ss"));
        //生成表头样式（基于基础样式改）
        CellStyle cellStyleHead = wb.createCellStyle();
        cellStyleHead.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleHead.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        // The double bottom border is what separates the header row from the body.
        cellStyleHead.setBorderBottom(CellStyle.BORDER_DOUBLE);
        cellStyleHead.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyleHead.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setBorderRight(CellStyle.BORDER_THIN);
        cellStyleHead.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setBorderTop(CellStyle.BORDER_THIN);
        cellStyleHead.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // The grey only shows because the fill pattern set next is solid foreground.
        cellStyleHead.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        cellStyleHead.setFillPattern(CellStyle.SOLID_FOREGROUND);
        //生成表头
        Field[] fields = dates.isEmpty() ? new Field[0] : dates.get(0).getClass().getDeclaredFields();
        // Header columns come only from the first element's class, so with an empty list the
        // header holds at most the index column and the body gets no rows; x is the next free
        // column and ends up as the number of header columns.
        int x=0;
        if(hasIndexColumn) {
            HSSFCell cell = row.createCell(x);
            cell.setCellStyle(cellStyleHead);
            cell.setCellValue("序号");
            // Column widths are in 1/256 of a character, so 10*256 = 2560 makes the index column
            // about ten characters wide.
            sheet.setColumnWidth(x, 10*256);
            x++;
        }
        // getDeclaredFields returns only fields declared on the class itself, so annotated fields
        // inherited from a superclass get no column.
        for (Field field : fields) {
            //获取自定义注解ExcelCell
            ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
            // Fields without @ExcelCell are skipped and do not advance x, so the annotated columns
            // stay next to each other.
            if (null != excelCell) {
                // Each annotated field puts its title in column x of row 0; its width attribute
                // counts characters, e.g. width 20 sets 256*20 = 5120 units.
                HSSFCell cellHead = row.createCell(x);
                //设置表头样式
                cellHead.setCellStyle(cellStyleHead);
                //设置表头内容
                cellHead.setCellValue(excelCell.title());
                //设置列宽
                sheet.setColumnWidth(x, 256 * (excelCell.width()));
                x++;
            }
        }

        //生成表体
        for (int i = 0; i < dates.size(); i++) {
            // Element i goes to row 1 + i because row 0 holds the header, and its index cell shows
            // i + 1, so the first element is numbered 1.
            row = sheet.createRow(1 + i);
            row.setHeightInPoints(20);
            Object object = dates.get(i);
            // n advances the same way x did in the header, so for elements of the first element's
            // class each value lands under its own title; an element of another class fills
            // columns in its own field order instead.
            int n = 0;
            if(hasIndexColumn) {
                HSSFCell xh = row.createCell(n);
                xh.setCellStyle(cellStyle);
                xh.setCellValue(i+1);
                n++;
            }
            // Fields are read again from each element's runtime class rather than reusing the
            // header's field array.
            Field[] fieldsObject = object.getClass().getDeclaredFields();
            for (Field field : fieldsObject) {
                ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
                if (null != excelCell) {
                    // Opening access lets private fields be read; it is switched off again once
                    // the cell has been written.
                    field.setAccessible(true);
                    //cellData存储导出后的值
                    HSSFCell data = row.createCell(n);
                    //针对时间参数进行格式化
                    if (excelCell.isDate()) {
                        if (null != field.get(object)) {
                            // A date field is a Date, or its toString() must be a decimal count of epoch
                            // milliseconds, for example the Long 1556073667000. Any other text
                            // makes parseLong throw, and that aborts the whole export.
                            Object value = field.get(object);
                            // setCellValue with a Date stores an Excel date number, which the date
                            // style then shows in its format.
                            Date date = value instanceof Date ? (Date) value : new Date(Long.parseLong(value.toString()));
                            data.setCellValue(date);
                            data.setCellStyle(cellStyleWithDate);
                        } else {
                            // A null date still becomes a cell, holding empty text with the date
                            // style, so the borders of the row run unbroken.
                            data.setCellValue("");
                            data.setCellStyle(cellStyleWithDate);
                        }
                    } else {
                        // Non-date values are written as their toString text, so numbers become
                        // text cells; a null value leaves the cell empty but still bordered.
                        if(field.get(object) != null) {
                            data.setCellValue(field.get(object).toString());
                        }
                        data.setCellStyle(cellStyle);
                    }
                    field.setAccessible(false);
                    n++;
                }
            }
        }
        // An IOException from writing is logged and rethrown to the caller. The output
        // stream is not closed here and remains the caller's to close.
        try {
            // The whole workbook is built in memory first, so a failure while filling rows writes
            // nothing to output; bytes reach the stream only in wb.write.
            output.flush();
            wb.write(output);
        } catch (IOException e) {
            logger.error(e.getMessage(),e);
            throw e;
        }
    }

    /**
     * 导出带有序号列及标题的 Excel，导出对象属性必须带@excelcell 注解
     * @param output
     * @param sheetName
     * @param title
     * @param dates
     * @throws Exception
     */
    public static void getExcel(OutputStream output, String sheetName, String title, List<?> dates) throws Exception{
        //声明一个工作薄
        HSSFWorkbook wb = new HSSFWorkbook();
        //生成一个sheet工作表
        HSSFSheet sheet = wb.createSheet(sheetName);
        //生成时间格式
        CreationHelper createHelper = wb.getCreationHelper();

        //生成样式
        CellStyle cellStyle = wb.createCellStyle();
        //设置水平方向居中
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        //设置垂直方向居中
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        //设置边框样式
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        // The same three styles as in the other variant are rebuilt here, so keep the two in step
        // when changing either.
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        //生成另一个带时间格式的样式（基于上一个）
        CellStyle cellStyleWithDate = wb.createCellStyle();
        cellStyleWithDate.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleWithDate.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyleWithDate.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyleWithDate.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyleWithDate.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setBorderRight(CellStyle.BORDER_THIN);
        cellStyleWithDate.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setBorderTop(CellStyle.BORDER_THIN);
        cellStyleWithDate.setTopBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleWithDate.setDataFormat(createHelper.createDataFormat().getFormat("yyyy/mm/dd hh:mm:ss"));
        //生成表头样式（基于基础样式改）
        CellStyle cellStyleHead = wb.createCellStyle();
        cellStyleHead.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleHead.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyleHead.setBorderBottom(CellStyle.BORDER_DOUBLE);
        cellStyleHead.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyleHead.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setBorderRight(CellStyle.BORDER_THIN);
        cellStyleHead.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setBorderTop(CellStyle.BORDER_THIN);
        cellStyleHead.setTopBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleHead.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        cellStyleHead.setFillPattern(CellStyle.SOLID_FOREGROUND);
        // 标题样式
        CellStyle cellStyleTitle = wb.createCellStyle();
        cellStyleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleTitle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyleTitle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyleTitle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleTitle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyleTitle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleTitle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyleTitle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyleTitle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyleTitle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        // A 13-point font is the title style's only difference from the plain style; header and
        // body cells keep the workbook's default font.
        Font font = wb.createFont();
        font.setFontHeightInPoints((short) 13); // 字号
        cellStyleTitle.setFont(font);

        //生成一个row
        HSSFRow row = sheet.createRow(0);
        // Row 1 is the header row; row 0 is created only to hold its place and is built again for
        // the title once the column count is known.
        row = sheet.createRow(1);
        // 设置表头行高度
        row.setHeightInPoints(30);

        //生成表头
        int x=0;
        // This variant always has the index column, so x is 1 after it and annotated fields fill
        // columns 1, 2 and on, each sized from its width attribute.
        HSSFCell cell = row.createCell(0);
        cell.setCellStyle(cellStyleHead);
        cell.setCellValue("序号");
        sheet.setColumnWidth(x, 10*256);
        x++;

        // As in the other variant, an empty list gives no field columns here.
        Field[] fields = dates.isEmpty() ? new Field[0] : dates.get(0).getClass().getDeclaredFields();
        // Titles and widths again come from the first element's own declared @ExcelCell fields, in
        // the order reflection lists them.
        for (Field field : fields) {
            //获取自定义注解ExcelCell
            ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
            if (null != excelCell) {
                HSSFCell cellHead = row.createCell(x);
                //设置表头样式
                cellHead.setCellStyle(cellStyleHead);
                //设置表头内容
                cellHead.setCellValue(excelCell.title());
                //设置列宽
                sheet.setColumnWidth(x, 256 * (excelCell.width()));
                x++;
            }
        }

        // 第0行设置标题
        row = sheet.createRow(0);
        // Row 0 is created anew only after the header loop because the width of the title's merged
        // region depends on the final x.
        row.setHeightInPoints(30);
        HSSFCell titleCell = row.createCell(0);
        titleCell.setCellValue(title);
        titleCell.setCellStyle(cellStyleTitle);
        // x is now the total column count: with three annotated fields x = 4 and the title spans
        // columns 0 to 3, while with only the index column (x = 1) the title stays in a single
        // cell and no region is added.
        if (x > 1) {
            sheet.addMergedRegion(new CellRangeAddress(0,0,0,x-1));
        }

        //生成表体
        for (int i = 0; i < dates.size(); i++) {
            // Body rows start at 2, below the title and header rows, and element i is numbered i +
            // 1.
            row = sheet.createRow(2 + i);
            row.setHeightInPoints(20);
            Object object = dates.get(i);
            HSSFCell xh = row.createCell(0);
            xh.setCellStyle(cellStyle);
            xh.setCellValue(i + 1);
            // n starts at 1 because column 0 holds the index number.
            int n = 1;
            Field[] fieldsObject = object.getClass().getDeclaredFields();
            for (Field field : fieldsObject) {
                ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
                if (null != excelCell) {
                    field.setAccessible(true);
                    //cellData存储导出后的值
                    HSSFCell data = row.createCell(n);
                    //针对时间参数进行格式化
                    if (excelCell.isDate()) {
                        // Date handling matches the other variant: null gives an empty cell with
                        // the date style, and a value that is not a Date must parse as epoch
                        // milliseconds.
                        if (null != field.get(object)) {
                            Object value = field.get(object);
                            Date date = value instanceof Date ? (Date) value : new Date(Long.parseLong(value.toString()));
                            data.setCellValue(date);
                            data.setCellStyle(cellStyleWithDate);
                        } else {
                            data.setCellValue("");
                            data.setCellStyle(cellStyleWithDate);
                        }
                    } else {
                        if(field.get(object) != null) {
                            data.setCellValue(field.get(object).toString());
                        }
                        data.setCellStyle(cellStyle);
                    }
                    field.setAccessible(false);
                    n++;
                }
            }
        }

        // As in the other variant, the stream is flushed and written but not closed, and an
        // IOException is logged and rethrown.
        try {
            output.flush();
            wb.write(output);
        } catch (IOException e) {
            logger.error(e.getMessage(),e);
            throw e;
        }
    }

    /**
     * 压缩多个文件
     * @param srcfile
     * @param zipfile
     */
    public static void ZipFiles(File srcfile[], File zipfile) {
        // Files are copied through a 1 KB buffer, so memory use does not grow with file size.
        byte[] buf = new byte[1024];
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            // FileOutputStream creates or truncates the target file; sources are added in array
            // order, each as one top-level entry.
            out = new ZipOutputStream(new FileOutputStream(zipfile));
            for (int i = 0; i < srcfile.length; i++) {
                in = new FileInputStream(srcfile[i]);
                // Entries are named by the file name alone. Two sources with the same name in
                // different folders give a duplicate entry, and the ZipException that follows is
                // caught, logged and rethrown below.
                out.putNextEntry(new ZipEntry(srcfile[i].getName()));
                int len;
                // read returns -1 at end of file, which ends the loop; each chunk of len bytes is
                // compressed into the current entry.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // The entry and its source stream are both closed before the next file is opened,
                // so only one source is open at a time.
                out.closeEntry();
                in.close();
            }
            // Closing the zip writes its central directory; only after this is the file a complete
            // archive.
            out.close();

        } catch (IOException e) {
            logger.error("压缩文件异常",e);
            // Any IOException, including a missing source file, is logged and rethrown unchecked,
            // and the partly written zip file is left on disk.
            throw new RuntimeException("压缩文件异常", e);
        } finally {
            // The finally block closes whatever stream is still open after a failure partway
            // through; errors while closing are only logged.
            try{
                if(null != out) out.close();
                if(null != in) in.close();
            } catch(Exception e) {
                logger.error("关闭文件流异常",e);
            }

        }

    }
}
