/*
 * Spring Data repository for a user's favorites, keyed by String id, adding a bulk delete and a
 * lookup of one user's favorite for one resource.
 */
package com.garralin.atlas.map.rescenter.custom.dao;

import com.garralin.atlas.map.rescenter.custom.dto.TbresFavorite;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresFavoriteDao extends CrudRepository<TbresFavorite, String>, JpaSpecificationExecutor<TbresFavorite> {
    @Modifying
    @Query(value = "delete from TbresFavorite where resId in (?1) and userid = ?2")
    void cancelByResId(String[] resIds, Long userid);

    /**
     * Returns null when nothing matches; several matching rows make Spring Data throw.
     */
    @Query(value="select u from TbresFavorite u where u.resId=?1 and u.userid = ?2")
    TbresFavorite queryByResId(String resId, Long userid);
}
