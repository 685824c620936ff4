/*
 * Stores RemoteEventListener records. One lookup finds a listener by event name and post URL, and
 * the other lists every listener for an event.
 */
package com.sylarix.core.dao;

import com.sylarix.data.model.RemoteEventListener;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface RemoteEventDao extends CrudRepository<RemoteEventListener, String> {

    RemoteEventListener findByListenEventNameAndPostUrl(String listenEventName, String postUrl);

    List<RemoteEventListener> findAllByListenEventName(String listenEventName);
}
