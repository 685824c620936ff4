/*
 * Exposes one DELETE endpoint that hands the path's resourceId straight to
 * ResourceRepository.removeResource. The repository arrives as a lazy proxy.
 * SinomatrixDataSourceConfig decides which implementation sits behind it: a database-backed one
 * when sinomatrix.datasource.url is set, otherwise a discarding one.
 */
package com.sylarix.bff.intellisenseformtools.apis;

import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SinoMatrixResourceController {

    private final ResourceRepository resourceRepository;

    public SinoMatrixResourceController(@Autowired @Lazy ResourceRepository resourceRepository) {
        this.resourceRepository = resourceRepository;
    }

    @DeleteMapping("/apis/intellisense-form/sinomatrix-tools/resource/{resourceId}")
    public void removeResource(@PathVariable("resourceId") String resourceId) {
        this.resourceRepository.removeResource(resourceId);
    }
}
