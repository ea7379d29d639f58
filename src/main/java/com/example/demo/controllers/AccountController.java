/*
 * Exposes account endpoints for reading one's own profile, registering, signing in to obtain a JWT
 * and changing a password. Sign-up maps the request body to an Account, forces the user role and
 * hands the account to the service. Sign-in checks the email and password through Spring
 * Security's AuthenticationManager, and JwtUtil then issues a token from the email. The profile
 * read takes the account from AccountServiceImpl.getAuthenticated(), so it depends on the security
 * context of the request.
 */
package com.example.demo.controllers;

import com.example.demo.exception.ApiException;
import com.example.demo.mappers.AccountMapper;
import com.example.demo.models.Account;
import com.example.demo.models.dto.AccountDTO;
import com.example.demo.models.dto.AuthRequestDTO;
import com.example.demo.models.dto.UpdateAccountDTO;
import com.example.demo.security.jwt.JwtUtil;
import com.example.demo.services.impl.AccountServiceImpl;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Account")
@AllArgsConstructor
public class AccountController {

    private final AccountServiceImpl accountsService;
    private final AuthenticationManager authenticationManager;
    private final AccountMapper mapper;
    private final JwtUtil jwtUtil;

    @GetMapping("/Me")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<AccountDTO> me() {
        // The account comes from the service's view of the current authentication, not from any
        // request parameter.
        Account account = accountsService.getAuthenticated();

        return ResponseEntity.ok(mapper.mapShort(account));
    }

    @PostMapping("/SignUp")
    public ResponseEntity<Void> signUp(@RequestBody AuthRequestDTO request) {
        Account account = mapper.map(request);
        // The role is set after mapping, so whatever the mapper produces, a self-registered
        // account gets ROLE_USER.
        account.setRole("ROLE_USER");
        accountsService.register(account);
        // Responds with 201 Created and an empty body.
        return new ResponseEntity<>(null, HttpStatus.CREATED);
    }

    @PostMapping("/SignIn")
    public ResponseEntity<String> signIn(@RequestBody AuthRequestDTO request) {
        UsernamePasswordAuthenticationToken authenticationToken =
                new UsernamePasswordAuthenticationToken(request.getEmail(), request.getPassword());
        try {
            // authenticate throws BadCredentialsException for a wrong email or password, and its
            // return value is not used. The token is therefore issued only when no exception
            // escapes this call.
            authenticationManager.authenticate(authenticationToken);
        } catch (BadCredentialsException e) {
            // Only bad credentials become an ApiException. Other authentication exceptions, such
            // as one for a disabled account, propagate unchanged.
            throw new ApiException("Неправильные логин или пароль");
        }
        // The token is generated from the request's email, the same value that was just
        // authenticated.
        String token = jwtUtil.generateToken(request.getEmail());

        return new ResponseEntity<>( token, HttpStatus.OK);
    }

    @PutMapping("/Update")
    public ResponseEntity<Void> update(@RequestBody UpdateAccountDTO request) {
        // Only the password field of the body is used. The service decides which account is
        // changed.
        accountsService.updatePassword(request.getPassword());
        return ResponseEntity.ok().build();
    }
}
