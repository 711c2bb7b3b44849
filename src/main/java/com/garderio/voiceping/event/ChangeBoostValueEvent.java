/*
 * Carries a float together with the EditValueDialog value type it applies to. EditValueDialog
 * posts it on the EventBus after parsing input.
 */
package com.garderio.voiceping.event;

import com.garderio.voiceping.dialog.EditValueDialog;

public class ChangeBoostValueEvent {
    EditValueDialog.ValueType valueType;
    float value;

    public ChangeBoostValueEvent(EditValueDialog.ValueType valueType, float value){
        this.valueType = valueType;
        this.value = value;
    }

    public EditValueDialog.ValueType getValueType() {
        return valueType;
    }

    public float getValue() {
        return value;
    }
}
