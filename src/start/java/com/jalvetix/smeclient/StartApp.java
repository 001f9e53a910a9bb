package com.jalvetix.smeclient;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalvetix.product.sme.SmeServiceClient;
import com.jalvetix.smeclient.flight.FlightSearchActivity;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookingServer;

/**
 * The start command, not a test (the default test run leaves it out): it starts the replacement
 * booking server, then the app under Robolectric at a screen, runs the given steps, and after each
 * prints the texts on screen; at the end it saves a screenshot. See README for the properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    @Test
    public void start() throws Exception {
        BookingServer server = BookingServer.start(Integer.getInteger("port", 8089),
            Paths.get(System.getProperty("data", "stubs/server/sme-data.json")));
        System.setProperty(SmeServiceClient.SERVER_PROPERTY, "http://localhost:" + server.getPort() + "/");
        try {
            Screens screens = new Screens();
            screens.start(intent(System.getProperty("screen", FlightSearchActivity.class.getName()), System.getProperty("extras", "{}")));
            print(screens, "start");
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    step(screens, step.trim().replace("@captcha", String.valueOf(server.lastCaptcha())));
                    print(screens, step.trim());
                }
            }
            screens.screenshot(System.getProperty("shot", "target/start.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * A step ("@captcha" in it is the captcha on show): "text" taps it ("row>text" in a list row),
     * "type:id=text", "menu:title", "date:yyyy-MM-dd", "pull:id", "back", "home".
     */
    private static void step(Screens screens, String step) {
        if (step.startsWith("type:")) {
            String[] field = step.substring(5).split("=", 2);
            screens.type(field[0], field[1]);
        } else if (step.startsWith("menu:")) {
            screens.menu(step.substring(5));
        } else if (step.startsWith("date:")) {
            String[] date = step.substring(5).split("-");
            screens.pickDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        } else if (step.startsWith("pull:")) {
            screens.pull(step.substring(5), 300);
        } else if (step.equals("back")) {
            screens.back();
        } else if (step.equals("home")) {
            screens.home();
        } else {
            screens.tap(step);
        }
    }

    private static void print(Screens screens, String step) {
        System.out.println("== " + step + " -> " + screens.front().getClass().getSimpleName()
            + (screens.dialog() != null ? " (dialog)" : ""));
        for (String text : screens.texts()) {
            System.out.println("   " + text);
        }
        for (Intent outside : screens.outsideIntents) {
            System.out.println("   started: " + outside);
        }
        screens.outsideIntents.clear();
        ShadowToast.reset();
    }

    /**
     * The screen's intent. Extras are a JSON object: a string or boolean goes as it is,
     * {"@days": n} is the date n days from today, {"@class": name, ...} is an object of that class.
     */
    @SuppressWarnings("unchecked")
    private static Intent intent(String screen, String extrasJson) throws ClassNotFoundException {
        Class<? extends Activity> screenClass = null;
        for (String prefix : new String[] { "", "com.jalvetix.smeclient.flight.", "com.jalvetix.smeclient.train.",
                "com.jalvetix.smeclient.user." }) {
            try {
                screenClass = (Class<? extends Activity>) Class.forName(prefix + screen);
                break;
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        if (screenClass == null) {
            throw new ClassNotFoundException(screen);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass);
        for (Map.Entry<String, JsonElement> extra : JsonParser.parseString(extrasJson).getAsJsonObject().entrySet()) {
            if (extra.getValue().isJsonPrimitive()) {
                JsonPrimitive value = extra.getValue().getAsJsonPrimitive();
                if (value.isBoolean()) {
                    intent.putExtra(extra.getKey(), value.getAsBoolean());
                } else {
                    intent.putExtra(extra.getKey(), value.getAsString());
                }
            } else {
                JsonObject value = extra.getValue().getAsJsonObject();
                if (value.has("@days")) {
                    Calendar date = Calendar.getInstance();
                    date.add(Calendar.DATE, value.get("@days").getAsInt());
                    intent.putExtra(extra.getKey(), date);
                } else {
                    Class<?> type = Class.forName(value.remove("@class").getAsString());
                    intent.putExtra(extra.getKey(), (Serializable) GSON.fromJson(value, type));
                }
            }
        }
        return intent;
    }
}
