/*
 * JPA entity holding an account's remaining space in megabytes, its directories and a one-to-one
 * link to the owning Account. Directories are fetched eagerly, so loading a Storage also loads its
 * directory list.
 */
package com.example.demo.models;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Entity
@Getter
@Setter
public class Storage {
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long id;
    private Long freeSpaceInMB;

    @OneToMany(fetch = FetchType.EAGER)
    private List<Directory> directories;

    @OneToOne
    private Account owner;
}
