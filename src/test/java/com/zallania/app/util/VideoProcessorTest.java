/*
 * Tests VideoProcessor's concat, crop and trim against Robolectric's fake extractor and codecs.
 * The extractor serves the given bytes as the track's samples, and each codec copies its input
 * buffer to its output, so the output files can be compared byte by byte. Each test records the
 * reported percentages in progress, both to check that a finished job ends at 100 and to see what
 * was reported before a failure.
 */
package com.zallania.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoProcessorTest {
    /**
     * JUnit 4 builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final VideoProcessor.ProgressCallback record = (stage, percent) -> progress.add(percent);

    private static void clip(String path, byte[] samples) {
        // Registers one video/avc track of 16×8 whose sample data is exactly the given bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 16, 8), samples);
    }

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // The pattern (i * 31 + seed) wraps to a byte, so different seeds give different arrays of
        // the same length.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    private static String out(String name) { return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath(); }

    @Test public void concatWritesEveryClipsSamplesInOrder() throws Exception {
        byte[] a = bytes(1200, 1), b = bytes(700, 2), single = bytes(100, 3);
        clip("/v/a.mp4", a);
        clip("/v/b.mp4", b);
        clip("/v/short.mp4", single);
        // The file must hold a's bytes followed by b's, and the last percentage reported must be
        // 100.
        String joined = VideoProcessor.concatVideos(List.of("/v/a.mp4", "/v/b.mp4"), out("joined.mp4"), record);
        byte[] expected = new byte[a.length + b.length];
        System.arraycopy(a, 0, expected, 0, a.length);
        System.arraycopy(b, 0, expected, a.length, b.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(joined).toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));

        // A null callback is accepted, and a 100-byte clip must come out unchanged.
        String one = VideoProcessor.concatVideos(List.of("/v/short.mp4"), out("one.mp4"), null);
        assertArrayEquals("a short single clip keeps its only frame", single, Files.readAllBytes(new File(one).toPath()));
        try {
            // An empty list must fail with IOException("No input files") before any output is
            // written.
            VideoProcessor.concatVideos(new ArrayList<>(), out("none.mp4"), null);
            fail();
        } catch (IOException e) {
            assertEquals("No input files", e.getMessage());
        }
    }

    @Test public void cropKeepsTheCentreOfEveryFrame() throws Exception {
        // 16×8 YUV420 frames: a bright 8-column centre between dark edges.
        byte[] frames = new byte[3 * 192];
        // Each 192-byte frame is 16×8 luma (128 bytes) plus 64 chroma bytes of 128. Within each
        // 16-byte luma row, columns 4 to 11 are 235 and the rest 16.
        for (int f = 0; f < 3; f++)
            for (int i = 0; i < 192; i++)
                frames[f * 192 + i] = (byte) (i >= 128 ? 128 : (i % 16 >= 4 && i % 16 < 12 ? 235 : 16));
        clip("/v/wide.mp4", frames);
        // The decoder's config is sized for one 192-byte 16×8 frame, and the encoder's for 96
        // bytes, one 8×8 frame (64 luma + 32 chroma).
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(192, 192, (in, o) -> o.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(96, 96, (in, o) -> o.put(in)));

        // A ratio of 1f turns 16×8 into a centred 8×8, keeping columns 4 to 11, so every luma byte
        // kept is 235.
        byte[] square = Files.readAllBytes(new File(VideoProcessor.cropVideo("/v/wide.mp4", out("square.mp4"), 1f, record)).toPath());
        assertEquals("three 8×8 frames", 3 * 96, square.length);
        // The first 64 bytes of each 96-byte output frame are luma.
        for (int f = 0; f < 3; f++)
            for (int i = 0; i < 64; i++) assertTrue("frame " + f + " luma " + i, (square[f * 96 + i] & 0xFF) > 200);
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test public void cropKeepsTheFramesColours() throws Exception {
        // One 16×8 frame of pure red: luma 81, then interleaved U 90 / V 240.
        byte[] red = new byte[192];
        // The output frame must carry the 16 U bytes (64–79) and then the 16 V bytes (80–95) as
        // two separate blocks, each keeping its colour.
        for (int i = 0; i < 192; i++) red[i] = (byte) (i < 128 ? 81 : i % 2 == 0 ? 90 : 240);
        clip("/v/red.mp4", red);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(192, 192, (in, o) -> o.put(in)));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(96, 96, (in, o) -> o.put(in)));

        byte[] out = Files.readAllBytes(new File(VideoProcessor.cropVideo("/v/red.mp4", out("red.mp4"), 1f, null)).toPath());
        assertEquals(96, out.length);
        for (int i = 64; i < 80; i++) assertTrue("U " + (out[i] & 0xFF), (out[i] & 0xFF) < 110);
        for (int i = 80; i < 96; i++) assertTrue("V " + (out[i] & 0xFF), (out[i] & 0xFF) > 220);
    }

    @Test public void trimNeedsAVideoTrack() throws Exception {
        // An audio-only source must fail with "No video track found" after reporting only 0%
        // progress.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/v/voice.m4a"), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), bytes(64, 4));
        try {
            VideoProcessor.trimVideo("/v/voice.m4a", 0, 1000, out("trimmed.mp4"), record);
            fail();
        } catch (IOException e) {
            assertEquals("No video track found", e.getMessage());
        }
        assertEquals(List.of(0), progress);
    }
}
