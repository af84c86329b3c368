package com.garralin.onemap4.biz.lshs.entity;

import com.garralin.onemap4.base.entity.NamedSortableEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A history back-tracking (历史回溯) scheme: a named, ordered set of analysis items (layers).
 */
@Entity
@Table(name = "tb_lshs")
public class TbLSHS extends NamedSortableEntity {
}
