/*
 * Manages the colours of a colour scheme. Saving assigns a new id when it is missing and places
 * the item at the end of its scheme. Reads return a scheme's colours by place, and deletes take a
 * comma-separated list. Moves come from SortableService, which uses siblings() to renumber only
 * the colours that share the item's schemeId.
 */
package com.garralin.onemap4.biz.config.serivce;

import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.config.dao.ColorItemOnemap4Dao;
import com.garralin.onemap4.biz.config.entity.ColorItemOnemap4;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class ColorItemOnemap4Service extends SortableService<ColorItemOnemap4, String> {

    @Autowired
    private ColorItemOnemap4Dao colorItemDao;

    @Override
    protected JpaRepository<ColorItemOnemap4, String> repository() {
        return colorItemDao;
    }

    @Override
    protected List<ColorItemOnemap4> siblings(ColorItemOnemap4 entity) {
        // Siblings are every item with the same schemeId, so moves never cross schemes.
        return colorItemDao.findBySchemeId(entity.getSchemeId(), BY_ORDER);
    }

    /** A new item gets an id and goes after the scheme's last colour. */
    public ColorItemOnemap4 saveOrUpdateInfo(ColorItemOnemap4 colorItem) {
        // An id that is null or empty marks a new item.
        if (colorItem.getId() == null || colorItem.getId().isEmpty()) {
            colorItem.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        // Must run before save. It keeps a stored item's existing order; otherwise it takes the
        // largest order in the scheme plus one, for example 6 after orders 1 to 5.
        placeLast(colorItem);
        return colorItemDao.save(colorItem);
    }

    public List<ColorItemOnemap4> queryByScheme(String schemeId) {
        return colorItemDao.findBySchemeId(schemeId, BY_ORDER);
    }

    /** ids: comma-separated. */
    public void deleteByIds(String ids) {
        // split trims entries and drops blanks and duplicates, so "a, b,,a" deletes a and b once
        // each; unknown ids are skipped without error.
        for (String id : split(ids)) {
            colorItemDao.findById(id).ifPresent(colorItemDao::delete);
        }
    }
}
