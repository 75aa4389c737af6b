package com.google.api.services.urlshortener;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * <p>
 * This class implements an initializer for {@link UrlshortenerRequest} that sets up custom application
 * properties.
 * </p>
 *
 */
public class UrlshortenerRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

  /** Initializes the Urlshortener request initializer with the default parameters. */
  public UrlshortenerRequestInitializer() {
    super();
  }

  /**
   * Initializes the Urlshortener request initializer with the specified key parameter.
   *
   * @param key API key or {@code null} to leave it unspecified
   */
  public UrlshortenerRequestInitializer(String key) {
    super(key);
  }

  /**
   * Initializes the Urlshortener request initializer with the specified key and user IP parameters.
   *
   * @param key API key or {@code null} to leave it unspecified
   * @param userIp user IP or {@code null} to leave it unspecified
   */
  public UrlshortenerRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  /**
   * Final, so the common setup always runs. Subclasses customise through
   * initializeUrlshortenerRequest instead.
   */
  @Override
  public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request)
      throws IOException {
    // Applies the key and user IP before the Urlshortener hook runs. The cast below throws
    // ClassCastException for any request that is not a UrlshortenerRequest.
    super.initializeJsonRequest(request);
    initializeUrlshortenerRequest((UrlshortenerRequest<?>) request);
  }

  /**
   * Initializes Urlshortener request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(AbstractGoogleJsonClientRequest)}.
   * </p>
   */
  protected void initializeUrlshortenerRequest(UrlshortenerRequest<?> request) {
  }
}
