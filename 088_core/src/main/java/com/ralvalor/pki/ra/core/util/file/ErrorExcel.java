/*
 * Fills a copy of an xlsx template with rows of error text and writes it to
 * PathConstants.BATCH_REGISTER_ERROR_FILE_PATH under a timestamped name. The template path is url
 * + name + ".xlsx". On success the Result info carries the new base name. A missing template gives
 * FILE_IS_NOT_EXIST, and any other failure is logged and gives FILE_INFO_ERROR. The finally block
 * closes the output stream, workbook and input stream in separate try blocks, so a failure closing
 * one does not skip the rest.
 */
package com.ralvalor.pki.ra.core.util.file;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

/**
 * <p>Title: 批量注册错误信息Excel</p>
 *
 */

public class ErrorExcel {
    private static Logger logger = LoggerFactory.getLogger(ErrorExcel.class);

    public static Result generateExcel(String url, String name, ArrayList<ArrayList<String>> listFalse) throws IOException {
        // Name "reg" yields "reg-" plus fourteen digits running from year to second. Two calls
        // within the same second produce the same name, and the later file replaces the earlier
        // one.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        String fileName = name + "-" + date;
        // url is joined by plain concatenation, so it must end with a separator.
        // ResourceUtils.getFile also accepts a "classpath:" prefix.
        String inPath = url + name + ".xlsx";
        String outFilePath = PathConstants.BATCH_REGISTER_ERROR_FILE_PATH;
        FileOutputStream out = null;
        InputStream in = null;
        XSSFWorkbook wb = null;
        Result result = new Result();

        try {
            File fi = ResourceUtils.getFile(inPath);
            if(!fi.exists()) {
                result.setError(ErrorEnum.FILE_IS_NOT_EXIST);
                return result;
            }
            in = new FileInputStream(fi);
            wb = new XSSFWorkbook(in);
            XSSFSheet sheet = wb.getSheetAt(0);
            // Makes formulas in the template recalculate when the file is opened, so they reflect
            // the filled cells.
            sheet.setForceFormulaRecalculation(true);
            // Row index 3 is the fourth row. With two inner lists, rows 3 and 4 are filled, and
            // element j of each list goes to column j. Existing template rows and cells are reused
            // so that their formatting stays.
            int n = 3; //从第四行开始填写数据
            for(int i = 0; i < listFalse.size(); i++) {
                XSSFRow row = sheet.getRow(n); //获取指定行
                if(row == null) {
                    row = sheet.createRow(n); //没有数据的行默认是null
                }
                n++;
                for(int j = 0; j < listFalse.get(i).size(); j++) {
                    XSSFCell cell = row.getCell(j); //获得指定单元格
                    if(cell == null) {
                        cell = row.createCell(j); //如果单元格为null则建立
                    }
                    String s = listFalse.get(i).get(j);
                    cell.setCellValue(s); //给单元格赋值
                }
            }
            // outFilePath must end with a separator because it is concatenated directly with the
            // file name.
            String outPath = outFilePath + fileName + ".xlsx";
            File file = new File(outFilePath);
            // Directories are created only when missing. A mkdirs failure throws, and the catch
            // below turns it into FILE_INFO_ERROR.
            if( (!file.exists()) && (!file.mkdirs())  ) {
                throw new IOException("创建文件目录异常");
            }
            out = new FileOutputStream(outPath);  //写入到文件
            wb.write(out);  //写到外面去
            // The info holds the name without the ".xlsx" extension.
            result.setInfo(fileName);
            return result;
        } catch(Exception e) {
            logger.error("生成Excel异常", e);
            result.setError(ErrorEnum.FILE_INFO_ERROR);
            return result;
        } finally {
            try {
                if(null != out)
                    out.close();
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
            try {
                if(null != wb)
                    wb.close();
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }
            try {
                if(null != in)
                    in.close();
            } catch (Exception e) {
                logger.error("关闭文件流异常", e);
            }

        }
    }

}
