/*
 * Gives administrators create, read, update and delete over any account by id, and every handler
 * is guarded by @Secured("ROLE_ADMIN"). Create and edit build an Account directly from the
 * request's email, password and admin flag, turning the flag into ROLE_ADMIN or ROLE_USER. They
 * pass the requested disk size to the service alongside the account. Reads go through
 * AccountMapper.mapShort, and writes return an empty 200 response.
 */
package com.example.demo.controllers;

import com.example.demo.mappers.AccountMapper;
import com.example.demo.models.Account;
import com.example.demo.models.dto.AccountDTO;
import com.example.demo.models.dto.CreateAccountAdminDTO;
import com.example.demo.services.impl.AdminAccountServiceImpl;

import lombok.AllArgsConstructor;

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
@RequestMapping("/api/v1/Admin/Account")
@AllArgsConstructor
public class AdminAccountController {

    private final AdminAccountServiceImpl service;

    private final AccountMapper accountMapper;

    @GetMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<AccountDTO> getById(@PathVariable Long id) {
        Account account = service.getById(id);
        return ResponseEntity.ok(accountMapper.mapShort(account));
    }

    @PostMapping
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> create(@RequestBody CreateAccountAdminDTO createAccountAdminDTO) {
        // The admin flag decides the role: true gives ROLE_ADMIN and false gives ROLE_USER.
        Account account = new Account(createAccountAdminDTO.getEmail(),
                createAccountAdminDTO.getPassword(),
                createAccountAdminDTO.getAdmin()
                ? "ROLE_ADMIN"
                : "ROLE_USER");
        // The disk size travels beside the account rather than through the three-argument
        // constructor. What it sets up is up to the service.
        service.register(account, createAccountAdminDTO.getDiskSize());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> edit(@PathVariable Long id,
                                        @RequestBody CreateAccountAdminDTO createAccountAdminDTO) {
        // The body has the same shape as for create. A new Account is built rather than loaded,
        // and the service receives the id to apply it to.
        Account account = new Account(createAccountAdminDTO.getEmail(),
                createAccountAdminDTO.getPassword(),
                createAccountAdminDTO.getAdmin()
                ? "ROLE_ADMIN"
                : "ROLE_USER");
        service.edit(id, account, createAccountAdminDTO.getDiskSize());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Secured("ROLE_ADMIN")
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        // The service decides whether the account's storage is removed along with the account.
        service.delete(id);
        return ResponseEntity.ok().build();
    }
}
