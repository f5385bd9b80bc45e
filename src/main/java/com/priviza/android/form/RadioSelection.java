package com.priviza.android.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A form's single choice: a RadioGroup whose selection is the text of its checked button, null while
 * none is checked (the hasSelection rule reads it). As a piece of the form it keeps its field's
 * input at the selection and reports each change to the form's listener.
 */
public class RadioSelection extends RadioGroup implements Selectable<String>, PieceOfFormViewGroup {

  private FieldInput fieldInput;
  private OnFormDataChangedListener listener;

  public RadioSelection(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnCheckedChangeListener((group, checkedId) -> {
      if (fieldInput != null) {
        fieldInput.setValue(getSelection());
      }
      if (listener != null) {
        listener.onDataChange(this, fieldInput);
      }
    });
  }

  @Override
  public String getSelection() {
    RadioButton checked = findViewById(getCheckedRadioButtonId());
    return checked == null ? null : checked.getText().toString();
  }

  @Override
  public void setSelection(String selection) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof RadioButton && ((RadioButton) child).getText().toString().equals(selection)) {
        check(child.getId());
      }
    }
  }

  @Override
  public void setSelectionFieldInput(FieldInput fieldInput) {
    this.fieldInput = fieldInput;
  }

  @Override
  public DataAdapter getDataAdapter() {
    return new StringAdapter(getSelection());
  }

  @Override
  public void setFieldInput(FieldInput fieldInput) {
    this.fieldInput = fieldInput;
  }

  @Override
  public void setOnDataChangedListener(OnFormDataChangedListener listener) {
    this.listener = listener;
  }
}
