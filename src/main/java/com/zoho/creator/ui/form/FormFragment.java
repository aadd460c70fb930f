package com.zoho.creator.ui.form;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A form of the server: its fields, each subform entry as a row that expands to its fields (FormFragment$31),
 * video fields whose picked videos are compressed one at a time (FormFragment$10) and uploaded, and the submit
 * that checks the mandatory fields and sends the record.
 * Its callbacks are lambdas or named classes: javac's names for anonymous classes ($1, $2, ...) would meet the
 * classes FormFragment$10 and FormFragment$31.
 */
public class FormFragment extends InlineFragment {
    private static final int REQUEST_CODE_PICK_VIDEO = 1001;
    // Compressions waiting or running, oldest first; FormFragment$10$1 starts the next one.
    static final List<VideoCompressionManager> videoQueue = new CopyOnWriteArrayList<>();
    static float scale;

    View fragmentView;
    LinearLayout fieldsLinearLayout;
    LinearLayout containerSubformEntries;
    ZCForm loadedForm;
    // The subform field whose entries containerSubformEntries shows
    ZCField baseSubFormField;
    boolean isVideoCompressionRunning;
    int actionBarHeight;
    int statusBarHeight;
    Display display;
    private ZCFieldlLayoutAndroid videoPickFieldLayout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static FormFragment newInstance(ZCComponent zcComponent, String zcHtmlTag, Bundle arguments, Fragment parentPageFragment, boolean isFromZML) {
        FormFragment formFragment = new FormFragment();
        formFragment.setInlineProperties(zcComponent, zcHtmlTag, 0, isFromZML, null, parentPageFragment);
        formFragment.setArguments(arguments);
        return formFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.form_fragment, container, false);
        fieldsLinearLayout = fragmentView.findViewById(R.id.fieldsLinearLayout);
        fragmentView.findViewById(R.id.submitButton).setOnClickListener(v -> submitForm());
        scale = getResources().getDisplayMetrics().density;
        display = requireActivity().getWindowManager().getDefaultDisplay();
        TypedValue typedValue = new TypedValue();
        if (requireActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        runInBackground(() -> ZOHOCreator.INSTANCE.getForm(dummyZCComponent), this::showForm);
        return fragmentView;
    }

    private void showForm(ZCForm form) {
        if (getContext() == null) {
            return;
        }
        loadedForm = form;
        for (ZCField field : form.getFields()) {
            if (field.getType() != ZCFieldType.SUB_FORM) {
                fieldsLinearLayout.addView(ZCFieldlLayoutAndroid.getInstance(this, field, form.getFormLayoutType()));
                continue;
            }
            baseSubFormField = field;
            ZCCustomTextView labelTextView = new ZCCustomTextView(getContext(), null);
            labelTextView.setText(field.getDisplayName());
            fieldsLinearLayout.addView(labelTextView);
            containerSubformEntries = new LinearLayout(getContext());
            containerSubformEntries.setOrientation(LinearLayout.VERTICAL);
            for (ZCRecord subformRecord : field.getSubFormEntries()) {
                addSubformEntry(subformRecord);
            }
            fieldsLinearLayout.addView(containerSubformEntries);
        }
        fragmentView.findViewById(R.id.submitButton).setVisibility(View.VISIBLE);
    }

    // A row of containerSubformEntries (rows keep the order of the entries) showing the entry's summary;
    // tapping it expands or collapses the entry.
    private void addSubformEntry(ZCRecord subformRecord) {
        LinearLayout subFormEntrieLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.form_subform_entry, containerSubformEntries, false);
        LinearLayout recordsValueLayout = subFormEntrieLayout.findViewById(R.id.recordsValueLayout);
        ZCCustomTextView recordValuesTextView = subFormEntrieLayout.findViewById(R.id.recordValuesTextView);
        recordValuesTextView.setText(getFormattedRecordValueSubform(subformRecord, recordsValueLayout));
        FormFragment$31 entryToggle = new FormFragment$31(this, recordsValueLayout, recordValuesTextView, containerSubformEntries,
                subFormEntrieLayout, subFormEntrieLayout.findViewById(R.id.subFormFieldsLinearLayout));
        recordsValueLayout.setOnClickListener(entryToggle);
        recordValuesTextView.setOnClickListener(entryToggle);
        containerSubformEntries.addView(subFormEntrieLayout);
    }

    /** The summary of a collapsed entry: its values (of a name, address or phone number: its parts) in order. */
    static String getFormattedRecordValueSubform(ZCRecord subformRecord, LinearLayout recordsValueLayout) {
        List<String> values = new ArrayList<>();
        for (ZCRecordValue recordValue : subformRecord.getValues()) {
            List<String> parts = new ArrayList<>();
            parts.add(recordValue.getValue());
            for (String partKey : ZCFieldlLayoutAndroid.PART_KEYS) {
                parts.add(recordValue.getPartValues().get(partKey));
            }
            parts.removeAll(Arrays.asList(null, ""));
            if (!parts.isEmpty()) {
                values.add(TextUtils.join(" ", parts));
            }
        }
        return TextUtils.join(", ", values);
    }

    /** Takes the focus from the field that holds it. */
    void requestFocusToParent() {
        fieldsLinearLayout.requestFocus();
    }

    void clearColorFiter(EditText editText) {
        editText.getBackground().clearColorFilter();
    }

    /** Collapses the expanded entry of the container, if there is one, to its summary. */
    void collapseExpandedSubform(LinearLayout containerSubformEntries, boolean animate) {
        for (int index = 0; index < containerSubformEntries.getChildCount(); index++) {
            LinearLayout subFormEntrieLayout = (LinearLayout) containerSubformEntries.getChildAt(index);
            LinearLayout subformFieldsLinearLayout = subFormEntrieLayout.findViewById(R.id.subFormFieldsLinearLayout);
            if (subformFieldsLinearLayout.getVisibility() == View.VISIBLE) {
                LinearLayout recordsValueLayout = subFormEntrieLayout.findViewById(R.id.recordsValueLayout);
                collapesAnimationSubform(subFormEntrieLayout, recordsValueLayout, (int) ((67.0f * scale) + 0.5f), subformFieldsLinearLayout,
                        subFormEntrieLayout.findViewById(R.id.recordLayoutContainer), animate,
                        getFormattedRecordValueSubform(baseSubFormField.getSubFormEntry(index), recordsValueLayout));
            }
        }
    }

    /** Shrinks the entry to its header, then drops its field views and shows the summary in the header. */
    void collapesAnimationSubform(LinearLayout subFormEntrieLayout, LinearLayout recordsValueLayout, int collapsedHeight, LinearLayout subformFieldsLinearLayout,
                                  RelativeLayout recordLayoutContainer, boolean animate, String recordValueSummary) {
        animateHeight(subFormEntrieLayout, subFormEntrieLayout.getHeight(), collapsedHeight, animate ? 250 : 0, () -> {
            subformFieldsLinearLayout.setVisibility(View.GONE);
            subformFieldsLinearLayout.removeAllViews();
            subFormEntrieLayout.findViewById(R.id.rightLeftLayoutBottomView).setVisibility(View.GONE);
            ((TextView) recordsValueLayout.findViewById(R.id.recordValuesTextView)).setText(recordValueSummary);
        });
    }

    /** Grows the entry from startPosition (its height while its fields were hidden) to its height with them. */
    void expandAnimationSubform(LinearLayout subFormEntrieLayout, int startPosition, boolean animate) {
        subFormEntrieLayout.measure(View.MeasureSpec.makeMeasureSpec(subFormEntrieLayout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(subFormEntrieLayout, startPosition, subFormEntrieLayout.getMeasuredHeight(), animate ? 500 : 0, () -> {
        });
    }

    // Animates the view's height, then gives the view back its own height and runs endAction.
    private void animateHeight(View view, int fromHeight, int toHeight, long duration, Runnable endAction) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(duration);
        animator.addUpdateListener(animation -> {
            boolean ended = animation.getAnimatedFraction() >= 1f;
            view.getLayoutParams().height = ended ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) animation.getAnimatedValue();
            view.requestLayout();
            if (ended) {
                endAction.run();
            }
        });
        animator.start();
    }

    /**
     * Marks the empty mandatory fields (of a subform: the values of each entry, and the entry) with their
     * messages; a form without them is sent to the server as a new record.
     */
    void submitForm() {
        requestFocusToParent();
        if (containerSubformEntries != null) {
            collapseExpandedSubform(containerSubformEntries, false);
        }
        boolean isValid = true;
        for (ZCField field : loadedForm.getFields()) {
            if (field.getType() != ZCFieldType.SUB_FORM) {
                int missingPart = checkMandatoryValue(field.getRecordValue());
                isValid &= missingPart < 0;
                ((ZCFieldlLayoutAndroid) fieldsLinearLayout.findViewWithTag(field.getFieldName())).showMandatoryAlert(missingPart, field.getRecordValue().getErrorMessage());
                continue;
            }
            for (int index = 0; index < field.getSubFormEntries().size(); index++) {
                ZCRecord subformRecord = field.getSubFormEntry(index);
                for (ZCRecordValue recordValue : subformRecord.getValues()) {
                    if (checkMandatoryValue(recordValue) >= 0) {
                        subformRecord.setRecordError(true);
                    }
                }
                if (subformRecord.isRecordError()) {
                    isValid = false;
                    containerSubformEntries.getChildAt(index).findViewById(R.id.subformEntryContainer).setBackgroundResource(R.drawable.subform_entry_error_bg);
                }
            }
        }
        if (isValid) {
            Context context = requireContext().getApplicationContext();
            runInBackground(() -> ZOHOCreator.INSTANCE.addRecord(dummyZCComponent, loadedForm), message -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        }
    }

    // The first part that the value of a mandatory field needs and lacks (WHOLE_FIELD: the value itself), with
    // the value marked by a message naming it; -1 when nothing is missing.
    private int checkMandatoryValue(ZCRecordValue recordValue) {
        ZCField field = recordValue.getField();
        if (field.isMandatory()) {
            for (int part : ZCFieldlLayoutAndroid.getRequiredParts(field.getType())) {
                if (TextUtils.isEmpty(part == ZCFieldlLayoutAndroid.WHOLE_FIELD ? recordValue.getValue() : recordValue.getPartValues().get(ZCFieldlLayoutAndroid.PART_KEYS[part]))) {
                    recordValue.setErrorOccured(true);
                    recordValue.setErrorMessage(getString(R.string.form_message_cannotbeempty, ZCFieldlLayoutAndroid.getPartDisplayNames(field)[part]));
                    return part;
                }
            }
        }
        return -1;
    }

    void pickVideo(ZCFieldlLayoutAndroid fieldLayout) {
        videoPickFieldLayout = fieldLayout;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_CODE_PICK_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            compressVideo(videoPickFieldLayout, data.getData());
        }
    }

    // Queues the picked video for compression, started at once when none runs; the field shows its progress
    // until FormFragment$10 hears that the video is done.
    private void compressVideo(ZCFieldlLayoutAndroid fieldLayout, Uri videoUri) {
        ZCField fieldObject = fieldLayout.getField();
        fieldLayout.findViewById(R.id.progressBarImageViewAfterImageUpload).setVisibility(View.VISIBLE);
        fieldLayout.findViewById(R.id.playIconImageView).setVisibility(View.GONE);
        Animation pulse = new AlphaAnimation(1f, 0.4f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        fieldLayout.findViewById(R.id.previewImageView).startAnimation(pulse);
        String fileNameWithExtension = fieldObject.getFieldName() + "_" + System.currentTimeMillis() + ".mp4";
        File resultFile = new File(new File(requireContext().getCacheDir(), "videos"), fileNameWithExtension);
        VideoCompressionManager videCompressionManager = new VideoCompressionManager(requireContext(), videoUri, resultFile,
                fieldLayout.getSubFormRecord(), fieldLayout.getRecordValue());
        videCompressionManager.setCompressionListener(new FormFragment$10(this, fieldObject, videCompressionManager, fileNameWithExtension, resultFile));
        videoQueue.add(videCompressionManager);
        if (!isVideoCompressionRunning) {
            isVideoCompressionRunning = true;
            videCompressionManager.initCompression();
        }
    }

    /** Uploads the picked file of a file field; the name the server keeps it under becomes the field's value. */
    void checkAndDoUploadFile(ZCField field, ZCRecordValue recordValue) {
        if (recordValue.isFileSelected() && recordValue.getFilePath() != null) {
            File file = new File(recordValue.getFilePath());
            runInBackground(() -> ZOHOCreator.INSTANCE.uploadFile(dummyZCComponent, field.getFieldName(), recordValue.getFileName(), file), recordValue::setValue);
        }
    }

    // Runs a server call off the main thread and hands its result to onResult on the main thread; an error is
    // shown as a toast.
    private <T> void runInBackground(Callable<T> call, Consumer<T> onResult) {
        Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            try {
                T result = call.call();
                mainHandler.post(() -> onResult.accept(result));
            } catch (Exception e) {
                mainHandler.post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public void reloadComponent() {
        fieldsLinearLayout.removeAllViews();
        runInBackground(() -> ZOHOCreator.INSTANCE.getForm(dummyZCComponent), this::showForm);
    }
}
