/*
 * Forwards every edit of one editor's text to native code by passing the editor id and the full
 * current text to NKI.cDUT. The before-change and after-change callbacks only write a log line.
 * Each change therefore sends the whole text, not the changed range.
 */
package com.elrador.axmolutils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

class TextChangeListener implements TextWatcher {

    final NKI keyboardInput;
    final int editorId;
    final EditText editText;

    TextChangeListener(NKI nki, int id, EditText edit) {
        keyboardInput = nki;
        editorId = id;
        editText = edit;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("afterTextChanged: ", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("beforeTextChanged: ", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyboardInput.cDUT(editorId, editText.getText().toString());
    }
}
