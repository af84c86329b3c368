/*
 * Records and withdraws a user's favorites for comma-separated resource ids. addFavorite saves one
 * favorite row per id, each with status 1 and a shared timestamp. cancelFavorite hands the whole
 * id array and the user to a single DAO call.
 */
package com.garralin.atlas.map.rescenter.custom.service.impl;

import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.rescenter.custom.dao.TbresFavoriteDao;
import com.garralin.atlas.map.rescenter.custom.dto.TbresFavorite;
import com.garralin.atlas.map.rescenter.custom.service.ICustomFavoriteService;

import java.util.Date;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CustomFavoriteServiceImpl implements ICustomFavoriteService {

    final TbresFavoriteDao favoriteDao;

    public CustomFavoriteServiceImpl(TbresFavoriteDao favoriteDao) {
        this.favoriteDao = favoriteDao;
    }

    /**
     * Status given to each newly saved favorite.
     */
    final static Integer DEFAULT_STATUS = 1;

    @Override
    //公共-收藏
    public void addFavorite(String resIds, Long userid) {
        // Every piece from the split is saved as given, including empty or duplicate ids.
        String[] resIdArr = resIds.split(",");
        //批量添加收藏
        Date currentTime = new Date();
        for (String resId : resIdArr) {
            TbresFavorite favorite = new TbresFavorite();
            favorite.setResId(resId);
            favorite.setUserid(userid);
            favorite.setStatus(DEFAULT_STATUS);
            favorite.setCreateTime(currentTime);
            favoriteDao.save(favorite);
        }
    }

    @Override
    //公共-取消收藏
    public void cancelFavorite(String resIds, Long userid) {
        String[] resIdArr = resIds.split(",");
        // ",,".split(",") gives an empty array, while "" gives one empty element. So only input
        // made entirely of commas trips this check.
        if(resIdArr.length==0){
            throw new BusinessException("The id of an unFavorites resource cannot be empty!");
        }
        //批量取消收藏
        favoriteDao.cancelByResId(resIdArr,userid);
    }
}
