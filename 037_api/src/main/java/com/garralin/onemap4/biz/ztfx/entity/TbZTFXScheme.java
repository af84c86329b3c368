package com.garralin.onemap4.biz.ztfx.entity;

import com.garralin.onemap4.base.entity.DefaultableScheme;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A thematic-analysis (专题分析) scheme: a catalogue of analysis items; one scheme is the default.
 */
@Entity
@Table(name = "tb_ztfx_scheme")
public class TbZTFXScheme extends DefaultableScheme {
}
