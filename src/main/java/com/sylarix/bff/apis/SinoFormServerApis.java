/*
 * Declares endpoints under /sinoform/server/apis, outside the intellisense-form prefix, for
 * registering an event listener client and for posting a test event by name.
 */
package com.sylarix.bff.apis;

import com.sylarix.sdk.client.SinoFormEventClient;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/sinoform/server/apis")
public interface SinoFormServerApis {

    /**
     * Receives both the raw servlet request and the listener description decoded from the JSON
     * body; any exception may propagate.
     */
    @PostMapping("/registerEventListener")
    ResponseEntity registerEventListener(HttpServletRequest request,
                                                @RequestBody SinoFormEventClient eventClient) throws Exception;

    /**
     * eventName comes from a query parameter; ClassNotFoundException may reach the caller.
     */
    @PostMapping("/testPostEvent")
    ResponseEntity testPostEvent(String eventName) throws ClassNotFoundException;

}
