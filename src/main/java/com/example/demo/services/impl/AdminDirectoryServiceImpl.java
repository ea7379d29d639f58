/*
 * Directory tree operations on any account. Each storage keeps a flat list of its account's
 * directories at every depth, and findByDirectory finds a directory's owner through that list, so
 * creating, moving and deleting a directory also update it. Moving a subtree to another account's
 * storage shifts the space its files take. Deleting goes depth-first and removes files through
 * AdminFileServiceImpl, which handles their content and space.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Directory;
import com.example.demo.models.Storage;
import com.example.demo.repositories.DirectoryRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class AdminDirectoryServiceImpl {
    private final DirectoryRepository directoryRepository;
    private final AdminStorageServiceImpl storageService;
    private final AdminFileServiceImpl fileService;

    /**
     * The root of an account is the directory of its storage that has no parent.
     */
    public Directory findRoot(Long userId) {
        // register creates the root without a parent and createDirectory always sets one, so the
        // first parentless directory is taken as the root.
        return storageService.findById(userId).getDirectories().stream()
                .filter(directory -> directory.getParent() == null)
                .findFirst()
                .orElseThrow(() -> new ApiException("Корневая директория не найдена"));
    }

    public Directory findDirectoryById(Long id) {
        return directoryRepository.findById(id)
                .orElseThrow(() -> new ApiException("Директория не найдена"));
    }

    public List<Directory> findChildren(Long dirId) {
        return findDirectoryById(dirId).getChildren();
    }

    /**
     * The new directory belongs to the parent's owner.
     */
    @Transactional
    public void createDirectory(String name, Long parentId) {
        Directory parent = findDirectoryById(parentId);
        Directory directory = new Directory();
        directory.setName(name);
        directory.setParent(parent);
        directoryRepository.save(directory);
        // Without this the new directory would be in no storage's list, and findByDirectory would
        // fail for it.
        storageService.findByDirectory(parent).getDirectories().add(directory);
    }

    /**
     * A directory moved under another account's parent goes to that account's storage with its
     * subdirectories and the space its files take.
     */
    @Transactional
    public void updateDirectory(Long id, String name, Long parentId) {
        Directory directory = findDirectoryById(id);
        Directory parent = findDirectoryById(parentId);
        Storage from = storageService.findByDirectory(directory);
        Storage to = storageService.findByDirectory(parent);
        directory.setName(name);
        directory.setParent(parent);
        // Within one persistence context the same row is the same object, so comparing references
        // tells whether the storages differ.
        if (from != to) {
            move(directory, from, to);
        }
    }

    /**
     * Removes the directory and its subdirectories; their files go through file deletion.
     */
    @Transactional
    public void deleteDirectory(Long id) {
        Directory directory = findDirectoryById(id);
        delete(directory, storageService.findByDirectory(directory));
    }

    private void move(Directory directory, Storage from, Storage to) {
        // Counts only this directory's own files; children are counted by the recursive calls
        // below. For example, files of 10 bytes and 3 MB move 1 + 3 = 4 MB of free space from one
        // storage to the other.
        long size = directory.getFiles().stream()
                .mapToLong(file -> AdminFileServiceImpl.sizeInMB(file.getSize()))
                .sum();
        from.getDirectories().remove(directory);
        from.setFreeSpaceInMB(from.getFreeSpaceInMB() + size);
        to.getDirectories().add(directory);
        to.setFreeSpaceInMB(to.getFreeSpaceInMB() - size);
        directory.getChildren().forEach(child -> move(child, from, to));
    }

    private void delete(Directory directory, Storage storage) {
        // Children go first, so each directory is removed after everything under it.
        directory.getChildren().forEach(child -> delete(child, storage));
        directory.getFiles().forEach(file -> fileService.delete(file.getId()));
        storage.getDirectories().remove(directory);
        directoryRepository.delete(directory);
    }
}
