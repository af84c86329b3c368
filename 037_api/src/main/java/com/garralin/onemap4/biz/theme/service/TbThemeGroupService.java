/*
 * Manages theme groups on top of the inherited sortable service, and uses TbThemeService for each
 * group's themes. repository() and siblings() tell the base class which repository to use and
 * which groups share one ordering. Because siblings ignores its argument, every group belongs to
 * that one ordering. listWithTheme builds the group-to-theme tree for display, with an optional
 * name filter. remove deletes in steps through TbThemeService.remove: each theme's scenes, then
 * the theme, and only then the group itself.
 */
package com.garralin.onemap4.biz.theme.service;

import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.theme.dao.TbThemeDao;
import com.garralin.onemap4.biz.theme.dao.TbThemeGroupDao;
import com.garralin.onemap4.biz.theme.entity.TbTheme;
import com.garralin.onemap4.biz.theme.entity.TbThemeGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbThemeGroupService extends SortableService<TbThemeGroup, Long> {

    @Autowired
    private TbThemeGroupDao tbThemeGroupDao;

    @Autowired
    private TbThemeDao tbThemeDao;

    @Autowired
    private TbThemeService tbThemeService;

    @Override
    protected JpaRepository<TbThemeGroup, Long> repository() {
        return tbThemeGroupDao;
    }

    @Override
    protected List<TbThemeGroup> siblings(TbThemeGroup entity) {
        // The entity is ignored, so every group counts as a sibling of every other and the
        // ordering spans all groups.
        return tbThemeGroupDao.findAll(BY_ORDER);
    }

    /**
     * The groups in their order, each with its themes; with a key, the themes whose name holds it, and only the
     * groups that have such themes or whose own name holds it.
     */
    public List<TbThemeGroup> listWithTheme(String key) {
        List<TbThemeGroup> groups = new ArrayList<>();
        for (TbThemeGroup group : tbThemeGroupDao.findAll(BY_ORDER)) {
            // Themes are fetched first to decide whether a group with a non-matching name still
            // has matching themes. The check is case-sensitive contains.
            List<TbTheme> themes = tbThemeService.listByGroup(group.getId(), key);
            // A null or empty key makes every group match, so every group is listed, even one with
            // no themes.
            boolean nameMatches = key == null || key.isEmpty() || (group.getName() != null && group.getName().contains(key));
            if (nameMatches || !themes.isEmpty()) {
                // For group "河流" with key "河", the name matches and the group gets all of its
                // themes through a second query with a null key. For group "交通" holding theme
                // "河道", only the matching themes from the first call are kept.
                group.setThemes(nameMatches ? tbThemeService.listByGroup(group.getId(), null) : themes);
                groups.add(group);
            }
        }
        return groups;
    }

    public TbThemeGroup info(Long id) {
        return tbThemeGroupDao.findById(id).orElse(null);
    }

    public TbThemeGroup addOrUpdate(TbThemeGroup group) {
        // Only a new entity gets its creation time here. An update saves whatever createTime the
        // incoming object carries.
        if (group.getId() == null) {
            group.setCreateTime(new Date());
        }
        placeLast(group);
        return tbThemeGroupDao.save(group);
    }

    /** Deletes the group with its themes and their scenes; false when there is no such group. */
    public boolean remove(Long id) {
        if (id == null || !tbThemeGroupDao.existsById(id)) {
            return false;
        }
        // Themes go through TbThemeService.remove rather than the repository, so that each theme's
        // scenes are deleted too.
        for (TbTheme theme : tbThemeDao.findByGroupId(id, BY_ORDER)) {
            tbThemeService.remove(theme.getId());
        }
        tbThemeGroupDao.deleteById(id);
        return true;
    }

    public void removes(List<Long> ids) {
        // False results are dropped, so null or unknown ids are skipped silently.
        ids.forEach(this::remove);
    }

    public boolean sort(Long id, Long targetOrder) {
        // intValue narrows the Long to int, and a null targetOrder throws NullPointerException.
        return toOrder(id, targetOrder.intValue());
    }
}
