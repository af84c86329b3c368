/*
 * Lists a user's access tokens page by page: the paging fields are checked, a single user filter
 * is built for QuerySpecification, and the TbresToken repository returns the page with the newest
 * createTime first.
 */
package com.garralin.atlas.map.rescenter.custom.service.impl;

import com.garralin.atlas.map.base.exception.BusinessException;
import com.garralin.atlas.map.base.orm.query.QuerySpecification;
import com.garralin.atlas.map.rescenter.custom.dao.TbresTokenDao;
import com.garralin.atlas.map.rescenter.custom.dto.TbresToken;
import com.garralin.atlas.map.rescenter.custom.query.KeyQueryBean;
import com.garralin.atlas.map.rescenter.custom.service.ICustomAuthService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class CustomAuthServiceImpl implements ICustomAuthService {

    final TbresTokenDao tokenDao;

    public CustomAuthServiceImpl(TbresTokenDao tokenDao) {
        this.tokenDao = tokenDao;
    }

    @Override
    public Page<TbresToken> keyList(Long userid, KeyQueryBean keyQueryBean) {
        Integer pageIndex = keyQueryBean.getPageIndex();
        Integer rows = keyQueryBean.getRows();

        // Both paging values are required; pageIndex is zero-based, as PageRequest.of expects.
        if (pageIndex == null || rows == null) {
            throw new BusinessException("分页参数不能为空！");
        }

        List<String> filterList = new ArrayList<>();
        // Only the user filter is applied; KeyQueryBean supplies nothing but paging, so join
        // returns this one entry unchanged.
        filterList.add("Q_userId_N_EQ=" + userid);
        String filterParam = StringUtils.join(filterList, ";");
        Page<TbresToken> tokenPage = tokenDao.findAll(new QuerySpecification(filterParam),
                PageRequest.of(pageIndex, rows, Sort.by(Sort.Direction.DESC, "createTime")));
        return tokenPage;
    }
}
