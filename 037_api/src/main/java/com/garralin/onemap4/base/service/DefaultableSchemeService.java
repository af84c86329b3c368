package com.garralin.onemap4.base.service;

import com.garralin.onemap4.base.entity.DefaultableScheme;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Schemes (S) that hold a catalogue: listing, the default one, saving, deleting with the catalogue.
 */
@Transactional
public abstract class DefaultableSchemeService<S extends DefaultableScheme> {

    protected abstract JpaRepository<S, String> schemeDao();

    protected abstract void deleteCatalog(String schemeId);

    public List<S> queryList() {
        return schemeDao().findAll(Sort.by("createTime", "id"));
    }

    /** The default scheme; the first one when none is marked default. */
    public S queryDefault() {
        List<S> schemes = queryList();
        return schemes.stream().filter(s -> Boolean.TRUE.equals(s.getIsDefault())).findFirst()
                .orElse(schemes.isEmpty() ? null : schemes.get(0));
    }

    public S saveOrUpdateInfo(S scheme) {
        if (scheme.getId() == null || scheme.getId().isEmpty()) {
            scheme.setId(UUID.randomUUID().toString().replace("-", ""));
            scheme.setCreateTime(new Date());
        }
        return schemeDao().save(scheme);
    }

    /** Deletes the scheme and its catalogue. */
    public void deleteById(String id) {
        deleteCatalog(id);
        schemeDao().findById(id).ifPresent(schemeDao()::delete);
    }

    /** Makes the scheme the only default one. */
    public void setDefault(String id) {
        S chosen = schemeDao().findById(id).orElseThrow(() -> new IllegalArgumentException("方案不存在: " + id));
        for (S scheme : schemeDao().findAll()) {
            scheme.setIsDefault(scheme.getId().equals(chosen.getId()));
            schemeDao().save(scheme);
        }
    }
}
