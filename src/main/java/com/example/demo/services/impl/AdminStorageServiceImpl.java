/*
 * Finds an account's storage, either from the account id through the owner link or from any of the
 * account's directories through the storage's directory list. A missing account, storage or link
 * raises ApiException.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.models.Directory;
import com.example.demo.models.Storage;
import com.example.demo.repositories.AccountRepository;
import com.example.demo.repositories.StorageRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AdminStorageServiceImpl {
    private final AccountRepository accountRepository;
    private final StorageRepository storageRepository;

    /**
     * The storage of the account with the given id.
     */
    public Storage findById(Long userId) {
        Account account = accountRepository.findById(userId)
                .orElseThrow(() -> new ApiException("Пользователь не найден"));
        // Two lookups, so an unknown account and an account without storage give different
        // messages.
        return storageRepository.findByOwner(account)
                .orElseThrow(() -> new ApiException("Хранилище не найдено"));
    }

    /**
     * The storage whose directories hold the given one, that is its owner's storage.
     */
    public Storage findByDirectory(Directory directory) {
        // Works for nested directories too, because each directory of an account is in its
        // storage's list.
        return storageRepository.findByDirectoriesContains(directory)
                .orElseThrow(() -> new ApiException("Хранилище не найдено"));
    }
}
