/*
 * Checks ResourceTreeId, whose TREE_ID uses four digits for each level. Parsing splits the id into
 * one number per level. addOne raises the last level and pads it back to four digits. firstChild
 * adds a level 0001 under the id, or under nothing when the id is null.
 */
package com.sylarix.bff.intellisenseformtools.models;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/** TREE_ID: four digits a level. */
class ResourceTreeIdTest {

    @Test
    void nextSiblingAndFirstChildKeepFourDigitsALevel() {
        assertThat(ResourceTreeId.parse("000100000999").treeIds).containsExactly(1, 0, 999);
        assertThat(ResourceTreeId.parse("000100000999").addOne()).hasToString("000100001000");
        assertThat(ResourceTreeId.parse("0003").firstChild()).hasToString("00030001");
        assertThat(ResourceTreeId.parse(null).firstChild()).hasToString("0001");
    }
}
