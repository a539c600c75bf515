package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apm.insight.CrashType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import app.report.ReportContext;
import app.report.ReportTask;
import core.CrashConfig;
import crashreceiver.CrashReceiver;
import entity.UploadInfo;

/** Job 16: ReportTask uploads to the crash-report receiver and deletes the file only on success. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CrashReceiver receiver;

    @Before
    public void setUp() throws Exception {
        receiver = CrashReceiver.start(0);
        System.setProperty("crash.upload.url", receiver.url());
        CrashConfig.current = new CrashConfig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        receiver.stop();
        System.clearProperty("crash.upload.url");
    }

    private File run(UploadInfo info) throws Exception {
        File report = tmp.newFile();
        new ReportTask(new ReportContext(), info, CrashType.JAVA, report.getPath()).run();
        return report;
    }

    @Test
    public void uploadsReportAndDeletesFile() throws Exception {
        File report = run(new UploadInfo("7", "crash", "key", Arrays.asList("a", "b")));
        assertEquals(1, receiver.received.size());
        JSONObject body = new JSONObject(receiver.received.get(0));
        assertEquals("7", body.getString("id"));
        assertEquals("crash", body.getString("name"));
        assertEquals("key", body.getString("appKey"));
        assertEquals("[\"a\",\"b\"]", body.getJSONArray("items").toString());
        assertFalse(report.exists());
    }

    @Test
    public void emptyFieldSkipsUploadAndKeepsFile() throws Exception {
        UploadInfo[] infos = {
            new UploadInfo("", "crash", "key", Arrays.asList("a")),
            new UploadInfo("1", null, "key", Arrays.asList("a")),
            new UploadInfo("1", "crash", "", Arrays.asList("a")),
            new UploadInfo("1", "crash", "key", null),
            new UploadInfo("1", "crash", "key", Collections.emptyList()),
        };
        for (UploadInfo info : infos) {
            assertTrue(run(info).exists());
        }
        assertTrue(receiver.received.isEmpty());
    }

    @Test
    public void refusedOrFailedUploadKeepsFile() throws Exception {
        UploadInfo info = new UploadInfo("1", "crash", "key", Arrays.asList("a"));
        // The receiver answers 404 off its path.
        System.setProperty("crash.upload.url", receiver.url().replace(CrashReceiver.PATH, "/elsewhere"));
        assertTrue(run(info).exists());
        // Nothing listens: the connection error is caught inside run().
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        System.setProperty("crash.upload.url", "http://127.0.0.1:" + port + CrashReceiver.PATH);
        assertTrue(run(info).exists());
        assertTrue(receiver.received.isEmpty());
    }
}
