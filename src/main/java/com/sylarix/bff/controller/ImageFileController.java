/*
 * Stores uploaded images in MongoDB GridFS and serves them back by id. Upload saves the file
 * together with a FileMetadata object holding its original name, content type and size, and
 * returns a relative URL ending in the new GridFS id. That URL maps to this controller's GET
 * route, where the id is looked up, the content type is read back from the stored metadata and the
 * content is streamed as an attachment. Storing goes through GridFsOperations; finding and reading
 * go through GridFsTemplate.
 */
package com.sylarix.bff.controller;

import com.mongodb.client.gridfs.model.GridFSFile;
import com.sylarix.intellisenseform.utils.file.model.FileMetadata;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsOperations;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "图片文件服务接口")
@RestController
@RequestMapping("/apis/intellisense-form/images")
public class ImageFileController {

    private static final Logger log = LoggerFactory.getLogger(ImageFileController.class);

    @Autowired
    private GridFsOperations operations;

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @ApiOperation(value = "上传文件")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "file", value = "文件内容")
    })
    @PostMapping
    public ResponseEntity<String> handleFileUpload(@RequestParam("file") MultipartFile file) {
        FileMetadata fileMetadata = new FileMetadata();
        fileMetadata.setName(file.getOriginalFilename());
        fileMetadata.setContentType(file.getContentType());
        fileMetadata.setSize(file.getSize());
        // Try-with-resources closes the upload stream whether or not the store succeeds.
        try (InputStream in = file.getInputStream()) {
            // The metadata object is stored with the file, which is where serveFile later reads
            // "contentType" from; the id GridFS returns is turned into a string and becomes the
            // URL suffix.
            fileMetadata.setId(operations.store(in, file.getOriginalFilename(),
                    fileMetadata).toString());
        } catch (IOException e) {
            log.error("上传文件失败", e);
            // An I/O failure while reading or storing gives an empty 500 instead of a URL.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
        String url = "/apis/intellisense-form/images/" + fileMetadata.getId();
        return ResponseEntity.ok(url);
    }

    @ApiOperation(value = "下载文件")
    @GetMapping(value = "{fileId}")
    public ResponseEntity<Object> serveFile(@PathVariable("fileId") String fileId) throws IOException {
        // A lookup that matches nothing gives a 404 rather than an empty body.
        GridFSFile file = gridFsTemplate.findOne(new Query(Criteria.where("_id").is(fileId)));
        if (file == null) {
            return ResponseEntity.notFound().build();
        }
        GridFsResource resource = gridFsTemplate.getResource(file);
        // The filename is URL-encoded as UTF-8, so spaces become plus signs: "my photo.png" is
        // sent as "my+photo.png". The attachment disposition tells browsers to download rather
        // than display the file.
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_TYPE, file.getMetadata().getString("contentType"))
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        "attachment; filename=\"" + URLEncoder.encode(file.getFilename(), "UTF-8") + "\"")
                .body(resource);
    }
}
