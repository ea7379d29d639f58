/*
 * Each method first checks through findById that every directory id it receives is in the caller's
 * storage, then hands the same ids to the admin service. The caller comes from
 * AccountServiceImpl.getAuthenticated.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Directory;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Works in the caller's own storage; the work itself is AdminDirectoryServiceImpl's.
 */
@Service
@RequiredArgsConstructor
public class DirectoryServiceImpl {
    private final AccountServiceImpl accountService;
    private final AdminDirectoryServiceImpl adminDirectoryService;

    public Directory findRoot() {
        return adminDirectoryService.findRoot(accountService.getAuthenticated().getId());
    }

    /**
     * A directory that is missing or belongs to another account is refused.
     */
    public Directory findById(Long id) {
        // The storage list holds directories at every depth, so any of the caller's directories is
        // found; a null id matches nothing.
        return accountService.getAuthenticated().getStorage().getDirectories().stream()
                .filter(directory -> directory.getId().equals(id))
                .findFirst()
                .orElseThrow(() -> new ApiException("Директория не найдена"));
    }

    public List<Directory> findChildren(Long dirId) {
        return findById(dirId).getChildren();
    }

    public void createDirectory(String name, Long parentId) {
        findById(parentId);
        adminDirectoryService.createDirectory(name, parentId);
    }

    public void updateDirectory(Long id, String name, Long parentId) {
        findById(id);
        // Both ends are the caller's, so a move from here never changes storage and no space is
        // shifted.
        findById(parentId);
        adminDirectoryService.updateDirectory(id, name, parentId);
    }

    public void deleteDirectory(Long id) {
        findById(id);
        adminDirectoryService.deleteDirectory(id);
    }
}
