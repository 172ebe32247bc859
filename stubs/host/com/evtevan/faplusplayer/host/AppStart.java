// The app's start on the host (stands in for launching it on a device): fills the media store from
// a music folder, starts MainActivity under Robolectric, prints what the first screen shows and
// saves a PNG of it. Run it explicitly (its name keeps it out of the default test run):
//   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
//       [-Dmusic.dir=samples/music] [-Dscreen.png=target/screen.png]
package com.evtevan.faplusplayer.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.activities.MainActivity;
import com.evtevan.faplusplayer.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File music = projectFile(System.getProperty("music.dir", "samples/music"));
        ShadowEnvironment.setExternalStorageDirectory(music.toPath());
        List<Long> ids = MediaStoreProvider.fill(music);
        System.out.println("Media store: " + ids.size() + " songs from " + music);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs in turn
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            layout(decor);
        }

        TabLayout tabs = decor.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("Tabs: " + String.join(" | ", titles));

        ViewPager pager = decor.findViewById(R.id.viewpager);
        View page = pager == null ? null : currentPage(pager);
        RecyclerView list = page == null ? null : find(page, RecyclerView.class);
        System.out.println("Open tab " + (pager == null ? "-" : pager.getCurrentItem()) + ", rows:");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            System.out.println("  " + String.join(" | ", texts));
        }

        Fragment main = findMainFragment(activity.getSupportFragmentManager());
        View card = main != null && main.getView() != null ? main.getView() : decor;
        System.out.println("Now playing: title=" + text(findOutside(card, R.id.title, pager))
                + " artist=" + text(findOutside(card, R.id.artist, pager)));

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = projectFile(System.getProperty("screen.png", "target/screen.png"));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /** A path as given, or relative to the project base dir. */
    private static File projectFile(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(System.getProperty("basedir", System.getProperty("user.dir")), path);
    }

    private static void layout(View decor) {
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /** The page the pager shows: the non-decor child at the pager's scroll position. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }

    private static Fragment findMainFragment(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MainFragment) {
                return f;
            }
            Fragment inner = f.isAdded() ? findMainFragment(f.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id under v, not looking inside skip (the pager's rows reuse ids). */
    private static View findOutside(View v, int id, View skip) {
        if (v == skip) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findOutside(g.getChildAt(i), id, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible TextViews under v, in layout order. */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private static String text(View v) {
        return v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : "(none)";
    }
}
