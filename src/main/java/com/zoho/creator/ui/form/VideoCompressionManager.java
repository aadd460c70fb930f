package com.zoho.creator.ui.form;

import android.content.Context;
import android.net.Uri;

import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;

import java.io.File;

import standin.VideoTranscoder;

/**
 * Compresses one picked video of a video field into its result file. The form keeps the pending ones in
 * FormFragment.videoQueue and runs them one at a time; the listener hears of each compressed file, off the
 * main thread.
 */
class VideoCompressionManager {
    interface CompressionListener {
        void onCompressionCompleted(File completedFile);
    }

    private final Context context;
    private final Uri sourceUri;
    private final File resultFile;
    private final ZCRecord subformRecord;
    private final ZCRecordValue recordValue;
    private CompressionListener compressionListener;
    private volatile boolean compressionRunning;

    VideoCompressionManager(Context context, Uri sourceUri, File resultFile, ZCRecord subformRecord, ZCRecordValue recordValue) {
        this.context = context.getApplicationContext();
        this.sourceUri = sourceUri;
        this.resultFile = resultFile;
        this.subformRecord = subformRecord;
        this.recordValue = recordValue;
    }

    void setCompressionListener(CompressionListener compressionListener) {
        this.compressionListener = compressionListener;
    }

    void initCompression() {
        compressionRunning = true;
        resultFile.getParentFile().mkdirs();
        VideoTranscoder.transcode(context, sourceUri, resultFile, () -> {
            compressionRunning = false;
            compressionListener.onCompressionCompleted(resultFile);
        });
    }

    boolean isCompressionRunning() {
        return compressionRunning;
    }

    /** The subform entry whose video this is; null for a field of the form itself. */
    ZCRecord getSubformRecord() {
        return subformRecord;
    }

    ZCRecordValue getRecordValue() {
        return recordValue;
    }
}
