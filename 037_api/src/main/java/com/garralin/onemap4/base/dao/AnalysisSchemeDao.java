/*
 * Shared JPA repository for named, sortable entities with Long ids, adding a name-substring
 * search.
 */
package com.garralin.onemap4.base.dao;

import com.garralin.onemap4.base.entity.NamedSortableEntity;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface AnalysisSchemeDao<S extends NamedSortableEntity> extends JpaRepository<S, Long> {

    /**
     * Matches names containing the text, ordered by the given Sort.
     */
    List<S> findByNameContaining(String name, Sort sort);
}
