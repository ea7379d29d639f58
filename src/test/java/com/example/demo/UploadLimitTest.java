/*
 * Checks that an upload above spring.servlet.multipart.max-file-size, set here to 1KB, is answered
 * with 400. Setup still runs through the inherited MockMvc helpers. Only the oversized upload goes
 * over HTTP through TestRestTemplate, carrying the same Bearer token.
 */
package com.example.demo;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The multipart limit is applied by the servlet container, so this test goes through a real port.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "storage.upload-dir=target/test-uploads", "spring.servlet.multipart.max-file-size=1KB"})
class UploadLimitTest extends ApiTest {
    @Autowired
    private TestRestTemplate rest;

    @Test
    void uploadOverTheMultipartLimitAnswers400() throws Exception {
        String token = user();
        long id = file(token, rootId(token), "a.bin", false);
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // 2048 bytes is twice the 1KB limit. ByteArrayResource has no filename by default, and
        // without one the part is not written as a file upload, so getFilename is overridden.
        body.add("file", new ByteArrayResource(new byte[2048]) {
            @Override
            public String getFilename() {
                return "a.bin";
            }
        });

        // TestRestTemplate resolves the relative URL against the random port.
        ResponseEntity<String> response = rest.exchange("/api/v1/Storage/Upload/" + id, HttpMethod.PUT,
                new HttpEntity<>(body, headers), String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }
}
