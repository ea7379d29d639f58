/*
 * Account management for any account by id. Registration builds the account, its root directory
 * and its storage in one transaction. Editing rewrites the account and recomputes free space from
 * file sizes. Deletion removes directories and files through AdminDirectoryServiceImpl before the
 * storage and the account. Free space is counted in whole MB through
 * AdminFileServiceImpl.sizeInMB.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.models.Directory;
import com.example.demo.models.Storage;
import com.example.demo.repositories.AccountRepository;
import com.example.demo.repositories.DirectoryRepository;
import com.example.demo.repositories.StorageRepository;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class AdminAccountServiceImpl {
    private final AccountRepository accountRepository;
    private final StorageRepository storageRepository;
    private final DirectoryRepository directoryRepository;
    private final PasswordEncoder passwordEncoder;
    private final AdminDirectoryServiceImpl directoryService;

    public Account getById(Long id) {
        return accountRepository.findById(id)
                .orElseThrow(() -> new ApiException("Пользователь не найден"));
    }

    /**
     * Saves the account with its password hashed, a storage of diskSize MB and an empty root
     * directory; an email that is taken is refused.
     */
    @Transactional
    public void register(Account account, Long diskSize) {
        // Checked before anything is saved, so a refused email leaves no rows behind.
        if (accountRepository.findByEmail(account.getEmail()).isPresent()) {
            throw new ApiException("Пользователь с таким email уже существует");
        }
        account.setPassword(passwordEncoder.encode(account.getPassword()));
        accountRepository.save(account);

        Directory root = new Directory();
        root.setName("root");
        // Saved without a parent; findRoot relies on that to tell the root from other directories.
        directoryRepository.save(root);

        Storage storage = new Storage();
        storage.setOwner(account);
        storage.setFreeSpaceInMB(diskSize);
        // A mutable list, because createDirectory and moves later add to it and remove from it;
        // List.of alone would reject that.
        storage.setDirectories(new ArrayList<>(List.of(root)));
        storageRepository.save(storage);
    }

    /**
     * The free space becomes diskSize less what the account's files already take.
     */
    @Transactional
    public void edit(Long id, Account account, Long diskSize) {
        Account existing = getById(id);
        existing.setEmail(account.getEmail());
        // The password is always re-encoded, so a new one must be supplied on every edit.
        existing.setPassword(passwordEncoder.encode(account.getPassword()));
        existing.setRole(account.getRole());

        Storage storage = existing.getStorage();
        // The storage's list holds every directory at any depth, so this sums all of the account's
        // files. For example, a 7 MB disk with one 10-byte file, rounded up to 1 MB, leaves 6 MB.
        long used = storage.getDirectories().stream()
                .flatMap(directory -> directory.getFiles().stream())
                .mapToLong(file -> AdminFileServiceImpl.sizeInMB(file.getSize()))
                .sum();
        storage.setFreeSpaceInMB(diskSize - used);
    }

    /**
     * Removes the account with its storage, its directories, its files and their content.
     */
    @Transactional
    public void delete(Long id) {
        Account account = getById(id);
        // Files and directories go first; the storage goes before the account because it holds the
        // owner key.
        directoryService.deleteDirectory(directoryService.findRoot(id).getId());
        storageRepository.delete(account.getStorage());
        accountRepository.delete(account);
    }
}
