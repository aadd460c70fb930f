/*
 * Click handler on a subform entry's header that toggles the entry between collapsed and expanded.
 * It disables the header, moves focus to the parent if anything in the container is focused, and
 * posts the toggle 50 ms later in that case or at once otherwise. A collapse animates the entry
 * back to its summary. An expansion builds a layout for each field of the entry's form, shows any
 * pending validation error, collapses other entries, animates open and, 520 ms later, scrolls the
 * entry into view. A second post re-enables the header once the animation time has passed.
 */
package com.zoho.creator.ui.form;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.DelayAutoCompleteTextView;
import com.zoho.creator.ui.base.ZCCustomEditText;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.util.List;

class FormFragment$31 implements View.OnClickListener {
    final FormFragment this$0;
    /**
     * Parent holding every subform entry view; the child index of an entry must match its position
     * in the subform entries list.
     */
    final LinearLayout val$containerSubformEntries;
    final LinearLayout val$recordsValueLayout;
    final ZCCustomTextView val$recordValuesTextView;
    /**
     * This entry's own view, used to find its index and its inner layouts.
     */
    final LinearLayout val$subFormEntrieLayout;
    /**
     * Read only at click time to choose how long the header stays disabled.
     */
    final LinearLayout val$subFormFieldsLinearLayout;

    FormFragment$31(FormFragment formFragment, LinearLayout recordsValueLayout, ZCCustomTextView recordValuesTextView, LinearLayout containerSubformEntries, LinearLayout subFormEntrieLayout, LinearLayout subFormFieldsLinearLayout) {
        this.this$0 = formFragment;
        this.val$recordsValueLayout = recordsValueLayout;
        this.val$recordValuesTextView = recordValuesTextView;
        this.val$containerSubformEntries = containerSubformEntries;
        this.val$subFormEntrieLayout = subFormEntrieLayout;
        this.val$subFormFieldsLinearLayout = subFormFieldsLinearLayout;
    }

    public void onClick(View v) {
        int delay = 0;
        // The header is disabled first so that repeated taps cannot start a second toggle while
        // one is pending or animating.
        this.val$recordsValueLayout.setEnabled(false);
        this.val$recordValuesTextView.setEnabled(false);
        // The index is taken at click time and captured by the posted runnable, which uses it to
        // fetch the matching subform record.
        final int indexOfChild = this.val$containerSubformEntries.indexOfChild(this.val$subFormEntrieLayout);
        if (this.val$containerSubformEntries.getFocusedChild() != null) {
            // When a child holds focus, focus moves to the parent and the toggle waits 50 ms
            // instead of running at once.
            this.this$0.requestFocusToParent();
            delay = 50;
        }
        // A Handler made on the click's thread posts to that thread's looper, so the toggle runs
        // on the UI thread after the current event.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LinearLayout subformFieldsLinearLayout = (LinearLayout) FormFragment$31.this.val$subFormEntrieLayout.findViewById(R.id.subFormFieldsLinearLayout);
                final ZCRecord subformRecord = FormFragment$31.this.this$0.baseSubFormField.getSubFormEntry(indexOfChild);
                // The form whose fields are built for this record; when it is null the expand path
                // does nothing, but the header is still re-enabled.
                ZCForm newSubForm = FormFragment$31.this.this$0.baseSubFormField.getSubFormNewFlow(subformRecord);
                // An expanded entry is collapsed again
                if (subformFieldsLinearLayout.getVisibility() == 0) {
                    LinearLayout recordsValueLayout = (LinearLayout) FormFragment$31.this.val$subFormEntrieLayout.findViewById(R.id.recordsValueLayout);
                    // The collapse target height is 67 multiplied by FormFragment.scale and
                    // rounded: with scale 2.0 that is 134.5, cut to 134 pixels. The summary text
                    // comes from getFormattedRecordValueSubform for this record.
                    FormFragment$31.this.this$0.collapesAnimationSubform(FormFragment$31.this.val$subFormEntrieLayout, recordsValueLayout, (int) ((67.0f * FormFragment.scale) + 0.5f), subformFieldsLinearLayout, (RelativeLayout) FormFragment$31.this.val$subFormEntrieLayout.findViewById(R.id.recordLayoutContainer), true, FormFragment.getFormattedRecordValueSubform(subformRecord, recordsValueLayout));
                    return;
                }
                // A record flagged with an error gets its normal entry background back and loses
                // the flag once it is expanded.
                if (subformRecord.isRecordError()) {
                    ((LinearLayout) FormFragment$31.this.val$subFormEntrieLayout.findViewById(R.id.subformEntryContainer)).setBackgroundResource(R.drawable.subform_entry_bg);
                    subformRecord.setRecordError(false);
                }
                if (newSubForm != null) {
                    List<ZCField> fields = newSubForm.getFields();
                    int fieldsSize = fields.size();
                    for (int fieldIndex = 0; fieldIndex < fieldsSize; fieldIndex++) {
                        ZCField field = (ZCField) fields.get(fieldIndex);
                        FormFragment formFragment = FormFragment$31.this.this$0;
                        // Each field gets a fresh layout for the form's layout type, tied to this
                        // subform record so edits land on it.
                        ZCFieldlLayoutAndroid fieldLayout = ZCFieldlLayoutAndroid.getInstance(formFragment, field, FormFragment$31.this.this$0.loadedForm.getFormLayoutType());
                        fieldLayout.setFocusable(true);
                        fieldLayout.setFocusableInTouchMode(true);
                        fieldLayout.setClickable(true);
                        fieldLayout.setSubFormRecord(subformRecord);
                        ZCRecordValue recordValue = field.getRecordValue();
                        // Show the pending validation error of the field
                        if (recordValue != null && recordValue.isErrorOccured()) {
                            LinearLayout alertView;
                            EditText alertEditText;
                            TextView alertTextView;
                            // For a name field every part's tint and alert are cleared, and then
                            // only the first part whose display name appears in the message is
                            // marked. The order is prefix, first, last, suffix: a message that
                            // names both the first and the last name marks only the first name.
                            if (field.getType() == ZCFieldType.NAME) {
                                String errorMessage = recordValue.getErrorMessage();
                                ZCCustomEditText prefixEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextPrefix);
                                ZCCustomEditText firstNameEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextFirstName);
                                ZCCustomEditText lastNameEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextLastName);
                                ZCCustomEditText suffixEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextSuffix);
                                LinearLayout mandatoryAlertViewPrefix = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewPrefix);
                                LinearLayout mandatoryAlertViewFirstName = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewFirstName);
                                LinearLayout mandatoryAlertViewLastName = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewLastName);
                                LinearLayout mandatoryAlertViewSuffix = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewSuffix);
                                FormFragment$31.this.this$0.clearColorFiter(prefixEditText);
                                FormFragment$31.this.this$0.clearColorFiter(firstNameEditText);
                                FormFragment$31.this.this$0.clearColorFiter(lastNameEditText);
                                FormFragment$31.this.this$0.clearColorFiter(suffixEditText);
                                mandatoryAlertViewPrefix.setVisibility(8);
                                mandatoryAlertViewFirstName.setVisibility(8);
                                mandatoryAlertViewLastName.setVisibility(8);
                                mandatoryAlertViewSuffix.setVisibility(8);
                                alertView = null;
                                alertEditText = null;
                                if (errorMessage.contains(field.getPrefixDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewPrefix);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextPrefix);
                                } else if (errorMessage.contains(field.getFirstNameDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewFirstName);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextFirstName);
                                } else if (errorMessage.contains(field.getLastNameDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewLastName);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextLastName);
                                } else if (errorMessage.contains(field.getSuffixDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewSuffix);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextSuffix);
                                }
                                // No part name in the message leaves alertView null, so nothing is
                                // shown beyond the cleared state.
                                if (alertView != null) {
                                    alertView.setVisibility(0);
                                    alertTextView = (ZCCustomTextView) alertView.findViewById(R.id.mandatoryAlertTextView);
                                    if (alertTextView != null) {
                                        alertTextView.setVisibility(0);
                                        alertTextView.setText(errorMessage);
                                    }
                                    // The edit text background is tinted with the alert color only
                                    // when the form layout type is 1; other types show just the
                                    // alert text.
                                    if (!(alertEditText == null || FormFragment$31.this.this$0.loadedForm.getFormLayoutType() != 1 || alertEditText == null)) {
                                        Drawable background = alertEditText.getBackground();
                                        // mutate() gives this view its own drawable state, so the
                                        // color filter does not tint other views that share the
                                        // same background.
                                        background.mutate();
                                        background.setColorFilter(FormFragment$31.this.this$0.getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                            } else if (field.getType() == ZCFieldType.ADDRESS) {
                                ZCCustomEditText addressLine1EditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine1);
                                DelayAutoCompleteTextView fieldValueAutoCompleteTextView = (DelayAutoCompleteTextView) fieldLayout.findViewById(R.id.fieldValueAutoCompleteTextView);
                                ZCCustomEditText addressLine2EditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine2);
                                ZCCustomEditText cityEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextCity);
                                ZCCustomEditText stateEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextState);
                                ZCCustomEditText fieldValueEditTextPostalCode = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextPostalCode);
                                ZCCustomEditText fieldValueEditTextCountry = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextCountry);
                                LinearLayout mandatoryAlertViewAddressLine1 = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewAddressLine1);
                                LinearLayout mandatoryAlertViewAddressLine2 = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewAddressLine2);
                                LinearLayout mandatoryAlertViewCity = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewCity);
                                LinearLayout mandatoryAlertViewState = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewState);
                                LinearLayout mandatoryAlertViewPostalCode = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewPostalCode);
                                LinearLayout mandatoryAlertViewCountry = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewCountry);
                                FormFragment$31.this.this$0.clearColorFiter(addressLine1EditText);
                                FormFragment$31.this.this$0.clearColorFiter(fieldValueAutoCompleteTextView);
                                FormFragment$31.this.this$0.clearColorFiter(addressLine2EditText);
                                FormFragment$31.this.this$0.clearColorFiter(cityEditText);
                                FormFragment$31.this.this$0.clearColorFiter(stateEditText);
                                FormFragment$31.this.this$0.clearColorFiter(fieldValueEditTextPostalCode);
                                FormFragment$31.this.this$0.clearColorFiter(fieldValueEditTextCountry);
                                mandatoryAlertViewAddressLine1.setVisibility(8);
                                mandatoryAlertViewAddressLine2.setVisibility(8);
                                mandatoryAlertViewCity.setVisibility(8);
                                mandatoryAlertViewState.setVisibility(8);
                                mandatoryAlertViewPostalCode.setVisibility(8);
                                mandatoryAlertViewCountry.setVisibility(8);
                                alertView = null;
                                alertEditText = null;
                                if (recordValue.getErrorMessage().contains(field.getAddressLine1DisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewAddressLine1);
                                    if (field.isSearchEnabled() && FormFragment$31.this.this$0.loadedForm.getFormLayoutType() == 1) {
                                        Drawable background = fieldValueAutoCompleteTextView.getBackground();
                                        background.mutate();
                                        background.setColorFilter(FormFragment$31.this.this$0.getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine1);
                                    }
                                } else if (recordValue.getErrorMessage().contains(field.getAddressLine2DisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewAddressLine2);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine2);
                                } else if (recordValue.getErrorMessage().contains(field.getDistrictCityDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewCity);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextCity);
                                } else if (recordValue.getErrorMessage().contains(field.getStateProvinceDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewState);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextState);
                                } else if (recordValue.getErrorMessage().contains(field.getPostalCodeDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewPostalCode);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextPostalCode);
                                } else if (recordValue.getErrorMessage().contains(field.getCountryDisplayName())) {
                                    alertView = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertViewCountry);
                                    alertEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextCountry);
                                }
                                if (alertView != null) {
                                    alertView.setVisibility(0);
                                    alertTextView = (ZCCustomTextView) alertView.findViewById(R.id.mandatoryAlertTextView);
                                    if (alertTextView != null) {
                                        alertTextView.setVisibility(0);
                                        alertTextView.setText(recordValue.getErrorMessage());
                                    }
                                    if (!(alertEditText == null || FormFragment$31.this.this$0.loadedForm.getFormLayoutType() != 1 || alertEditText == null)) {
                                        Drawable background = alertEditText.getBackground();
                                        background.mutate();
                                        background.setColorFilter(FormFragment$31.this.this$0.getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                                // The error is cleared inside this branch as well as after the
                                // type checks, with the same result.
                                recordValue.setErrorOccured(false);
                                recordValue.setErrorMessage("");
                            } else if (field.getType() == ZCFieldType.PHONE_NUMBER) {
                                ZCCustomEditText fieldValueEditTextDialCode = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextDialCode);
                                EditText fieldValueEditTextPhoneNumber = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditTextPhoneNumber);
                                if (!(FormFragment$31.this.this$0.loadedForm.getFormLayoutType() != 1 || fieldValueEditTextPhoneNumber == null || fieldValueEditTextPhoneNumber == null)) {
                                    Drawable background = fieldValueEditTextPhoneNumber.getBackground();
                                    background.mutate();
                                    background.setColorFilter(FormFragment$31.this.this$0.getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
                                }
                                LinearLayout mandatoryAlertView2 = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertView);
                                if (mandatoryAlertView2 != null) {
                                    mandatoryAlertView2.setVisibility(0);
                                    alertTextView = (ZCCustomTextView) fieldLayout.findViewById(R.id.mandatoryAlertTextView);
                                    if (alertTextView != null) {
                                        alertTextView.setVisibility(0);
                                        alertTextView.setText(recordValue.getErrorMessage());
                                    }
                                }
                            } else {
                                ZCCustomEditText fieldValueEditText = (ZCCustomEditText) fieldLayout.findViewById(R.id.fieldValueEditText);
                                if (fieldValueEditText != null) {
                                    FormFragment$31.this.this$0.clearColorFiter(fieldValueEditText);
                                }
                                if (!(fieldValueEditText == null || FormFragment$31.this.this$0.loadedForm.getFormLayoutType() != 1 || fieldValueEditText == null)) {
                                    Drawable background = fieldValueEditText.getBackground();
                                    background.mutate();
                                    background.setColorFilter(FormFragment$31.this.this$0.getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
                                }
                                LinearLayout mandatoryAlertView3 = (LinearLayout) fieldLayout.findViewById(R.id.mandatoryAlertView);
                                ((ZCCustomTextView) fieldLayout.findViewById(R.id.mandatoryAlertTextView)).setText(recordValue.getErrorMessage());
                                mandatoryAlertView3.setVisibility(0);
                            }
                            // Clearing the error means it is shown on this expansion only; a later
                            // expansion shows the field without the alert.
                            recordValue.setErrorOccured(false);
                            recordValue.setErrorMessage("");
                        }
                        // Fields are appended in the order the form lists them.
                        subformFieldsLinearLayout.addView(fieldLayout);
                    }
                    // Called before this entry's fields are made visible, with the same container
                    // that holds this entry.
                    FormFragment$31.this.this$0.collapseExpandedSubform(FormFragment$31.this.val$containerSubformEntries, true);
                    // Read before the fields become visible, so it is the collapsed height that
                    // the expand animation starts from.
                    int startPosition = FormFragment$31.this.val$subFormEntrieLayout.getHeight();
                    subformFieldsLinearLayout.setVisibility(0);
                    // Layout types 2 and 3 drop the fields container padding and show the bottom
                    // divider view of the entry.
                    if (FormFragment$31.this.this$0.loadedForm.getFormLayoutType() == 2 || FormFragment$31.this.this$0.loadedForm.getFormLayoutType() == 3) {
                        subformFieldsLinearLayout.setPadding(0, 0, 0, 0);
                        FormFragment$31.this.val$subFormEntrieLayout.findViewById(R.id.rightLeftLayoutBottomView).setVisibility(0);
                    }
                    FormFragment$31.this.this$0.expandAnimationSubform(FormFragment$31.this.val$subFormEntrieLayout, startPosition, true);
                    // Scroll the expanded entry into view once the animation is done
                    new Handler().postDelayed(new Runnable() {
                        // Runs 520 ms after posting, the same span the header stays disabled for
                        // an expansion, so the entry's position is read after it has opened.
                        public void run() {
                            int[] array = new int[2];
                            // array[1] is the entry's top edge in screen coordinates.
                            FormFragment$31.this.val$subFormEntrieLayout.getLocationOnScreen(array);
                            // topBoundary is the height taken by the action bar and status bar
                            // above the scroll content.
                            int topBoundary = FormFragment$31.this.this$0.actionBarHeight + FormFragment$31.this.this$0.statusBarHeight;
                            Point size = new Point();
                            FormFragment$31.this.this$0.display.getSize(size);
                            int screenHeight = size.y + FormFragment$31.this.this$0.actionBarHeight;
                            // bottomBoundary is the display height plus the action bar and status
                            // bar heights.
                            int bottomBoundary = FormFragment$31.this.this$0.statusBarHeight + screenHeight;
                            // The entry is scrolled only when its top lies below 70 percent of the
                            // display height: with a display 2000 pixels tall, a top beyond 1400
                            // qualifies.
                            if (array[1] > (int) (0.7d * ((double) size.y))) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) FormFragment$31.this.val$subFormEntrieLayout.getLayoutParams();
                                // Width is measured AT_MOST (Integer.MIN_VALUE) the display width
                                // less the entry's side margins, and height UNSPECIFIED (0), so
                                // the measured height is the full expanded height.
                                FormFragment$31.this.val$subFormEntrieLayout.measure(View.MeasureSpec.makeMeasureSpec(FormFragment$31.this.this$0.display.getWidth() - layoutParams.leftMargin - layoutParams.rightMargin, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0));
                                int measuredHeight = FormFragment$31.this.val$subFormEntrieLayout.getMeasuredHeight();
                                NestedScrollView scrollview = (NestedScrollView) FormFragment$31.this.this$0.fragmentView.findViewById(R.id.scrollview);
                                // An entry shorter than bottomBoundary is revealed by scrolling
                                // fully down (130 is View.FOCUS_DOWN); a taller one is scrolled so
                                // its top sits just below the bars.
                                if (measuredHeight < bottomBoundary) {
                                    scrollview.fullScroll(130);
                                } else {
                                    // Example: top 1500, topBoundary 200, scale 2.0 gives 67 times
                                    // 2 plus 0.5 cut to 134, so the view scrolls 1500 - 200 - 134
                                    // = 1166 pixels down.
                                    scrollview.smoothScrollBy(0, (array[1] - topBoundary) - ((int) ((67.0f * FormFragment.scale) + 0.5f)));
                                }
                            }
                            // An entry whose top sits more than 10 scaled pixels above topBoundary
                            // is scrolled back: top 100, topBoundary 200 and scale 2.0 give a
                            // limit of 180, so it scrolls by 100 - 200 - 134 = -234, that is 234
                            // pixels up.
                            if (array[1] < topBoundary - ((int) ((10.0f * FormFragment.scale) + 0.5f))) {
                                ((NestedScrollView) FormFragment$31.this.this$0.fragmentView.findViewById(R.id.scrollview)).smoothScrollBy(0, (array[1] - topBoundary) - ((int) ((67.0f * FormFragment.scale) + 0.5f)));
                            }
                        }
                    }, 520);
                }
            }
        }, delay);
        // Visibility is read before the posted toggle runs, so VISIBLE means a collapse (300 ms)
        // and anything else an expansion (520 ms). With focus moved first, an expansion keeps the
        // header disabled for 50 + 520 = 570 ms.
        if (this.val$subFormFieldsLinearLayout.getVisibility() == 0) {
            delay += 300;
        } else {
            delay += 520;
        }
        // Re-enable the entry header after the animation
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The header is re-enabled on every path, including an expansion that built
                // nothing because the form was null.
                FormFragment$31.this.val$recordsValueLayout.setEnabled(true);
                FormFragment$31.this.val$recordValuesTextView.setEnabled(true);
            }
        }, (long) delay);
    }
}
