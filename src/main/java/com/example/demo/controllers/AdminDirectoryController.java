/*
 * Lets administrators browse and change any user's directory tree, and every handler is restricted
 * to ROLE_ADMIN. Reads go to AdminDirectoryServiceImpl and are converted to DirectoryDTO by
 * ModelMapper, which copies properties with matching names. Writes forward the name and parent id
 * from the request body and return an empty 200. Unlike the user-facing directory controller, this
 * one looks up the root by an explicit user id rather than by the signed-in account.
 */
package com.example.demo.controllers;

import com.example.demo.models.Directory;
import com.example.demo.models.dto.CreateDirectoryRequestDTO;
import com.example.demo.models.dto.DirectoryDTO;
import com.example.demo.services.impl.AdminDirectoryServiceImpl;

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
@RequestMapping("/api/v1/Admin/Directory")
@AllArgsConstructor
public class AdminDirectoryController {

    private final AdminDirectoryServiceImpl directoryService;
    private final ModelMapper modelMapper;

    @GetMapping("/GetRoot/{userId}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<DirectoryDTO> getRoot(@PathVariable Long userId) {
        // The path variable is a user id, not a directory id. The service resolves that user's
        // root directory.
        Directory directory = directoryService.findRoot(userId);
        return ResponseEntity.ok(modelMapper.map(directory,DirectoryDTO.class));
    }

    @GetMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<DirectoryDTO> getDirectoryById(@PathVariable Long id) {
        // The directory is looked up by its id alone, with no owner passed from this layer.
        Directory directory = directoryService.findDirectoryById(id);
        return ResponseEntity.ok(modelMapper.map(directory,DirectoryDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<List<DirectoryDTO>> getChildren(@PathVariable Long dirId) {
        // Each child is mapped separately. An empty result yields an empty JSON array with status
        // 200.
        List<DirectoryDTO> dtos = directoryService.findChildren(dirId).stream()
                .map(d->modelMapper.map(d,DirectoryDTO.class))
                .toList();
        return ResponseEntity.ok(dtos);
    }

    @PostMapping
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> create(@RequestBody CreateDirectoryRequestDTO requestDTO) {
        // parentId names the directory the new one goes under. How a null parent is treated is
        // left to the service.
        directoryService.createDirectory(requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> update(@PathVariable Long id,
                                       @RequestBody CreateDirectoryRequestDTO requestDTO) {
        // Name and parent id are forwarded together, so renaming and moving go through one service
        // call.
        directoryService.updateDirectory(id, requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        // The service decides what happens to the directory's contents.
        directoryService.deleteDirectory(id);
        return ResponseEntity.ok().build();
    }
}
