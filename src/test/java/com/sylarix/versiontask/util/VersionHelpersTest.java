package com.sylarix.versiontask.util;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class VersionHelpersTest {

    @Test
    void theWindowIsClosedOnBothEndsAndIgnoresPrefixAndPreRelease() {
        assertThat(VersionHelpers.matchVersionRange("1.12.0", "0.0.1", "1.14.0")).isTrue();
        assertThat(VersionHelpers.matchVersionRange("1.14.0", "0.0.1", "1.14.0")).isTrue();
        assertThat(VersionHelpers.matchVersionRange("1.14.1", "0.0.1", "1.14.0")).isFalse();
        assertThat(VersionHelpers.matchVersionRange("1.12.0", "1.13.0", "1.14.0")).isFalse();
        // a build version such as V1.13.0-SNAPSHOT counts as 1.13.0
        assertThat(VersionHelpers.matchVersionRange("1.13.0", "0.0.1", "V1.13.0-SNAPSHOT")).isTrue();
        assertThat(VersionHelpers.matchVersionRange("1.14.0", "0.0.1", "V1.13.0-SNAPSHOT")).isFalse();
        // a missing bound leaves that side open; a task without version never runs
        assertThat(VersionHelpers.matchVersionRange("9.0.0", "0.0.1", null)).isTrue();
        assertThat(VersionHelpers.matchVersionRange("", "0.0.1", "1.14.0")).isFalse();
    }
}
