/*
 * Streams rows into a spreadsheet on a background task. The constructor starts writeFile on the
 * common async pool. insertRow turns each row into a list of values and hands it over through a
 * queue that holds at most 100 lists. writeFile drains that queue until release sets finished and
 * the queue is empty. When the workspace's csvMode flag is set, the workspace's file is written
 * directly with a header row; otherwise that file serves as a template, output goes to a temporary
 * file, and the temporary file then replaces the target.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExcelExportCursor implements ICursor {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private ExcelWorkspace workspace;

    private ExcelTable table;

    private IFields fields;

    CompletableFuture<Void> writerTask;

    /**
     * Bounded hand-off between insertRow (producer) and writeRows (consumer); when it is full,
     * insertRow waits instead of memory growing.
     */
    private BlockingQueue<List<Object>> rowQueue ;

    /**
     * Set only by release and volatile so the writer thread sees it; the writer stops only once
     * this is true and the queue is empty, so rows queued before release are still written.
     */
    private volatile boolean finished = false;

    /**
     * Object id given to rows that arrive without one, starting at 0.
     */
    private int nextObjectId = 0;

    ExcelExportCursor(ExcelWorkspace workspace, ExcelTable table)
    {
        try{
            this.workspace = workspace;
            this.table = table;
            this.fields = this.table.getFields();

            rowQueue = new ArrayBlockingQueue<>(100);

            // The writer starts at once, before any row is inserted, and keeps polling the empty
            // queue until rows or release arrive.
            writerTask = CompletableFuture.runAsync(this::writeFile);

        }
        catch (Exception e)
        {
            throw e;
        }
    }

    private void writeFile(){
        File newFile = new File(this.workspace.connString);
        String newFileSuffix = ".xlsx";
        // The target's suffix is reused for the temporary file, so both carry the same extension;
        // e.g. 'out.xls' gives '.xls', and a name without a dot keeps '.xlsx'.
        int dotIndex = newFile.getName().lastIndexOf(".");
        if (dotIndex >= 0)
            newFileSuffix = newFile.getName().substring(dotIndex);

        if (this.workspace.csvMode)
        {
            try (ExcelWriter excelWriter = EasyExcel.write(newFile).build()) {
                writeRows(excelWriter,true);
            }
        }
        else
        {
            //中转文件
            File toFillInFile = Paths.get(System.getProperty("java.io.tmpdir"), UUID.randomUUID() + newFileSuffix).toFile();
            // Rows go into a uniquely named file in the system temp directory, filled with the
            // target as template; the finally block removes that file if it was not moved.
            try {
                // 这里 指定文件, 模板文件
                try (ExcelWriter excelWriter = EasyExcel.write(toFillInFile)
                        .withTemplate(newFile)
                        .build()) {

                    writeRows(excelWriter,false);
                }
                // The target is replaced only after writing completed.
                Files.move(toFillInFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // An I/O failure ends the writer task exceptionally; insertRow then sees isDone
                // and returns false, and release's join rethrows the failure wrapped in a
                // CompletionException.
                throw new UncheckedIOException(e);
            } finally {
                // A temporary file left behind by a failed write is removed.
                if (toFillInFile.exists()) {
                    toFillInFile.delete();
                }
            }
        }
    }

    private void writeRows(ExcelWriter excelWriter, boolean addHead){

        String sheetName = table.getName();
        WriteSheet writeSheet = EasyExcel.writerSheet(sheetName).build();

        // A header row of field names is written only on the csvMode path; the template path
        // writes no header.
        if (addHead) {
            List<String> headList = new ArrayList<String>();
            for (IField field : fields)
            {
                headList.add(field.getName());
            }
            // Without an OID column the first field is not written, so its head is left out too.
            if (!this.table.hasOid && !headList.isEmpty()) {
                headList.remove(0);
            }
            excelWriter.write(Arrays.asList(headList), writeSheet);
        }

        //写入行
        while (true){
            try {
                // Polling with a 100 ms timeout, rather than blocking on take, lets the loop
                // recheck finished even when no row arrives.
                List<Object> row = rowQueue.poll(100,TimeUnit.MILLISECONDS);
                if(row!=null){
                    // Each row is written on its own, as a one-row list.
                    List<List<Object>> rows = new ArrayList<>();
                    rows.add(row);
                    excelWriter.write(rows, writeSheet);
                }
                if(finished && rowQueue.isEmpty()){
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop only when writing is finished and nothing is queued;
                // otherwise polling resumes.
                if(finished && rowQueue.isEmpty()){
                    break;
                }
            }
        }
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return this.fields;
    }

    @Override
    public IRow nextRow() {
        return null;
    }

    @Override
    public boolean insertRow(IRow row) {
        while (true){
            try{
                List<Object> rowValues=new ArrayList<Object>();
                int startIndex = 0;
                // Without an OID column the first field is skipped, matching the header built in
                // writeRows; e.g. fields [oid, name, area] give values [name, area].
                if (!this.table.hasOid)
                {
                    startIndex = 1;
                }
                if(row.getObjectId()==null){
                    row.setObjectId(nextObjectId);
                }
                nextObjectId++;
                for (int i = startIndex; i < this.getFields().getFieldCount(); i++)
                {
                    rowValues.add(row.getValue(i));
                }

                // Retries every 100 ms until the queue has room; returns false once the writer
                // has stopped or the thread is interrupted.
                boolean result= rowQueue.offer(rowValues,100,TimeUnit.MILLISECONDS);
                if(result)
                    return true;
                // A writer that has finished or failed will never drain the queue, so further
                // waiting could not succeed.
                if(writerTask.isDone())
                    return false;
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which is cleared when offer throws, before
                // reporting failure.
                Thread.currentThread().interrupt();
                return false;
            }
        }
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
        // Signals the end of input, then blocks until every queued row is written and the file is
        // closed, and moved on the template path; the file is complete only after this returns.
        finished=true;
        if(writerTask!=null)
            writerTask.join();
    }
}
