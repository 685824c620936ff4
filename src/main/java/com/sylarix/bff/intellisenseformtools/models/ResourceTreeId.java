/*
 * Converts a tree code made of 4-character, zero-padded levels to and from a list of integers with
 * one entry per level. parse splits the string, addOne bumps the last level to give the next
 * sibling, firstChild appends level 1, and toString pads each level back, so "00010002"
 * round-trips through [1, 2].
 */
package com.sylarix.bff.intellisenseformtools.models;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

/** 系统资源树ID */
public class ResourceTreeId {

    /**
     * Holds one integer per level, root first, and is empty when parsed from null or empty input.
     */
    public final List<Integer> treeIds;

    private ResourceTreeId(List<Integer> treeIds) {
        this.treeIds = treeIds;
    }

    /** 解析值，每4位为一级 */
    public static ResourceTreeId parse(@Nullable String treeId) {
        if (StringUtils.isEmpty(treeId)) {
            return new ResourceTreeId(ImmutableList.of());
        }
        // Only whole 4-character groups are read: for "000102" count is 1, so the trailing "02" is
        // dropped.
        int wordSize = treeId.length();
        int count = wordSize / 4;
        List<Integer> ints = Lists.newArrayList();
        for (int i = 0; i < count; i++) {
            String word = treeId.substring(i * 4, (i + 1) * 4);
            // All-zero groups are handled apart because stripping every zero would leave an empty
            // string, which parseInt rejects.
            if (word.matches("^0+$")) {
                ints.add(0);
            } else {
                ints.add(Integer.parseInt(word.replaceAll("^0+", "")));
            }
        }
        return new ResourceTreeId(ints);
    }

    /** 最后一级加一 */
    public ResourceTreeId addOne() {
        List<Integer> ints = Lists.newArrayList(this.treeIds);
        // Throws IndexOutOfBoundsException on an empty list; for example, [1, 2] becomes [1, 3].
        Integer last = ints.remove(ints.size() - 1);
        ints.add(++last);
        return new ResourceTreeId(ints);
    }

    /** 第一个子节点 */
    public ResourceTreeId firstChild() {
        List<Integer> ints = Lists.newArrayList(this.treeIds);
        ints.add(1);
        return new ResourceTreeId(ints);
    }

    @Override
    public String toString() {
        return this.treeIds.stream()
                .map(i -> {
                    String word = i.toString();
                    // Values with 4 or more digits are kept as they are, so a level above 9999
                    // yields a longer group.
                    if (word.length() < 4) {
                        word = IntStream.range(0, 4 - word.length())
                                .mapToObj(item -> "0").collect(Collectors.joining("")) + word;
                    }
                    return word;
                })
                .collect(Collectors.joining(""));
    }

}
