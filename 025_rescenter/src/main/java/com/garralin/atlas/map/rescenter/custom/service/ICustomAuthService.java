/*
 * Contract for paging through one user's access tokens, using the paging settings carried in a
 * KeyQueryBean.
 */
package com.garralin.atlas.map.rescenter.custom.service;

import com.garralin.atlas.map.rescenter.custom.dto.TbresToken;
import com.garralin.atlas.map.rescenter.custom.query.KeyQueryBean;

import org.springframework.data.domain.Page;

public interface ICustomAuthService {

    Page<TbresToken> keyList(Long userid, KeyQueryBean keyQueryBean);
}
