/*
 * Builds the GridFsTemplate bean from the context's Mongo database factory and mapping converter,
 * so other beans can inject it to store files in GridFS.
 */
package com.sylarix.bff;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

@Configuration
public class GridFsConfiguration {

    @Bean
    public GridFsTemplate gridFsTemplate(@Autowired MongoDatabaseFactory mongoDbFactory,
                                         @Autowired MappingMongoConverter mappingMongoConverter) {
        // No bucket name is given, so the template works on the default GridFS bucket.
        return new GridFsTemplate(mongoDbFactory, mappingMongoConverter);
    }
}
