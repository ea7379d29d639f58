/*
 * Provides administrative storage endpoints that report a user's free space as a text message,
 * send a file's stored content as a download and accept new content from a multipart upload. The
 * download first reads the content type from the servlet container's MIME mapping for the file's
 * path. If none is found it falls back to application/octet-stream, and it sets
 * Content-Disposition to attachment so clients save the file rather than display it.
 */
package com.example.demo.controllers;

import com.example.demo.models.Storage;
import com.example.demo.models.dto.StorageInfoResponseDTO;
import com.example.demo.services.impl.AdminFileServiceImpl;
import com.example.demo.services.impl.AdminStorageServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/v1/Admin/Storage")
@AllArgsConstructor
@Slf4j
public class AdminStorageController {

    private final AdminFileServiceImpl fileService;
    private final AdminStorageServiceImpl adminStorageService;

    @GetMapping("/Info/{userId}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<StorageInfoResponseDTO> getInfo(@PathVariable Long userId) {
        // The storage is looked up by the user id from the path.
        Storage storage = adminStorageService.findById(userId);
        // Free space is reported inside a sentence. For example, a storage with 250 MB free yields
        // a message ending in "250 MB".
        return ResponseEntity.ok(new StorageInfoResponseDTO("Осталось " + storage.getFreeSpaceInMB() + " MB"));
    }

    @GetMapping("/Download/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Resource> downloadFile(@PathVariable Long id, HttpServletRequest request) {
        // loadById returns a Spring Resource that points at the stored content.
        Resource resource = fileService.loadById(id);
        String contentType = null;
        try {
            // getFile() throws IOException when the resource cannot be resolved to a file on disk.
            // The container's MIME lookup goes by the path's extension and returns null for an
            // extension it does not know.
            contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
        } catch (IOException ex) {
            // The failure is only logged and the type stays null, so the fallback below applies
            // instead of an error response.
            log.info("Could not determine file type.");
        }
        if (contentType == null) {
            // This is the generic binary type, used for example for a file whose extension the
            // container does not map.
            contentType = "application/octet-stream";
        }

        // The filename in the header comes from the resource and is wrapped in double quotes.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
                .body(resource);
    }

    @PutMapping("/Upload/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> saveFile(@PathVariable Long id, @RequestPart MultipartFile file) {
        // The path id names the file record the upload belongs to. The multipart part is bound by
        // the parameter name, file.
        fileService.saveFile(id, file);

        return ResponseEntity.ok().build();
    }
}
