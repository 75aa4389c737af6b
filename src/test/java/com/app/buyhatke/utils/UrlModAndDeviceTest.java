/*
 * Checks two helpers with fixed inputs. UrlMod.getUrlForApp rewrites known store links and leaves
 * other links as they are. AppController.getDeviceName builds a name from the manufacturer and
 * model set through ShadowBuild.
 */
package com.app.buyhatke.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UrlModAndDeviceTest {

    @Test
    public void sharedStoreUrlsAreRewrittenForTheApp() {
        assertEquals("http://m.snapdeal.com/product/1?viewinapp=0",
                UrlMod.getUrlForApp("http://m.snapdeal.com/product/1?viewinapp=1"));
        assertEquals("https://compare.example/myntra/products-dealsshirts?id=4",
                UrlMod.getUrlForApp("http://www.myntra.com/mailers/shirts?id=4"));
        assertEquals("http://m.shopclues.com/mphone.html",
                UrlMod.getUrlForApp("http://www.shopclues.com/wwwphone.html"));
        // An https link that already has viewinapp=1 comes back unchanged, unlike the http link in
        // the first case, which is switched to viewinapp=0.
        assertEquals("https://m.snapdeal.com/p?viewinapp=1", UrlMod.getUrlForApp("https://m.snapdeal.com/p?viewinapp=1"));
    }

    @Test
    public void deviceNameDropsTheManufacturerWhenTheModelStartsWithIt() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme 5");
        // The model "acme 5" starts with the manufacturer "acme", so only the capitalised model is
        // used. "Phone X" does not, so the capitalised manufacturer is put in front of it.
        assertEquals("Acme 5", app.getDeviceName());
        ShadowBuild.setModel("Phone X");
        assertEquals("Acme Phone X", app.getDeviceName());
    }
}
