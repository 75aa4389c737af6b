/*
 * Exercises BackendStandIn over real HTTP: each test starts a fresh server on a free port, calls
 * its endpoints through HttpURLConnection and parses the JSON bodies with Gson. The tests check
 * search matching, ordering and price ranges, that registration hands out distinct credentials,
 * that alerts are scoped to the app credentials that set them and are gone once cancelled, and
 * that the navigation endpoint answers with a redirect. Starting a new server before each test and
 * stopping it after keeps ids and alerts from one test out of the next.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class BackendStandInTest {

    private BackendStandIn server;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port, so every request URL must be built from
        // getBaseUrl rather than a fixed port.
        server = BackendStandIn.start(0);
    }

    @After
    public void stop() {
        // Stopping after each test frees the port and drops whatever ids and alerts the test
        // created.
        server.stop();
    }

    @Test
    public void searchKeepsMatchingProductsCheapestFirstWithTheirPriceRange() throws IOException {
        // The query's case differs from the product names ("NOVA x2" against "Nova X2"), so
        // finding five results also shows that matching ignores case.
        JsonArray results = JsonParser.parseString(get("/searchEngine2.php?searchQuery=NOVA%20x2&platform=android")).getAsJsonArray();
        assertEquals(5, results.size());
        // Starting from 0 also requires the first price to be non-negative before each later price
        // must be at least the one before it.
        double previous = 0;
        double cheapest = results.get(0).getAsJsonObject().get("price").getAsDouble();
        double dearest = results.get(4).getAsJsonObject().get("price").getAsDouble();
        for (JsonElement e : results) {
            JsonObject r = e.getAsJsonObject();
            assertTrue(r.get("prod").getAsString().startsWith("Nova X2"));
            assertTrue(r.get("price").getAsDouble() >= previous);
            previous = r.get("price").getAsDouble();
            // Every row carries the range of the whole result set, which the sorted list puts at
            // its first and last rows.
            assertEquals(cheapest, r.get("rangeMin").getAsDouble(), 0);
            assertEquals(dearest, r.get("rangeMax").getAsDouble(), 0);
            // Result links must be rooted at the server's own base URL.
            assertTrue(r.get("link").getAsString().startsWith(server.getBaseUrl() + "/"));
        }
        // A query with no match gets an empty JSON array, not an error status.
        assertEquals("[]", get("/searchEngine2.php?searchQuery=teapot"));
    }

    @Test
    public void registerAppIssuesFreshIdsOnEachCall() throws IOException {
        JsonObject first = JsonParser.parseString(get("/application/registerApp.php?platform=android")).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject second = JsonParser.parseString(get("/application/registerApp.php?platform=android")).getAsJsonArray().get(0).getAsJsonObject();
        // Two identical calls must still differ in both app_id and app_auth; JsonElement equality
        // compares values, not instances.
        assertNotEquals(first.get("app_id"), second.get("app_id"));
        assertNotEquals(first.get("app_auth"), second.get("app_auth"));
    }

    @Test
    public void anAlertSetOnAProductIsListedWithItsPriceChangeUntilCancelled() throws IOException {
        String url = URLEncoder.encode("https://shop.example/p/63/pulse-headphones.html", StandardCharsets.UTF_8);
        // A URL that matches no product gets "0"; the encoded URL of a known product page gets
        // "1".
        assertEquals("0", get("/application/setAlert.php?app_id=7&app_auth=a&platform=android&url=https%3A%2F%2Fshop.example%2Fnone.html"));
        assertEquals("1", get("/application/setAlert.php?app_id=7&app_auth=a&platform=android&url=" + url));

        JsonArray alerts = JsonParser.parseString(get("/application/currentStatus.php?app_id=7&app_auth=a&platform=android")).getAsJsonArray();
        assertEquals(1, alerts.size());
        JsonObject alert = alerts.get(0).getAsJsonObject();
        assertEquals("Pulse Wireless Headphones", alert.get("prod").getAsString());
        assertEquals("63", alert.get("position").getAsString());
        assertEquals(3499, alert.get("cur_price").getAsDouble(), 0);
        assertEquals(3799, alert.get("price_added").getAsDouble(), 0);
        // Another app_id and app_auth pair sees none of the alerts set by the first pair.
        assertEquals("[]", get("/application/currentStatus.php?app_id=8&app_auth=b&platform=android"));

        // Cancelling needs only the alert_id taken from the status list, not the app credentials.
        assertEquals("1", get("/application/cancelAlert.php?alert_id=" + alert.get("alert_id").getAsLong()));
        assertEquals("[]", get("/application/currentStatus.php?app_id=7&app_auth=a&platform=android"));
    }

    @Test
    public void navigationRedirectsToTheLink() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/Navigation/?link=" + server.getBaseUrl() + "/p/2/aero-15.html&source=app_search_7").openConnection();
        // With redirect following off, the test reads the 302 and its Location header instead of
        // the target page.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // Location is the link parameter unchanged; the source parameter does not appear in it.
        assertEquals(server.getBaseUrl() + "/p/2/aero-15.html", c.getHeaderField("Location"));
    }

    /**
     * Reads the whole body as UTF-8; getInputStream throws IOException on an error status, so any
     * failed request fails the calling test.
     */
    private String get(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + pathAndQuery).openConnection();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
