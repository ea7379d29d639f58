/*
 * End-to-end tests of the account API through MockMvc. They cover sign-up and sign-in, the
 * caller's own account endpoints, access rules, admin account management and the open API docs.
 * Accounts are made with new emails, so tests do not clash over taken emails. Results are checked
 * through HTTP answers and, for the hashed password, through the repository.
 */
package com.example.demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AccountTest extends ApiTest {

    @Test
    void signUpMakesUserWithHashedPasswordDefaultStorageAndRoot() throws Exception {
        String email = newEmail();
        String token = signUp(email);

        // BCrypt hashes begin with $2, so this shows the stored password is hashed.
        assertThat(accountRepository.findByEmail(email).orElseThrow().getPassword()).startsWith("$2");
        // Sign-up uses the default disk size, which here is expected to report 100 MB free.
        call(get("/api/v1/Storage/Info"), token).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 100 MB"));
        // The root is the parentless directory, so its parentId comes back empty.
        call(get("/api/v1/Directory/GetRoot"), token).andExpect(jsonPath("$.parentId").isEmpty());
        // Signing up again with a taken email is refused with 400, whatever the password.
        mvc.perform(post("/api/v1/Account/SignUp").contentType("application/json")
                        .content(json(Map.of("email", email, "password", "other"))))
                .andExpect(status().isBadRequest());
    }

    @Test
    void signInRefusesWrongPasswordOrEmail() throws Exception {
        String email = newEmail();
        signUp(email);

        signIn(email, "wrong").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Неправильные логин или пароль"));
        // An unknown email gets the same 400 as a wrong password.
        signIn(newEmail(), PASSWORD).andExpect(status().isBadRequest());
    }

    @Test
    void meAnswersTheCaller() throws Exception {
        String email = newEmail();
        String token = signUp(email);

        call(get("/api/v1/Account/Me"), token)
                .andExpect(jsonPath("$.email").value(email))
                .andExpect(jsonPath("$.role").value("ROLE_USER"));
    }

    @Test
    void updateChangesTheCallersPassword() throws Exception {
        String email = newEmail();
        String token = signUp(email);

        call(put("/api/v1/Account/Update"), token, Map.of("password", "new")).andExpect(status().isOk());

        // The new password works and the old one no longer does, since only the hash of the new
        // one is stored.
        signIn(email, "new").andExpect(status().isOk());
        signIn(email, PASSWORD).andExpect(status().isBadRequest());
    }

    @Test
    void protectedEndpointsRefuseAnonymousAndAdminEndpointsRefuseUsers() throws Exception {
        // With no token, JwtFilter leaves the request anonymous and the URL rules answer 403.
        mvc.perform(get("/api/v1/Account/Me")).andExpect(status().isForbidden());
        // A malformed token makes JwtUtil throw, JwtFilter catches it, and the answer is the same
        // 403 as with no token.
        mvc.perform(get("/api/v1/Account/Me").header("Authorization", "Bearer broken")).andExpect(status().isForbidden());
        String token = user();
        // A user's token passes the URL rules but is refused on an admin endpoint, even for its
        // own id.
        call(get("/api/v1/Admin/Account/" + accountId(token)), token).andExpect(status().isForbidden());
    }

    @Test
    void adminGetsAccountById() throws Exception {
        String admin = admin();
        String email = newEmail();
        long id = accountId(signUp(email));

        call(get("/api/v1/Admin/Account/" + id), admin).andExpect(jsonPath("$.email").value(email));
        // No account has this id, so getById throws ApiException and the expected answer is 400.
        call(get("/api/v1/Admin/Account/" + Long.MAX_VALUE), admin).andExpect(status().isBadRequest());
    }

    @Test
    void adminCreatesAccountWithRoleAndDiskSize() throws Exception {
        String admin = admin();
        String email = newEmail();

        call(post("/api/v1/Admin/Account"), admin,
                Map.of("email", email, "password", "pw", "diskSize", 5, "admin", true)).andExpect(status().isOk());

        // The sign-in answer body is the token itself.
        String token = signIn(email, "pw").andReturn().getResponse().getContentAsString();
        call(get("/api/v1/Account/Me"), token).andExpect(jsonPath("$.role").value("ROLE_ADMIN"));
        // A diskSize of 5 sets the storage's free space to 5 MB.
        call(get("/api/v1/Storage/Info"), token).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 5 MB"));
        call(get("/api/v1/Directory/GetRoot"), token).andExpect(status().isOk());
    }

    @Test
    void adminEditsEmailPasswordRoleAndDiskSizeLessWhatFilesTake() throws Exception {
        String admin = admin();
        String edited = admin();
        long id = accountId(edited);
        long file = file(edited, rootId(edited), "a.bin", false);
        // Ten bytes round up to 1 MB through sizeInMB.
        upload("/api/v1/Storage/Upload/" + file, edited, new byte[10]).andExpect(status().isOk());
        String email = newEmail();

        call(put("/api/v1/Admin/Account/" + id), admin,
                Map.of("email", email, "password", "pw", "diskSize", 7, "admin", false)).andExpect(status().isOk());

        call(get("/api/v1/Admin/Account/" + id), admin).andExpect(jsonPath("$.role").value("ROLE_USER"));
        signIn(email, "pw").andExpect(status().isOk());
        // The new 7 MB less the 1 MB the uploaded file takes leaves 6 MB.
        call(get("/api/v1/Admin/Storage/Info/" + id), admin)
                .andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 6 MB"));
    }

    @Test
    void apiDocsAreOpen() throws Exception {
        mvc.perform(get("/v3/api-docs/api")).andExpect(status().isOk())
                .andExpect(jsonPath("$.components.securitySchemes.jwtBearer.scheme").value("bearer"))
                .andExpect(content().string(containsString("/api/v1/Account/SignIn")));
        mvc.perform(get("/swagger-ui/index.html")).andExpect(status().isOk());
    }
}
