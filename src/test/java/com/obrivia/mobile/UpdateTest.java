/*
 * Drives the update flow end to end under Robolectric, with a real signed APK built on the host by
 * keytool, aapt and apksigner. Each test first sets the installed package's signing certificate,
 * then puts the APK on the test server, starts the app and accepts the offer dialog. With a
 * matching key, the download must land in the update folder and reach the installer through a
 * content URI. With a foreign key, the APK must be deleted and no install Intent started.
 * MappedApkSource feeds the device's signature verifier the APK bytes through ordinary file reads,
 * and key must run before updateApk for the same name.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

/** The update check at start and from the page, the APK download and its signature check, the install Intent. */
@Config(shadows = UpdateTest.MappedApkSource.class)
public class UpdateTest extends AppTest {

    /** The device's mmap of the APK, the host's part: the signature verifier reads the signed ranges through it. */
    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    public static class MappedApkSource {
        /**
         * The shadowed data source instance; its private mFd and mFilePosition fields give the
         * open file and the base position of the readable range.
         */
        @RealObject
        private Object real;

        /**
         * Digests a range by reading size bytes from mFilePosition plus offset and passing them to
         * the digester's consume. For example, with mFilePosition 4096 and offset 100, reading
         * starts at byte 4196.
         */
        @Implementation
        protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size)
                throws Exception {
            FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
            long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
            ByteBuffer buf = ByteBuffer.allocate(size);
            FileChannel channel = new FileInputStream(fd).getChannel();
            // Each positional read starts at start plus the bytes already read, so a partial read
            // resumes where it stopped; the loop ends on a full buffer or when read returns 0 or
            // -1, which can leave the buffer short.
            while (buf.hasRemaining() && channel.read(buf, start + buf.position()) > 0) {
            }
            // Flip so consume sees exactly the bytes read, from 0 up to the count filled.
            buf.flip();
            ReflectionHelpers.callInstanceMethod(md, "consume", ReflectionHelpers.ClassParameter.from(ByteBuffer.class, buf));
        }
    }

    /**
     * A fresh folder for each test; keystores, the manifest and both APKs are written into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * MIME type an Intent must carry for installIntent to treat it as the install request.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** A signing key of its own; returns its certificate. */
    private byte[] key(String name) throws Exception {
        // The keystore file is named after the alias, and updateApk finds it later by that same
        // name.
        File ks = new File(tmp.getRoot(), name + ".p12");
        // Generates an RSA 2048 key pair with a self-signed certificate whose CN is the name; the
        // store password and key password are the same value, which load and apksigner repeat.
        MediaHost.run("keytool", "-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "stand-in", "-keypass", "stand-in", "-alias", name, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + name);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "stand-in".toCharArray());
        }
        // DER bytes of the certificate, the form that installedWith wraps in a Signature.
        return store.getCertificate(name).getEncoded();
    }

    /** The update APK (this package, version 1.0.1), built by aapt and signed by apksigner with the key named. */
    private byte[] updateApk(String key) throws Exception {
        File dir = tmp.getRoot();
        File manifest = new File(dir, "AndroidManifest.xml");
        File unsigned = new File(dir, "unsigned.apk");
        File signed = new File(dir, key + ".apk");
        // A manifest-only package for the app's own package name, versionCode 2 and versionName
        // 1.0.1, matching the version in the server path the tests use.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.obrivia.mobile\" android:versionCode=\"2\" android:versionName=\"1.0.1\">"
                + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/><application/></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        // Compiles the manifest against the framework resources into an APK with no signature.
        MediaHost.run("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.getPath());
        // Signs with the keystore that key wrote for this name, so key(name) must already have
        // run; v4 signing is off, so no separate v4 signature file is written.
        MediaHost.run("apksigner", "sign", "--ks", new File(dir, key + ".p12").getPath(), "--ks-pass", "pass:stand-in",
                "--v4-signing-enabled", "false", "--out", signed.getPath(), unsigned.getPath());
        return Files.readAllBytes(signed.toPath());
    }

    /** The app as installed on the device, signed with this certificate. */
    private static void installedWith(byte[] cert) {
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites the signatures in Robolectric's package info for the app; the tests expect an
        // APK signed with this certificate to be accepted and one signed with any other to be
        // refused.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
    }

    /**
     * Returns the first showing update dialog with a visible positive button, or null; the tests
     * use null to mean no offer is up.
     */
    private static AlertDialog updateOffer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // the offer, not the progress dialog of the same title (which has no positive button)
            if (d.isShowing() && d instanceof AlertDialog && "软件版本更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
                    && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * The next started Intent that views an APK, or null if there is none.
     */
    private static Intent installIntent() {
        return nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()) && APK_TYPE.equals(i.getType()));
    }

    @Test
    public void newerVersionAtStartIsDownloadedCheckedAndInstalled() throws Exception {
        // Calls key before updateApk, because signing reads the keystore file that key writes.
        byte[] own = key("own");
        byte[] apk = updateApk("own");
        installedWith(own);
        server.putFile("apk/mobile_app_1.0.1.apk", apk);

        startApp();
        AlertDialog offer = updateOffer();
        assertNotNull("the official build offers 1.0.1 at start", offer);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, which starts the download.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the lambda keep the Intent it found.
        Intent[] install = new Intent[1];
        assertTrue("the downloaded APK is handed to the installer", await(() -> (install[0] = installIntent()) != null));
        // The APK must go out as a content URI with read permission granted, not as a file path.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File saved = new File(Constants.FileDirPath, "update/mobile_app.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Reading through the content resolver checks that the URI resolves to the saved file's
        // bytes.
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals("the installer reads the saved APK", apk, in.readAllBytes());
        }
    }

    @Test
    public void pageQueryOffersTheUpdateAndAForeignSignatureIsRefused() throws Exception {
        // The installed app carries the "own" certificate while the APK is signed with "other";
        // key("other") must create that keystore before updateApk uses it.
        installedWith(key("own"));
        key("other");
        server.putFile("apk/mobile_app_1.0.1.apk", updateApk("other"));

        startApp();
        // Dismisses the offer shown at start, so the offer found later can only come from the
        // page's query.
        updateOffer().dismiss();
        invoke("QueryAppUpdate", "");
        // The page's query must answer with ret "1" before the offer is looked for again.
        assertEquals("1", JSON.parseObject(awaitAnswer("OnQueryAppUpdate")).getString("ret"));
        AlertDialog offer = updateOffer();
        assertNotNull("the page's query offers the update", offer);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal shows as a toast with the check-failure text, and await polls until that
        // toast is the latest one.
        assertTrue(await(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse("an APK signed by another key is removed", new File(Constants.FileDirPath, "update/mobile_app.apk").exists());
        assertNull(installIntent());
    }
}
