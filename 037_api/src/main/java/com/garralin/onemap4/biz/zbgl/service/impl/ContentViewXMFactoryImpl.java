/*
 * Serves indicator content by project directly from the database table named in the indicator's
 * view configuration, using JdbcTemplate. config() loads the configuration and checks in
 * information_schema that the table has the project column, before either query runs. listXM lists
 * the distinct non-null project values. contentByExcel selects one project's rows in the chosen
 * columns and passes them to ExcelWriter. Table and column names enter the SQL as double-quoted
 * identifiers from quote. The project value is bound as a parameter.
 */
package com.garralin.onemap4.biz.zbgl.service.impl;

import com.garralin.onemap4.biz.service.ExcelWriter;
import com.garralin.onemap4.biz.zbgl.entity.TbIndexContentViewConfig;
import com.garralin.onemap4.biz.zbgl.service.ContentViewType;
import com.garralin.onemap4.biz.zbgl.service.IContentViewXMFactory;
import com.garralin.onemap4.biz.zbgl.service.TbIndexContentViewConfigService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ContentViewXMFactoryImpl implements IContentViewXMFactory {

    @Autowired
    private TbIndexContentViewConfigService configService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List headerTypes() {
        return ContentViewType.list(true);
    }

    @Override
    public List listXM(String indexId) {
        TbIndexContentViewConfig config = config(indexId);
        String xm = quote(config.getXmField());
        // The result is each distinct non-null project value once, sorted by the database and read
        // as strings.
        return jdbcTemplate.queryForList("select distinct " + xm + " from " + quote(config.getTableName())
                + " where " + xm + " is not null order by " + xm, String.class);
    }

    @Override
    public void contentByExcel(HttpServletResponse response, String indexId, String xmmc) throws Exception {
        TbIndexContentViewConfig config = config(indexId);
        List<String> columns = columns(config);
        // The project value xmmc is bound through "?", not concatenated. The column list comes
        // from columns(), so it holds only names the table has.
        List<Map<String, Object>> rows = jdbcTemplate.queryForList("select " + columns.stream().map(this::quote)
                .collect(Collectors.joining(", ")) + " from " + quote(config.getTableName()) + " where "
                + quote(config.getXmField()) + " = ?", xmmc);
        ExcelWriter.write(response, xmmc, columns, columns, rows);
    }

    private TbIndexContentViewConfig config(String indexId) {
        TbIndexContentViewConfig config = configService.findConfig(indexId);
        // A missing configuration, table name or project column stops the request with the
        // indicator id in the message.
        if (config == null || config.getTableName() == null || config.getXmField() == null) {
            throw new IllegalArgumentException("指标未配置内容表: " + indexId);
        }
        // The lookup matches on table_name alone, with an exact, case-sensitive compare. A table
        // that does not exist gives an empty list, and it is then reported as missing the field.
        List<String> all = jdbcTemplate.queryForList("select column_name from information_schema.columns where table_name = ?"
                + " order by ordinal_position", String.class, config.getTableName());
        if (!all.contains(config.getXmField())) {
            throw new IllegalArgumentException("内容表 " + config.getTableName() + " 没有字段 " + config.getXmField());
        }
        return config;
    }

    /** The configured columns that the table has (all of its columns when none are configured). */
    private List<String> columns(TbIndexContentViewConfig config) {
        // Columns of type geometry are left out by their udt_name. Since retainAll keeps only
        // names in this list, a configured geometry column never reaches the export.
        List<String> all = jdbcTemplate.queryForList("select column_name from information_schema.columns where table_name = ?"
                + " and udt_name <> 'geometry' order by ordinal_position", String.class, config.getTableName());
        if (config.getFields() == null || config.getFields().trim().isEmpty()) {
            return all;
        }
        // For fields " name, area,geom,bogus" and table columns [id, name, area], trimming and
        // retainAll give [name, area]. The configured order and any duplicates are kept.
        List<String> columns = new ArrayList<>(Arrays.asList(config.getFields().split(",")));
        columns.replaceAll(String::trim);
        columns.retainAll(all);
        return columns;
    }

    private String quote(String identifier) {
        // Embedded double quotes are doubled, so my"col becomes "my""col" and stays a single
        // identifier.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
