/*
 * Manages themes, each ordered within its own group, on top of the inherited sortable service.
 * siblings returns the themes of the entity's group, so reordering never crosses groups.
 * listByGroup loads a group's ordered themes and filters them by name in memory. remove deletes a
 * theme's scenes before the theme itself. uploadPic turns an uploaded picture into a data URL
 * string instead of storing a file. TbThemeGroupService uses listByGroup and remove for its
 * listing and cascading deletes.
 */
package com.garralin.onemap4.biz.theme.service;

import com.garralin.onemap4.base.service.SortableService;
import com.garralin.onemap4.biz.theme.dao.TbSceneDao;
import com.garralin.onemap4.biz.theme.dao.TbThemeDao;
import com.garralin.onemap4.biz.theme.entity.TbScene;
import com.garralin.onemap4.biz.theme.entity.TbTheme;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TbThemeService extends SortableService<TbTheme, Long> {

    @Autowired
    private TbThemeDao tbThemeDao;

    @Autowired
    private TbSceneDao tbSceneDao;

    @Override
    protected JpaRepository<TbTheme, Long> repository() {
        return tbThemeDao;
    }

    @Override
    protected List<TbTheme> siblings(TbTheme entity) {
        // The siblings of a theme are the themes sharing its groupId, so positions are per group.
        return tbThemeDao.findByGroupId(entity.getGroupId(), BY_ORDER);
    }

    /** The themes of a group in their order; with a key, those whose name holds it. */
    public List<TbTheme> listByGroup(Long groupId, String key) {
        // Filtering happens in Java after the full query. A null or empty key keeps every theme.
        // With a key, themes with a null name are dropped.
        return tbThemeDao.findByGroupId(groupId, BY_ORDER).stream()
                .filter(t -> key == null || key.isEmpty() || (t.getName() != null && t.getName().contains(key)))
                .collect(Collectors.toList());
    }

    public TbTheme info(Long id) {
        return tbThemeDao.findById(id).orElse(null);
    }

    public TbTheme addOrUpdate(TbTheme theme) {
        if (theme.getId() == null) {
            theme.setCreateTime(new Date());
        }
        placeLast(theme);
        return tbThemeDao.save(theme);
    }

    /** Deletes the theme with its scenes; false when there is no such theme. */
    public boolean remove(Long id) {
        if (id == null || !tbThemeDao.existsById(id)) {
            return false;
        }
        // Scenes are deleted before their theme, so none is left pointing at a theme that no
        // longer exists.
        List<TbScene> scenes = tbSceneDao.findByThemeId(id, BY_ORDER);
        tbSceneDao.deleteAll(scenes);
        tbThemeDao.deleteById(id);
        return true;
    }

    public void removes(List<Long> ids) {
        ids.forEach(this::remove);
    }

    /** The picture as a data URL (base64), to be saved as the theme's pic. */
    public String uploadPic(MultipartFile file) {
        try {
            // A PNG upload with type image/png gives "data:image/png;base64,…". Base64 writes 4
            // characters for every 3 bytes, so a 300 KB file becomes a 400 KB string.
            String type = file.getContentType() == null ? "application/octet-stream" : file.getContentType();
            return "data:" + type + ";base64," + Base64.getEncoder().encodeToString(file.getBytes());
        } catch (IOException e) {
            // The IOException from reading the bytes is wrapped unchecked, so the method declares
            // no throws.
            throw new UncheckedIOException(e);
        }
    }

    public boolean sort(Long id, Long targetOrder) {
        return toOrder(id, targetOrder.intValue());
    }
}
