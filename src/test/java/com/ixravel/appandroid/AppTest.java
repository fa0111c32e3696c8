package com.ixravel.appandroid;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixravel.appandroid.data.CacheProcesso;
import com.ixravel.appandroid.data.DataManagerMsgOffice;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.data.DataManagerProcesso;
import com.ixravel.appandroid.util.DeviceUtil;
import com.ixravel.appandroid.util.Privacy;
import com.ixravel.model.Processo;
import jsonutil.JsonUtil;
import java.util.Arrays;
import com.ixravel.model.MessageOffice;
import com.ixravel.appandroid.data.CacheMessageOffice;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import officeserver.Host;
import officeserver.OfficeServer;

/**
 * Base of the app's tests: the app as its manifest declares it, a fresh office server stand-in per
 * test with the app pointed at it, and the app's static state cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /** The ANDROID_ID the host gives the device, which the app sends as its uID. */
    protected static final String UID = "host-device-1";

    protected OfficeServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Host.start();
        // The broadcast manager is a singleton: drop the receivers of screens an earlier test left open.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityListProcesso.listProcesso = new ArrayList<>();
        ActivityListProcesso.updated = false;
        ActivityListMessageOffice.listMessageOffice = new ArrayList<>();
        ActivityListMessageOffice.updated = false;
        DataManagerProcesso.procs = new ArrayList<>();
        DataManagerMsgOffice.messagesOffice = new ArrayList<>();
        Field officeInfo = DataManagerOffice.class.getDeclaredField("officeInfo");
        officeInfo.setAccessible(true);
        officeInfo.set(null, null);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** A user who sent the contact data and accepted the privacy policy earlier. */
    protected void registeredUser() {
        DeviceUtil.saveNomeEmailWhatsapp(app, "Ana Souza", "ana@mail.example", "11987654321");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ActivityCadastroUser.PREF_USERDATA_SENT, true)
                .putBoolean(Privacy.PREF_PRIVACY_ACCEPTED, true).commit();
    }

    /**
     * The device registered these cases of the stand-in's data earlier: the server and the app's
     * cache hold them, and the app has loaded office info and the cases as the splash does.
     */
    protected void holdsCases(int... cods) {
        OfficeServer.DeviceState device = new OfficeServer.DeviceState();
        device.uID = UID;
        ArrayList<Processo> cache = new ArrayList<>();
        for (int cod : cods) {
            device.cods.add(cod);
            Processo p = new Processo();
            p.setCod(cod);
            p.setNumeroProcesso(server.cases.get(cod).getNumeroProcesso().getNumeroFormatted(), true);
            cache.add(p);
        }
        server.devices.put(UID, device);
        CacheProcesso.saveCache(app, cache);
        DataManagerOffice.getOfficeInfoOrCache(app);
        DataManagerProcesso.loadProcListOrCache(app);
    }

    /** The server counts every message read; the app's cache holds 1 read and 2 still unread. */
    protected void readElsewhereCachedAs1Read2Unread() {
        OfficeServer.DeviceState device = new OfficeServer.DeviceState();
        device.uID = UID;
        device.readMessages.addAll(Arrays.asList(1, 2, 3));
        server.devices.put(UID, device);
        CacheMessageOffice.saveCache(app, new ArrayList<>(Arrays.asList(cached(1, false), cached(2, true))));
    }

    protected MessageOffice cached(int cod, boolean novo) {
        MessageOffice copy = new Gson().fromJson(JsonUtil.toJson(server.messages.get(cod - 1)), MessageOffice.class);
        copy.setNovo(novo);
        return copy;
    }
}
