package com.lordatra.freezone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.smi.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FileServer;

/** Shared steps of the freezone tests. */
public final class Freezone {

    /** Records what a catalog page reports, as "event:value". */
    public static final class Events implements IEventCallback {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onAssetSelected(String assetId) {
            calls.add("asset:" + assetId);
        }

        @Override
        public void onWebViewInit() {
            calls.add("webInit");
        }

        @Override
        public void onWebViewExit() {
            calls.add("webExit");
        }

        @Override
        public void sdStatusChanged(String sdStatus, String network) {
            calls.add("sd:" + sdStatus);
        }
    }

    /** Runs the main looper until done holds, for work that ends on other threads. */
    public static void idleUntil(BooleanSupplier done) {
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            if (tries == 1500) {
                throw new AssertionError("timed out");
            }
            // Advancing the clock also lets delayed work of background loopers run (Picasso's).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the catalog stand-in on the test catalog and points the app at it. */
    public static FileServer startCatalog() throws IOException {
        FileServer server = new FileServer(new File("src/test/resources"));
        System.setProperty("freezone.catalog.url", server.getUrl() + "/catalog/");
        return server;
    }

    /** Shows a zone's catalog page of one category as MainActivity's tabs do, once its list came. */
    public static LordatraFragment showCatalog(String zone, String category, IEventCallback events) {
        Bundle args = new Bundle();
        args.putString("UserId", "Ann Lee");
        args.putString("category", category);
        args.putString("orgAppId", zone);
        args.putBoolean("isUserLoggedIn", true);
        LordatraFragment page = new LordatraFragment();
        page.setEventListener(events);
        page.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final RecyclerView cards = page.getView().findViewById(R.id.rv_catalog);
        idleUntil(() -> cards.getAdapter().getItemCount() > 0);
        return page;
    }
}
