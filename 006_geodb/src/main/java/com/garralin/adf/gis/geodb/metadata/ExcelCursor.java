/*
 * Exposes one sheet or CSV file as a read-only cursor. EasyExcel parses on a background task, and
 * each row reaches the caller through a bounded queue. The constructor starts reading at once. The
 * listener pushes value lists into the queue, and nextRow polls them and builds Rows aligned with
 * the table's fields. A volatile finished flag plus the task's future tell nextRow when no more
 * rows will arrive and let it rethrow reader failures. release sets a stop flag that makes the
 * listener abort parsing.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.exception.ExcelAnalysisStopException;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.IFields;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EXCEL表数据游标
 */
class ExcelCursor implements ICursor {
    protected final Logger log = LoggerFactory.getLogger(getClass());//日志

    private ExcelWorkspace workspace;//工作空间
    private ExcelTable table;//表对象
    private IFields fields;//字段列表

    private RowListener rowListener;//AnalysisEventListener监听器
    private BlockingQueue<List<Object>> rowQueue;//记录队列
    /**
     * Volatile because the reader task writes it while the consumer thread reads it.
     */
    private volatile boolean readFinished = false;//解析完成标记
    private CompletableFuture<Void> readFuture;//读取任务

    /**
     * 构造表数据游标对象
     *
     * @param workspace 工作空间
     * @param table 表对象
     */
    ExcelCursor(ExcelWorkspace workspace, ExcelTable table) {
        this.workspace = workspace;
        this.table = table;

        //获取字段列表
        this.fields = this.table.getFields();
        // The capacity of 100 makes the reader wait while the consumer lags, so at most 100 parsed
        // rows wait in memory.
        rowQueue = new ArrayBlockingQueue<>(100);

        // Without an OID column, the sheet row index is prepended to each row. Field 0 then
        // receives the row number, and the sheet columns shift one position right.
        boolean addRowIndex = !this.table.hasOid;//是否添加行号
        //创建定制读取事件
        rowListener = new RowListener(addRowIndex, rowQueue);

        //读取工作表
        readFuture = CompletableFuture.runAsync(this::readSheet);
    }

    /**
     * 读取工作表
     */
    private void readSheet() {
        try {
            // In CSV mode the workspace charset decodes the file. In both modes
            // headRowNumber(table.headRow) keeps that many leading rows out of the listener, and
            // doReadSync blocks this task until parsing ends.
            if (workspace.csvMode) {
                //默认读sheet1
                EasyExcel.read(workspace.connString, rowListener)
                        .charset(Charset.forName(workspace.charsetName))
                        .sheet().headRowNumber(table.headRow).doReadSync();
            }
            else {
                //按表名读取工作表
                EasyExcel.read(workspace.connString, rowListener)
                        .sheet().sheetName(table.getName()).headRowNumber(table.headRow).doReadSync();
            }
        }
        finally {
            // Set in finally so nextRow can end even when parsing throws or is stopped by release;
            // nextRow then rethrows the failure from readFuture.
            readFinished = true;
        }
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public IRow nextRow() {
        // Once reading is over and the queue is drained, join rethrows any reader failure, wrapped
        // in CompletionException, instead of just ending.
        if (readFinished && rowQueue.isEmpty()) {
            readFuture.join();
            return null;
        }

        while (true) {
            try {
                // Timed poll rather than take, so the loop re-checks readFinished every 100 ms and
                // returns null once the reader ends with an empty queue, or throws if reading failed.
                List<Object> values = rowQueue.poll(100, TimeUnit.MILLISECONDS);
                if (values != null) {
                    //构建行对象
                    Row row = new Row(table, table.getOidFieldName(), getFields());
                    // Values map to fields by position and stop at the shorter list. With 5 fields
                    // and 3 values only fields 0 to 2 are set, and values beyond the field count
                    // are dropped.
                    for (int fieldIndex = 0; fieldIndex < getFields().getFieldCount() && fieldIndex < values.size(); fieldIndex++) {
                        row.setValue(fieldIndex, values.get(fieldIndex));
                    }
                    return row;
                }
                else if (readFinished && rowQueue.isEmpty()) {
                    readFuture.join();
                    return null;
                }
            } catch (InterruptedException e) {
                // Interruption is absorbed: unless reading has ended with an empty queue, the loop
                // polls again.
                if (readFinished && rowQueue.isEmpty()) {
                    //被中断并且数据队列为空
                    readFuture.join();
                    return null;
                }
            }
        }
    }

    @Override
    public boolean insertRow(IRow buffer) {
        // The cursor is read-only, so insert, update and delete all report false without acting.
        return false;
    }

    @Override
    public boolean updateRow(IRow row) {
        return false;
    }

    @Override
    public boolean deleteRow() {
        return false;
    }

    @Override
    public void release() {
        try {
            // Only flags the listener. It throws on its next row, or while waiting for queue
            // space, which ends the read and lets readSheet mark reading finished.
            rowListener.stopped = true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 将读取到的数据行放入队列的监听器
     */
    class RowListener extends AnalysisEventListener<Map<Integer, String>> {
        private boolean includeRowNum = false;
        private BlockingQueue dataRowQueue;
        private volatile boolean stopped = false;

        RowListener(boolean returnRowNum, BlockingQueue dataRowQueue) {
            this.includeRowNum = returnRowNum;
            this.dataRowQueue = dataRowQueue;
        }

        @Override
        public void invoke(Map<Integer, String> data, AnalysisContext context) {
            handleRow(data, context);
        }

        /**
         * 逐行处理数据
         *
         * @param data    数据行
         * @param context 上下文
         */
        public void handleRow(Map<Integer, String> data, AnalysisContext context) {
            int rowNo = context.readRowHolder().getRowIndex();
            // Checked per row, so a released cursor halts parsing at the next row instead of
            // reading the whole sheet.
            if (stopped) {
                //游标已释放，停止读取
                throw new ExcelAnalysisStopException();
            }

            List<Object> values = new ArrayList<>();
            if (includeRowNum) {
                values.add(rowNo);
            }

            if (data != null) {
                // Only the map's values are copied, in the map's iteration order, and column
                // indexes are discarded, so nextRow sees positions in that order.
                values.addAll(data.values());
            }

            while (true) {
                try {
                    // A 100 ms timed offer instead of put lets the loop notice the stop flag while
                    // the queue is full. A consumer that releases without draining therefore does
                    // not leave this reader blocked forever.
                    if (dataRowQueue.offer(values, 100, TimeUnit.MILLISECONDS)) {
                        values = null;
                        break;
                    }
                } catch (InterruptedException e) {
                    //被中断后重试
                }
                if (stopped) {
                    //游标已释放，停止读取
                    throw new ExcelAnalysisStopException();
                }
            }

        }

        @Override
        public void doAfterAllAnalysed(AnalysisContext context) {
        }
    }
}
