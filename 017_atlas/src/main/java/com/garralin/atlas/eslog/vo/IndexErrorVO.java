/*
 * Pairs a numeric status with its Elasticsearch error detail.
 */
package com.garralin.atlas.eslog.vo;

/**
 * ES索引错误VO
 *
 */
public class IndexErrorVO {
    public int status;
    public ESErrorVO error;

    public IndexErrorVO(){}
}
