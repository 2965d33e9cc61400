/*
 * Sets up state shared by the app tests. Each test gets the Robolectric application, which is also
 * stored in MyApplication's static instance, plus both storage permissions. startServer runs a
 * local emoji server on a free port and points the app at it through three system properties,
 * which stopServer clears after each test. The helpers write small PNG and GIF inputs, check an
 * animated WebP's chunk layout, and drive the main looper, either once with idle or with waitUntil
 * while background work finishes.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubs.server.EmojiServer;

/** What the tests share: the host set up as Android would be, the stub server, test images. */
public abstract class AppTest {
    static {
        // Android's VM name: Retrofit then delivers callbacks on the main looper, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        // Lets the AWT image classes used by png and gif run without a display.
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected EmojiServer server;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The process-wide instance from an earlier test's application would otherwise stay.
        Field instance = MyApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target sets the static field.
        instance.set(null, app);
        // Granting both permissions makes PermissionManager's checks return true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Clearing the URLs keeps a later test from reaching a stopped server.
        System.clearProperty("emoji.published.url");
        System.clearProperty("emoji.api.url");
        System.clearProperty("emoji.upload.url");
    }

    /** Starts the stub server on images (one sub-folder a pack) and points the app at it. */
    protected EmojiServer startServer(File images, File store) throws IOException {
        // Port 0 lets the system pick a free port; url() then reports the real one.
        server = EmojiServer.start(0, images, store);
        System.setProperty("emoji.published.url", server.url() + "emoji/");
        System.setProperty("emoji.api.url", server.url() + "api/");
        System.setProperty("emoji.upload.url", server.url() + "emoji/upload_emoji.php");
        return server;
    }

    /** A small one-colour PNG. */
    protected static File png(File dir, String name, Color color) throws IOException {
        dir.mkdirs();
        // Each pixel gets the same ARGB value, giving a 16x16 image of one colour.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** An animated GIF, one 32x32 frame of each colour. */
    protected static File gif(File dir, String name, Color... colors) throws IOException {
        dir.mkdirs();
        File gif = new File(dir, name);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
            writer.setOutput(out);
            // A null argument writes no stream metadata, and each frame then gets the writer's
            // default image metadata.
            writer.prepareWriteSequence(null);
            for (Color color : colors) {
                BufferedImage frame = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = frame.createGraphics();
                g.setColor(color);
                g.fillRect(0, 0, 32, 32);
                writer.writeToSequence(new IIOImage(frame, null, writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromRenderedImage(frame), null)), null);
            }
            writer.endWriteSequence();
        }
        return gif;
    }

    /** The file is an animated WebP of two different frames. */
    protected static void assertAnimatedWebp(File file) throws IOException {
        // RIFF chunk sizes are little-endian, so the buffer's byte order must match for getInt.
        ByteBuffer webp = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", tag(webp, 0));
        assertEquals("WEBP", tag(webp, 8));
        List<String> chunks = new ArrayList<>();
        List<byte[]> frames = new ArrayList<>();
        // Chunks start at offset 12, after RIFF, the file size and WEBP. Each chunk takes an
        // 8-byte header plus its payload padded to an even length, so a payload of size 5 moves
        // the next chunk 8 + 6 = 14 bytes on.
        for (int at = 12; at < webp.limit(); at += 8 + ((webp.getInt(at + 4) + 1) & ~1)) {
            chunks.add(tag(webp, at));
            frames.add(Arrays.copyOfRange(webp.array(), at + 8, at + 8 + webp.getInt(at + 4)));
        }
        // Exactly one VP8X, one ANIM and two ANMF chunks, in that order, means exactly two frames.
        assertEquals(Arrays.asList("VP8X", "ANIM", "ANMF", "ANMF"), chunks);
        // Indexes 2 and 3 are the two ANMF payloads, which must differ for the frames to differ.
        assertFalse("two different frames", Arrays.equals(frames.get(2), frames.get(3)));
        // Offset 20 is the first payload byte of the VP8X chunk at 12, and bit 0x02 there is the
        // WebP container's animation flag.
        assertTrue("animation flag", (webp.get(20) & 0x02) != 0);
    }

    private static String tag(ByteBuffer buffer, int at) {
        // Uses the platform default charset, which decodes the ASCII chunk tags unchanged.
        return new String(buffer.array(), at, 4);
    }

    /** The album the app saves emojis to. */
    protected static File album() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "emoji_maker/emoji");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Allows up to 15 seconds before failing.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper by 50 ms so posted and delayed callbacks run, then checks
            // the condition; the short sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the condition never held before the deadline.
        fail("timed out waiting for " + what);
    }
}
