/*
 * Exposes three endpoints under /api/v1/Storage: authenticated users can read their remaining
 * space or upload a multipart file against a path id, and anyone reaching the download route gets
 * a file by id plus a password query parameter. Each handler hands the real work to the account or
 * file service and only shapes the HTTP response. The download path also works out a content type
 * and adds an attachment header.
 */
package com.example.demo.controllers;

import com.example.demo.models.Account;
import com.example.demo.models.dto.StorageInfoResponseDTO;
import com.example.demo.services.impl.AccountServiceImpl;
import com.example.demo.services.impl.FileServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/Storage")
public class StorageController {
    private static final Logger log = LoggerFactory.getLogger(StorageController.class);
    private final AccountServiceImpl accountService;
    private final FileServiceImpl fileService;

    @GetMapping("/Info")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<StorageInfoResponseDTO> getInfo() {
        // Resolves the caller's account; the @PreAuthorize check above means only authenticated
        // requests reach this call.
        Account account = accountService.getAuthenticated();
        // Free space is joined into a Russian message meaning "remaining", so a value of 512 gives
        // "Осталось 512 MB".
        return ResponseEntity.ok(new StorageInfoResponseDTO("Осталось " + account.getStorage().getFreeSpaceInMB() + " MB"));
    }

    @GetMapping("/Download/{id}")
    public ResponseEntity<Resource> downloadFile(@PathVariable Long id, @RequestParam String password, HttpServletRequest request) {
        // Load file as Resource
        Resource resource = fileService.loadById(id, password);

        // Try to determine file's content type
        String contentType = null;
        try {
            // getFile throws IOException when the resource is not backed by a file on disk.
            // getMimeType maps the path's extension through the servlet container's table and
            // returns null when the extension is unknown.
            contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
        } catch (IOException ex) {
            log.info("Could not determine file type.");
        }

        // Fallback to the default content type if type could not be determined
        if(contentType == null) {
            // A generic binary type keeps parseMediaType below from failing on null, for example
            // when a file has an unmapped extension.
            contentType = "application/octet-stream";
        }

        // The attachment disposition tells browsers to save the body under the resource's own file
        // name rather than render it inline.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
                .body(resource);
    }

    @PutMapping("/Upload/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> saveFile(@PathVariable Long id, @RequestPart MultipartFile file) {
        fileService.saveFile(id, file);
        return ResponseEntity.ok().build();
    }
}
