/*
 * Builds an xls workbook in memory with a title row and one row per record, then streams it to the
 * servlet response as a download. Titles fill the header cells, and fields pick each record's
 * values by key, column by column, so the two lists are matched by index.
 */
package com.garralin.onemap4.biz.service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Writes rows as an Excel (xls) download: a title row, then one row per record.
 */
public final class ExcelWriter {

    /**
     * Used only through its static method; no instances are made.
     */
    private ExcelWriter() {
    }

    public static void write(HttpServletResponse response, String fileName, List<String> fields, List<String> titles,
                             List<Map<String, Object>> rows) throws IOException {
        try (Workbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            for (int c = 0; c < titles.size(); c++) {
                header.createCell(c).setCellValue(titles.get(c));
            }
            for (int r = 0; r < rows.size(); r++) {
                // Record r goes to sheet row r + 1, under the title row. An xls sheet holds 65,536
                // rows, so at most 65,535 records fit.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < fields.size(); c++) {
                    Object value = rows.get(r).get(fields.get(c));
                    // Numbers become numeric cells (Integer 3 is stored as 3.0), null leaves the
                    // cell absent, and any other value is written as its String.valueOf text.
                    if (value instanceof Number) {
                        row.createCell(c).setCellValue(((Number) value).doubleValue());
                    } else if (value != null) {
                        row.createCell(c).setCellValue(String.valueOf(value));
                    }
                }
            }
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".xls");
            try (OutputStream out = response.getOutputStream()) {
                workbook.write(out);
            }
        }
    }
}
