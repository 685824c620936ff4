/*
 * Implements both repository operations as no-ops, so removals and moves change no data.
 */
package com.sylarix.bff.intellisenseformtools.repositories;

public class DumpResourceRepositoryImpl implements ResourceRepository {

    @Override
    public void removeResource(String resourceId) {
        // do nothing
    }

    @Override
    public void moveResource(String resourceId, String newSuperId) {
        // do nothing
    }
}
