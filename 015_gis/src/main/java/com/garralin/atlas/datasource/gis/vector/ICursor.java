package com.garralin.atlas.datasource.gis.vector;

public interface ICursor {

    IFields getFields();

    /**
     * Returns the next row read by this cursor.
     */
    IRow nextRow();

    /**
     * 插入记录，记录插入动作的记录会话ICursor位于内存中，当相关操作执行完毕后，需要flush()才实际落进磁盘进行保存
     * @param row
     * @return
     */
    boolean insertRow(IRow row);

    /**
     * 更新记录，记录更新动作的记录会话ICursor位于内存中，当相关操作执行完毕后，需要flush()才实际落进磁盘进行保存
     * @param row
     * @return
     */
    boolean updateRow(IRow row);

    /**
     * 删除当前行
     * @return
     */
    boolean deleteRow();

    /**
     * 将插入动作记录的Cursor及更新动作记录的Cursor落进磁盘进行保存
     * @return
     */
    boolean flush();

    /**
     * Frees the cursor's resources; flush first to keep pending inserts and updates.
     */
    void release();

}
