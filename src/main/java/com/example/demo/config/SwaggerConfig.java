/*
 * Describes the HTTP API for the OpenAPI documentation that springdoc generates. It declares a
 * bearer-token security scheme named jwtBearer and applies it to every operation by default. It
 * lists a single local server entry and builds a spec group limited to paths under /api.
 */
package com.example.demo.config;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.annotations.servers.Server;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;

/**
 * The scheme name here must match the name in the security requirement below. The token is sent in
 * the Authorization header as a bearer JWT.
 */
@SecurityScheme(
        name = "jwtBearer",
        description = "Аутентификация по jwt токену",
        scheme = "bearer",
        type = SecuritySchemeType.HTTP,
        bearerFormat = "JWT",
        in = SecuritySchemeIn.HEADER,
        paramName = HttpHeaders.AUTHORIZATION
)
@OpenAPIDefinition(
        info =
        @Info(title = "I/O API",
                version = "1.0",
                description = "API"),
        servers = {
                @Server(description = "Локальная машина", url = "http://localhost:8080")
        },
        security = @SecurityRequirement(name = "jwtBearer")
)
@Configuration
public class SwaggerConfig {
    @Bean
    GroupedOpenApi api() {
        return GroupedOpenApi.builder()
                .group("api")
                .pathsToMatch("/api/**")
                .build();
    }
}
