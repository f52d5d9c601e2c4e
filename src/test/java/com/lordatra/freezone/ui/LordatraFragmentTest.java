package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lordatra.freezone.Freezone;
import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.adapters.AppCardAdapter;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class LordatraFragmentTest {

    private FileServer catalog;
    private final Freezone.Events events = new Freezone.Events();

    @Before
    public void startCatalog() throws Exception {
        catalog = Freezone.startCatalog();
    }

    @After
    public void stopCatalog() {
        catalog.stop();
        System.clearProperty("freezone.catalog.url");
    }

    private static View card(LordatraFragment page, int position) {
        RecyclerView cards = page.getView().findViewById(R.id.rv_catalog);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int count(LordatraFragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.rv_catalog)).getAdapter().getItemCount();
    }

    @Test
    public void catalogPageListsTheCardsOfItsCategory() {
        LordatraFragment apps = Freezone.showCatalog("zone1", "app", events);
        assertEquals(3 + 1, count(apps));
        assertEquals("Algebra: linear equations", text(card(apps, 1), R.id.tv_episode));
        assertEquals("Today 14:00 - 15:00", text(card(apps, 1), R.id.tv_card_time));
        assertEquals(View.GONE, apps.getView().findViewById(R.id.ll_catalog_progress).getVisibility());

        LordatraFragment sites = Freezone.showCatalog("zone1", "web", events);
        assertEquals(1 + 1, count(sites));
        assertEquals("Wikipedia", text(card(sites, 0), R.id.tv_card_name));
    }

    @Test
    public void aNewListAndARecycledCardShowWhatTheirAppsHave() {
        LordatraFragment apps = Freezone.showCatalog("zone1", "app", events);
        RecyclerView list = apps.getView().findViewById(R.id.rv_catalog);
        AppCardAdapter cards = (AppCardAdapter) list.getAdapter();
        Gson gson = new Gson();
        cards.addItems(Arrays.asList(
                gson.fromJson("{name: 'Khan', imageLink: '" + catalog.getUrl() + "/catalog/khan.png', category: 'app', type: 'app'}", AppModel.class),
                gson.fromJson("{name: 'Wiki', imageLink: '', category: 'web', type: 'web'}", AppModel.class),
                gson.fromJson("{name: 'Words', imageLink: '', category: 'app', type: 'app', assetTitle: 'Spelling'}", AppModel.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3 + 1, list.getChildCount());
        assertEquals("Spelling", text(card(apps, 2), R.id.tv_episode));

        RecyclerView.ViewHolder holder = cards.onCreateViewHolder(list, 0);
        cards.onBindViewHolder(holder, 0);
        cards.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_card_name).getVisibility());
        assertNull(((ImageView) holder.itemView.findViewById(R.id.civ_card_item)).getDrawable());
        cards.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.rl_studentInfo).getVisibility());
    }

    @Test
    public void failedOrEmptyListLeavesAPageWithoutCards() {
        for (String zone : new String[]{"no-such-zone", "zone-null"}) {
            LordatraFragment page = Freezone.showCatalog(zone, "app", events);
            assertEquals(1, count(page));
            assertEquals(View.GONE, page.getView().findViewById(R.id.ll_catalog_progress).getVisibility());
        }
    }

    @Test
    public void cardClickOpensItsScreen() {
        LordatraFragment apps = Freezone.showCatalog("zone1", "app", events);
        ShadowActivity host = shadowOf(apps.getActivity());

        card(apps, 1).findViewById(R.id.ll_item_card).performClick();
        Intent live = host.getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("math-7", live.getStringExtra("channelId"));
        assertEquals("https://live.example/math-7", FreezoneManager.getInstance().getCurrentLink());

        card(apps, 2).findViewById(R.id.ll_item_card).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.words"),
                host.getNextStartedActivity().getData());
        ComponentName words = new ComponentName("com.example.words", "com.example.words.Main");
        shadowOf(apps.getActivity().getPackageManager()).addActivityIfNotPresent(words);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(apps.getActivity().getPackageManager()).addIntentFilterForActivity(words, launcher);
        card(apps, 2).findViewById(R.id.ll_item_card).performClick();
        assertEquals(words, host.getNextStartedActivity().getComponent());

        LordatraFragment sites = Freezone.showCatalog("zone1", "web", events);
        card(sites, 0).findViewById(R.id.ll_item_card).performClick();
        Intent web = shadowOf(sites.getActivity()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://pt.wikipedia.org/", web.getStringExtra("webLink"));
        shadowOf(sites.getActivity()).receiveResult(web, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("asset:math-7", "asset:com.example.words", "asset:com.example.words",
                "asset:wiki", "webInit", "webExit"), events.calls);
    }

    @Test
    public void infoDialogTopicOpensToItsAnswerAndCloses() {
        LordatraFragment apps = Freezone.showCatalog("zone1", "app", events);
        apps.showInfoDialog();
        Freezone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final RecyclerView topics = (RecyclerView) shadowOf(dialog).getView();
        Freezone.idleUntil(() -> topics.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Why did free data stop?", text(topics.findViewHolderForAdapterPosition(1).itemView, R.id.tv_faq_topic));

        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Freezone.idleUntil(() -> topics.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, topics.getAdapter().getItemCount());
        assertEquals("Apps and sites on this page don't use your data plan.",
                text(topics.findViewHolderForAdapterPosition(1).itemView, R.id.tv_faq_description));
        assertEquals("Why did free data stop?", text(topics.findViewHolderForAdapterPosition(2).itemView, R.id.tv_faq_topic));

        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, topics.getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenshotShowsTheCardsLaidOut() throws Exception {
        final LordatraFragment apps = Freezone.showCatalog("zone1", "app", events);
        Freezone.idleUntil(() -> {
            for (int i = 0; i < 3; i++) {
                ImageView image = card(apps, i).findViewById(R.id.civ_card_item);
                if (((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 160) {
                    return false;
                }
            }
            return true;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the images' fade-in
        View screen = apps.getActivity().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/catalog-page.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        View liveImage = card(apps, 1).findViewById(R.id.civ_card_item);
        liveImage.getLocationInWindow(at);
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), shot.getPixel(at[0] + liveImage.getWidth() / 2, at[1] + 10));
        assertTrue(at[0] > screen.getWidth() / 2);
    }
}
