/*
 * Gathers the service paths for the vector tile, cut task and style endpoints as public static
 * Strings for other classes to read.
 */
package com.garralin.atlas.map.rescenter.resmain.outside;

/**
 * Each value is a path beginning with '/' and carrying no host, so a caller must join it to a base
 * address before sending a request.
 */
public class ExternalInterface {
    //导出样式
    public static String exportStyle="/sync/style/export.do";
    //修改矢量切片别名
    public static String updateStyleName="/sync/service/vector/update.do";

    //根据服务获取切片任务信息
    public static String serviceCutInfo="/sync/service/vector/cut/info.do";
    //服务切片
    public static String cutService="/sync/service/vector/cut.do";
    //暂停切割任务
    public static String pauseCutService="/sync/cut/task/pause.do";
    //开始切割服务
    public static String startCutService="/sync/cut/task/start.do";
    //重试切割任务
    public static String retryCutService="/sync/cut/task/retry.do";
    //结束切割服务
    public static String stopCutService="/sync/cut/task/stop.do";
    //删除样式
    public static String removeStyle="/sync/style/delete.do";
    //获取样式列表
    public static String getStyleList="/sync/style/list.do";
    //编辑缓存配置
    public static String imageCache="/sync/service/vector/config.do";

    //获取样式过滤列表
    public static String styleFilter="/sync/style/filter.do";

    //单独设置矢量服务默认样式
    public static String defaultStyle="/sync/service/vector/setDefaultStyle.do";

}
