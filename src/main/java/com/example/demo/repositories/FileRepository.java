/*
 * Spring Data repository for File entities, offering only the inherited CRUD operations keyed by a
 * Long id.
 */
package com.example.demo.repositories;

import com.example.demo.models.File;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FileRepository extends JpaRepository<File, Long> {
}
