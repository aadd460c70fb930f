package com.zoho.creator.ui.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.ui.base.ZCCustomTextView;

/**
 * The view of one form field: its label and the layout of its type, whose edits go to the field's record
 * value. It is tagged with the field's name, so a field's view is found with findViewWithTag.
 */
public class ZCFieldlLayoutAndroid extends LinearLayout {
    // The parts of name, address and phone number fields: their keys in ZCRecordValue.partValues, their edit
    // texts and their mandatory alerts. WHOLE_FIELD stands for the value of a field without parts.
    static final String[] PART_KEYS = {"prefix", "first_name", "last_name", "suffix", "address_line_1", "address_line_2",
            "district_city", "state_province", "postal_code", "country", "dial_code", "number"};
    static final int WHOLE_FIELD = 12;
    private static final int[] PART_EDIT_TEXT_IDS = {R.id.fieldValueEditTextPrefix, R.id.fieldValueEditTextFirstName,
            R.id.fieldValueEditTextLastName, R.id.fieldValueEditTextSuffix, R.id.fieldValueEditTextAddressLine1,
            R.id.fieldValueEditTextAddressLine2, R.id.fieldValueEditTextCity, R.id.fieldValueEditTextState,
            R.id.fieldValueEditTextPostalCode, R.id.fieldValueEditTextCountry, R.id.fieldValueEditTextDialCode,
            R.id.fieldValueEditTextPhoneNumber};
    private static final int[] PART_ALERT_IDS = {R.id.mandatoryAlertViewPrefix, R.id.mandatoryAlertViewFirstName,
            R.id.mandatoryAlertViewLastName, R.id.mandatoryAlertViewSuffix, R.id.mandatoryAlertViewAddressLine1,
            R.id.mandatoryAlertViewAddressLine2, R.id.mandatoryAlertViewCity, R.id.mandatoryAlertViewState,
            R.id.mandatoryAlertViewPostalCode, R.id.mandatoryAlertViewCountry, R.id.mandatoryAlertView,
            R.id.mandatoryAlertView, R.id.mandatoryAlertView};

    private final ZCField field;
    private final ZCRecordValue recordValue;
    private ZCRecord subFormRecord;

    private ZCFieldlLayoutAndroid(Context context, ZCField field) {
        super(context);
        this.field = field;
        // a subform field holds the value of the entry that getSubFormNewFlow gave it
        this.recordValue = field.getRecordValue();
        setOrientation(VERTICAL);
        setTag(field.getFieldName());
    }

    public static ZCFieldlLayoutAndroid getInstance(FormFragment formFragment, ZCField field, int formLayoutType) {
        ZCFieldlLayoutAndroid fieldLayout = new ZCFieldlLayoutAndroid(formFragment.requireContext(), field);
        ZCCustomTextView labelTextView = new ZCCustomTextView(fieldLayout.getContext(), null);
        labelTextView.setText(field.getDisplayName());
        fieldLayout.addView(labelTextView);
        ZCFieldType type = field.getType();
        inflate(fieldLayout.getContext(), type == ZCFieldType.NAME ? R.layout.form_field_name : type == ZCFieldType.ADDRESS ? R.layout.form_field_address
                : type == ZCFieldType.PHONE_NUMBER ? R.layout.form_field_phone : type == ZCFieldType.VIDEO ? R.layout.form_field_video : R.layout.form_field_text, fieldLayout);
        if (type == ZCFieldType.VIDEO) {
            fieldLayout.findViewById(R.id.previewImageView).setOnClickListener(v -> formFragment.pickVideo(fieldLayout));
            return fieldLayout;
        }
        String[] partDisplayNames = getPartDisplayNames(field);
        for (int part = 0; part < PART_KEYS.length; part++) {
            EditText editText = fieldLayout.findViewById(PART_EDIT_TEXT_IDS[part]);
            if (editText != null) {
                editText.setHint(partDisplayNames[part]);
                fieldLayout.bind(editText, PART_KEYS[part]);
            }
        }
        if (type == ZCFieldType.ADDRESS && field.isSearchEnabled()) {
            fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine1).setVisibility(GONE);
            EditText searchTextView = fieldLayout.findViewById(R.id.fieldValueAutoCompleteTextView);
            searchTextView.setVisibility(VISIBLE);
            searchTextView.setHint(field.getAddressLine1DisplayName());
            fieldLayout.bind(searchTextView, PART_KEYS[4]);
        }
        EditText fieldValueEditText = fieldLayout.findViewById(R.id.fieldValueEditText);
        if (fieldValueEditText != null) {
            fieldLayout.bind(fieldValueEditText, null);
        }
        return fieldLayout;
    }

    /** The names of the parts (PART_KEYS, then WHOLE_FIELD) that hints and error messages show. */
    static String[] getPartDisplayNames(ZCField field) {
        return new String[]{field.getPrefixDisplayName(), field.getFirstNameDisplayName(), field.getLastNameDisplayName(),
                field.getSuffixDisplayName(), field.getAddressLine1DisplayName(), field.getAddressLine2DisplayName(),
                field.getDistrictCityDisplayName(), field.getStateProvinceDisplayName(), field.getPostalCodeDisplayName(),
                field.getCountryDisplayName(), null, field.getDisplayName(), field.getDisplayName()};
    }

    /** The parts that a mandatory field of the type needs. */
    static int[] getRequiredParts(ZCFieldType type) {
        return type == ZCFieldType.NAME ? new int[]{1, 2} : type == ZCFieldType.ADDRESS ? new int[]{4, 6, 7, 8, 9}
                : type == ZCFieldType.PHONE_NUMBER ? new int[]{11} : new int[]{WHOLE_FIELD};
    }

    // The edits of the view go to the value (partKey null) or to the part of the record value.
    private void bind(EditText editText, String partKey) {
        editText.setText(partKey == null ? recordValue.getValue() : recordValue.getPartValues().get(partKey));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (partKey == null) {
                    recordValue.setValue(s.toString());
                } else {
                    recordValue.getPartValues().put(partKey, s.toString());
                }
            }
        });
    }

    /** Shows the message in the alert of the part (hiding the others), or hides all with part -1. */
    void showMandatoryAlert(int part, String message) {
        for (int alertId : PART_ALERT_IDS) {
            View alertView = findViewById(alertId);
            if (alertView != null) {
                alertView.setVisibility(GONE);
            }
        }
        if (part >= 0) {
            View alertView = findViewById(PART_ALERT_IDS[part]);
            alertView.setVisibility(VISIBLE);
            ((TextView) alertView.findViewById(R.id.mandatoryAlertTextView)).setText(message);
        }
    }

    ZCField getField() {
        return field;
    }

    ZCRecordValue getRecordValue() {
        return recordValue;
    }

    ZCRecord getSubFormRecord() {
        return subFormRecord;
    }

    public void setSubFormRecord(ZCRecord subFormRecord) {
        this.subFormRecord = subFormRecord;
    }
}
