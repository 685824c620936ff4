/*
 * Stores a named file stream and returns an id that download resolves back to a name and a stream.
 */
package com.sylarix.intellisenseform.utils.file.trans;

import com.sylarix.intellisenseform.utils.file.model.FileMetadata;

import java.io.InputStream;

public interface FileTrans {
    String upload(InputStream fis, String fileName, FileMetadata fileMetadata);

    FileMetadata download(String id);
}
