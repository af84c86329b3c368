/*
 * Manages a theme's scene tree on top of the generic sortable service. It supplies the repository
 * and the sibling set used for ordering, builds nested trees by recursive queries, and removes and
 * copies whole subtrees. Saving goes through addOrUpdate, which stamps new scenes and calls the
 * inherited placeLast before saving; copy reuses it for every copied node.
 */
package com.garralin.onemap4.biz.theme.service;

import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.theme.dao.TbSceneDao;
import com.garralin.onemap4.biz.theme.entity.TbScene;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbSceneService extends SortableService<TbScene, Long> {

    @Autowired
    private TbSceneDao tbSceneDao;

    @Override
    protected JpaRepository<TbScene, Long> repository() {
        return tbSceneDao;
    }

    @Override
    protected List<TbScene> siblings(TbScene entity) {
        // Siblings share theme and parent. Top-level scenes need the IsNull query because their
        // parentId is null.
        return entity.getParentId() == null ? tbSceneDao.findByThemeIdAndParentIdIsNull(entity.getThemeId(), BY_ORDER)
                : tbSceneDao.findByThemeIdAndParentId(entity.getThemeId(), entity.getParentId(), BY_ORDER);
    }

    /** The scene tree of a theme: its top scenes in their order, each with its children. */
    public List<TbScene> listByTheme(Long themeId) {
        List<TbScene> top = tbSceneDao.findByThemeIdAndParentIdIsNull(themeId, BY_ORDER);
        top.forEach(this::fillChildren);
        return top;
    }

    /**
     * Runs one query per scene, depth first. It ends only at scenes with no children, so parentId
     * links must not form a cycle.
     */
    private void fillChildren(TbScene scene) {
        scene.setChildren(tbSceneDao.findByThemeIdAndParentId(scene.getThemeId(), scene.getId(), BY_ORDER));
        scene.getChildren().forEach(this::fillChildren);
    }

    public TbScene info(Long id) {
        return tbSceneDao.findById(id).orElse(null);
    }

    public TbScene addOrUpdate(TbScene scene) {
        if (scene.getId() == null) {
            scene.setCreateTime(new Date());
        }
        placeLast(scene);
        return tbSceneDao.save(scene);
    }

    /** Deletes the scene with the scenes under it; false when there is no such scene. */
    public boolean remove(Long id) {
        // A null or unknown id returns false without deleting anything.
        if (id == null || !tbSceneDao.existsById(id)) {
            return false;
        }
        // Each child's subtree is deleted before its parent, so no scene is left pointing at a
        // deleted parent.
        for (TbScene child : tbSceneDao.findByParentId(id)) {
            remove(child.getId());
        }
        tbSceneDao.deleteById(id);
        return true;
    }

    public void removes(List<Long> ids) {
        // The results are dropped, so unknown ids are skipped without notice.
        ids.forEach(this::remove);
    }

    /**
     * Copies the scene originId, with the scenes under it, to the top of the theme tarId's scene tree (after its
     * last scene); the copy comes back.
     */
    public TbScene copy(Long originId, Long tarId) {
        TbScene origin = tbSceneDao.findById(originId).orElseThrow(() -> new IllegalArgumentException("场景不存在: " + originId));
        return copyInto(origin, tarId, null);
    }

    private TbScene copyInto(TbScene origin, Long themeId, Long parentId) {
        // Only theme, parent, name and content carry over; the copy gets a new id and a new
        // creation time.
        TbScene copy = new TbScene();
        copy.setThemeId(themeId);
        copy.setParentId(parentId);
        copy.setName(origin.getName());
        copy.setContent(origin.getContent());
        copy = addOrUpdate(copy);
        // Children are read from the origin's theme in BY_ORDER sort and copied in that sequence
        // under the new copy, so A with children B and C becomes A' with B' and C'.
        for (TbScene child : tbSceneDao.findByThemeIdAndParentId(origin.getThemeId(), origin.getId(), BY_ORDER)) {
            copyInto(child, themeId, copy.getId());
        }
        return copy;
    }

    public boolean sort(Long id, Long targetOrder) {
        // targetOrder must be non-null; intValue keeps only the low 32 bits of larger values.
        return toOrder(id, targetOrder.intValue());
    }
}
