/*
 * Turns uploaded WKT files into one analysis range and streams two downloads: a table of result
 * rows, handed to ExcelWriter as an xls file, and a list of shapes as a text file. Each method
 * works alone on its inputs. The two exports write straight to the servlet response and return
 * nothing.
 */
package com.garralin.onemap4.biz.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.onemap4.geoserver3.dto.WktExportDTO;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * The analysis range from uploaded files, and the exports of analysis results (Excel) and shapes (WKT).
 */
@Service
public class AnalysisService {

    /**
     * Reads the uploaded files (WKT text, one geometry per line) into one range: its WKT (the union of all
     * geometries), the number of geometries read and the area.
     */
    public JSONObject upload(MultipartFile[] files) throws IOException, ParseException {
        WKTReader reader = new WKTReader();
        List<Geometry> geometries = new ArrayList<>();
        JSONArray fileNames = new JSONArray();
        for (MultipartFile file : files) {
            fileNames.add(file.getOriginalFilename());
            // Splitting on \r?\n takes both LF and CRLF line ends. Blank lines are skipped, and
            // every other line must hold one WKT geometry, or the ParseException ends the whole
            // upload.
            for (String line : new String(file.getBytes(), StandardCharsets.UTF_8).split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    geometries.add(reader.read(line.trim()));
                }
            }
        }
        if (geometries.isEmpty()) {
            throw new IllegalArgumentException("上传文件中没有图形");
        }
        // buildGeometry wraps the list in a collection and union merges overlapping parts. Two 2×2
        // squares that overlap by 1 along x give one polygon of area 6, not 8.
        Geometry range = new GeometryFactory().buildGeometry(geometries).union();
        // The true flag keeps the keys in insertion order. count is the number of geometries read
        // before the union, and area is in squared coordinate units.
        JSONObject result = new JSONObject(true);
        result.put("files", fileNames);
        result.put("count", geometries.size());
        result.put("geometryType", range.getGeometryType());
        result.put("area", range.getArea());
        result.put("wkt", range.toText());
        return result;
    }

    /**
     * jsonParam: fileName, columns [{field, title}] and data [{field: value}].
     */
    public void excelExport(HttpServletResponse response, Map jsonParam) throws IOException {
        JSONObject param = new JSONObject(jsonParam);
        List<String> fields = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        JSONArray columns = param.getJSONArray("columns");
        for (int i = 0; i < columns.size(); i++) {
            fields.add(columns.getJSONObject(i).getString("field"));
            // A column without a title uses its field as the header text.
            titles.add(columns.getJSONObject(i).getString("title") == null
                    ? columns.getJSONObject(i).getString("field") : columns.getJSONObject(i).getString("title"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        JSONArray data = param.getJSONArray("data");
        // Without data the download has only the title row; columns, in contrast, must be given.
        for (int i = 0; data != null && i < data.size(); i++) {
            rows.add(data.getJSONObject(i));
        }
        ExcelWriter.write(response, param.getString("fileName") == null ? "分析结果" : param.getString("fileName"), fields, titles, rows);
    }

    /** Writes the shapes, one WKT per line, as a text file download. */
    public void wktExport(HttpServletResponse response, WktExportDTO wktExportDTO) throws IOException {
        WKTReader reader = new WKTReader();
        StringBuilder text = new StringBuilder();
        for (String wkt : wktExportDTO.getWkts()) {
            try {
                // Every shape is parsed and rewritten with toText before anything is sent, so one
                // bad string fails the request with no partial file.
                text.append(reader.read(wkt).toText()).append('\n');
            } catch (ParseException e) {
                throw new IllegalArgumentException("不是WKT图形: " + wkt, e);
            }
        }
        String fileName = wktExportDTO.getFileName() == null ? "wkt" : wktExportDTO.getFileName();
        response.setContentType("text/plain;charset=UTF-8");
        // URLEncoder turns spaces into '+', so a name "my file" is sent as my+file.txt.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8") + ".txt");
        try (OutputStream out = response.getOutputStream()) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
