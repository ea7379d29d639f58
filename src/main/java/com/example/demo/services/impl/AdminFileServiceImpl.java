/*
 * Manages file records and their uploaded content for any account. A record starts without
 * content. saveFile writes the bytes and sets the size, the stored path and the charge on the
 * owner's storage, while removeContent undoes all three. delete, updateFileInfo and saveFile keep
 * free space in line with sizeInMB of each file. The owner's storage is found from the file's
 * directory through AdminStorageServiceImpl.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Directory;
import com.example.demo.models.File;
import com.example.demo.models.Storage;
import com.example.demo.repositories.DirectoryRepository;
import com.example.demo.repositories.FileRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Works on any file; the content of a file is kept on disk as uploadDir/{id}/{fileName}, so that
 * the name of the stored file is the name of the record.
 */
@Service
@RequiredArgsConstructor
public class AdminFileServiceImpl {
    /**
     * 1024 * 1024 = 1048576 bytes, computed in int and widened to long.
     */
    private static final long MB = 1024 * 1024;

    private final FileRepository fileRepository;
    private final DirectoryRepository directoryRepository;
    private final AdminStorageServiceImpl storageService;
    @Value("${storage.upload-dir}")
    private final Path uploadDir;

    /**
     * The space that content of this many bytes takes in a storage: its size in MB, rounded up.
     */
    public static long sizeInMB(Long bytes) {
        // Null means no content and so no space. Otherwise the size is rounded up: 1 byte gives 1,
        // 1048576 gives 1 and 1048577 gives 2.
        return bytes == null ? 0 : (bytes + MB - 1) / MB;
    }

    public File getById(Long id) {
        return fileRepository.findById(id).orElseThrow(() -> new ApiException("Файл не найден"));
    }

    public List<File> getChildren(Long dirId) {
        return findDirectory(dirId).getFiles();
    }

    /**
     * The new record has no content, size or stored path until saveFile runs.
     */
    public void createFile(String name, Long directoryId, String password, Boolean shared) {
        File file = new File();
        file.setDirectory(findDirectory(directoryId));
        setInfo(file, name, password, shared);
        fileRepository.save(file);
    }

    /**
     * A file moved to another account's directory takes its space along; stored content is
     * renamed with the file.
     */
    @Transactional
    public void updateFileInfo(Long id, String name, Long directoryId, String password, Boolean shared) {
        File file = getById(id);
        Directory directory = findDirectory(directoryId);
        Storage from = storageService.findByDirectory(file.getDirectory());
        Storage to = storageService.findByDirectory(directory);
        // This runs even when both are the same storage, where adding then subtracting cancels
        // out: a 2 MB file with 10 MB free gives 12, then 10.
        from.setFreeSpaceInMB(from.getFreeSpaceInMB() + sizeInMB(file.getSize()));
        to.setFreeSpaceInMB(to.getFreeSpaceInMB() - sizeInMB(file.getSize()));
        file.setDirectory(directory);
        if (file.getActualFilePath() != null) {
            // The content stays in its {id} folder under the new name, keeping the path equal to
            // the record's name. Moving to the same name has no effect.
            Path stored = Path.of(file.getActualFilePath());
            try {
                file.setActualFilePath(Files.move(stored, stored.resolveSibling(name)).toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        setInfo(file, name, password, shared);
    }

    /**
     * Removes the record and its stored content, and gives its space back.
     */
    @Transactional
    public void delete(Long id) {
        File file = getById(id);
        removeContent(file, storageService.findByDirectory(file.getDirectory()));
        fileRepository.delete(file);
    }

    /**
     * Writes the content under the upload folder and charges the owner's storage; the content it
     * replaces gives its space back first.
     */
    @Transactional
    public void saveFile(Long id, MultipartFile content) {
        File file = getById(id);
        Storage storage = storageService.findByDirectory(file.getDirectory());
        long size = sizeInMB(content.getSize());
        // The space of the content being replaced counts as free. With 2 MB free and 1 MB stored,
        // a 3 MB upload is allowed and leaves 0 MB.
        if (size > storage.getFreeSpaceInMB() + sizeInMB(file.getSize())) {
            throw new ApiException("Недостаточно места в хранилище");
        }
        // Removing first gives back the old space and deletes the old {id} folder, which
        // createDirectories below makes again.
        removeContent(file, storage);
        Path target = uploadDir.resolve(file.getId().toString()).resolve(file.getFileName()).toAbsolutePath();
        try (InputStream in = content.getInputStream()) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The size is kept in bytes, while the storage is charged in rounded-up MB.
        file.setSize(content.getSize());
        file.setActualFilePath(target.toString());
        storage.setFreeSpaceInMB(storage.getFreeSpaceInMB() - size);
    }

    public Resource loadById(Long id) {
        File file = getById(id);
        if (file.getActualFilePath() == null) {
            throw new ApiException("Файл ещё не загружен");
        }
        // Only checks that content was uploaded; the resource is opened later by whoever reads it.
        return new FileSystemResource(file.getActualFilePath());
    }

    private Directory findDirectory(Long id) {
        return directoryRepository.findById(id).orElseThrow(() -> new ApiException("Директория не найдена"));
    }

    private void setInfo(File file, String name, String password, Boolean shared) {
        file.setFileName(name);
        file.setPassword(password);
        // shared must not be null, because it is unboxed here.
        file.setIsPrivate(!shared);
    }

    private void removeContent(File file, Storage storage) {
        if (file.getActualFilePath() != null) {
            Path stored = Path.of(file.getActualFilePath());
            try {
                Files.deleteIfExists(stored);
                // Content lives at uploadDir/{id}/{name}, so the parent is this file's own folder.
                Files.deleteIfExists(stored.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Uses the size before it is cleared two lines down.
            storage.setFreeSpaceInMB(storage.getFreeSpaceInMB() + sizeInMB(file.getSize()));
            file.setActualFilePath(null);
            file.setSize(null);
        }
    }
}
