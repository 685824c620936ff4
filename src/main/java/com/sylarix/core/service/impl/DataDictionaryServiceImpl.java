/*
 * Maintains a tree of data dictionary entries in which each entry names its parent and the root of
 * its tree. Saving enforces a unique name and makes a parentless entry its own root. Queries
 * return one level by parent, or with cascade the whole subtree under an entry. That subtree is
 * built in memory from every entry sharing the entry's root.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Lists;
import com.sylarix.core.dao.DataDictionaryDao;
import com.sylarix.core.exception.FormException;
import com.sylarix.core.model.DataDictionary;
import com.sylarix.core.service.DataDictionaryService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * @Description 数据字典
 */
@Service
public class DataDictionaryServiceImpl implements DataDictionaryService {
    @Resource
    private DataDictionaryDao dataDictionaryDao;

    @Override
    public void save(DataDictionary dataDictionary) {
        // 检查name
        String name = dataDictionary.getName();
        // Names must be unique across all entries, and a duplicate is rejected before anything is
        // written.
        DataDictionary existDataDictionary = dataDictionaryDao.findByName(name);
        if (existDataDictionary != null) {
            throw new FormException("数据字典项的name已经存在");
        }
        // The first save assigns the id, so a root entry needs a second save to store that id as
        // its own rootId. Child entries are saved with whatever rootId they arrive with.
        dataDictionaryDao.save(dataDictionary);
        if (StrUtil.isEmpty(dataDictionary.getParentId())) {
            //根
            dataDictionary.setRootId(dataDictionary.getId());
            dataDictionaryDao.save(dataDictionary);
        }

    }

    @Override
    public void update(DataDictionary dataDictionary) {
        dataDictionaryDao.save(dataDictionary);
    }

    @Override
    public void delete(String id) {
        dataDictionaryDao.deleteById(id);
    }

    @Override
    public List<DataDictionary> query(String parentId, boolean cascade, String name, String title) {
        // name and title are passed as regular expressions. Without a parentId, entries whose
        // parentId is the empty string are searched. With a parentId and no cascade, only its
        // direct children are searched.
        if (StringUtils.isEmpty(parentId)) {
            return dataDictionaryDao.findByParentIdAndNameRegexAndTitleRegex("", name, title);
        } else if (!StringUtils.isEmpty(parentId) && !cascade) {
            return dataDictionaryDao.findByParentIdAndNameRegexAndTitleRegex(parentId, name, title);
        } else if (!StringUtils.isEmpty(parentId) && cascade) {
            List<DataDictionary> resultDataDictionaryList = Lists.newArrayList();
            //查询父节点
            Optional<DataDictionary> parentDataDictionaryOptional = dataDictionaryDao.findById(parentId);
            if (!parentDataDictionaryOptional.isPresent()) {
                throw new FormException("未找到数据字典项");
            }
            DataDictionary parentDataDictionary = parentDataDictionaryOptional.get();
            String rootId = parentDataDictionary.getRootId();
            if (StrUtil.isEmpty(rootId)) {
                throw new FormException("rootId未找到");
            }
            List<DataDictionary> allDictData = dataDictionaryDao.findByRootId(rootId);
            if (CollUtil.isNotEmpty(allDictData)) {
                // Entries are grouped by parent id, dropping those without one. For example, root
                // R, A under R and B under A give {R:[A], A:[B]}, and a cascade query on R returns
                // [R], with R's children [A] and A's children [B].
                Map<String, List<DataDictionary>> groupDataDict = allDictData.stream().filter(a -> StrUtil.isNotEmpty(a.getParentId())).collect(Collectors.groupingBy(DataDictionary::getParentId));
                recursionDataDict(parentDataDictionary, groupDataDict);
                resultDataDictionaryList.add(parentDataDictionary);
                return resultDataDictionaryList;
            }
        }
        return Lists.newArrayList();
    }

    /**
     * Depth-first: attaches each entry's children from the grouped map, then recurses into them.
     * An entry with no children keeps its children field unchanged.
     */
    private void recursionDataDict(DataDictionary parentDataDictionary
            , Map<String, List<DataDictionary>> groupDataDict) {
        String id = parentDataDictionary.getId();
        List<DataDictionary> childrenList = groupDataDict.get(id);
        if (CollUtil.isNotEmpty(childrenList)) {
            parentDataDictionary.setChildren(childrenList);
            childrenList.forEach(a -> {
                recursionDataDict(a, groupDataDict);
            });
        }
    }
}
