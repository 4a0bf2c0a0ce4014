/*
 * Re-encodes the video track of MP4-style files into H.264 MP4 output using MediaExtractor,
 * MediaCodec and MediaMuxer, in three ways: cutting a time range, joining several files, or
 * center-cropping the picture to an aspect ratio. Each public method runs synchronously on the
 * caller's thread. It reads samples from an extractor into a decoder, passes decoded frames to an
 * H.264 encoder, and writes encoder output to a muxer whose single track is added when the first
 * non-empty output appears. Trimming hands frames to the encoder through its input surface.
 * Concatenation holds each file's decoded frames in memory, and cropping converts frames to
 * Bitmaps and back to YUV with the private helpers. Only the video track is selected, so the muxer
 * receives one track.
 */
package com.zallania.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helper class: every method is static and keeps its codecs, extractor and muxer in
 * locals, so separate calls share no objects.
 */
public class VideoProcessor {
    /**
     * Wait passed to every dequeue call, in microseconds (10,000 µs = 10 ms); a dequeue that finds
     * nothing in that time returns a negative index and the loop simply tries again.
     */
    private static final int TIMEOUT_US = 10000;

    /**
     * Receives a stage label and a percent from 0 to 100; it is called directly from the working
     * thread, and the callback parameter may be null to skip reporting.
     */
    public interface ProgressCallback {
        void onProgress(String stage, int percent);
    }

    // 视频裁剪（截取时间段）
    public static String trimVideo(String inputPath, long startMs, long endMs,
            String outputPath, ProgressCallback callback) throws Exception {
        if (callback != null) callback.onProgress("读取视频...", 0);

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputPath);
        // Fails before any codec is created, releasing the extractor first, when no track has a
        // MIME type starting with "video/".
        int videoTrack = selectTrack(extractor, "video/");
        if (videoTrack < 0) {
            extractor.release();
            throw new IOException("No video track found");
        }
        extractor.selectTrack(videoTrack);

        MediaFormat format = extractor.getTrackFormat(videoTrack);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        long duration = format.containsKey(MediaFormat.KEY_DURATION) ?
                format.getLong(MediaFormat.KEY_DURATION) : 0;
        // Clamps the end to the track length: with a 12,000,000 µs duration, endMs 20000 or 0
        // becomes 12000, while 7000 stays. When the format has no duration, duration is 0 and
        // endMs becomes 0.
        endMs = endMs > 0 && endMs <= duration / 1000 ? endMs : duration / 1000;

        // 创建编码器（MP4 H.264）
        MediaFormat outputFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface color format because the encoder's input comes from the surface the decoder
        // renders into, not from byte buffers.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Keeps the source bit rate when the track reports one, otherwise uses 2,000,000 bits per
        // second; frame rate is fixed at 30 and a key frame is requested every second.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                format.containsKey(MediaFormat.KEY_BIT_RATE) ?
                        format.getInteger(MediaFormat.KEY_BIT_RATE) : 2000000);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // The encoder is configured first because createInputSurface must be called after
        // configure and before start, and the decoder needs that surface as its output.
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, encoder.createInputSurface(), null, 0);

        // The output file is opened here, but the muxer is only started once the encoder reports
        // its real output format.
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        decoder.start();
        encoder.start();

        // 跳转到起始时间
        long startUs = startMs * 1000;
        // Seeks to the key frame at or before the start so decoding can begin cleanly; frames
        // between that key frame and startUs are decoded but never rendered.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        if (callback != null) callback.onProgress("正在裁剪...", 10);

        int trackIndex = -1;
        boolean muxerStarted = false, inputDone = false, decoderDone = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo decodedInfo = new MediaCodec.BufferInfo();
        // Length of the kept range used for progress: startMs 2000 and endMs 7000 give 5,000,000
        // µs.
        long processedDuration = endMs * 1000 - startUs;

        // Each pass does one step of each stage (feed the decoder, render one decoded frame, drain
        // one encoded buffer), and the loop ends only when the encoder emits its end-of-stream
        // buffer.
        while (true) {
            // 解码
            int inIndex = inputDone ? -1 : decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffer(inIndex);
                if (inputBuffer != null) {
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    long sampleTime = extractor.getSampleTime();
                    // Input ends when the extractor has no more samples or the next sample lies
                    // past the end time; continue skips the other stages for this pass only.
                    if (sampleSize < 0 || sampleTime > endMs * 1000) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                        continue;
                    }
                    decoder.queueInputBuffer(inIndex, 0, sampleSize, sampleTime, extractor.getSampleFlags());
                    extractor.advance();
                }
            }

            // 解码输出渲染到编码器的输入 Surface；起始时间之前的帧（来自前一关键帧）不渲染
            int decIndex = decoderDone ? -1 : decoder.dequeueOutputBuffer(decodedInfo, TIMEOUT_US);
            if (decIndex >= 0) {
                // Renders to the encoder surface only non-empty frames at or after startUs, which
                // drops the lead-in frames decoded from the preceding key frame.
                decoder.releaseOutputBuffer(decIndex, decodedInfo.size > 0 && decodedInfo.presentationTimeUs >= startUs);
                if ((decodedInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // With surface input the decoder's end-of-stream cannot reach the encoder as a
                    // buffer, so it is signalled explicitly; this is what eventually produces the
                    // encoder end-of-stream that ends the loop.
                    encoder.signalEndOfInputStream();
                    decoderDone = true;
                }
            }

            // 编码
            int outIndex = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outIndex >= 0) {
                ByteBuffer outputBuffer = encoder.getOutputBuffer(outIndex);
                if (outputBuffer != null && bufferInfo.size > 0) {
                    // The muxer track is added lazily because addTrack needs the encoder's output
                    // format, which carries the codec config, and addTrack must precede start.
                    if (!muxerStarted) {
                        trackIndex = muxer.addTrack(encoder.getOutputFormat());
                        muxer.start();
                        muxerStarted = true;
                    }
                    // Rebases timestamps so the first kept frame lands near zero in the output
                    // file.
                    bufferInfo.presentationTimeUs -= startUs;
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                }
                encoder.releaseOutputBuffer(outIndex, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;

                // 更新进度
                if (callback != null && bufferInfo.presentationTimeUs > 0 && processedDuration > 0) {
                    // With processedDuration 5,000,000 µs and a rebased time of 2,500,000,
                    // progress is 10 + 40 = 50; the value is capped at 90.
                    int progress = 10 + (int)(bufferInfo.presentationTimeUs * 80 / processedDuration);
                    callback.onProgress("裁剪中...", Math.min(progress, 90));
                }
            }
        }

        if (callback != null) callback.onProgress("完成裁剪", 95);

        // Codecs are stopped and released before the muxer is stopped, so the output is finalized
        // after all writes.
        decoder.stop();
        decoder.release();
        encoder.stop();
        encoder.release();
        muxer.stop();
        muxer.release();
        extractor.release();

        if (callback != null) callback.onProgress("裁剪完成", 100);
        return outputPath;
    }

    // 视频拼接（多个视频合并）
    public static String concatVideos(List<String> inputPaths, String outputPath,
            ProgressCallback callback) throws Exception {
        // An empty list is rejected before any file is opened.
        if (inputPaths.isEmpty()) throw new IOException("No input files");

        // 假设所有视频分辨率和格式相同
        MediaExtractor firstExtractor = new MediaExtractor();
        firstExtractor.setDataSource(inputPaths.get(0));
        int videoTrack = selectTrack(firstExtractor, "video/");
        firstExtractor.selectTrack(videoTrack);
        MediaFormat format = firstExtractor.getTrackFormat(videoTrack);
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        firstExtractor.release();

        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // One format object is reused for every per-file encoder; its color format is set inside
        // the loop.
        MediaFormat outputFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        int trackIndex = -1;
        boolean trackAdded = false;
        // Time offset added to every frame of the current file so each file continues after the
        // previous one.
        long lastPresentationTime = 0;

        for (int i = 0; i < inputPaths.size(); i++) {
            String path = inputPaths.get(i);
            // For 4 files, file index 1 reports 25 here and 35 at the encoding stage.
            if (callback != null) callback.onProgress("拼接片段 " + (i + 1) + "/" + inputPaths.size(), i * 100 / inputPaths.size());

            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int vt = selectTrack(extractor, "video/");
            extractor.selectTrack(vt);
            MediaFormat fmt = extractor.getTrackFormat(vt);

            MediaCodec decoder = MediaCodec.createDecoderByType(fmt.getString(MediaFormat.KEY_MIME));
            // No output surface, so decoded frames come back as byte buffers that can be copied.
            decoder.configure(fmt, null, null, 0);
            decoder.start();

            // Legacy buffer array fetched once after start; outIndex values index into it.
            ByteBuffer[] decoderBuffers = decoder.getOutputBuffers();
            // The whole decoded file is held in memory before any of it is encoded.
            List<FrameData> frames = new ArrayList<>();

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputDone = false;

            while (true) {
                int inIndex = inputDone ? -1 : decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inIndex);
                    if (inputBuffer != null) {
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, sampleSize,
                                    extractor.getSampleTime(), extractor.getSampleFlags());
                            extractor.advance();
                        }
                    }
                }

                int outIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (outIndex >= 0) {
                    if (bufferInfo.size > 0 && decoderBuffers[outIndex] != null) {
                        // Copies the frame into its own direct buffer because the codec buffer is
                        // reused once it is released below.
                        ByteBuffer data = ByteBuffer.allocateDirect(bufferInfo.size);
                        decoderBuffers[outIndex].position(bufferInfo.offset);
                        decoderBuffers[outIndex].limit(bufferInfo.offset + bufferInfo.size);
                        data.put(decoderBuffers[outIndex]);
                        data.flip();

                        FrameData frame = new FrameData();
                        frame.data = data;
                        frame.info = new MediaCodec.BufferInfo();
                        // Stores the shifted time; the stored offset is that of the codec buffer,
                        // but the copy itself starts at 0, which is what the encoder feed uses.
                        frame.info.set(bufferInfo.offset, bufferInfo.size,
                                bufferInfo.presentationTimeUs + lastPresentationTime, bufferInfo.flags);
                        frames.add(frame);
                    }
                    decoder.releaseOutputBuffer(outIndex, false);

                    // Decoding of this file ends only on the decoder's end-of-stream flag.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }

            decoder.stop();
            decoder.release();
            extractor.release();

            // 编码帧并写入
            if (callback != null) callback.onProgress("编码片段 " + (i + 1) + "/" + inputPaths.size(), Math.min(10 + i * 100 / inputPaths.size(), 100));

            // A fresh encoder is made for each file, but the muxer track is added once, from the
            // first encoder's output format, and all files write into it.
            MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            boolean encInputDone = false;
            int frameIndex = 0;
            while (true) {
                int inIndex = encInputDone ? -1 : encoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    // Feeds the stored frames in order, then queues end-of-stream once the list is
                    // exhausted.
                    if (frameIndex < frames.size()) {
                        FrameData frame = frames.get(frameIndex);
                        ByteBuffer encInputBuffer = encoder.getInputBuffer(inIndex);
                        if (encInputBuffer != null) {
                            frame.data.position(0);
                            encInputBuffer.clear();
                            encInputBuffer.put(frame.data);
                            encoder.queueInputBuffer(inIndex, 0, frame.info.size,
                                    frame.info.presentationTimeUs, frame.info.flags);
                        }
                        // The index advances even when no input buffer was returned, so such a
                        // frame is skipped rather than retried.
                        frameIndex++;
                    } else {
                        encoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        encInputDone = true;
                    }
                }

                MediaCodec.BufferInfo encInfo = new MediaCodec.BufferInfo();
                int outIndex = encoder.dequeueOutputBuffer(encInfo, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer outputBuffer = encoder.getOutputBuffer(outIndex);
                    if (outputBuffer != null && encInfo.size > 0) {
                        if (!trackAdded) {
                            trackIndex = muxer.addTrack(encoder.getOutputFormat());
                            muxer.start();
                            trackAdded = true;
                        }
                        muxer.writeSampleData(trackIndex, outputBuffer, encInfo);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    // This file's encoding ends on the encoder's end-of-stream buffer.
                    if ((encInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }

            encoder.stop();
            encoder.release();

            // 更新时间戳偏移
            if (!frames.isEmpty()) {
                lastPresentationTime = frames.get(frames.size() - 1).info.presentationTimeUs
                        + 33000;
            }
        }

        muxer.stop();
        muxer.release();

        if (callback != null) callback.onProgress("拼接完成", 100);
        return outputPath;
    }

    // 视频画面裁剪（裁剪画面区域）
    public static String cropVideo(String inputPath, String outputPath,
            float toRatio, ProgressCallback callback) throws Exception {
        // Steps: pick the crop box, decode to byte buffers, turn each frame into a Bitmap, crop
        // it, convert it back to YUV and encode it.
        if (callback != null) callback.onProgress("分析视频...", 5);

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(inputPath);
        int videoTrack = selectTrack(extractor, "video/");
        extractor.selectTrack(videoTrack);
        MediaFormat format = extractor.getTrackFormat(videoTrack);

        int srcW = format.getInteger(MediaFormat.KEY_WIDTH);
        int srcH = format.getInteger(MediaFormat.KEY_HEIGHT);
        // Duration is used only for progress; when it is missing, no progress is reported between
        // 15 and 100.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ?
                format.getLong(MediaFormat.KEY_DURATION) : 0;

        // 计算目标尺寸
        int cropW, cropH;
        // Wider sources are cropped at the sides and taller ones at the top and bottom; toRatio
        // must be positive. For 1920x1080 and ratio 1.0, 1.78 > 1 gives a 1080x1080 box; for
        // 1080x1920 and ratio 1.0 the else branch gives the same box.
        if ((float) srcW / srcH > toRatio) {
            cropW = Math.round(srcH * toRatio);
            cropH = srcH;
        } else {
            cropW = srcW;
            cropH = Math.round(srcW / toRatio);
        }
        // Centers the box: 1920 wide cropped to 1080 gives offsetX 420. Offsets use the size
        // before rounding down to even.
        int offsetX = (srcW - cropW) / 2;
        int offsetY = (srcH - cropH) / 2;

        // 编码输出尺寸（取偶数方便编码）
        int dstW = cropW % 2 == 0 ? cropW : cropW - 1;
        int dstH = cropH % 2 == 0 ? cropH : cropH - 1;
        if (cropW % 2 != 0) cropW--;
        if (cropH % 2 != 0) cropH--;

        if (callback != null) callback.onProgress("设置编码器...", 10);

        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);

        MediaFormat outputFormat = MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, dstW, dstH);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // Flexible YUV 420 color format; encodeBitmap fills the buffer as a Y plane followed by a
        // quarter-size U plane and a quarter-size V plane.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        decoder.start();
        encoder.start();

        if (callback != null) callback.onProgress("正在裁切...", 15);

        // One crop bitmap is reused for every frame; each new frame is drawn over it.
        Bitmap frameBitmap = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // Maps the crop box to the encoder size; because the two sizes are equal after rounding,
        // this is a one-to-one mapping.
        matrix.setRectToRect(
                new android.graphics.RectF(0, 0, cropW, cropH),
                new android.graphics.RectF(0, 0, dstW, dstH),
                Matrix.ScaleToFit.FILL);

        boolean muxerStarted = false;
        // Legacy output buffer array, indexed by outIndex below.
        ByteBuffer[] decoderBuffers = decoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        int processedFrames = 0;

        while (true) {
            int inIndex = inputDone ? -1 : decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffer(inIndex);
                if (inputBuffer != null) {
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    if (sampleSize < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, sampleSize,
                                extractor.getSampleTime(), extractor.getSampleFlags());
                        extractor.advance();
                    }
                }
            }

            int outIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outIndex >= 0) {
                if (bufferInfo.size > 0) {
                    // Counts every non-empty decoded frame, including ones that fail conversion,
                    // so progress is reported every tenth frame.
                    processedFrames++;
                    ByteBuffer data = decoderBuffers[outIndex];

                    // 将帧转换为Bitmap进行裁剪
                    Bitmap frameBmp = renderYuvToBitmap(data, bufferInfo.offset, bufferInfo.size, srcW, srcH);
                    if (frameBmp != null) {
                        // 裁切
                        Canvas canvas = new Canvas(frameBitmap);
                        canvas.drawBitmap(frameBmp,
                                new Rect(offsetX, offsetY, offsetX + cropW, offsetY + cropH),
                                new Rect(0, 0, cropW, cropH),
                                null);

                        // 缩放到编码尺寸
                        Bitmap scaled = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(scaled);
                        c.drawBitmap(frameBitmap, matrix, null);

                        // The muxer-started flag is threaded through the return value because the
                        // muxer may start on any encoded output.
                        muxerStarted = encodeBitmap(encoder, scaled, bufferInfo.presentationTimeUs,
                                muxer, muxerStarted);
                        scaled.recycle();
                        frameBmp.recycle();
                    }
                }
                decoder.releaseOutputBuffer(outIndex, false);

                // With durationUs 10,000,000 and a frame at 4,000,000, progress is 15 + 30 = 45;
                // values are capped at 95.
                if (callback != null && processedFrames % 10 == 0 && durationUs > 0) {
                    int progress = 15 + (int)(bufferInfo.presentationTimeUs * 75 / durationUs);
                    callback.onProgress("裁切中...", Math.min(progress, 95));
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }

        // encodeBitmap takes at most one output per input frame, so this queues end-of-stream and
        // drains whatever is still inside the encoder.
        signalEncoderEOS(encoder, muxer, muxerStarted);

        frameBitmap.recycle();
        decoder.stop();
        decoder.release();
        encoder.stop();
        encoder.release();
        muxer.stop();
        muxer.release();
        extractor.release();

        if (callback != null) callback.onProgress("裁切完成", 100);
        return outputPath;
    }

    // ==================== 工具方法 ====================

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        // Returns the index of the first track whose MIME type starts with the prefix, skipping
        // tracks without a MIME type, or -1 when none matches.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) return i;
        }
        return -1;
    }

    /**
     * 简化的YUV420到RGB转换
     */
    private static Bitmap renderYuvToBitmap(ByteBuffer yuv, int offset, int size, int width, int height) {
        try {
            // Copies size bytes from the offset and then restores the position, so the caller's
            // buffer is left where it started.
            yuv.position(offset);
            byte[] data = new byte[size];
            yuv.get(data);
            yuv.position(offset);

            // Expects a full Y plane of width*height bytes followed by interleaved chroma; a
            // shorter buffer throws inside the loop and returns null.
            int[] rgb = new int[width * height];
            int yIdx = 0;
            int frameSize = width * height;

            for (int y = 0; y < height; y++) {
                // 每两行共用一行交错的色度数据
                int uvIdx = frameSize + (y >> 1) * width;
                int u = 0, v = 0;
                for (int x = 0; x < width; x++) {
                    // Luma is taken relative to 16 and floored at 0.
                    int yVal = (data[yIdx] & 0xFF) - 16;
                    if (yVal < 0) yVal = 0;

                    // A U,V pair is read at each even x and reused for the odd pixel after it.
                    if ((x & 1) == 0) {
                        u = (data[uvIdx++] & 0xFF) - 128;
                        v = (data[uvIdx++] & 0xFF) - 128;
                    }

                    // Fixed-point YUV-to-RGB with coefficients scaled by 1024; for yVal 100 and u
                    // = v = 0, each channel is 119,200, which becomes 116 after the shift.
                    int r = 1192 * yVal + 1634 * v;
                    int g = 1192 * yVal - 833 * v - 400 * u;
                    int b = 1192 * yVal + 2066 * u;

                    // Clamping to 262,143 (18 bits) before shifting right by 10 keeps every
                    // channel within 0 to 255.
                    r = Math.max(0, Math.min(262143, r)) >> 10;
                    g = Math.max(0, Math.min(262143, g)) >> 10;
                    b = Math.max(0, Math.min(262143, b)) >> 10;

                    // Packs an opaque ARGB pixel; rgb shares yIdx with the luma index, one entry
                    // per pixel.
                    rgb[yIdx++] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }
            return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns whether the muxer has been started. */
    private static boolean encodeBitmap(MediaCodec encoder, Bitmap bitmap,
            long presentationTimeUs, MediaMuxer muxer, boolean muxerStarted) {
        // Encodes one bitmap: at most one input buffer is filled and at most one output buffer is
        // drained per call, so output can lag behind input. If no input buffer frees up within the
        // timeout, the frame is not queued. Any exception is swallowed, and the flag is returned
        // as it stands.
        try {
            int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer inputBuffer = encoder.getInputBuffer(inIndex);
                if (inputBuffer != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int[] pixels = new int[w * h];
                    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                    // RGB to YUV420
                    int ySize = w * h;
                    // Each chroma plane has one sample per 2x2 block, so width and height are
                    // expected to be even, which cropVideo ensures.
                    int uvSize = ySize / 4;
                    byte[] yuv = new byte[ySize + uvSize * 2];
                    int yIdx = 0;
                    int uIdx = ySize;
                    int vIdx = ySize + uvSize;

                    for (int j = 0; j < h; j++) {
                        for (int i = 0; i < w; i++) {
                            int pixel = pixels[j * w + i];
                            int r = (pixel >> 16) & 0xFF;
                            int g = (pixel >> 8) & 0xFF;
                            int b = pixel & 0xFF;

                            // Integer RGB-to-YUV; a white pixel gives ((220 × 255 + 128) >> 8) +
                            // 16 = 235, with u and v both 128.
                            int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                            y = Math.max(16, Math.min(235, y));
                            yuv[yIdx++] = (byte) y;

                            // Chroma is sampled only from the top-left pixel of each 2x2 block,
                            // filling the U and V planes in step.
                            if (j % 2 == 0 && i % 2 == 0) {
                                int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                                int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                                u = Math.max(16, Math.min(240, u));
                                v = Math.max(16, Math.min(240, v));
                                yuv[uIdx++] = (byte) u;
                                yuv[vIdx++] = (byte) v;
                            }
                        }
                    }

                    // If the frame is larger than the input buffer, put throws and the frame is
                    // dropped by the catch below.
                    inputBuffer.clear();
                    inputBuffer.put(yuv);
                    encoder.queueInputBuffer(inIndex, 0, yuv.length, presentationTimeUs, 0);
                }
            }

            // 获取编码输出
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) muxerStarted = writeEncoded(encoder, muxer, outIndex, info, muxerStarted);
        } catch (Exception e) {
            // ignore
        }
        return muxerStarted;
    }

    /** Writes one encoder output into the muxer, first starting the muxer on the encoder's output format. */
    private static boolean writeEncoded(MediaCodec encoder, MediaMuxer muxer, int outIndex,
            MediaCodec.BufferInfo info, boolean muxerStarted) {
        // Writes one encoder output to the muxer, starting the muxer on the first non-empty
        // output, and always releases the buffer, including empty ones. Samples go to track 0,
        // which matches this being the only track added to the muxer.
        ByteBuffer outputBuffer = encoder.getOutputBuffer(outIndex);
        if (outputBuffer != null && info.size > 0) {
            if (!muxerStarted) {
                muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            }
            muxer.writeSampleData(0, outputBuffer, info);
        }
        encoder.releaseOutputBuffer(outIndex, false);
        return muxerStarted;
    }

    /**
     * Queues end-of-stream if an input buffer frees up within the timeout, then drains output
     * until the end-of-stream buffer arrives. The loop also stops on any negative index other than
     * a format change, such as a timeout, so draining ends early if the encoder is slow;
     * exceptions are swallowed.
     */
    private static void signalEncoderEOS(MediaCodec encoder, MediaMuxer muxer, boolean muxerStarted) {
        try {
            int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                encoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    muxerStarted = writeEncoded(encoder, muxer, outIndex, info, muxerStarted);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (outIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Holds a private copy of one decoded frame and its buffer info, with the time already shifted
     * by the file offset.
     */
    static class FrameData {
        ByteBuffer data;
        MediaCodec.BufferInfo info;
    }
}
