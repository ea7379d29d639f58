/*
 * Provides administrative endpoints for file records under /api/v1/Admin/Files, and every handler
 * is limited to ROLE_ADMIN. The endpoints fetch one record, list the records in a directory,
 * create, update and delete. They work on file metadata (name, directory, password and shared
 * flag), while uploading and downloading content goes through the admin storage controller.
 * Entities are turned into FileDTO by ModelMapper.
 */
package com.example.demo.controllers;

import com.example.demo.models.File;
import com.example.demo.models.dto.CreateFileDTO;
import com.example.demo.models.dto.FileDTO;
import com.example.demo.services.impl.AdminFileServiceImpl;

import java.util.List;

import lombok.AllArgsConstructor;

import org.modelmapper.ModelMapper;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Admin/Files")
@AllArgsConstructor
public class AdminFileController {
    private final AdminFileServiceImpl fileService;
    private final ModelMapper modelMapper;

    @GetMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<FileDTO> getById(@PathVariable Long id) {
        // No password is asked for here, unlike the user endpoint, which passes one to the service
        // together with the id.
        File file = fileService.getById(id);
        return ResponseEntity.ok(modelMapper.map(file, FileDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<List<FileDTO>> getChildren(@PathVariable Long dirId) {
        // Each record in the directory is mapped to a DTO. An empty directory gives an empty
        // array.
        List<FileDTO> files = fileService.getChildren(dirId).stream()
                .map(f -> modelMapper.map(f, FileDTO.class))
                .toList();

        return ResponseEntity.ok(files);
    }

    @PostMapping
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> saveFile(@RequestBody CreateFileDTO dto) {
        // Only the record is created here. Its content is uploaded later through the storage
        // endpoint, and the fields are passed in the order name, directory id, password, shared.
        fileService.createFile(dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> updateFileInfo(@PathVariable Long id,
                                        @RequestBody CreateFileDTO dto) {
        // All four fields are forwarded together with the id, so the service receives a full
        // replacement of the record's info.
        fileService.updateFileInfo(id, dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        // Removal goes through the service by id alone.
        fileService.delete(id);
        return ResponseEntity.ok().build();
    }
}
