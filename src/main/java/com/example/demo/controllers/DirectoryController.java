/*
 * Provides user-facing directory endpoints, and every handler requires an authenticated caller and
 * delegates to DirectoryServiceImpl. The root is fetched without any id, so the service works it
 * out from the current authentication. Reads are mapped to DirectoryDTO by ModelMapper. Create,
 * update and delete take a name and a parent id from the body and answer with an empty 200. The
 * admin directory controller offers the same routes but addresses any user's tree.
 */
package com.example.demo.controllers;

import com.example.demo.models.Directory;
import com.example.demo.models.dto.CreateDirectoryRequestDTO;
import com.example.demo.models.dto.DirectoryDTO;
import com.example.demo.services.impl.DirectoryServiceImpl;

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
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Directory")
@AllArgsConstructor
public class DirectoryController {
    private final DirectoryServiceImpl directoryService;
    private final ModelMapper modelMapper;

    @GetMapping("/GetRoot")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<DirectoryDTO> getRoot() {
        // No id is given here, so the signed-in account determines which root is returned.
        Directory directory = directoryService.findRoot();
        return ResponseEntity.ok(modelMapper.map(directory,DirectoryDTO.class));
    }

    @GetMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<DirectoryDTO> getById(@PathVariable Long id) {
        // The service refuses an id of a directory that is missing or not the caller's.
        Directory directory = directoryService.findById(id);
        // Properties are copied by name onto a new DirectoryDTO.
        return ResponseEntity.ok(modelMapper.map(directory,DirectoryDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<List<DirectoryDTO>> getChildren(@PathVariable Long dirId) {
        // Only directories are listed. Files in the same directory come from the file controller's
        // matching route.
        List<DirectoryDTO> dtos = directoryService.findChildren(dirId).stream()
                .map(el->modelMapper.map(el,DirectoryDTO.class))
                .toList();
        return ResponseEntity.ok(dtos);
    }

    @PostMapping
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> create(@RequestBody CreateDirectoryRequestDTO requestDTO) {
        // The new directory's parent is taken from the body, and the service decides whose tree it
        // joins.
        directoryService.createDirectory(requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> update(@PathVariable Long id, @RequestBody CreateDirectoryRequestDTO requestDTO) {
        // The same DTO as for create is used, so a rename also forwards a parent id and a move
        // also forwards a name.
        directoryService.updateDirectory(id, requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        // The service decides what happens to the directory's contents.
        directoryService.deleteDirectory(id);
        return ResponseEntity.ok().build();
    }
}
