/*
 * Calls the app's data managers and caches directly against the test server, without any screen.
 * Each test sets up the server and cache state it needs through the AppTest helpers or through
 * preferences. It then checks three things: what each call returns, what it leaves in the app's
 * static lists and caches, and what the server recorded. Setting server.disabled or calling
 * server.stop exercises the fallback to cached data.
 */
package com.ixravel.appandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.ixravel.appandroid.data.CacheMessageOffice;
import com.ixravel.appandroid.data.CacheOffice;
import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.DataManagerProcesso;
import com.ixravel.appandroid.data.DataManagerToken;
import com.ixravel.appandroid.data.ImageOfficeInfo;
import com.ixravel.appandroid.util.ResponseChecker;
import com.ixravel.model.MessageOffice;
import com.ixravel.model.NumeroProcesso;
import com.ixravel.model.app.OfficeInfo;
import com.ixravel.model.app.PrefProc;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.net.BlobUrls;
import officeserver.OfficeServer;

/** Office info and images, case data, message data and token data against the stand-in. */
public class DataManagersTest extends AppTest {

    @Test
    public void officeInfoFromServerElseCacheAndUserDataSent() {
        // Registers the user so the office info call carries user data, which the server records
        // as lastDevice.
        registeredUser();
        assertEquals("Silva & Souza Advogados", DataManagerOffice.getOfficeInfoOrCache(app).officeTitle);
        assertEquals("Ana Souza", server.devices.get(UID).lastDevice.nome);
        assertEquals("Silva & Souza Advogados", CacheOffice.readCache(app).officeTitle);

        // The server's result was cached; replacing that cache and disabling the server shows the
        // fallback returns whatever the cache holds.
        OfficeInfo cached = new OfficeInfo();
        cached.officeTitle = "Em cache";
        CacheOffice.saveCache(app, cached);
        server.disabled = true;
        assertEquals("Em cache", DataManagerOffice.getOfficeInfoOrCache(app).officeTitle);

        server.disabled = false;
        assertTrue(DataManagerOffice.sendUserdata(app, "Bia Lima", "bia@mail.example", "11912345678"));
        OfficeServer.DeviceState device = server.devices.get(UID);
        assertEquals(List.of("Bia Lima", "bia@mail.example", "11912345678"), List.of(device.nome, device.email, device.whatsapp));
        // An empty name is refused, and the call returns false.
        assertFalse(DataManagerOffice.sendUserdata(app, "", "bia@mail.example", "11912345678"));
    }

    /**
     * Puts a 2x2 bitmap in the memory cache and one byte in the disk cache, both under the key
     * "img".
     */
    private static void cacheImage(ImageLoader loader) throws Exception {
        loader.getMemoryCache().put("img", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        loader.getDiskCache().save("img", new ByteArrayInputStream(new byte[]{1}), null);
    }

    /**
     * Returns true while either cache still holds "img", so a false result means both were
     * cleared.
     */
    private static boolean imageCached(ImageLoader loader) {
        return loader.getMemoryCache().get("img") != null || loader.getDiskCache().get("img").exists();
    }

    @Test
    public void imageUrlsAndAChangedChecksumClearsTheImageCaches() throws Exception {
        // Loads office info first, so getOI returns the object whose checksum fields are
        // overwritten below.
        DataManagerOffice.getOfficeInfoOrCache(app);
        ImageLoader loader = ImageLoader.getInstance();
        String base = BlobUrls.RESOURCES_BASE + "sampleoffice/";
        String[][] images = {{"banner", "banner.png"}, {"background", "custom_bg.png"}, {"logo", "logo_screen.png"}};
        for (String[] image : images) {
            cacheImage(loader);
            assertEquals(base + image[1], url(image[0])); // first checksum: stored only
            assertEquals(base + image[1], url(image[0])); // same checksum: caches kept
            assertTrue(image[0], imageCached(loader));

            // The field name is built from the image name plus "Chk", for example bannerChk; a new
            // 32-hex value clears both image caches while the URL is still returned.
            OfficeInfo.class.getField(image[0] + "Chk").set(DataManagerOffice.getOI(), "0123456789abcdef0123456789abcdef");
            assertEquals(base + image[1], url(image[0]));
            assertFalse(image[0], imageCached(loader));
            cacheImage(loader);
            url(image[0]); // the new checksum was stored
            assertTrue(image[0], imageCached(loader));

            OfficeInfo.class.getField(image[0] + "Chk").set(DataManagerOffice.getOI(), "d41d8cd98f00b204e9800998ecf8427e");
            // With this checksum value, no URL is returned.
            assertNull(image[0], url(image[0]));
        }
    }

    /**
     * Maps each image name to its getter; every name other than banner and background falls to the
     * logo.
     */
    private String url(String image) {
        switch (image) {
            case "banner": return ImageOfficeInfo.getUrlImageBanner(app);
            case "background": return ImageOfficeInfo.getUrlImageBackground(app);
            default: return ImageOfficeInfo.getUrlImageLogo(app);
        }
    }

    @Test
    public void caseListAndTheCaseCallsReachTheServer() {
        holdsCases(101, 102);
        // Loading the held cases fills procs from the server: case 101 has 3 first-grade entries,
        // and the cached first case has 2 second-grade ones.
        assertEquals(3, DataManagerProcesso.getProcByCod(101).getListAndamentoPrimeiroGrau().size());
        assertEquals(2, CacheProcesso.readCache(app).get(0).getListAndamentoSegundoGrau().size());
        // The data manager and the list screen share one list object, and the load marks the
        // screen as updated.
        assertSame(DataManagerProcesso.procs, ActivityListProcesso.listProcesso);
        assertTrue(ActivityListProcesso.updated);
        assertEquals(102, DataManagerProcesso.getProcByNumber("0010456-02.2022.5.15.0032").getCod());
        // Lookups give null for an empty number, for a negative cod and for cod 103, which this
        // device does not hold.
        assertNull(DataManagerProcesso.getProcByNumber(""));
        assertNull(DataManagerProcesso.getProcByCod(-1));
        assertNull(DataManagerProcesso.getProcByCod(103));

        // Loading a single case succeeds only for a cod the device holds.
        assertTrue(DataManagerProcesso.loadProcessoUnico(app, 101).success);
        assertFalse(DataManagerProcesso.loadProcessoUnico(app, 103).success);
        assertTrue(DataManagerProcesso.newCheck(app).success);
        assertTrue(DataManagerProcesso.requestForcar(app, DataManagerProcesso.getProcByCod(101)).success);
        // requestForcar sets the forcar flag on the server's copy of the case.
        assertTrue(server.cases.get(101).getForcar());

        assertEquals(1, CacheProcesso.getAndIncrementViewsProcesso(app, 102));
        assertEquals(2, CacheProcesso.getAndIncrementViewsProcesso(app, 102));
        // Removing case 102 takes it off the server and drops its view count, so the next count
        // restarts at 1.
        assertTrue(DataManagerProcesso.removeProcesso(app, DataManagerProcesso.getProcByCod(102)).success);
        assertEquals(List.of(101), new ArrayList<>(server.devices.get(UID).cods));
        assertEquals(1, CacheProcesso.getAndIncrementViewsProcesso(app, 102));
        assertFalse(DataManagerProcesso.newCheck(app).success); // the cache still names 102

        // The server answers a new case with its cod as text, here "104".
        ResponseChecker created = DataManagerProcesso.sendNewProcesso(app, new NumeroProcesso("12345674720238260100", false));
        assertTrue(created.success);
        assertEquals("104", created.webResponse);
        assertTrue(server.devices.get(UID).cods.contains(104));

        // With the server stopped, procs is emptied and the updated flag is reset, so any data
        // found afterwards must come from the cache.
        server.stop();
        ActivityListProcesso.updated = false;
        DataManagerProcesso.procs = new ArrayList<>();
        assertFalse(DataManagerProcesso.loadProcListOrCache(app).success);
        // The cache still holds 102 with its 2 first-grade entries, while a failed load leaves
        // updated false.
        assertEquals(2, DataManagerProcesso.getProcByCod(102).getListAndamentoPrimeiroGrau().size());
        assertFalse(ActivityListProcesso.updated);
    }

    @Test
    public void viewCountRestartsOnAnotherDayOrYear() {
        // A day in milliseconds is 86,400,000; the three last views are today, yesterday and 365
        // days ago.
        long day = 24L * 3600 * 1000;
        long[] lastViews = {System.currentTimeMillis(), System.currentTimeMillis() - day, System.currentTimeMillis() - 365 * day};
        // A count of 5 on the same day becomes 6; a last view on any other day restarts the count
        // at 1.
        int[] expected = {6, 1, 1};
        for (int i = 0; i < lastViews.length; i++) {
            PrefProc pref = new PrefProc();
            pref.cod = 101;
            pref.views = 5;
            pref.lastView = lastViews[i];
            // The list is replaced on each round, so every case starts from views 5.
            CacheProcesso.savePrefProcList(app, new ArrayList<>(List.of(pref)));
            assertEquals(expected[i], CacheProcesso.getAndIncrementViewsProcesso(app, 101));
        }
    }

    private static List<Boolean> novos(List<MessageOffice> list) {
        return list.stream().map(MessageOffice::isNovo).collect(Collectors.toList());
    }

    /**
     * The server holds 1, 2 and 3 as read, while the cache has 1 read and 2 unread. The result of
     * false, true, true shows the flags follow the cache, and message 3, which the cache lacks,
     * counts as new.
     */
    @Test
    public void messagesMarkedNewAgainstTheCacheAndReadReportSent() {
        readElsewhereCachedAs1Read2Unread();

        assertTrue(DataManagerMsgOffice.loadMessageOfficeListOrCache(app).success);
        assertEquals(List.of(false, true, true), novos(DataManagerMsgOffice.messagesOffice));
        assertEquals(List.of(false, true, true), novos(CacheMessageOffice.readCache(app)));
        assertEquals(2, DataManagerMsgOffice.getUnreadMessages(app));
        assertSame(DataManagerMsgOffice.messagesOffice, ActivityListMessageOffice.listMessageOffice);
        assertTrue(ActivityListMessageOffice.updated);

        server.devices.get(UID).readMessages.remove(2);
        // The read report puts message 2 back on the server, and an unknown cod 99 returns false.
        assertTrue(DataManagerMsgOffice.sendReadMessage(app, 2));
        assertTrue(server.devices.get(UID).readMessages.contains(2));
        assertFalse(DataManagerMsgOffice.sendReadMessage(app, 99));

        server.disabled = true;
        DataManagerMsgOffice.messagesOffice = new ArrayList<>();
        // The load fails, yet the unread count is still 2, because it comes from the cache.
        assertFalse(DataManagerMsgOffice.loadMessageOfficeListOrCache(app).success);
        assertEquals(2, DataManagerMsgOffice.getUnreadMessages(app));
    }

    @Test
    public void newAndUpdatedTokenReachTheServer() {
        // newToken sends the token saved under "registeredToken".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registeredToken", "token-1").commit();
        assertTrue(DataManagerToken.newToken(app).success);
        assertEquals("token-1", server.devices.get(UID).token);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("registeredToken", "token-2").commit();
        // updateToken is given the old token and sends the newly saved one.
        assertTrue(DataManagerToken.updateToken(app, "token-1").success);
        assertEquals("token-2", server.devices.get(UID).token);
        // The server is new for each test, so exactly these two hits, in this order, show that
        // neither call reached any other endpoint.
        assertEquals(List.of("/newtoken", "/updatetoken"), server.hits);
    }
}
