/*
 * Service for the model-group tree. It builds the tree with one query per group, gives new groups
 * an id and a create time, deletes a group with everything under it, and moves a group to a new
 * parent and position. Ordering among siblings comes from SortableService through repository and
 * siblings.
 */
package com.garralin.onemap4.biz.zxfx.service;

import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxModelDao;
import com.garralin.onemap4.biz.zxfx.dao.TbZxfxModelGroupDao;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModel;
import com.garralin.onemap4.biz.zxfx.entity.TbZxfxModelGroup;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;

@Service
public class TbZxfxModelGroupService extends SortableService<TbZxfxModelGroup, String> {

    @Autowired
    private TbZxfxModelGroupDao tbZxfxModelGroupDao;

    @Autowired
    private TbZxfxModelDao tbZxfxModelDao;

    @Autowired
    private TbZxfxModelService tbZxfxModelService;

    @Override
    protected JpaRepository<TbZxfxModelGroup, String> repository() {
        return tbZxfxModelGroupDao;
    }

    @Override
    protected List<TbZxfxModelGroup> siblings(TbZxfxModelGroup entity) {
        // Siblings are the groups with the same pId; top groups are fetched with findByPIdIsNull
        // rather than findByPId.
        return entity.getpId() == null ? tbZxfxModelGroupDao.findByPIdIsNull(BY_ORDER) : tbZxfxModelGroupDao.findByPId(entity.getpId(), BY_ORDER);
    }

    /** The group tree: the top groups in their order, each with the groups under it. */
    public List<TbZxfxModelGroup> queryList() {
        List<TbZxfxModelGroup> top = tbZxfxModelGroupDao.findByPIdIsNull(BY_ORDER);
        top.forEach(this::fillChildren);
        return top;
    }

    private void fillChildren(TbZxfxModelGroup group) {
        group.setChildren(tbZxfxModelGroupDao.findByPId(group.getId(), BY_ORDER));
        // Recurses until a group has no children, so one findByPId query runs for every group in
        // the tree.
        group.getChildren().forEach(this::fillChildren);
    }

    public TbZxfxModelGroup saveOrUpdateInfo(TbZxfxModelGroup group) {
        if (group.getId() == null || group.getId().isEmpty()) {
            // A new group gets a 32-character id (a UUID with its dashes removed) and a create
            // time; an update keeps both.
            group.setId(UUID.randomUUID().toString().replace("-", ""));
            group.setCreateTime(new Date());
        }
        placeLast(group);
        return tbZxfxModelGroupDao.save(group);
    }

    /** Deletes the group with the groups under it and their models. */
    public void deleteById(String id) {
        // Deletes depth-first: subgroups first, then this group's models through
        // TbZxfxModelService so their parameters go too, then the group itself. An unknown id
        // deletes nothing.
        for (TbZxfxModelGroup child : tbZxfxModelGroupDao.findByPId(id, BY_ORDER)) {
            deleteById(child.getId());
        }
        for (TbZxfxModel model : tbZxfxModelDao.findByGroupId(id, BY_ORDER)) {
            tbZxfxModelService.deleteById(model.getId());
        }
        tbZxfxModelGroupDao.findById(id).ifPresent(tbZxfxModelGroupDao::delete);
    }

    /** Moves the group under pId (the top when empty), to the place of order among its new siblings. */
    public boolean sort(String id, String pId, int order) {
        TbZxfxModelGroup group = tbZxfxModelGroupDao.findById(id).orElse(null);
        if (group == null) {
            return false;
        }
        // An empty pId means the top level. Moving a group into itself or into any group under it
        // returns false and changes nothing.
        String parent = pId == null || pId.isEmpty() ? null : pId;
        if (isSelfOrUnder(parent, id)) {
            return false;
        }
        // A group moved to a new parent is saved at order Integer.MAX_VALUE, last among its new
        // siblings, and flushed so toOrder finds it there before moving it to order.
        if (parent == null ? group.getpId() != null : !parent.equals(group.getpId())) {
            group.setpId(parent);
            group.setOrder(Integer.MAX_VALUE);
            tbZxfxModelGroupDao.saveAndFlush(group);
        }
        return toOrder(id, order);
    }

    private boolean isSelfOrUnder(String groupId, String ancestorId) {
        while (groupId != null) {
            if (groupId.equals(ancestorId)) {
                return true;
            }
            groupId = tbZxfxModelGroupDao.findById(groupId).map(TbZxfxModelGroup::getpId).orElse(null);
        }
        return false;
    }
}
