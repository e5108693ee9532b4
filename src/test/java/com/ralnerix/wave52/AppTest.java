/*
 * Base for the app tests. Before each test it builds a bare activity, creates the schema and opens
 * a second handle on the same database for raw SQL checks. It also builds a BackgroundTask whose
 * completion callback counts into completed. Tests that need a server start the local chat server
 * script, which also writes the session preferences. await drives the main looper for Volley
 * replies, and awaitBackground drains queued AsyncTasks.
 */
package com.ralnerix.wave52;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.ralnerix.wave52.Classes.BackgroundTask;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the app's jobs in Robolectric, against the chat server stand-in of stubs/ where a test starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Activity activity;
    protected BackgroundTask backgroundTask;
    protected int completed;
    private Process server;
    private SQLiteDatabase database;

    @Before
    public void createApp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructing SQLController runs onCreate, so the tables exist before the test's raw
        // handle is opened on the same file.
        new SQLController(activity);
        database = activity.openOrCreateDatabase(SQLController.DATABASE_NAME, 0, null);
        // Each finished job adds one to completed, which tests poll to know a job is done.
        backgroundTask = new BackgroundTask(activity, () -> completed++);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    /** Starts the stand-in on a free loopback port with dataFile and leaves the session as a login would. */
    protected void startServer(File dataFile, int memberId, int accessToken) throws Exception {
        // Port argument 0 lets the script choose a free port; its stderr goes to the test output.
        server = new ProcessBuilder("python3", "stubs/chat_server.py", "0", dataFile.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the script prints its port as its first line of output.
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // commit writes synchronously, so the member id, token and server URL are in place before
        // any job reads them.
        activity.getSharedPreferences(SessionManager.PREF_NAME, 0).edit()
                .putInt("memberId", memberId)
                .putInt("accessToken", accessToken)
                .putString(SessionManager.SERVER_URL, "http://127.0.0.1:" + port + "/chatappserver/api.svc/")
                .commit();
    }

    protected void startServer(String data, int memberId, int accessToken) throws Exception {
        File dataFile = File.createTempFile("chat", ".json");
        dataFile.deleteOnExit();
        Files.writeString(dataFile.toPath(), data);
        startServer(dataFile, memberId, accessToken);
    }

    /** Runs the main looper, where Volley answers, until done holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds, checking every 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the AsyncTasks started so far have run. */
    protected static void awaitBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so countDown runs only after
        // every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    protected void sql(String statement) {
        database.execSQL(statement);
    }

    protected String query(String sql) {
        return DatabaseUtils.stringForQuery(database, sql, null);
    }

    protected long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(database, table, where);
    }
}
