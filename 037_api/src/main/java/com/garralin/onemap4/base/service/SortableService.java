package com.garralin.onemap4.base.service;

import com.garralin.onemap4.base.entity.SortableEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ordering of sortable rows among their siblings (top, bottom, up, down, move to a position). Every move numbers
 * the siblings 1..n again in their new order.
 */
@Transactional
public abstract class SortableService<T extends SortableEntity<ID>, ID> {

    public static final Sort BY_ORDER = Sort.by("order", "id");

    protected abstract JpaRepository<T, ID> repository();

    /**
     * The rows sharing the parent of the given row, in their order (the row itself included).
     */
    protected abstract List<T> siblings(T entity);

    /**
     * The order number a row saved without one takes: its own when it is stored already, else after its last sibling.
     */
    protected void placeLast(T entity) {
        if (entity.getOrder() == null) {
            T saved = entity.getId() == null ? null : repository().findById(entity.getId()).orElse(null);
            if (saved != null && saved.getOrder() != null) {
                entity.setOrder(saved.getOrder());
                return;
            }
            List<T> siblings = siblings(entity);
            entity.setOrder(siblings.stream().map(T::getOrder).filter(o -> o != null).max(Integer::compare).orElse(0) + 1);
        }
    }

    /** To the top of its siblings. */
    public boolean updateToFirst(ID id) {
        return moveBy(id, Integer.MIN_VALUE / 2);
    }

    /** To the bottom of its siblings. */
    public boolean updateToLast(ID id) {
        return moveBy(id, Integer.MAX_VALUE / 2);
    }

    /** One place up; false for the first. */
    public boolean updateToPre(ID id) {
        return moveBy(id, -1);
    }

    /** One place down; false for the last. */
    public boolean updateToSuffix(ID id) {
        return moveBy(id, 1);
    }

    /** The same moves under the names the catalogue, model and parameter pages use. */
    public boolean moveToFirst(ID id) {
        return updateToFirst(id);
    }

    public boolean moveToLast(ID id) {
        return updateToLast(id);
    }

    public boolean moveToPre(ID id) {
        return updateToPre(id);
    }

    public boolean moveToNext(ID id) {
        return updateToSuffix(id);
    }

    /**
     * Moves the row to the place that the sibling with order number targetOrder holds.
     */
    protected boolean toOrder(ID id, int targetOrder) {
        T entity = repository().findById(id).orElse(null);
        if (entity == null) {
            return false;
        }
        List<T> siblings = siblings(entity);
        int target = siblings.size() - 1;
        for (int i = 0; i < siblings.size(); i++) {
            Integer order = siblings.get(i).getOrder();
            if (order != null && order >= targetOrder) {
                target = i;
                break;
            }
        }
        return place(entity, siblings, target);
    }

    private boolean moveBy(ID id, int steps) {
        T entity = repository().findById(id).orElse(null);
        if (entity == null) {
            return false;
        }
        List<T> siblings = siblings(entity);
        int index = indexOf(siblings, id);
        long target = (long) index + steps;
        if (Math.abs(steps) == 1 && (target < 0 || target >= siblings.size())) {
            return false;
        }
        return place(entity, siblings, (int) Math.max(0, Math.min(siblings.size() - 1, target)));
    }

    private boolean place(T entity, List<T> siblings, int target) {
        List<T> ordered = new ArrayList<>(siblings);
        int index = indexOf(ordered, entity.getId());
        if (index < 0) {
            return false;
        }
        ordered.add(Math.max(0, Math.min(ordered.size() - 1, target)), ordered.remove(index));
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).setOrder(i + 1);
        }
        repository().saveAll(ordered);
        return true;
    }

    private int indexOf(List<T> siblings, ID id) {
        for (int i = 0; i < siblings.size(); i++) {
            if (siblings.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    protected static List<Long> longIds(String ids) {
        return split(ids).stream().map(Long::valueOf).collect(Collectors.toList());
    }

    protected static List<String> split(String ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(ids.split(",")).map(String::trim).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList());
    }
}
