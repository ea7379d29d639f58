package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.File;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Works within the caller's own storage, except getById and loadById, which open a private file
 * with its own password and a shared one with any; the work itself is AdminFileServiceImpl's.
 */
@Service
@RequiredArgsConstructor
public class FileServiceImpl {
    private final AdminFileServiceImpl adminFileService;
    private final DirectoryServiceImpl directoryService;

    public File getById(Long id, String password) {
        File file = adminFileService.getById(id);
        if (file.getIsPrivate() && !Objects.equals(file.getPassword(), password)) {
            throw new ApiException("Неверный пароль");
        }
        return file;
    }

    public Resource loadById(Long id, String password) {
        getById(id, password);
        return adminFileService.loadById(id);
    }

    public List<File> getChildren(Long dirId) {
        return directoryService.findById(dirId).getFiles();
    }

    public void createFile(String name, Long directoryId, String password, Boolean shared) {
        directoryService.findById(directoryId);
        adminFileService.createFile(name, directoryId, password, shared);
    }

    public void updateFileInfo(Long id, String name, Long directoryId, String password, Boolean shared) {
        findOwn(id);
        directoryService.findById(directoryId);
        adminFileService.updateFileInfo(id, name, directoryId, password, shared);
    }

    public void delete(Long id) {
        findOwn(id);
        adminFileService.delete(id);
    }

    public void saveFile(Long id, MultipartFile file) {
        findOwn(id);
        adminFileService.saveFile(id, file);
    }

    /**
     * A file in a directory of another account is refused as its directory is.
     */
    private void findOwn(Long id) {
        directoryService.findById(adminFileService.getById(id).getDirectory().getId());
    }
}
