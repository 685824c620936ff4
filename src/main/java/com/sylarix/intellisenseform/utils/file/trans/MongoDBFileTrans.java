/*
 * Stores files in MongoDB GridFS and loads them back by id. Upload passes the stream and name to
 * GridFsOperations.store, with the FileMetadata as the metadata document, and returns the
 * generated id as text. Download finds the file by _id and opens its content as a stream.
 */
package com.sylarix.intellisenseform.utils.file.trans;

import com.mongodb.client.gridfs.model.GridFSFile;
import com.sylarix.intellisenseform.utils.file.model.FileMetadata;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsOperations;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

public class MongoDBFileTrans implements FileTrans {
    private final GridFsOperations operations;
    private final GridFsTemplate gridFsTemplate;

    public MongoDBFileTrans(GridFsOperations operations, GridFsTemplate gridFsTemplate) {
        this.operations = operations;
        this.gridFsTemplate = gridFsTemplate;
    }

    @Override
    public String upload(InputStream fis, String fileName, FileMetadata fileMetadata) {
        return operations.store(fis, fileName, fileMetadata).toString();
    }

    @Override
    public FileMetadata download(String fileId) {
        GridFSFile file = gridFsTemplate.findOne(new Query(Criteria.where("_id").is(fileId)));
        // An unknown id fails with a RuntimeException instead of returning null.
        if (file == null) {
            throw new RuntimeException("根据文件id 没有找到文件 " + fileId);
        }
        try {
            // The name returned is the GridFS filename that was given to upload.
            return new FileMetadata(file.getFilename(), gridFsTemplate.getResource(file).getInputStream());
        } catch (IOException e) {
            throw new RuntimeException("获取文件失败 " + e);
        }
    }

}
