/*
 * Shared base for the API tests: it signs accounts up and in over MockMvc, sends each caller's
 * token as a Bearer header, and reads ids out of JSON responses with JsonPath. Subclasses follow a
 * fixed order: first a token from user() or admin(), then rootId for the starting directory, then
 * file or a directory helper to make records whose ids later calls use. All test classes share one
 * MockMvc, the account repository and the upload directory set in the properties below.
 */
package com.example.demo;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.example.demo.models.Account;
import com.example.demo.repositories.AccountRepository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Boots the application against the project's PostgreSQL database; every test makes accounts of
 * its own with fresh emails, so data left by an earlier run does not matter.
 */
@SpringBootTest(properties = "storage.upload-dir=target/test-uploads")
@AutoConfigureMockMvc
abstract class ApiTest {
    /**
     * Every account and every file these helpers make uses this one password, so tests can open
     * private files and sign in again without passing it around.
     */
    protected static final String PASSWORD = "secret";

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected AccountRepository accountRepository;
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * A random UUID as the local part makes each call's address unique, so sign-up never meets an
     * existing email.
     */
    protected static String newEmail() {
        return UUID.randomUUID() + "@test.ru";
    }

    /**
     * Signs up an account with the given email and returns its token.
     */
    protected String signUp(String email) throws Exception {
        // Sign-up must answer 201 before the sign-in runs. The whole sign-in body is then taken as
        // the token string, which call() puts after "Bearer ".
        mvc.perform(post("/api/v1/Account/SignUp").contentType(MediaType.APPLICATION_JSON)
                        .content(json(Map.of("email", email, "password", PASSWORD))))
                .andExpect(status().isCreated());
        return signIn(email, PASSWORD).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Returns the raw result without checking status, so tests can also send wrong credentials and
     * assert the refusal.
     */
    protected ResultActions signIn(String email, String password) throws Exception {
        return mvc.perform(post("/api/v1/Account/SignIn").contentType(MediaType.APPLICATION_JSON)
                .content(json(Map.of("email", email, "password", password))));
    }

    protected String user() throws Exception {
        return signUp(newEmail());
    }

    /**
     * An account made admin as the README says: signed up, then its role changed in the database.
     */
    protected String admin() throws Exception {
        String email = newEmail();
        String token = signUp(email);
        // The token was taken before the role change, and the admin tests pass it unchanged to the
        // admin endpoints.
        Account account = accountRepository.findByEmail(email).orElseThrow();
        account.setRole("ROLE_ADMIN");
        accountRepository.save(account);
        return token;
    }

    protected ResultActions call(MockHttpServletRequestBuilder request, String token) throws Exception {
        return mvc.perform(request.header(HttpHeaders.AUTHORIZATION, "Bearer " + token));
    }

    /**
     * Map.of refuses null keys and values, so bodies built with it cannot carry null fields.
     */
    protected ResultActions call(MockHttpServletRequestBuilder request, String token, Object body) throws Exception {
        return call(request.contentType(MediaType.APPLICATION_JSON).content(json(body)), token);
    }

    /**
     * The number at path; where a filter in the path yields a list, its first element.
     */
    protected long id(ResultActions result, String path) throws Exception {
        // A filter such as $[?(@.name == 'x')] makes JsonPath return a list, while $.id returns
        // the number itself; both end up as a long. An empty list makes get(0) throw, so a lookup
        // for an absent name fails the test at this point.
        Object value = JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
        return ((Number) (value instanceof List<?> list ? list.get(0) : value)).longValue();
    }

    protected long accountId(String token) throws Exception {
        return id(call(get("/api/v1/Account/Me"), token), "$.id");
    }

    protected long rootId(String token) throws Exception {
        return id(call(get("/api/v1/Directory/GetRoot"), token), "$.id");
    }

    /**
     * Makes a file record through the API and returns its id.
     */
    protected long file(String token, long directoryId, String name, boolean shared) throws Exception {
        // The creation response body is not used. The id is found afterwards by listing the
        // directory and matching fileName. The name goes inside single quotes in the filter, so it
        // must not contain one, and when names repeat the first match wins.
        call(post("/api/v1/Files"), token,
                Map.of("name", name, "directoryId", directoryId, "password", PASSWORD, "shared", shared))
                .andExpect(status().isOk());
        return id(call(get("/api/v1/Files/GetByDirectory/" + directoryId), token),
                "$[?(@.fileName == '" + name + "')].id");
    }

    protected ResultActions upload(String url, String token, byte[] content) throws Exception {
        // The part must be named "file". Its original filename "any" and its null content type do
        // not decide the stored name: FileTest expects stored content to carry the record's name.
        return call(multipart(HttpMethod.PUT, url).file(new MockMultipartFile("file", "any", null, content)), token);
    }

    protected String json(Object body) throws Exception {
        return objectMapper.writeValueAsString(body);
    }
}
