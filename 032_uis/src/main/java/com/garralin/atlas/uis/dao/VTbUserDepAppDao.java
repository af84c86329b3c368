/*
 * Repository over VTbUserDepApp exposing only inherited CRUD and Specification queries keyed by
 * Integer.
 */
package com.garralin.atlas.uis.dao;

import com.garralin.atlas.uis.dto.VTbUserDepApp;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbUserDepAppDao extends CrudRepository<VTbUserDepApp, Integer>,
        JpaSpecificationExecutor<VTbUserDepApp> {
}
