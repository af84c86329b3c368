/*
 * Repository over VTbUserApp exposing only inherited CRUD and Specification queries keyed by
 * Integer.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.VTbUserApp;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbUserAppDao extends CrudRepository<VTbUserApp, Integer>,
        JpaSpecificationExecutor<VTbUserApp> {
}
