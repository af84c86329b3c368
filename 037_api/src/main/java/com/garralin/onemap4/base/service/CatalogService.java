package com.garralin.onemap4.base.service;

import com.garralin.onemap4.base.dao.CatalogNodeDao;
import com.garralin.onemap4.base.entity.CatalogNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * A scheme's catalogue tree (T): listing with a name filter, saving, deleting with the nodes below, ordering among
 * siblings.
 */
public abstract class CatalogService<T extends CatalogNode<T>> extends SortableService<T, String> {

    protected abstract CatalogNodeDao<T> catalogDao();

    @Override
    protected JpaRepository<T, String> repository() {
        return catalogDao();
    }

    @Override
    protected List<T> siblings(T entity) {
        return children(entity.getSchemeId(), entity.getpId());
    }

    private List<T> children(String schemeId, String pId) {
        return pId == null ? catalogDao().findBySchemeIdAndPIdIsNull(schemeId, BY_ORDER)
                : catalogDao().findBySchemeIdAndPId(schemeId, pId, BY_ORDER);
    }

    /**
     * The catalogue tree of a scheme; with a name, only the nodes whose name holds it and the folders above them.
     */
    public List<T> queryTree(String schemeId, String name) {
        return tree(schemeId, null, name);
    }

    private List<T> tree(String schemeId, String pId, String name) {
        List<T> tree = new ArrayList<>();
        for (T node : children(schemeId, pId)) {
            boolean matches = name == null || name.isEmpty() || (node.getName() != null && node.getName().contains(name));
            node.setChildren(tree(schemeId, node.getId(), matches ? null : name));
            if (matches || !node.getChildren().isEmpty()) {
                tree.add(node);
            }
        }
        return tree;
    }

    /** A node without id is new: it gets an id and goes after its last sibling. */
    public T saveOrUpdateInfo(T node) {
        if (node.getId() == null || node.getId().isEmpty()) {
            node.setId(UUID.randomUUID().toString().replace("-", ""));
        }
        placeLast(node);
        return catalogDao().save(node);
    }

    /** Deletes the node with the nodes under it. */
    public void deleteById(String id) {
        for (T child : catalogDao().findByPId(id)) {
            deleteById(child.getId());
        }
        catalogDao().findById(id).ifPresent(catalogDao()::delete);
    }

    public void deleteMulti(String ids) {
        split(ids).forEach(this::deleteById);
    }

    public void deleteByScheme(String schemeId) {
        catalogDao().deleteAll(catalogDao().findBySchemeId(schemeId, BY_ORDER));
    }

    public boolean sort(String id, int order) {
        return toOrder(id, order);
    }
}
