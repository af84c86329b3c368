/*
 * Stores, lists and deletes colour schemes through the scheme repository, and uses the item
 * repository to remove a scheme's colour items when the scheme goes. The class-level
 * @Transactional runs each public method in one transaction, which the derived deleteBySchemeId
 * call needs and which lets a failed scheme delete undo the item delete.
 */
package com.garralin.onemap4.biz.config.serivce;

import com.garralin.onemap4.biz.config.dao.ColorItemOnemap4Dao;
import com.garralin.onemap4.biz.config.dao.ColorSchemeOnemap4Dao;
import com.garralin.onemap4.biz.config.entity.ColorSchemeOnemap4;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ColorSchemeOnemap4Service {

    @Autowired
    private ColorSchemeOnemap4Dao colorSchemeDao;

    @Autowired
    private ColorItemOnemap4Dao colorItemDao;

    /** A scheme without id is new: it gets an id and its creation time. */
    public ColorSchemeOnemap4 saveOrUpdateInfo(ColorSchemeOnemap4 colorScheme) {
        if (colorScheme.getId() == null || colorScheme.getId().isEmpty()) {
            // A random UUID's 36-character text, minus its four hyphens, leaves a 32-character id.
            colorScheme.setId(UUID.randomUUID().toString().replace("-", ""));
            colorScheme.setCreateTime(new Date());
        }
        return colorSchemeDao.save(colorScheme);
    }

    public List<ColorSchemeOnemap4> queryList() {
        // Oldest first, with id breaking ties between equal creation times.
        return colorSchemeDao.findAll(Sort.by("createTime", "id"));
    }

    /** Deletes the scheme and its colour items. */
    public void deleteById(String id) {
        colorItemDao.deleteBySchemeId(id);
        colorSchemeDao.deleteById(id);
    }
}
