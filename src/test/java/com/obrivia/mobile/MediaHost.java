/*
 * Gives Robolectric tests a working media side. Store is an in-memory SQLite provider registered
 * under the MediaStore authority, and a gallery activity is registered for ACTION_PICK on image
 * and video types. The Retriever shadow fills MediaMetadataRetriever values and a first frame from
 * ffprobe and ffmpeg output. install must run before addImage or addVideo, because those insert
 * through the content resolver into Store. A typical flow is makeImage or makeVideo writing a
 * file, addImage or addVideo recording it as a row, and Store.openFile later opening the path kept
 * in _data.
 */
package com.obrivia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media side, the host's part: MediaStore's provider (images, videos, thumbnails), a gallery that
 * answers ACTION_PICK, MediaMetadataRetriever values read from the real file by ffprobe, and small media made by ffmpeg.
 */
public final class MediaHost {
    private MediaHost() {
    }

    /** Registers the MediaStore provider and the gallery. */
    public static void install() {
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // The gallery is only a component known to the shadow package manager, so resolving
        // ACTION_PICK for images or videos finds one activity.
        ComponentName gallery = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception that these fixed, valid types cannot raise, so
        // it is rethrown unchecked and install needs no throws clause.
        try {
            filter.addDataType("image/*");
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // The filter is attached to the activity registered on the line before, so these two calls
        // must stay in this order; IfNotPresent keeps a second install from adding the gallery
        // twice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    public static Uri addImage(File file) {
        ContentValues v = values(file);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * The duration comes from probing the file, e.g. a probed "0.400000" s is stored as 400 ms; a
     * file ffprobe cannot read fails here before anything is inserted.
     */
    public static Uri addVideo(File file) {
        ContentValues v = values(file);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.DURATION, millis(probe(file).get(2)));
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * DATE_MODIFIED is kept in seconds, so a lastModified of 12345 ms is stored as 12. A missing
     * file still gives a row, with size 0 and time 0.
     */
    private static ContentValues values(File file) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return v;
    }

    /** A test-card mp4 of the given size and length. */
    public static File makeVideo(File file, int width, int height, int seconds) {
        // The test pattern runs at 10 fps, so seconds=2 gives 20 frames; the container follows the
        // output file's extension.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=10", "-t", String.valueOf(seconds),
                "-pix_fmt", "yuv420p", file.getAbsolutePath());
        return file;
    }

    /** A one-colour jpeg of the given size. */
    public static File makeImage(File file, int width, int height) {
        // Only one frame is written; it is a jpeg only when the file name ends in .jpg.
        ffmpeg("-f", "lavfi", "-i", "color=c=green:s=" + width + "x" + height, "-frames:v", "1", file.getAbsolutePath());
        return file;
    }

    /** Width, height and duration (s) of a media file. */
    public static List<String> probe(File file) {
        // With nw=1:nk=1 ffprobe prints bare values, one per line: width and height of the first
        // video stream, then the container duration, e.g. [720, 1280, 0.400000].
        List<String> out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", file.getAbsolutePath());
        // Fewer than three lines means there is no video stream or the file could not be read; the
        // message carries whatever ffprobe printed.
        if (out.size() < 3) {
            throw new IllegalStateException("ffprobe: " + out);
        }
        return out;
    }

    /**
     * Only text made of digits and dots is parsed, and the cast truncates, so "0.400000" gives
     * 400, "1.0009" gives 1000 and any other text gives 0.
     */
    private static long millis(String seconds) {
        return seconds.matches("[0-9.]+") ? (long) (Double.parseDouble(seconds) * 1000) : 0;
    }

    /**
     * The last argument is taken as the output path and its folders are made first. -y overwrites
     * an existing output, so making the same file twice replaces it.
     */
    private static void ffmpeg(String... args) {
        new File(args[args.length - 1]).getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        run(cmd.toArray(new String[0]));
    }

    /** Runs a host tool; its output lines, or an exception naming the command and output when it fails. */
    static List<String> run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    lines.add(l.trim());
                }
            }
            if (p.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", cmd) + ": " + lines);
            }
            return lines;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MediaStore's provider: one table per collection, rows as the scanner would write them. */
    public static class Store extends ContentProvider {
        /**
         * An in-memory database, so rows live only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names equal the MediaStore constants that values() uses, so its
            // ContentValues insert directly; duration stays null for images.
            String columns = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " _size INTEGER, date_modified INTEGER, duration INTEGER)";
            db.execSQL("CREATE TABLE images " + columns);
            db.execSQL("CREATE TABLE video " + columns);
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, _data TEXT)");
            return true;
        }

        // content://media/external/{images|video}/media[/id], content://media/external/images/thumbnails
        private static String table(Uri uri) {
            List<String> s = uri.getPathSegments();
            if (s.size() >= 3 && s.get(2).equals("thumbnails")) {
                return "thumbnails";
            }
            if (s.size() >= 3 && s.get(2).equals("media") && (s.get(1).equals("images") || s.get(1).equals("video"))) {
                return s.get(1);
            }
            throw new IllegalArgumentException("unknown media uri " + uri);
        }

        /**
         * The id is the fourth segment, "5" in the example above; collection URIs give null.
         */
        private static String id(Uri uri) {
            List<String> s = uri.getPathSegments();
            return s.size() > 3 ? s.get(3) : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An id in the URI replaces the caller's selection and arguments, so a row URI matches
            // exactly that row.
            String id = id(uri);
            if (id != null) {
                selection = "_id=?";
                args = new String[]{id};
            }
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert gives -1 when the insert fails, which then ends up as the appended id.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            // For a collection URI this is the first row's type, and null when the table is empty.
            try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file named in _data is opened read-only whatever mode was asked for; with no row
            // FileNotFoundException is thrown, and the descriptor stays open after the cursor
            // closes.
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only the caller's selection limits the rows, so a null selection deletes every row
            // of the table.
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }
    }

    /** MediaMetadataRetriever on a real file: duration, size and first frame as the device's decoder gives them. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * The first frame of the last file described; a later non-file source leaves it unchanged.
         */
        private Bitmap frame;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Probing comes first, so an existing file without a video stream makes setDataSource
            // throw from probe before super is reached.
            describe(new File(path));
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            // Only file: URIs are probed; content: URIs go straight to super with nothing
            // described.
            if ("file".equals(uri.getScheme())) {
                describe(new File(uri.getPath()));
            }
            super.setDataSource(context, uri);
        }

        private void describe(File file) {
            // Missing paths and directories are skipped silently.
            if (!file.isFile()) {
                return;
            }
            String path = file.getAbsolutePath();
            List<String> p = probe(file);
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, p.get(0));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, p.get(1));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis(p.get(2))));
            try {
                // ffmpeg overwrites the empty temp file with the first frame as png; it is decoded
                // into frame before the file is deleted.
                File png = File.createTempFile("frame", ".png");
                ffmpeg("-i", path, "-frames:v", "1", png.getAbsolutePath());
                frame = BitmapFactory.decodeFile(png.getAbsolutePath());
                png.delete();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap b = super.getFrameAtTime(timeUs, option);
            // The superclass's frame wins when it has one; otherwise a mutable copy of the probed
            // frame is returned for any time and option, so callers can draw on or recycle it
            // without touching the cached one.
            return b != null || frame == null ? b : frame.copy(frame.getConfig(), true);
        }
    }
}
