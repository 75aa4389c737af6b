/*
 * Checks that a client built with a request initializer holding an API key puts that key on a new
 * URL lookup request, both as the request's key field and as a key=KEY parameter in the URL it
 * builds.
 */
package com.google.api.services.urlshortener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import org.junit.Test;

public class UrlshortenerRequestInitializerTest {

    @Test
    public void aRequestBuiltThroughItCarriesTheKey() throws Exception {
        // Building the request URL makes no network call.
        Urlshortener shortener = new Urlshortener.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setGoogleClientRequestInitializer(new UrlshortenerRequestInitializer("KEY"))
                .setApplicationName("test").build();
        Urlshortener.Url.Get get = shortener.url().get("http://short.example/x");
        // The key field is set by get(), which runs the client's request initializer on the new
        // request before returning it.
        assertEquals("KEY", get.getKey());
        assertTrue(get.buildHttpRequestUrl().build().contains("key=KEY"));
    }
}
