/*
 * Writes a list of objects to an output stream as a one-sheet HSSF (.xls) workbook. Each element
 * becomes one row, and each field carrying the ExcelCell annotation becomes one column. Both
 * getExcel overloads build the same bordered styles: plain, date-formatted, and a grey header with
 * a double bottom border. They take the header columns from the first element's class, then read
 * each element's annotated fields by reflection into cells. The second overload adds a merged
 * title row above the header and always includes the index column. Each call builds its own
 * workbook, writes it, and leaves the stream open.
 */
package com.ralvalor.pki.ra.core.util.file;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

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

public class ExcelUtil {

    /**
     * Used only to log a write failure before it is rethrown.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ExcelUtil.class);

    /**
     * Row 0 gets the headers and element i goes to row i+1. With hasIndexColumn, column 0 holds
     * each element's 1-based position and every field column shifts right by one. Reflection
     * errors from Field.get propagate to the caller, as does a NumberFormatException from a
     * non-numeric date value. A null list throws at dates.isEmpty().
     */
    public static void getExcel(OutputStream output, String sheetName, List<?> dates, boolean hasIndexColumn) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(sheetName);
        CreationHelper createHelper = wb.getCreationHelper();

        // The header row is 30 points tall; the data rows created below are 20 points.
        HSSFRow row = sheet.createRow(0);
        row.setHeightInPoints(30);

        // Styles belong to the workbook, so each one is created once here and shared by every cell
        // that uses it instead of being built per cell.
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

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
        // Dates are stored as numeric cell values, so this format is what makes them display as
        // year/month/day plus time.
        cellStyleWithDate.setDataFormat(createHelper.createDataFormat().getFormat("yyyy/mm/dd hh:mm:ss"));

        // The grey fill and double bottom border set the header row apart from the data rows.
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

        // The column set comes from the class of the first element only, so an empty list gives
        // no field columns. If later elements have a different class, the header and data
        // columns can disagree.
        Field[] fields = dates.isEmpty() ? new Field[0] : dates.get(0).getClass().getDeclaredFields();
        // x is the next free header column; after the header loop it equals the total number of
        // columns.
        int x = 0;

        if (hasIndexColumn) {
            HSSFCell cell = row.createCell(x);
            cell.setCellStyle(cellStyleHead);
            cell.setCellValue("序号");
            // Column widths are in 1/256ths of a character, so 10*256 makes the index column ten
            // characters wide.
            sheet.setColumnWidth(x,10*256);
            x++;
        }

        // getDeclaredFields excludes inherited fields, and Java does not promise declaration
        // order, so column order follows whatever it returns. Unannotated fields use no column.
        // Example: the index column plus three annotated fields gives headers in columns 0 to 3,
        // and x ends at 4.
        for (Field field : fields) {
            ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
            if (null != excelCell) {
                HSSFCell cellHead = row.createCell(x);
                cellHead.setCellStyle(cellStyleHead);
                cellHead.setCellValue(excelCell.title());
                sheet.setColumnWidth(x,excelCell.width()*256);
                x++;
            }
        }

        for (int i = 0; i < dates.size(); i++) {
            row = sheet.createRow(1+i);
            row.setHeightInPoints(20);

            Object object = dates.get(i);
            // n must advance exactly as x did in the header loop, or the data cells would not sit
            // under their headers.
            int n = 0;
            if (hasIndexColumn){
                HSSFCell xh = row.createCell(0);
                xh.setCellStyle(cellStyle);
                xh.setCellValue(i+1);
                n++;
            }

            Field[] fieldsData = object.getClass().getDeclaredFields();
            for (Field field : fieldsData) {
                ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
                if (null != excelCell) {
                    // Allows private fields to be read; the flag is reset once the cell is
                    // written.
                    field.setAccessible(true);
                    HSSFCell data = row.createCell(n);
                    // Each value is read through Field.get on every use, so a null value picks the
                    // empty branch before any conversion is tried.
                    if (excelCell.isDate()) {
                        if (null != field.get(object)) {
                            // A date field is either a Date or a value whose toString parses as a
                            // long of epoch milliseconds, such as a Long.
                            Object value = field.get(object);
                            Date date = value instanceof Date ? (Date) value : new Date(Long.parseLong(value.toString()));
                            data.setCellValue(date);
                            data.setCellStyle(cellStyleWithDate);
                        } else {
                            // A null date still gets an empty string cell in the date style, so
                            // its borders match the rest of the column.
                            data.setCellValue("");
                            data.setCellStyle(cellStyleWithDate);
                        }
                    } else {
                        // Non-date values are written as their toString text, so numbers become
                        // text cells. A null value leaves the cell without a value, though it
                        // still gets the bordered style.
                        if (field.get(object) != null) {
                            data.setCellValue(field.get(object).toString());
                        }
                        data.setCellStyle(cellStyle);
                    }
                    field.setAccessible(false);
                    n++;
                }
            }
        }

        // An IOException while writing is logged and rethrown to the caller.
        try {
            // The stream is not closed here, so the caller owns it and must close it after this
            // returns.
            output.flush();
            wb.write(output);
        } catch (IOException e) {
            logger.error("生成excel异常",e);
            throw e;
        }
    }

    /**
     * Same as the first overload with the index column always on, plus a title. Row 0 holds the
     * title merged across all columns, row 1 the headers, and element i goes to row i+2.
     */
    public static void getExcel(OutputStream output, String sheetName,String title, List<?> dates) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(sheetName);
        CreationHelper createHelper = wb.getCreationHelper();

        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());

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

        // The title cell is bordered and uses a 13-point font, with no fill.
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
        Font font = wb.createFont();
        font.setFontHeightInPoints((short) 13);
        cellStyleTitle.setFont(font);

        // Row 0 is reserved here and rebuilt after the header loop, because the title merge width
        // depends on the header column count x.
        HSSFRow row = sheet.createRow(0);
        row = sheet.createRow(1);
        row.setHeightInPoints(30);


        int x = 0;
        // The index header always occupies column 0, so the field headers start at column 1.
        HSSFCell cell = row.createCell(0);
        cell.setCellStyle(cellStyleHead);
        cell.setCellValue("序号");
        sheet.setColumnWidth(x,10*256);
        x++;


        Field[] fields = dates.isEmpty() ? new Field[0] : dates.get(0).getClass().getDeclaredFields();
        for (Field field : fields) {
            ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
            if (null != excelCell) {
                HSSFCell cellHead = row.createCell(x);
                cellHead.setCellStyle(cellStyleHead);
                cellHead.setCellValue(excelCell.title());
                sheet.setColumnWidth(x,excelCell.width()*256);
                x++;
            }
        }

        // createRow(0) gives a fresh row 0; the one created earlier holds no cells, so nothing is
        // lost.
        row = sheet.createRow(0);
        row.setHeightInPoints(30);
        HSSFCell titleCell = row.createCell(0);
        titleCell.setCellValue(title);
        titleCell.setCellStyle(cellStyleTitle);
        // The title is merged over columns 0 to x-1. Example: three annotated fields give x = 4
        // and a merge of columns 0 to 3. With no annotated fields x stays 1, and the title sits
        // alone in column 0 with no one-cell merge.
        if (x > 1) {
            sheet.addMergedRegion(new CellRangeAddress(0,0,0,x-1));
        }

        for (int i = 0; i < dates.size(); i++) {
            row = sheet.createRow(2+i);
            row.setHeightInPoints(20);

            Object object = dates.get(i);

            HSSFCell xh = row.createCell(0);
            xh.setCellStyle(cellStyle);
            xh.setCellValue(i+1);
            // Column 0 holds the index, so field data starts at column 1 to line up with the
            // headers.
            int n = 1;

            Field[] fieldsData = object.getClass().getDeclaredFields();
            for (Field field : fieldsData) {
                ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
                if (null != excelCell) {
                    field.setAccessible(true);
                    HSSFCell data = row.createCell(n);
                    if (excelCell.isDate()) {
                        if (null != field.get(object)) {
                            Object value = field.get(object);
                            // Accepts a Date or a value whose toString parses as epoch
                            // milliseconds, as in the first overload.
                            Date date = value instanceof Date ? (Date) value : new Date(Long.parseLong(value.toString()));
                            data.setCellValue(date);
                            data.setCellStyle(cellStyleWithDate);
                        } else {
                            data.setCellValue("");
                            data.setCellStyle(cellStyleWithDate);
                        }
                    } else {
                        if (field.get(object) != null) {
                            data.setCellValue(field.get(object).toString());
                        }
                        data.setCellStyle(cellStyle);
                    }
                    field.setAccessible(false);
                    n++;
                }
            }
        }

        // As in the first overload, an IOException is logged and rethrown, and the stream stays
        // open.
        try {
            output.flush();
            wb.write(output);
        } catch (IOException e) {
            logger.error("生成excel异常",e);
            throw e;
        }
    }
}
