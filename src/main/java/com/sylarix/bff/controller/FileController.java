/*
 * Uploads and downloads files through FileTrans. An upload records the part's name, content type
 * and size in a FileMetadata object, hands the stream and that object to FileTrans, and returns
 * the metadata with the id that FileTrans gives back. A download looks up metadata by id and
 * streams its content as an attachment named after the stored file name.
 */
package com.sylarix.bff.controller;

import com.sylarix.intellisenseform.utils.file.model.FileMetadata;
import com.sylarix.intellisenseform.utils.file.trans.FileTrans;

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
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "文件服务接口")
@RestController @RequestMapping(value = "/apis/intellisense-form/files")
public class FileController {

	private static final Logger log = LoggerFactory.getLogger(FileController.class);

	@Autowired
	private final FileTrans fileTrans;

	/**
	 * Spring supplies the FileTrans through this constructor, the only one declared.
	 */
	public FileController(FileTrans fileTrans) {
		this.fileTrans = fileTrans;
	}

	@ApiOperation(value = "上传文件")
	@ApiImplicitParams({@ApiImplicitParam(name = "file", value = "文件内容")})
	@PostMapping
	public ResponseEntity<FileMetadata> handleFileUpload(@RequestParam("file") MultipartFile file) {
		// Name, content type and size come from the multipart part before the upload, so they are
		// set even though the id is not yet known.
		FileMetadata fileMetadata = new FileMetadata();
		fileMetadata.setName(file.getOriginalFilename());
		fileMetadata.setContentType(file.getContentType());
		fileMetadata.setSize(file.getSize());

		// On IOException the error is logged and 500 is returned without metadata.
		try (InputStream in = file.getInputStream()) {
			// The same metadata object is passed to upload, and the value upload returns becomes
			// its id.
			fileMetadata.setId(fileTrans.upload(in, file.getOriginalFilename(), fileMetadata));
		} catch (IOException e) {
			log.error("上传文件失败", e);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
		}

		return ResponseEntity.ok(fileMetadata);
	}

	/**
	 * An IOException from download or from encoding the name is not caught here and leaves the
	 * handler.
	 */
	@ApiOperation(value = "下载文件")
	@GetMapping(value = "{fileId}")
	public ResponseEntity<Object> serveFile(@PathVariable(value = "fileId") String fileId) throws IOException {

		// The returned metadata supplies both the file name for the header and the content stream
		// for the body.
		FileMetadata download = fileTrans.download(fileId);

		// URLEncoder turns spaces into '+', which is not decoded in a Content-Disposition
		// filename, so '+' is turned into %20. For example, "a b.txt" becomes "a%20b.txt". A
		// literal '+' is already "%2B" at this point, so it is not affected.
		String encodeFileName = URLEncoder.encode(download.getName(), "UTF-8"); //设置编码
		encodeFileName = encodeFileName.replaceAll("\\+", "%20"); //空格替换

		// The content is sent as a generic binary stream and the quoted, encoded name tells the
		// client to save it as a file.
		return ResponseEntity
			.ok()
			.contentType(MediaType.APPLICATION_OCTET_STREAM)
			.header("Content-Disposition", "attachment; filename=\"" + encodeFileName + "\"")
			.body(new InputStreamResource(download.getFileStream()));
	}
}
