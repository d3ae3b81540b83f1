/*
 * Checks how CheckVersion syncs the local tables from the server's data file. A fresh install
 * loads every table and stores version strings and per-row md5 values; later launches refetch only
 * rows whose server data changed, and unchanged versions fetch nothing. Some tables are replaced
 * whole, a new app_v forces a full refetch, and failed requests reach onFailed. Tests change
 * server data by editing the temp JSON copy between startApp calls, and change local data through
 * daoSession.
 */
package com.example.bodymnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.example.bodymnq.database.AttrsColor;
import com.example.bodymnq.database.DataHelper;
import com.example.bodymnq.database.Effect;
import com.example.bodymnq.database.Monster;
import com.example.bodymnq.database.Synthesis;
import com.example.bodymnq.net.CheckListener;
import com.example.bodymnq.net.CheckVersion;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Table sync against the game server stand-in. */
public class CheckVersionTest extends AppTest {

    @Test
    public void freshInstallFetchesEveryTableAndStoresTheVersions() throws Exception {
        startApp();
        // These counts are the row counts in stubs/data.json.
        assertEquals(14, MyApp.daoSession.getEffectDao().count());
        assertEquals(4, MyApp.daoSession.getMonsterDao().count());
        assertEquals("野狼", MyApp.daoSession.getMonsterDao().load(1L).getName());
        assertEquals(2, MyApp.daoSession.getSynthesisDao().count());
        // Versions are read straight from server endpoint 0, so the expected values are not
        // hard-coded.
        JsonObject versions = serverVersions();
        assertEquals(versions.get("syn_v").getAsString(), MyApp.daoSession.getAppDao().load(1L).getSyn_v());
        assertEquals(versions.get("monster_v").getAsString(), MyApp.daoSession.getAppDao().load(1L).getMonster_v());
        // Stored rows have an md5 and an id with no row has none.
        assertNotNull(DataHelper.getMd5(1L, "monster"));
        assertNull(DataHelper.getMd5(99L, "monster"));
    }

    @Test
    public void changedRowsAloneAreFetched() throws Exception {
        startApp();
        // local edits that keep the md5: a row fetched again loses them
        rename(MyApp.daoSession.getMonsterDao().load(2L), "本地");
        Effect effect = MyApp.daoSession.getEffectDao().load(1L);
        effect.setName("本地");
        MyApp.daoSession.update(effect);
        // Changes monster 1's name in the server data between the two launches.
        edit("\"name\": \"野狼\"", "\"name\": \"恶狼\"");

        startApp();
        // Row 1 is refetched, while monster 2 and effect 1 keep their local edits because their
        // server rows did not change; the local monster version then equals the server's.
        assertEquals("恶狼", MyApp.daoSession.getMonsterDao().load(1L).getName());
        assertEquals("本地", MyApp.daoSession.getMonsterDao().load(2L).getName());
        assertEquals("本地", MyApp.daoSession.getEffectDao().load(1L).getName());
        assertEquals(serverVersions().get("monster_v").getAsString(), MyApp.daoSession.getAppDao().load(1L).getMonster_v());
    }

    @Test
    public void unchangedVersionsFetchNothing() {
        startApp();
        rename(MyApp.daoSession.getMonsterDao().load(1L), "本地");
        // No fetch happens, so the extra local row survives: two fetched rows plus this one make
        // 3.
        MyApp.daoSession.insert(new Synthesis(99L, "x"));
        startApp();
        assertEquals("本地", MyApp.daoSession.getMonsterDao().load(1L).getName());
        assertEquals(3, MyApp.daoSession.getSynthesisDao().count());
    }

    @Test
    public void colorAndSynAreRefilledWhole() throws Exception {
        startApp();
        MyApp.daoSession.insert(new AttrsColor(99L, "x", "旧", "#000000"));
        MyApp.daoSession.insert(new Synthesis(99L, "x"));
        // Changes a synthesis id from 2 to 3 and one attribute colour in the server data.
        edit("{\"id\": 2}", "{\"id\": 3}");
        edit("#ffd700", "#ffd800");
        startApp();
        // Local extras and the old id 2 vanish, showing that the colour and synthesis tables are
        // cleared and refilled rather than merged; the "金币" colour lookup returns the new value.
        assertNull(MyApp.daoSession.getAttrsColorDao().load(99L));
        assertNull(MyApp.daoSession.getSynthesisDao().load(99L));
        assertNull(MyApp.daoSession.getSynthesisDao().load(2L));
        assertNotNull(MyApp.daoSession.getSynthesisDao().load(3L));
        assertEquals("#ffd800", com.example.bodymnq.attrs.AttrsUnit.GetAttrsColor("金币"));
    }

    @Test
    public void aNewAppVersionFetchesEveryTableAgain() throws Exception {
        startApp();
        rename(MyApp.daoSession.getMonsterDao().load(2L), "本地");
        // Bumping app_v refetches every table, so monster 2 regains its server name "毒蛛" even
        // though its md5 did not change.
        edit("\"app_v\": \"1\"", "\"app_v\": \"2\"");
        startApp();
        assertEquals("毒蛛", MyApp.daoSession.getMonsterDao().load(2L).getName());
        assertEquals("2", MyApp.daoSession.getAppDao().load(1L).getApp_v());
    }

    @Test
    public void failedRequestsReachTheCaller() {
        // first the version request fails, then the rows request of a fresh install
        for (String message : new String[]{"/0", "/2"}) {
            // HttpServer routes each request to the longest matching context path, so this handler
            // takes over requests for the path until removeContext.
            server.createContext(message, ex -> {
                // A length of -1 sends the 500 status with no body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
            });
            // Starts as null so waitFor can tell "no answer yet" apart from false.
            AtomicReference<Boolean> result = new AtomicReference<>();
            CheckVersion.getVersion(new CheckListener.Check() {
                @Override
                public void onSuccess() {
                    result.set(true);
                }

                @Override
                public void onFailed() {
                    result.set(false);
                }
            });
            waitFor(() -> result.get() != null);
            // The path is passed as the assertion message, naming which request failed.
            assertFalse(message, result.get());
            server.removeContext(message);
        }
    }

    private void rename(Monster monster, String name) {
        monster.setName(name);
        MyApp.daoSession.update(monster);
    }

    private void edit(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // Fails when the text is absent, so a change to the data file cannot turn an edit into a
        // silent no-op.
        if (!text.contains(from)) throw new AssertionError(from);
        Files.write(data.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject serverVersions() throws Exception {
        // Endpoint 0 is addressed by appending 0 to the base address; posting an empty JSON object
        // returns the versions object.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(com.example.bodymnq.net.Send.address + 0).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        return MyApp.gson.fromJson(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
    }
}
