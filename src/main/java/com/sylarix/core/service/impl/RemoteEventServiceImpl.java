/*
 * Registers remote event listeners so that at most one record is stored through this path for each
 * pair of event name and post URL, and looks listeners up by event name. save reads first and
 * writes only when no match exists; a repeat registration only logs the stored listener. Since the
 * check and the write are separate calls, uniqueness depends on the store as well.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.RemoteEventDao;
import com.sylarix.core.service.RemoteEventService;
import com.sylarix.data.model.RemoteEventListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RemoteEventServiceImpl implements RemoteEventService {

    private final static Logger log = LoggerFactory.getLogger(RemoteEventServiceImpl.class);

    @Autowired
    private RemoteEventDao remoteEventDao;

    @Override
    public void save(RemoteEventListener listener) {
        // A match needs both fields equal; the same event with a different URL is stored as a new
        // listener.
        RemoteEventListener remoteEventListener = remoteEventDao.findByListenEventNameAndPostUrl(listener.getListenEventName(), listener.getPostUrl());
        if(remoteEventListener == null) {
            remoteEventDao.save(listener);
            log.info("Remote event listener register success. " + listener.toString());
        } else {
            log.info("Remote event listener already register. " + remoteEventListener.toString());
        }
    }

    @Override
    public List<RemoteEventListener> findAllByListenEventName(String listenEventName) {
        return remoteEventDao.findAllByListenEventName(listenEventName);
    }
}
