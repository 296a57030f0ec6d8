package com.ralvovel.moviesguide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvovel.moviesguide.Data_Models.HttpConnectionHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import tmdb.TmdbStandIn;

/** Serves the sample catalogue from the TMDB stand-in and points the app at it for one test. */
public class TmdbRule extends ExternalResource {
    public static final File CATALOGUE = new File("stubs/tmdb/catalogue.json");
    TmdbStandIn standIn;
    public String url;
    /** What the app threw on its worker threads, where a device would have closed it. */
    final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    Thread.UncaughtExceptionHandler handler;
    final List<CountDownLatch> held = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        standIn = new TmdbStandIn(CATALOGUE);
        url = standIn.start();
        System.setProperty("tmdb.api", url);
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @Override
    protected void after() {
        for (CountDownLatch latch : held) {
            latch.countDown();
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        System.clearProperty("tmdb.api");
        standIn.stop();
        if (!crashes.isEmpty()) {
            throw new AssertionError("crashed on a worker thread", crashes.get(0));
        }
    }

    /** Holds back the AsyncTasks started from now on until the latch, or the test, is done. */
    public CountDownLatch holdTasks() {
        final CountDownLatch latch = new CountDownLatch(1);
        held.add(latch);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return latch;
    }

    /** The sample catalogue's movies, as written in the file. */
    public static List<JSONObject> catalogueMovies() throws Exception {
        JSONArray movies = new JSONObject(new String(Files.readAllBytes(CATALOGUE.toPath()), "UTF-8")).getJSONArray("movie");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < movies.length(); i++) {
            list.add(movies.getJSONObject(i));
        }
        return list;
    }

    /** The stand-in's answer to a path such as /3/movie/popular?page=1. */
    public JSONObject get(String path) {
        return new HttpConnectionHandler().getJsonFromUrl(url + path);
    }

    /** The titles (or names) of a list answer, as the grid shows them: without apostrophes. */
    public List<String> titles(String path) throws Exception {
        List<String> titles = new ArrayList<>();
        JSONArray results = get(path).getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            titles.add(item.optString("title", item.optString("name")).replace("'", ""));
        }
        return titles;
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on their own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the AsyncTasks started so far have finished, and those their results start, to
     * the given depth: the details screens chain three.
     */
    public static void settle(int depth) {
        for (int i = 0; i < depth; i++) {
            final AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
        }
    }

    /** Taps the card at that position of a main tab, and opens the screen it starts. */
    public static Activity openFromTab(MainActivity main, int tab, int position) {
        final RecyclerView grid = (RecyclerView) main.pages[tab].getView().findViewById(R.id.comingSoon_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        bound(grid, position).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the screen an intent names and waits until its requests are answered. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
            settle(3);
            return opened;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Binds every item of the list, as the grid would, and returns the text of each view with that id. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            texts.add(((TextView) bound(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    public static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
