/*
 * JPA entity for one stored file, holding its name, size, password, privacy flag and the path kept
 * in actualFilePath. Each file is linked many-to-one to a Directory.
 */
package com.example.demo.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class File {
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long id;
    private String fileName;
    private Long size;
    private String password;
    private Boolean isPrivate;
    private String actualFilePath;

    @ManyToOne
    private Directory directory;
}
