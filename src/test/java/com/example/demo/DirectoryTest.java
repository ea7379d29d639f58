/*
 * Exercises the directory endpoints for ordinary accounts and for admins; each test starts from
 * fresh accounts and their root directories. Ids of new directories come from create, which posts
 * and then finds the entry by name in the parent's listing. Refusals are all expected as 400,
 * whether the directory is missing or belongs to another account. Admin tests act on another
 * account's tree by id through the /Admin prefix and check the result from the owner's side.
 */
package com.example.demo;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DirectoryTest extends ApiTest {
    private static final String DIRS = "/api/v1/Directory";
    private static final String ADMIN_DIRS = "/api/v1/Admin/Directory";

    /**
     * Makes the directory through the API and returns its id.
     */
    private long create(String token, String name, long parentId) throws Exception {
        call(post(DIRS), token, Map.of("name", name, "parentId", parentId)).andExpect(status().isOk());
        return id(call(get(DIRS + "/GetByDirectory/" + parentId), token), "$[?(@.name == '" + name + "')].id");
    }

    @Test
    void getRootAnswersTheCallersRoot() throws Exception {
        // A newly signed-up account already has a root named "root" with an empty parentId, with
        // no create call needed.
        call(get(DIRS + "/GetRoot"), user())
                .andExpect(jsonPath("$.name").value("root"))
                .andExpect(jsonPath("$.parentId").isEmpty());
    }

    @Test
    void createPutsDirectoryUnderParentAndGetByIdAnswersIt() throws Exception {
        String token = user();
        long root = rootId(token);
        long docs = create(token, "docs", root);

        call(get(DIRS + "/" + docs), token)
                .andExpect(jsonPath("$.name").value("docs"))
                .andExpect(jsonPath("$.parentId").value(root));
    }

    @Test
    void getByDirectoryListsSubdirectories() throws Exception {
        String token = user();
        long root = rootId(token);
        // The fresh root starts with no subdirectories, so the count after two creates is exactly
        // 2.
        call(get(DIRS + "/GetByDirectory/" + root), token).andExpect(jsonPath("$.length()").value(0));

        create(token, "a", root);
        create(token, "b", root);

        call(get(DIRS + "/GetByDirectory/" + root), token).andExpect(jsonPath("$.length()").value(2));
    }

    @Test
    void updateRenamesAndMoves() throws Exception {
        String token = user();
        long root = rootId(token);
        long target = create(token, "target", root);
        long dir = create(token, "old", root);

        // One PUT both renames and reparents, and the body always carries both fields.
        call(put(DIRS + "/" + dir), token, Map.of("name", "new", "parentId", target)).andExpect(status().isOk());

        call(get(DIRS + "/" + dir), token)
                .andExpect(jsonPath("$.name").value("new"))
                .andExpect(jsonPath("$.parentId").value(target));
    }

    @Test
    void deleteRemovesSubtree() throws Exception {
        String token = user();
        long root = rootId(token);
        long top = create(token, "top", root);
        long inner = create(token, "inner", top);

        // Only the top directory is deleted. The 400 for the inner one afterwards shows that the
        // removal reached the whole subtree.
        call(delete(DIRS + "/" + top), token).andExpect(status().isOk());

        call(get(DIRS + "/" + inner), token).andExpect(status().isBadRequest());
        call(get(DIRS + "/GetByDirectory/" + root), token).andExpect(jsonPath("$.length()").value(0));
    }

    @Test
    void anotherAccountsDirectoryIsRefused() throws Exception {
        String owner = user();
        long dir = create(owner, "mine", rootId(owner));
        String other = user();

        call(get(DIRS + "/" + dir), other).andExpect(status().isBadRequest());
        call(get(DIRS + "/GetByDirectory/" + dir), other).andExpect(status().isBadRequest());
        call(post(DIRS), other, Map.of("name", "x", "parentId", dir)).andExpect(status().isBadRequest());
        // The other account's own root is the target parent here, so only the moved directory is
        // foreign and the refusal is about it.
        call(put(DIRS + "/" + dir), other, Map.of("name", "x", "parentId", rootId(other))).andExpect(status().isBadRequest());
        call(delete(DIRS + "/" + dir), other).andExpect(status().isBadRequest());
        // Reading as the owner after all five refused calls shows that the refused delete left the
        // directory in place.
        call(get(DIRS + "/" + dir), owner).andExpect(status().isOk());
    }

    @Test
    void adminWorksOnAnyAccountsDirectories() throws Exception {
        String admin = admin();
        String owner = user();
        long root = rootId(owner);

        call(get(ADMIN_DIRS + "/GetRoot/" + accountId(owner)), admin).andExpect(jsonPath("$.id").value(root));
        call(post(ADMIN_DIRS), admin, Map.of("name", "made", "parentId", root)).andExpect(status().isOk());
        // $[0] is enough because the owner's root was empty before the admin's create.
        long made = id(call(get(ADMIN_DIRS + "/GetByDirectory/" + root), admin), "$[0].id");
        // The owner can read the directory the admin made, so it belongs to the parent's owner and
        // not to the admin.
        call(get(DIRS + "/" + made), owner).andExpect(jsonPath("$.name").value("made"));

        call(put(ADMIN_DIRS + "/" + made), admin, Map.of("name", "renamed", "parentId", root)).andExpect(status().isOk());
        call(get(ADMIN_DIRS + "/" + made), admin).andExpect(jsonPath("$.name").value("renamed"));
        call(delete(ADMIN_DIRS + "/" + made), admin).andExpect(status().isOk());
        call(get(DIRS + "/" + made), owner).andExpect(status().isBadRequest());
    }

    @Test
    void adminMoveGivesDirectoryToTheParentsOwner() throws Exception {
        String admin = admin();
        String from = user();
        String to = user();
        long dir = create(from, "dir", rootId(from));
        long inner = create(from, "inner", dir);

        // A move under the other account's root hands over the directory and its subtree. inner
        // becomes readable by the new owner, and dir is refused to the old one.
        call(put(ADMIN_DIRS + "/" + dir), admin, Map.of("name", "dir", "parentId", rootId(to))).andExpect(status().isOk());

        call(get(DIRS + "/" + inner), to).andExpect(status().isOk());
        call(get(DIRS + "/" + dir), from).andExpect(status().isBadRequest());
    }
}
