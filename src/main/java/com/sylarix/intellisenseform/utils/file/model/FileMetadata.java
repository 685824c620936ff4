/*
 * Holds a stored file's id, name, content type and size, plus an optional stream for reading its
 * contents.
 */
package com.sylarix.intellisenseform.utils.file.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.InputStream;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * 文件信息。上传时作为文件的元数据保存, 下载时带回文件名和文件流
 */
@Data
@NoArgsConstructor
public class FileMetadata {
    private String id;
    private String name;
    private String contentType;
    private Long size;
    /**
     * 下载的文件流, 不保存也不输出
     */
    @Transient
    @JsonIgnore
    private InputStream fileStream;

    /**
     * Used on download: only name and stream are set, so id, contentType and size stay null.
     */
    public FileMetadata(String name, InputStream fileStream) {
        this.name = name;
        this.fileStream = fileStream;
    }
}
