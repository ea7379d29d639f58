/*
 * JPA entity for a user: the email serves as login, the role string as its single granted
 * authority, and the services store the password hashed.
 */
package com.example.demo.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Getter
@Setter
@NoArgsConstructor
public class Account {
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long id;
    private String email;
    private String password;
    private String role;

    /**
     * Inverse side: the storage row holds the owner key, so a storage has to be deleted before its
     * account.
     */
    @OneToOne(mappedBy = "owner")
    private Storage storage;

    public Account(String email, String password, String role) {
        this.email = email;
        this.password = password;
        this.role = role;
    }
}
