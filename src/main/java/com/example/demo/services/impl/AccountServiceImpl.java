/*
 * Account actions for the signed-in caller. The caller is resolved from the security context that
 * JwtFilter fills, registration goes to AdminAccountServiceImpl with the configured default disk
 * size, and a new password is hashed before saving.
 */
package com.example.demo.services.impl;

import com.example.demo.exception.ApiException;
import com.example.demo.models.Account;
import com.example.demo.repositories.AccountRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AccountServiceImpl {
    private final AccountRepository accountRepository;
    private final PasswordEncoder passwordEncoder;
    private final AdminAccountServiceImpl adminAccountService;
    @Value("${storage.default-size-mb}")
    private final Long defaultDiskSize;

    /**
     * The account of the caller, found by the email that the token carried.
     */
    public Account getAuthenticated() {
        // Needs an authenticated caller; getName is the email because the principal is the User
        // built by the UserDetailsService.
        String email = SecurityContextHolder.getContext().getAuthentication().getName();
        return accountRepository.findByEmail(email)
                .orElseThrow(() -> new ApiException("Пользователь не найден"));
    }

    public void register(Account account) {
        adminAccountService.register(account, defaultDiskSize);
    }

    public void updatePassword(String password) {
        Account account = getAuthenticated();
        // Hashed with the shared encoder so that sign-in can match it; after this the old password
        // no longer signs in.
        account.setPassword(passwordEncoder.encode(password));
        accountRepository.save(account);
    }
}
