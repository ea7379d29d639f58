/*
 * JPA entity for one node of a directory tree: each directory points to its parent, and its
 * children and files are the inverse lists of those links.
 */
package com.example.demo.models;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Directory {
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long id;
    private String name;

    /**
     * The root made at registration has none; findRoot picks the storage's directory whose parent
     * is null.
     */
    @ManyToOne
    private Directory parent;

    @OneToMany(mappedBy = "parent")
    private List<Directory> children;

    @OneToMany(mappedBy = "directory")
    private List<File> files;
}
