package com.garralin.onemap4.biz.zxfx.entity;

import com.garralin.onemap4.base.entity.DefaultableScheme;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An online-analysis (在线分析) scheme: a catalogue of models; one scheme is the default.
 */
@Entity
@Table(name = "tb_zxfx_scheme")
public class TbZxfxScheme extends DefaultableScheme {
}
