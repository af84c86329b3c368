/*
 * JPA entity for rows of tbmap_mask: a sequence-generated Integer id and a geometry column mapped
 * through a custom Hibernate user type.
 */
package com.garralin.atlas.map.data.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.locationtech.jts.geom.Geometry;

@Entity
@Table(name = "tbmap_mask")
public class TbMapMask  {

    /**
     * allocationSize 1 makes each insert fetch the next sequence value, with no client-side block
     * of preallocated ids.
     */
    @Id
    @Column(name = "gid")
    @SequenceGenerator(name = "tbmap_mask_gid_seq", sequenceName = "tbmap_mask_gid_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "tbmap_mask_gid_seq")
    private Integer id;

    @Type(type = "com.garralin.atlas.map.base.orm.dialect.usertype.GeometryType")
    @Column(name = "geom", columnDefinition = "Geometry")
    @JsonIgnore
    private Geometry geometry;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
