/*
 * Receives a zip of static resources and stores each file in it as its own GridFS file tagged with
 * a `rootPath`, then serves those files back one at a time by `rootPath` plus the rest of the URL.
 * On upload, the ids already stored under that `rootPath` are collected first and deleted only
 * after every entry has been stored. On an IOException, the files written by that call are deleted
 * instead, so the previous set stays. Downloads are found by `metadata.rootPath` and
 * `metadata.filename`. They use the upload time in milliseconds as the ETag, so an unchanged file
 * answers 304.
 */
package com.sylarix.bff.controller;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.mongodb.client.gridfs.model.GridFSFile;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsOperations;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.HandlerMapping;

@Api(tags = "资源包接口")
@RestController
@RequestMapping("/apis/intellisense-form/static-resources")
public class StaticResourcesController {

    private static final Logger log = LoggerFactory.getLogger(StaticResourcesController.class);
    /**
     * Both fields reach GridFS: `operations` writes entries, while `gridFsTemplate` finds, deletes
     * and opens them.
     */
    @Autowired
    private GridFsOperations operations;
    @Autowired
    private GridFsTemplate gridFsTemplate;

    @ApiOperation("上传文件")
    @ApiImplicitParams({@ApiImplicitParam(name = "file", value = "文件内容")})
    @PostMapping
    public ResponseEntity handleFileUpload(@RequestParam("file") MultipartFile file,
                                           String rootPath) throws IOException {
        /**
         * 元数据
         */
        Document fileMetadataDocment = new Document();
        // One metadata document is reused for every entry; `rootPath` is set once, and `filename`
        // and `contentType` are overwritten before each store.
        fileMetadataDocment.put("rootPath", rootPath);
        /**
         * 将上传的zip解压，将文件逐个存入GridFs
         */

        InputStream fileStream = file.getInputStream();
        // Each `store` call reads from this stream only until the end of the current entry,
        // because a ZipInputStream reports end of data at each entry boundary.
        ZipInputStream zip = new ZipInputStream(fileStream);
        Query query = new Query();
        // Matches every file already uploaded under the same `rootPath`, the set this upload
        // replaces.
        query.addCriteria(Criteria.where("metadata.rootPath").is(rootPath));
        /**
         * 存入之前先记录已存在数据，全部存入成功后再删除
         */
        List<ObjectId> oldIds = new ArrayList<>();
        // The ids are captured before anything is stored, so the new files, which carry the same
        // `rootPath`, are not in the later delete.
        for (GridFSFile existing : gridFsTemplate.find(query)) {
            oldIds.add(existing.getObjectId());
        }
        List<ObjectId> newIds = new ArrayList<>();
        try {
            ZipEntry entry = null;
            String mainFile = null;
            /**
             * 获取zip文件条目，条目就是指zip中的文件
             */
            while ((entry = zip.getNextEntry()) != null) {
                /**
                 * 当获取的条目不是目录，将文件元数据存进map容器，并存进GridFs
                 */
                if (!entry.isDirectory()) {
                    String entryFilePath = entry.getName();
                    log.info("获取到的文件名:{}", entryFilePath);
                    // The entry name keeps its folders, for example "js/app.js", and `serveFile`
                    // later matches this exact string.
                    fileMetadataDocment.put("filename", entryFilePath);
                    // 下载时按 contentType 返回文件类型, 按文件名推断
                    fileMetadataDocment.put("contentType", MediaTypeFactory.getMediaType(entryFilePath).orElse(MediaType.APPLICATION_OCTET_STREAM).toString());
                    // Each new id is recorded so a failure later in the zip can remove what this
                    // call has already written.
                    newIds.add(operations.store(zip, fileMetadataDocment.getString("filename"), fileMetadataDocment));
                }
            }
            // Old files are removed only after all entries are stored; with no earlier upload, the
            // empty `in` list matches nothing.
            gridFsTemplate.delete(new Query(Criteria.where("_id").in(oldIds)));
        } catch (IOException e) {
            log.error(e.getMessage());
            // Rolls back this call's files so the `rootPath` keeps its earlier contents.
            gridFsTemplate.delete(new Query(Criteria.where("_id").in(newIds)));
            return ResponseEntity.badRequest().body("文件上传失败");
        } finally {
            // Closing the zip stream also closes the underlying upload stream.
            IOUtils.closeQuietly(zip);
        }

        return ResponseEntity.ok("success");
    }

    /**
     * 从REST风格路径中提取真实路径
     */
    private String extractPathFromPattern(final HttpServletRequest request) {
        // Combines the full path within the mapping with the matched pattern; only the part under
        // `**` is kept, so "…/static-resources/app1/js/app.js" yields "js/app.js".
        String path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        String bestMatchPattern = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        return new AntPathMatcher().extractPathWithinPattern(bestMatchPattern, path);
    }


    @ApiOperation("下载文件")
    @GetMapping("/{rootPath}/**")
    public ResponseEntity<Object> serveFile(@PathVariable("rootPath") String rootPath,
                                            HttpServletRequest request,
                                            WebRequest webRequest,
                                            HttpServletResponse response) throws IOException {
        Query query = new Query();
        // The `rootPath` segment is not part of this result, because the matcher starts copying
        // only at the wildcard segment.
        String filename = extractPathFromPattern(request);
        log.info("获取资源:{}/{}", rootPath, filename);
        query.addCriteria(Criteria.where("metadata.rootPath").is(rootPath));
        query.addCriteria(Criteria.where("metadata.filename").is(filename));
        // Returns one match; an upload stores each entry name once per `rootPath`.
        GridFSFile file = gridFsTemplate.findOne(query);
        if (file == null) {
            return ResponseEntity.notFound().build();
        }
        /**
         * 判断文件是否发生变化，ETag:文件的上传日期的毫秒数
         * 如果未修改，则返回304
         */
        if (webRequest.checkNotModified(String.valueOf(file.getUploadDate().getTime()))) {
            log.info("文件内容没有变化，返回304");
            return ResponseEntity.status(HttpStatus.NOT_MODIFIED).build();
        }
        GridFsResource resource = gridFsTemplate.getResource(file);
        // The ETag must equal the value checked above, or clients would never get 304.
        return ResponseEntity.ok()
                // 设置了365天的缓存
                .cacheControl(CacheControl.maxAge(365, TimeUnit.DAYS))
                //ETag 当做服务器对于客户端请求资源的标记，两者要保持一致
                .eTag(String.valueOf(file.getUploadDate().getTime()))
                .header(HttpHeaders.CONTENT_TYPE, file.getMetadata().getString("contentType"))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + URLEncoder.encode(file.getFilename(), "UTF-8") + "\"")
                .body(resource);

    }

    /**
     * 测试Last-Modify
     */
    @GetMapping("/testModify")
    public ResponseEntity testLastModify() {
        // Returns only a fixed Last-Modified header with no body, and does not read the request's
        // conditional headers.
        DateTime dateTime = DateUtil.parse("2020-09-29 15:40:40");
        return ResponseEntity.ok().lastModified(dateTime.getTime()).build();
    }
}
