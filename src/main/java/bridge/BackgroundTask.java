/*
 * Runs one of several jobs chosen by `type`, casting `payload` and `extra` to whatever that job
 * needs. Type 0 runs off the UI thread: it reads a picked file from a URI into a result map, then
 * posts a type-1 task with runOnUiThread. The type-1 task stores that map in `attributes` and
 * pings `fileChannel` with "available". The "take" call in MethodCallDispatcher then hands the map
 * out once. Type 2 runs the capture-and-encode loop of a RecorderJob. Types 3 to 5 forward bytes,
 * states and errors to stream sinks, and any other type applies a typeface.
 */
package bridge;

import status.StateStreamHandler;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import capture.AudioCapture;
import capture.CaptureConfig;
import capture.CaptureState;

import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.net.Uri;

import recording.RecorderJob;
import recording.RecorderListener;

import io.belbetra.app.MainActivity;

import compat.TypefaceTarget;

import codec.AudioEncoder;

import encoding.EncoderFactory;

import streaming.BytesStreamHandler;

import kotlin.Pair;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import channels.ChannelInvoker;
import channels.StreamSink;

/**
 * The meaning of `payload` and `extra` depends entirely on `type`, and a wrong pairing fails only
 * at the cast in run.
 */
public final class BackgroundTask implements Runnable {
    public final int type;
    public final Object payload;
    public final Object extra;

    /**
     * Builds the type-1 task that type 0 posts back to the UI thread with the result map.
     */
    public BackgroundTask(MainActivity activity, Map attributes) {
        this.type = 1;
        this.extra = activity;
        this.payload = attributes;
    }

    @Override
    public final void run() {
        InputStream inputStream;
        Map result;
        switch (this.type) {
            case 0:
                Uri uri = (Uri) this.payload;
                MainActivity activity = (MainActivity) this.extra;
                try {
                    // Starts from the last URI path segment. A null segment becomes "" so the
                    // suffix check below rejects it.
                    String fileName = uri.getLastPathSegment();
                    if (fileName == null) {
                        fileName = "";
                    }
                    // For content URIs the path segment is often not the real file name, so the
                    // provider's display name replaces it.
                    if (Intrinsics.areEqual(uri.getScheme(), "content")) {
                        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String displayName = cursor.getString(0);
                                    // A first row with a null display name leaves "", which then
                                    // fails the suffix check.
                                    if (displayName != null) {
                                        fileName = displayName;
                                    } else {
                                        fileName = "";
                                    }
                                }
                                cursor.close();
                            } catch (Throwable cause) {
                                // Closes the cursor before rethrowing, and attaches any close
                                // failure to the original error.
                                try {
                                    throw cause;
                                } catch (Throwable rethrown) {
                                    kotlin.io.CloseableKt.closeFinally(cursor, cause);
                                    throw rethrown;
                                }
                            }
                        }
                    }
                    // Case-insensitive suffix check on the last nine characters. For names shorter
                    // than nine characters the start offset is negative, regionMatches returns
                    // false, and the task returns. A rejected file returns here without posting
                    // anything, so `attributes` stays unchanged and no "available" call is made.
                    if (!StringsKt.regionMatches(fileName, fileName.length() - 9, ".stolonet", 0, 9, true)) {
                        return;
                    }
                    byte[] bytes = null;
                    // An open failure is treated like an unreadable file: `bytes` stays null and
                    // the result becomes an error.
                    try {
                        inputStream = activity.getContentResolver().openInputStream(uri);
                    } catch (Exception e) {
                        inputStream = null;
                    }
                    if (inputStream != null) {
                        try {
                            // Reads one byte past the 8192-byte limit so oversized files can be rejected.
                            byte[] buffer = new byte[8193];
                            int offset = 0;
                            // Loops because a single read may return fewer bytes than asked. It
                            // stops at end of stream (read returns -1) or when the buffer is full.
                            while (offset < 8193) {
                                int count = inputStream.read(buffer, offset, 8193 - offset);
                                if (count <= 0) {
                                    break;
                                } else {
                                    offset += count;
                                }
                            }
                            // Trims the buffer to the bytes actually read. A 10000-byte file fills
                            // all 8193 slots and is rejected below. An 8192-byte file gives length
                            // 8192 and is accepted.
                            bytes = Arrays.copyOf(buffer, offset);
                            Intrinsics.checkNotNullExpressionValue(bytes, "copyOf(...)");
                            inputStream.close();
                        } catch (Throwable cause) {
                            try {
                                throw cause;
                            } catch (Throwable rethrown) {
                                kotlin.io.CloseableKt.closeFinally(inputStream, cause);
                                throw rethrown;
                            }
                        }
                    }
                    if (bytes == null || bytes.length > 8192) {
                        result = MapsKt.mapOf(new Pair("error", "unreadable"));
                    } else {
                        result = MapsKt.mapOf(new Pair("bytes", bytes));
                    }
                } catch (Exception e) {
                    result = MapsKt.mapOf(new Pair("error", "unreadable"));
                }
                activity.runOnUiThread(new BackgroundTask(activity, result));
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) this.extra;
                // Overwrites any result not yet taken. The "take" call returns it once and then
                // clears it.
                mainActivity.attributes = (Map) this.payload;
                ChannelInvoker fileChannel = mainActivity.fileChannel;
                // With no channel set, the result is stored silently and only a later "take"
                // returns it.
                if (fileChannel != null) {
                    fileChannel.invoke("available", null, null);
                    return;
                }
                return;
            case 2:
                RecorderJob job = (RecorderJob) this.payload;
                RecorderListener listener = job.listener;
                CountDownLatch countDownLatch = (CountDownLatch) this.extra;
                try {
                    // The factory returns the encoder together with the MediaFormat that the
                    // capture is built from, so the encoder must be created first.
                    EncoderFactory factory = job.encoderFactory();
                    CaptureConfig config = job.config;
                    Pair created = factory.create(config, job);
                    AudioEncoder audioEncoder = (AudioEncoder) created.getFirst();
                    MediaFormat mediaFormat = (MediaFormat) created.getSecond();
                    AudioCapture audioCapture = new AudioCapture(config, mediaFormat);
                    // The capture and encoder are stored on the job before starting, so `release`
                    // in the finally block can reach whatever was created even if a later step
                    // throws.
                    job.capture = audioCapture;
                    audioCapture.audioRecord.startRecording();
                    job.encoder = audioEncoder;
                    Intrinsics.checkNotNull(audioEncoder);
                    audioEncoder.start();
                    job.onStarted();
                    // Releases the thread waiting for start-up only after recording and encoding
                    // have both started.
                    countDownLatch.countDown();
                    while (job.isActive()) {
                        // The pause flag is honoured only while an encoder is set. The loop then
                        // reports PAUSE and blocks on `resumeSignal` until something releases a
                        // permit.
                        boolean isPaused = job.encoder != null && job.paused.get();
                        if (isPaused) {
                            // Blocks until the job is resumed.
                            listener.stateSink.update(CaptureState.PAUSE);
                            job.resumeSignal.acquire();
                        } else {
                            AudioCapture currentCapture = job.capture;
                            Intrinsics.checkNotNull(currentCapture);
                            byte[] chunk = currentCapture.read();
                            // Empty reads are skipped rather than sent to the encoder.
                            if (chunk.length != 0) {
                                AudioEncoder currentEncoder = job.encoder;
                                Intrinsics.checkNotNull(currentEncoder);
                                currentEncoder.encode(chunk);
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Errors during setup or the loop are reported to the listener, not rethrown,
                    // so the thread ends normally.
                    listener.onError(e);
                    return;
                } finally {
                    // Counts down again here so a waiting thread is released even when setup
                    // throws before the first countDown. The job is always released on exit.
                    countDownLatch.countDown();
                    job.release();
                }
            case 3:
                BytesStreamHandler bytesHandler = (BytesStreamHandler) this.payload;
                byte[] data = (byte[]) this.extra;
                StreamSink bytesSink = (StreamSink) bytesHandler.sink;
                // A null sink means no listener is attached, and the data is dropped.
                if (bytesSink != null) {
                    bytesSink.send(data);
                    return;
                }
                return;
            case 4:
                StateStreamHandler stateHandler = (StateStreamHandler) this.payload;
                CaptureState state = (CaptureState) this.extra;
                StreamSink stateSink = (StreamSink) stateHandler.sink;
                if (stateSink != null) {
                    stateSink.send(state.value);
                    return;
                }
                return;
            case 5:
                StateStreamHandler errorHandler = (StateStreamHandler) this.payload;
                Exception exc = (Exception) this.extra;
                StreamSink errorSink = (StreamSink) errorHandler.sink;
                if (errorSink != null) {
                    // Errors go out with the fixed code "-1", the exception message (possibly
                    // null) and the exception as details.
                    errorSink.fail("-1", exc.getMessage(), exc);
                    return;
                }
                return;
            // Every type outside 0 to 5 lands here, so the payload must then be a TypefaceTarget
            // and the extra a Typeface.
            default:
                ((TypefaceTarget) this.payload).applyTypeface((Typeface) this.extra);
                return;
        }
    }

    public BackgroundTask(int type, Object payload, Object extra) {
        this.type = type;
        this.payload = payload;
        this.extra = extra;
    }
}
