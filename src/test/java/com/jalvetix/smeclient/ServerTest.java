/*
 * Base for tests that drive the app against a local booking server. Before each test it resets the
 * cached flight filter and leave date, starts the server, and points the client at it through a
 * system property. After each test it stops the server.
 */
package com.jalvetix.smeclient;

import com.jalvetix.product.sme.SmeServiceClient;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.popmemus.filter.FlightFilter;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BookingServer;

/**
 * Tests against the replacement booking server, started on a free port with its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected BookingServer server;
    protected final Screens screens = new Screens();

    @Before
    public void startServer() throws IOException {
        SmeCache.setFlightFilter(new FlightFilter());
        SmeCache.setFlightLeaveDate(null);
        useData(Paths.get("stubs/server/sme-data.json"));
    }

    /** (Re)starts the server with the data file. */
    protected void useData(Path dataFile) throws IOException {
        // Stops the running server first, so a test that switches data files leaves no earlier
        // server running.
        if (server != null) {
            server.stop();
        }
        // Port 0 asks for a free port, read back through getPort for the client's URL.
        server = BookingServer.start(0, dataFile);
        System.setProperty(SmeServiceClient.SERVER_PROPERTY, "http://localhost:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The day, "yyyy-MM-dd", the days after today. */
    protected static String day(int days) {
        Calendar date = Calendar.getInstance();
        // Calendar.add rolls over month and year, so day(1) on 31 December gives 1 January of the
        // next year.
        date.add(Calendar.DATE, days);
        return DateFormatUtils.format(date, "yyyy-MM-dd");
    }
}
