/*
 * Account data sent to clients: id, email and role, without password.
 */
package com.example.demo.models.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AccountDTO {
    private Long id;
    private String email;
    private String role;
}
