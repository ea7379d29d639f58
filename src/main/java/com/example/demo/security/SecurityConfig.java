/*
 * Sets up stateless token authentication: each request passes through JwtFilter, which signs it in
 * from a bearer token, and the URL rules then let the sign-up, sign-in, download, API-docs and
 * error paths through while demanding authentication everywhere else. Accounts are looked up by
 * email through the UserDetailsService defined here, and passwords are matched with BCrypt.
 * @Secured annotations are switched on for role checks.
 */
package com.example.demo.security;

import com.example.demo.repositories.AccountRepository;
import com.example.demo.security.jwt.JwtFilter;
import com.example.demo.security.jwt.JwtUtil;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableMethodSecurity(securedEnabled = true)
public class SecurityConfig {

    @Bean
    SecurityFilterChain securityFilterChain(HttpSecurity http, JwtUtil jwtUtil,
                                            UserDetailsService userDetailsService) throws Exception {
        // CSRF protection is off and no session is kept, so each request must bring its own token.
        // JwtFilter is made with new rather than as a bean, so Spring Boot does not also register
        // it as a servlet filter. It runs before the username-password filter, so the context is
        // filled before authorization. With no entry point configured, an unauthenticated request
        // to a protected path gets 403, and permitting /error lets error responses through instead
        // of turning them into 403.
        return http
                .csrf(AbstractHttpConfigurer::disable)
                .sessionManagement(s -> s.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(a -> a
                        .requestMatchers("/api/v1/Account/SignUp", "/api/v1/Account/SignIn",
                                "/api/v1/Storage/Download/**", "/v3/api-docs/**", "/swagger-ui/**",
                                "/swagger-ui.html", "/error").permitAll()
                        .anyRequest().authenticated())
                .addFilterBefore(new JwtFilter(jwtUtil, userDetailsService),
                        UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    @Bean
    PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    AuthenticationManager authenticationManager(AuthenticationConfiguration configuration) throws Exception {
        // Spring builds this manager from the UserDetailsService and PasswordEncoder beans defined
        // here.
        return configuration.getAuthenticationManager();
    }

    /**
     * The account's email is its user name and its role its only authority.
     */
    @Bean
    UserDetailsService userDetailsService(AccountRepository accountRepository) {
        // An unknown email throws UsernameNotFoundException, which JwtFilter catches. The role
        // string is used exactly as stored, for example ROLE_USER.
        return email -> accountRepository.findByEmail(email)
                .map(account -> new User(account.getEmail(), account.getPassword(),
                        List.of(new SimpleGrantedAuthority(account.getRole()))))
                .orElseThrow(() -> new UsernameNotFoundException(email));
    }
}
