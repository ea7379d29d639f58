/*
 * Runs once per request ahead of authorization. A bearer token is read for its email through
 * JwtUtil, the account is reloaded through the UserDetailsService, and the resulting user goes
 * into the security context for later checks. Whether a request is refused is left to the URL
 * rules in SecurityConfig.
 */
package com.example.demo.security.jwt;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Signs in a request that carries "Authorization: Bearer <token>"; a request without a valid
 * token goes on unauthenticated.
 */
@RequiredArgsConstructor
public class JwtFilter extends OncePerRequestFilter {
    private static final String PREFIX = "Bearer ";

    private final JwtUtil jwtUtil;
    private final UserDetailsService userDetailsService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain chain) throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        // The prefix match is case-sensitive and needs the space; any other scheme is ignored.
        if (header != null && header.startsWith(PREFIX)) {
            try {
                // Authorities come from the stored role on every request, not from the token, so a
                // role change or a deleted account takes effect on the next call.
                UserDetails user = userDetailsService.loadUserByUsername(
                        jwtUtil.getEmail(header.substring(PREFIX.length())));
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
            } catch (JwtException | UsernameNotFoundException e) {
                SecurityContextHolder.clearContext();
            }
        }
        chain.doFilter(request, response);
    }
}
