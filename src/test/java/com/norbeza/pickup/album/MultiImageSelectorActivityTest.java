/*
 * Tests MultiImageSelectorActivity against a media store held in an in-memory SQLite table: before
 * each test three small JPEGs are written and given distinct date_added seconds, then the picker
 * is opened with the show_camera, max_select_count and select_count_mode extras and its grid cells
 * are clicked. Results are read from the activity's result code and its select_result string list.
 * The static helpers jpeg, png and mediaStore are also used by the upload screen's tests to put
 * real pictures on disk and to answer MediaStore queries.
 */
package com.norbeza.pickup.album;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.norbeza.pickup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiImageSelectorActivityTest {
    /**
     * Named by their date_added order, not by the order the files are written.
     */
    private String older, newer, newest;

    /** A real JPEG of that size (a bare name goes in the cache folder). */
    public static String jpeg(String name, int w, int h) throws Exception {
        return picture(name, w, h, Bitmap.CompressFormat.JPEG);
    }

    public static String png(String name, int w, int h) throws Exception {
        return picture(name, w, h, Bitmap.CompressFormat.PNG);
    }

    private static String picture(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File file = new File(name);
        // A relative name is placed in the app's cache folder; an absolute path, such as an
        // activity's camera path, is used as it stands.
        if (!file.isAbsolute()) file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects only JPEG, since PNG is lossless.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file.getPath();
    }

    /** The device's media store with these pictures (path, seconds added, ...); a scanned file gets row 1. */
    public static void mediaStore(Object... rows) {
        // A null path creates a database that lives only in memory.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_data TEXT, date_added INTEGER)");
        // Arguments are taken in pairs, path then seconds: mediaStore(a, 1500000000L, c,
        // 1700000000L) inserts two rows, and an odd count throws at rows[i + 1].
        for (int i = 0; i < rows.length; i += 2) {
            db.execSQL("INSERT INTO images VALUES (?, ?)", new Object[]{rows[i], rows[i + 1]});
        }
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            // The projection, selection, arguments and sort order go straight to the images table,
            // so a caller may ask only for the _data and date_added columns.
            public Cursor query(Uri uri, String[] p, String s, String[] a, String order) { return db.query("images", p, s, a, null, null, order); }
            public String getType(Uri uri) { return null; }
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                // Whatever method is called, the answer holds the images content URI with id 1.
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
                return out;
            }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registering under MediaStore.AUTHORITY makes the app's resolver send its media queries
        // and calls to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    @Before
    public void pictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        older = jpeg("a.jpg", 40, 30);
        newer = jpeg("b.jpg", 40, 30);
        newest = jpeg("c.jpg", 40, 30);
        // Rows are inserted out of date order, so the picker's newest-first listing has to come
        // from sorting on date_added.
        mediaStore(older, 1500000000L, newest, 1700000000L, newer, 1600000000L);
    }

    private MultiImageSelectorActivity open(boolean camera, int max, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("show_camera", camera).putExtra("max_select_count", max).putExtra("select_count_mode", mode);
        MultiImageSelectorActivity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        // Idles the main looper so the picture list has loaded before the test reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        // The position is passed as the item id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void singleChoiceReturnsThePictureAtOnce() {
        MultiImageSelectorActivity activity = open(true, 1, 0);
        assertEquals(Arrays.asList(newest, newer, older), activity.paths);
        GridView grid = activity.findViewById(R.id.grid);
        // Three pictures plus one camera cell, since show_camera is true.
        assertEquals(4, grid.getAdapter().getCount());
        // Cell 0 is the camera, so cell 1 holds the newest picture; its date label is formatted
        // from date_added in milliseconds.
        assertEquals(TimeUtils.formatPhotoDate(1700000000000L), ((android.widget.TextView) grid.getChildAt(1).findViewById(R.id.date)).getText());
        // Position 2 is the second picture, newer, and in single mode (0) one click finishes with
        // it.
        click(activity, 2);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(newer), shadow.getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void multipleChoiceRefusesBeyondTheMaximum() {
        MultiImageSelectorActivity activity = open(false, 2, 1);
        Button commit = activity.findViewById(R.id.commit);
        // With no camera cell positions 0, 1 and 2 are newest, newer and older: the first two
        // clicks fill the maximum of 2, and the click on position 1 is refused with a toast.
        click(activity, 0);
        click(activity, 2);
        click(activity, 1);
        assertTrue(ShadowToast.showedCustomToast("最多只能选择2张图片", android.R.id.message));
        assertEquals("完成(2/2)", commit.getText().toString());
        // This deselects newest and then selects newer, leaving older and newer in click order,
        // which is the order of the result list.
        click(activity, 0);
        click(activity, 1);
        assertFalse(activity.isFinishing());
        // In multiple mode (1) nothing is returned until commit is pressed.
        commit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(older, newer), shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void backCancels() {
        MultiImageSelectorActivity activity = open(false, 9, 1);
        click(activity, 0);
        // The back button drops the selection: the result is cancelled and carries no intent.
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
