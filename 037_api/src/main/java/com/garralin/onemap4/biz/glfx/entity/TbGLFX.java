package com.garralin.onemap4.biz.glfx.entity;

import com.garralin.onemap4.base.entity.NamedSortableEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A association-analysis (关联分析) scheme: a named, ordered set of analysis items (layers).
 */
@Entity
@Table(name = "tb_glfx")
public class TbGLFX extends NamedSortableEntity {
}
