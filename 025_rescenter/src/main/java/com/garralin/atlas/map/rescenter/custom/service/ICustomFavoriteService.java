package com.garralin.atlas.map.rescenter.custom.service;

public interface ICustomFavoriteService {

    /**
     * 添加收藏
     * @param recourceIds 资源id
     * @param userid 用户id
     */
    void addFavorite(String recourceIds, Long userid);

    /**
     * 取消收藏
     * @param recourceIds 资源id
     */
    void cancelFavorite(String recourceIds, Long userid);
}
