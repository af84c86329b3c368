package com.garralin.atlas.uis.service.impl;

import com.garralin.atlas.uis.dao.TbsysRightDao;
import com.garralin.atlas.uis.dto.TbsysRight;
import com.garralin.atlas.uis.service.ISysAuthRightService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 权限组Service
 */
@Service
@Transactional
public class SysAuthRightService
        extends
        SysAuthBaseService<TbsysRight, TbsysRightDao>
        implements ISysAuthRightService {

}
