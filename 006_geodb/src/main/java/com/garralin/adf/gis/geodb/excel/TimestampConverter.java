/*
 * Converts between java.sql.Timestamp fields and Excel text cells for the spreadsheet library. It
 * parses on read and formats on write with one second-precision pattern, in the JVM's default time
 * zone.
 */
package com.garralin.adf.gis.geodb.excel;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * java.sql.Timestamp 与Excel文本单元格（yyyy-MM-dd HH:mm:ss）之间的转换
 */
public class TimestampConverter implements Converter<Timestamp> {

    /**
     * The pattern keeps no fraction of a second, so 12:00:00.750 is written as 12:00:00 and reads
     * back 750 ms earlier.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public Class<?> supportJavaTypeKey() {
        return Timestamp.class;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        return CellDataTypeEnum.STRING;
    }

    @Override
    public Timestamp convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty,
                                       GlobalConfiguration globalConfiguration) throws Exception {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; text that
        // does not match the pattern throws ParseException.
        return new Timestamp(new SimpleDateFormat(DATE_FORMAT).parse(cellData.getStringValue()).getTime());
    }

    @Override
    public WriteCellData<?> convertToExcelData(Timestamp value, ExcelContentProperty contentProperty,
                                               GlobalConfiguration globalConfiguration) {
        return new WriteCellData<>(new SimpleDateFormat(DATE_FORMAT).format(value));
    }
}
