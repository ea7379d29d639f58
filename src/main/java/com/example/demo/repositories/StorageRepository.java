/*
 * Spring Data repository for Storage with two derived lookups: one by owning Account, and one by a
 * Directory held in its directories list. Each returns an empty Optional when nothing matches.
 */
package com.example.demo.repositories;

import com.example.demo.models.Account;
import com.example.demo.models.Directory;
import com.example.demo.models.Storage;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StorageRepository extends JpaRepository<Storage, Long> {
    Optional<Storage> findByOwner(Account account);

    Optional<Storage> findByDirectoriesContains(Directory directory);
}
