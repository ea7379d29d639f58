/*
 * Provides user-facing endpoints for file records: read one, list a directory's records, create,
 * update and delete. Every handler requires an authenticated caller and delegates to
 * FileServiceImpl. Reading a single record takes a password as a query parameter, which is handed
 * to the service with the id, while listing asks for none. Request bodies use CreateFileDTO, and
 * responses are FileDTO built by ModelMapper.
 */
package com.example.demo.controllers;

import com.example.demo.models.File;
import com.example.demo.models.dto.CreateFileDTO;
import com.example.demo.models.dto.FileDTO;
import com.example.demo.services.impl.FileServiceImpl;

import java.util.List;

import lombok.AllArgsConstructor;

import org.modelmapper.ModelMapper;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Files")
@AllArgsConstructor
public class FileController {
    private final FileServiceImpl fileService;
    private final ModelMapper modelMapper;

    @GetMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<FileDTO> getById(@PathVariable Long id, @RequestParam String password) {
        File file = fileService.getById(id, password);
        return ResponseEntity.ok(modelMapper.map(file, FileDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<List<FileDTO>> getChildren(@PathVariable Long dirId) {
        // Listing takes no password, and each record is mapped to a DTO. An empty directory gives
        // an empty array.
        List<FileDTO> files = fileService.getChildren(dirId).stream()
                .map(f -> modelMapper.map(f, FileDTO.class))
                .toList();

        return ResponseEntity.ok(files);
    }

    @PostMapping
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> createFile(@RequestBody CreateFileDTO dto) {
        // Only the record is created here. The fields are passed in the order name, directory id,
        // password, shared.
        fileService.createFile(dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }


    @PutMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> updateFileInfo(@PathVariable Long id,
                                               @RequestBody CreateFileDTO dto) {
        // All four fields are forwarded together with the id, so a move, a rename and a password
        // or sharing change all go through one call.
        fileService.updateFileInfo(id, dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        // Removal goes through the service by id alone.
        fileService.delete(id);
        return ResponseEntity.ok().build();
    }



}
