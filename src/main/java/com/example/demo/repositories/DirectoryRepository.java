/*
 * Spring Data repository giving Directory entities the standard CRUD and paging operations, keyed
 * by a Long id.
 */
package com.example.demo.repositories;

import com.example.demo.models.Directory;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DirectoryRepository extends JpaRepository<Directory, Long> {
}
