package com.zoho.creator.ui.form;

import android.os.Handler;
import android.os.Looper;

import com.zoho.creator.framework.model.components.form.ZCField;

import java.io.File;

/**
 * Hears that a queued video of a video field is compressed: takes it off FormFragment.videoQueue and hands
 * the rest (the field's view, its value, the upload, the next queued video) to FormFragment$10$1 on the main
 * thread.
 */
class FormFragment$10 implements VideoCompressionManager.CompressionListener {
    final FormFragment this$0;
    final ZCField val$fieldObject;
    final VideoCompressionManager val$videCompressionManager;
    final String val$fileNameWithExtension;
    final File val$resultFile;

    FormFragment$10(FormFragment formFragment, ZCField fieldObject, VideoCompressionManager videCompressionManager, String fileNameWithExtension, File resultFile) {
        this.this$0 = formFragment;
        this.val$fieldObject = fieldObject;
        this.val$videCompressionManager = videCompressionManager;
        this.val$fileNameWithExtension = fileNameWithExtension;
        this.val$resultFile = resultFile;
    }

    @Override
    public void onCompressionCompleted(File completedFile) {
        FormFragment.videoQueue.remove(val$videCompressionManager);
        new Handler(Looper.getMainLooper()).post(new FormFragment$10$1(this, val$videCompressionManager.getRecordValue(), completedFile));
    }
}
