/*
 * Covers file records, the storage endpoints for their content, and the per-account quota, for
 * owners and for admins. Records are made through ApiTest.file, and content goes up as a multipart
 * PUT to Storage/Upload. Results are checked three ways: through the API, in the file repository,
 * and on disk at the path the record stores. The quota is read back from the Storage/Info message
 * as whole megabytes, and a fresh account with nothing stored shows 100 MB free. An upload needs
 * the record to exist first, and a download needs content to have been uploaded.
 */
package com.example.demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.example.demo.repositories.FileRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FileTest extends ApiTest {
    private static final String FILES = "/api/v1/Files/";
    /**
     * 3 × 512 × 1024 = 1,572,864 bytes, one and a half MiB. It falls between two whole megabytes,
     * so the rounding of the charge shows.
     */
    private static final byte[] MB_AND_A_HALF = new byte[3 * 512 * 1024];

    @Autowired
    private FileRepository fileRepository;

    private void expectFree(String token, int megabytes) throws Exception {
        // Compares the full message text, so the figure must be the exact whole number of
        // megabytes left.
        call(get("/api/v1/Storage/Info"), token)
                .andExpect(jsonPath("$.freeSpaceMsg").value("Осталось " + megabytes + " MB"));
    }

    private Path stored(long id) {
        // Reads the on-disk location straight from the record. Call it before deletion, since
        // orElseThrow fails once the record is gone.
        return Path.of(fileRepository.findById(id).orElseThrow().getActualFilePath());
    }

    @Test
    void createMakesPrivateFileInTheCallersDirectoryOnly() throws Exception {
        String token = user();
        long id = file(token, rootId(token), "a.txt", false);

        // The request flag is "shared", but the response reports the opposite as isPrivate, so
        // shared=false answers isPrivate true.
        call(get(FILES + id).param("password", PASSWORD), token)
                .andExpect(jsonPath("$.fileName").value("a.txt"))
                .andExpect(jsonPath("$.isPrivate").value(true));
        // Another account creating a file in this account's root is refused, even though the body
        // is otherwise valid.
        call(post("/api/v1/Files"), user(), Map.of("name", "b", "directoryId", rootId(token),
                "password", PASSWORD, "shared", true)).andExpect(status().isBadRequest());
    }

    @Test
    void getByIdOpensPrivateFileWithItsPasswordAndSharedWithAny() throws Exception {
        String token = user();
        long root = rootId(token);
        long hidden = file(token, root, "hidden", false);
        long open = file(token, root, "open", true);
        String other = user();

        call(get(FILES + hidden).param("password", "wrong"), token).andExpect(status().isBadRequest());
        // For its owner, a private file refuses both a wrong and a missing password, yet the right
        // password opens it for any other account.
        call(get(FILES + hidden), token).andExpect(status().isBadRequest());
        call(get(FILES + hidden).param("password", PASSWORD), other).andExpect(status().isOk());
        // A shared file ignores the password given.
        call(get(FILES + open).param("password", "any"), other).andExpect(jsonPath("$.isPrivate").value(false));
    }

    @Test
    void getByDirectoryListsTheFiles() throws Exception {
        String token = user();
        long root = rootId(token);
        file(token, root, "one", true);
        file(token, root, "two", true);

        call(get(FILES + "GetByDirectory/" + root), token).andExpect(jsonPath("$.length()").value(2));
        // Listing another account's directory is refused even though its files are shared.
        call(get(FILES + "GetByDirectory/" + root), user()).andExpect(status().isBadRequest());
    }

    @Test
    void updateRenamesMovesAndShares() throws Exception {
        String token = user();
        long root = rootId(token);
        // The status is not checked here. The $[0] in the next listing relies on this directory
        // being the only one under the fresh root.
        call(post("/api/v1/Directory"), token, Map.of("name", "dir", "parentId", root));
        long dir = id(call(get("/api/v1/Directory/GetByDirectory/" + root), token), "$[0].id");
        long id = file(token, root, "old", false);

        call(put(FILES + id), token, Map.of("name", "new", "directoryId", dir, "password", "p2", "shared", true))
                .andExpect(status().isOk());

        // The listing shows every changed field, including the new password as "p2".
        call(get(FILES + "GetByDirectory/" + dir), token)
                .andExpect(jsonPath("$[0].fileName").value("new"))
                .andExpect(jsonPath("$[0].password").value("p2"))
                .andExpect(jsonPath("$[0].isPrivate").value(false));
    }

    @Test
    void deleteRemovesRecordAndContentAndGivesSpaceBack() throws Exception {
        String token = user();
        long id = file(token, rootId(token), "a.bin", false);
        upload("/api/v1/Storage/Upload/" + id, token, MB_AND_A_HALF).andExpect(status().isOk());
        Path stored = stored(id);

        call(delete(FILES + id), token).andExpect(status().isOk());

        assertThat(fileRepository.findById(id)).isEmpty();
        assertThat(stored).doesNotExist();
        // Free space back at 100 shows that the 2 MB charged for the upload was returned.
        expectFree(token, 100);
    }

    @Test
    void uploadStoresContentAndChargesRoundedUpAndReplaces() throws Exception {
        String token = user();
        long id = file(token, rootId(token), "a.bin", false);

        upload("/api/v1/Storage/Upload/" + id, token, MB_AND_A_HALF).andExpect(status().isOk());
        // 1,572,864 bytes are charged as 2 MB, so 100 − 2 = 98, because the charge rounds up to
        // whole megabytes.
        expectFree(token, 98);
        // The stored file carries the record's name "a.bin", not the "any" sent as the part's
        // filename.
        assertThat(stored(id).getFileName().toString()).isEqualTo("a.bin");
        assertThat(Files.size(stored(id))).isEqualTo(MB_AND_A_HALF.length);

        upload("/api/v1/Storage/Upload/" + id, token, new byte[10]).andExpect(status().isOk());
        // The 10-byte upload replaces the earlier content. Its 1 MB, rounded up from 10 bytes,
        // takes the place of the 2 MB, so free space is 99 and not 97.
        expectFree(token, 99);
        call(get(FILES + id).param("password", PASSWORD), token).andExpect(jsonPath("$.size").value(10));
    }

    @Test
    void uploadLargerThanTheFreeSpaceIsRefused() throws Exception {
        String email = newEmail();
        // Admin account creation is how diskSize is set here. Neither this call nor the sign-in
        // below checks its status.
        call(post("/api/v1/Admin/Account"), admin(),
                Map.of("email", email, "password", PASSWORD, "diskSize", 1, "admin", false));
        String token = signIn(email, PASSWORD).andReturn().getResponse().getContentAsString();
        long id = file(token, rootId(token), "a.bin", false);

        upload("/api/v1/Storage/Upload/" + id, token, MB_AND_A_HALF).andExpect(status().isBadRequest());
        // With a 1 MB quota the 2 MB charge cannot fit, and the refusal leaves the free figure at
        // 1.
        expectFree(token, 1);
    }

    @Test
    void downloadAnswersContentWithoutTokenBehindThePassword() throws Exception {
        String token = user();
        long id = file(token, rootId(token), "note.txt", false);
        // mvc.perform is used instead of call(), so no Authorization header is sent. Before any
        // upload there is no content, and the request is refused.
        mvc.perform(get("/api/v1/Storage/Download/" + id).param("password", PASSWORD))
                .andExpect(status().isBadRequest());
        upload("/api/v1/Storage/Upload/" + id, token, "hello".getBytes()).andExpect(status().isOk());

        mvc.perform(get("/api/v1/Storage/Download/" + id).param("password", PASSWORD))
                .andExpect(content().string("hello"))
                .andExpect(content().contentType("text/plain"))
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"note.txt\""));
        mvc.perform(get("/api/v1/Storage/Download/" + id).param("password", "wrong"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void adminWorksOnAnyFileWithoutPassword() throws Exception {
        String admin = admin();
        String token = user();
        long root = rootId(token);
        call(post("/api/v1/Admin/Files"), admin,
                Map.of("name", "f", "directoryId", root, "password", PASSWORD, "shared", false));
        // $[0] is enough because the owner's root held nothing before.
        long id = id(call(get("/api/v1/Admin/Files/GetByDirectory/" + root), admin), "$[0].id");

        // The admin calls carry no password, and their statuses go unchecked; the get that follows
        // verifies the rename.
        call(put("/api/v1/Admin/Files/" + id), admin,
                Map.of("name", "g", "directoryId", root, "password", PASSWORD, "shared", false));
        call(get("/api/v1/Admin/Files/" + id), admin).andExpect(jsonPath("$.fileName").value("g"));
        call(delete("/api/v1/Admin/Files/" + id), admin).andExpect(status().isOk());
        call(get(FILES + "GetByDirectory/" + root), token).andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void adminUploadChargesTheOwnerAndAdminDownloadNeedsNoPassword() throws Exception {
        String admin = admin();
        String token = user();
        long id = file(token, rootId(token), "a.bin", false);

        upload("/api/v1/Admin/Storage/Upload/" + id, admin, MB_AND_A_HALF).andExpect(status().isOk());

        // The upload went through the admin endpoint, yet the 2 MB is charged to the file's owner.
        expectFree(token, 98);
        call(get("/api/v1/Admin/Storage/Download/" + id), admin).andExpect(content().bytes(MB_AND_A_HALF));
    }

    @Test
    void adminDeleteAccountRemovesEverything() throws Exception {
        String admin = admin();
        String email = newEmail();
        String token = signUp(email);
        long userId = accountId(token);
        long root = rootId(token);
        call(post("/api/v1/Directory"), token, Map.of("name", "dir", "parentId", root));
        long dir = id(call(get("/api/v1/Directory/GetByDirectory/" + root), token), "$[0].id");
        long id = file(token, dir, "a.bin", false);
        upload("/api/v1/Storage/Upload/" + id, token, new byte[10]).andExpect(status().isOk());
        Path stored = stored(id);

        // Deleting the account through the admin endpoint must reach every part: the account row,
        // the file record under a nested directory, the stored content and the directory itself.
        call(delete("/api/v1/Admin/Account/" + userId), admin).andExpect(status().isOk());

        assertThat(accountRepository.findByEmail(email)).isEmpty();
        assertThat(fileRepository.findById(id)).isEmpty();
        assertThat(stored).doesNotExist();
        call(get("/api/v1/Admin/Directory/" + dir), admin).andExpect(status().isBadRequest());
        // Storage info for the deleted account id is refused, as for any missing account.
        call(get("/api/v1/Admin/Storage/Info/" + userId), admin).andExpect(status().isBadRequest());
    }
}
