/*
 * Writes a list of objects to a legacy .xls workbook on the caller's stream, with one row per
 * element and one column per field that carries @ExcelCell. Each getExcel overload builds its own
 * workbook and cell styles. It reads the annotated fields by reflection, takes the headers from
 * the first element's class, fills the data rows from each element in declared-field order, and
 * then writes the workbook to the stream. The first overload has an optional index column. The
 * second always has one and puts a merged title row above the headers. The only thing shared
 * between calls is the logger.
 */
package com.ralvalor.pki.core.utils.file;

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
	 * Used only when writing the workbook to the stream fails.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(ExcelUtil.class);

	/**
	 * 生成Excel表格
	 */
	public static void getExcel(OutputStream output, String sheetName, List<?> rows, boolean hasIndexColumn)throws Exception {
		// The sheet name goes straight to createSheet, so POI's sheet-name rules apply; row 0
		// holds the headers and is 30 points tall.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(sheetName);
		CreationHelper createHelper = wb.getCreationHelper();
		HSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);

		// Style for ordinary data cells and index cells: centred, with a thin black border on all
		// four sides.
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

		// Same as cellStyle plus a date format, so a Date written to the cell is stored as an
		// Excel date number and shown as date and time.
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

		// Header style: centred and bordered like the data cells, with its own bottom border
		// setting and a 25% grey fill.
		CellStyle cellStyleHead = wb.createCellStyle();
		cellStyleHead.setAlignment(CellStyle.ALIGN_CENTER);
		cellStyleHead.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		cellStyleHead.setBorderBottom((short) 6);
		cellStyleHead.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setBorderLeft(CellStyle.BORDER_THIN);
		cellStyleHead.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setBorderRight(CellStyle.BORDER_THIN);
		cellStyleHead.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setBorderTop(CellStyle.BORDER_THIN);
		cellStyleHead.setTopBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		cellStyleHead.setFillPattern((short) 1);

		// The header columns come from the first element's class. An empty list gives no field
		// columns here. Every element should be of that same class, or data
		// cells will not line up under the headers.
		Field[] fields = rows.isEmpty() ? new Field[0] : rows.get(0).getClass().getDeclaredFields();

		// x is the next free column in the header row; after the index block and the field loop it
		// equals the number of columns written.
		int x = 0;
		// 表格索引列
		if (hasIndexColumn) {
			HSSFCell cell = row.createCell(x);
			cell.setCellStyle(cellStyleHead);
			cell.setCellValue("序号");
			// setColumnWidth counts in 1/256 of a character width, so the index column is about 10
			// characters wide.
			sheet.setColumnWidth(x, 10 * 256);
			x++;
		}

		for (Field field : fields) {
			ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
			if (null != excelCell) {
				HSSFCell cellHead = row.createCell(x);
				cellHead.setCellStyle(cellStyleHead);
				cellHead.setCellValue(excelCell.title());
				// width() is in characters and is scaled to POI's 1/256 units; for example, a
				// width of 20 gives 5120.
				sheet.setColumnWidth(x, 256 * excelCell.width());
				x++;
			}
		}

		// Data rows start at 1, right under the header, so element i goes to row i+1; an empty
		// list leaves only the header row.
		for (int i = 0; i < rows.size(); i++) {
			row = sheet.createRow(i + 1);
			row.setHeightInPoints(20);
			Object object = rows.get(i);
			// n is this row's column cursor and must advance exactly as x did, so that the k-th
			// annotated field lands under the k-th header.
			int n = 0;

			// 表格数据索引列
			if (hasIndexColumn) {
				HSSFCell xh = row.createCell(0);
				xh.setCellStyle(cellStyle);
				// The index is 1-based and is stored as a number, not as text.
				xh.setCellValue(i + 1);
				n++;
			}

			for (Field field : object.getClass().getDeclaredFields()) {
				ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
				if (null != excelCell) {
					//给注解的字段可赋值的标致
					field.setAccessible(true); 	
					HSSFCell data = row.createCell(n);
					if (excelCell.isDate()) {
						if (null != field.get(object)) {
							// A date field is either a Date or a value whose toString() is a decimal
							// count of milliseconds, e.g. 86400000 is one day after the epoch. Any other
							// text throws NumberFormatException out of the method.
							Object value = field.get(object);
							Date date = value instanceof Date ? (Date) value : new Date(Long.parseLong(value.toString()));
							data.setCellValue(date);
							data.setCellStyle(cellStyleWithDate);
						} else {
							// A null date becomes an empty text cell but keeps the date style, so
							// the borders stay uniform across the column.
							data.setCellValue("");
							data.setCellStyle(cellStyleWithDate);
						}
					} else {
						// Non-date values are written as text through toString(), so numbers land
						// as text cells; a null value leaves the cell empty but still bordered.
						if (field.get(object) != null) {
							data.setCellValue(field.get(object).toString());
						}
						data.setCellStyle(cellStyle);
					}
					//给注解的字段不可赋值的标致
					field.setAccessible(false);  
					n++;
				}
			}
		}

		// An IOException is logged and rethrown to the caller. The stream
		// is not closed here; the caller owns it.
		try {
			output.flush();
			wb.write(output);// 输出
		} catch (IOException e) {
			logger.error("生成excel异常", e);
			throw e;
		}
	}

	/**
	 * 生成Excel表格
	 */
	public static void getExcel(OutputStream output, String sheetName, String title, List<?> rows) throws Exception {
		// The layout differs from the first overload: row 0 is a title merged across all columns,
		// row 1 holds the headers, data starts at row 2, and the index column is always present.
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
		cellStyleHead.setBorderBottom((short) 6);
		cellStyleHead.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setBorderLeft(CellStyle.BORDER_THIN);
		cellStyleHead.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setBorderRight(CellStyle.BORDER_THIN);
		cellStyleHead.setRightBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setBorderTop(CellStyle.BORDER_THIN);
		cellStyleHead.setTopBorderColor(IndexedColors.BLACK.getIndex());
		cellStyleHead.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		cellStyleHead.setFillPattern((short) 1);

		// Title style: bordered like the data cells, but with a 13-point font and no fill.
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

		HSSFRow row = sheet.createRow(0);

		// The headers go to row 1 here, which leaves row 0 for the title.
		row = sheet.createRow(1);
		row.setHeightInPoints(30);

		// As in the other overload, x ends as the total column count, with the index column
		// included.
		int x = 0;
		// 表格索引列
		HSSFCell cell = row.createCell(0);
		cell.setCellStyle(cellStyleHead);
		cell.setCellValue("序号");
		sheet.setColumnWidth(x, 10 * 256);
		x++;

		// As in the other overload, an empty list gives no field columns here, and all elements should share the
		// first element's class.
		Field[] fields = rows.isEmpty() ? new Field[0] : rows.get(0).getClass().getDeclaredFields();

		for (Field field : fields) {
			ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
			if (null != excelCell) {
				HSSFCell cellHead = row.createCell(x);
				cellHead.setCellStyle(cellStyleHead);
				cellHead.setCellValue(excelCell.title());
				sheet.setColumnWidth(x, 256 * excelCell.width());
				x++;
			}
		}

		// The title is written only after the headers because the width of the merge depends on
		// the final x.
		row = sheet.createRow(0);
		row.setHeightInPoints(30);
		HSSFCell titleCell = row.createCell(0);
		titleCell.setCellValue(title);
		titleCell.setCellStyle(cellStyleTitle);
		// With 3 annotated fields x is 4, so the title spans columns 0 to 3; with none, x is 1 and
		// no merge is made, since only the index column exists.
		if (x > 1) {
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, x - 1));
		}

		for (int i = 0; i < rows.size(); i++) {
			// The offset is two rows, for the title and the header: element i goes to row i+2.
			row = sheet.createRow(i + 2);
			row.setHeightInPoints(20);
			Object object = rows.get(i);

			// 表格数据索引列
			HSSFCell xh = row.createCell(0);
			xh.setCellStyle(cellStyle);
			xh.setCellValue(i + 1);

			// Starts at 1 because column 0 always holds the index.
			int n = 1;

			for (Field field : object.getClass().getDeclaredFields()) {
				ExcelCell excelCell = field.getAnnotation(ExcelCell.class);
				if (null != excelCell) {
					field.setAccessible(true); //给注解的字段可赋值的标致
					HSSFCell data = row.createCell(n);
					if (excelCell.isDate()) {
						if (null != field.get(object)) {
							Object value = field.get(object);
							// Same rule as the other overload: the value is either a Date or text
							// holding epoch milliseconds.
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
					field.setAccessible(false); //给注解的字段不可赋值的标致
					n++;
				}
			}
		}

		try {
			output.flush();
			// Same write path as the first overload: an IOException is logged and rethrown, and
			// the stream is left open for the caller.
			wb.write(output);// 输出
		} catch (IOException e) {
			logger.error("生成excel异常", e);
			throw e;
		}
	}

}
