/*
 * Saves, pages, groups and batch-deletes data registrations over one repository, with each public
 * method in its own transaction from the class annotation. Paging builds a JPA specification from
 * two optional filters and sorts newest first.
 */
package com.garralin.onemap4.biz.sjdj.service;

import com.garralin.onemap4.base.dto.PageParam;
import com.garralin.onemap4.biz.sjdj.dao.TbDataRegisterDao;
import com.garralin.onemap4.biz.sjdj.entity.TbDataRegister;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TbDataRegisterService {

    @Autowired
    private TbDataRegisterDao tbDataRegisterDao;

    /** A new registration is stamped with the time it was made. */
    public TbDataRegister saveOrUpdateInfo(TbDataRegister tbDataRegister) {
        // Only a missing time is filled, so an update that carries the stored time keeps it.
        if (tbDataRegister.getRegisterTime() == null) {
            tbDataRegister.setRegisterTime(new Date());
        }
        return tbDataRegisterDao.save(tbDataRegister);
    }

    /**
     * A page of registrations, newest first: of the group datagroup (any when empty) whose data name or registrant
     * holds dataNameOrRegistrant (any when empty).
     */
    public Page<TbDataRegister> pageQuery(PageParam pageParam, String datagroup, String dataNameOrRegistrant) {
        Specification<TbDataRegister> filter = (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // Null and empty filters add no predicate.
            if (datagroup != null && !datagroup.isEmpty()) {
                predicates.add(cb.equal(root.get("datagroup"), datagroup));
            }
            if (dataNameOrRegistrant != null && !dataNameOrRegistrant.isEmpty()) {
                // The input "road" becomes "%road%"; any % or _ typed in passes through as a
                // wildcard.
                String like = "%" + dataNameOrRegistrant + "%";
                predicates.add(cb.or(cb.like(root.get("dataName"), like), cb.like(root.get("registrant"), like)));
            }
            // With no predicates the conjunction is true, so every registration qualifies.
            return cb.and(predicates.toArray(new Predicate[0]));
        };
        // Equal registerTime values fall back to id descending, which keeps page boundaries
        // stable.
        return tbDataRegisterDao.findAll(filter, pageParam.toPageable(Sort.by(Sort.Direction.DESC, "registerTime", "id")));
    }

    public List<String> queryGroups() {
        return tbDataRegisterDao.findGroups();
    }

    /** ids: comma-separated. */
    public void deleteBatch(String ids) {
        // "1, ,3" deletes ids 1 and 3: parts are trimmed, blanks are skipped and unknown ids are
        // ignored. A non-numeric part throws NumberFormatException, which rolls back the deletes
        // already made in this call.
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                tbDataRegisterDao.findById(Long.valueOf(id.trim())).ifPresent(tbDataRegisterDao::delete);
            }
        }
    }
}
