/*
 * Mirrors an index response: overall time taken and error flag, plus one item per document
 * carrying its id, status, result and any error.
 */
package com.garralin.atlas.eslog.vo;

import java.util.List;

/**
 * 索引返回VO
 *
 */
public class IndexResponseVO {

    public long took;

    public boolean errors;

    public List<IndexItem> items;

    public IndexResponseVO() {
    }

    public static class IndexItem {
        public IndexResponseItemsVO index;
    }

    public static class IndexResponseItemsVO {
        public String _id;
        public int status;
        public String result;
        public ESErrorVO error;
    }
}
