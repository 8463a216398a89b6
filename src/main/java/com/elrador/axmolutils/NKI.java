/*
 * Shows a soft-keyboard text editor when native code asks for one, and reports its text back by
 * editor id. requestEditor hands out an increasing id and posts showEditor to the UI thread.
 * showEditor builds a hidden EditText inside a full-screen touch layer and forces the keyboard up.
 * Each text change sends the whole current text through cDUT. The Done action, or any touch on the
 * layer, calls dismissEditor, which calls cDH at once and removes the layer 200 ms later. The
 * overlays map links each editor to its layer until that removal.
 */
package com.elrador.axmolutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.axmol.lib.AxmolActivity;

public class NKI {
    static private NKI instance;
    /**
     * Filled by showEditor and emptied by the delayed runnable in dismissEditor, both of which run
     * on the main thread.
     */
    private HashMap<EditText, KeyboardTouchLayout> overlays=new HashMap<EditText, KeyboardTouchLayout>();
    /**
     * Holds the last id issued, so the first request gets 1 and the second gets 2.
     */
    private int nextId = 0;
    private AxmolActivity activity;

    /**
     * Both are implemented in native code: cDUT gets an editor id with its full current text, and
     * cDH gets the id of an editor being dismissed.
     */
    public native void cDUT(int editorId, String text);
    public native void cDH(int editorId);

    private NKI() {
        activity = (AxmolActivity) AxmolActivity.getContext();
    }

    /**
     * Returns the id at once, before the editor exists, because showEditor only runs later on the
     * UI thread.
     */
    static public
    int cpp_oK(int keyboardType, String initialText) {
        return NKI.getInstance().requestEditor(keyboardType, initialText);
    }

    private void showEditor(String initialText, int keyboardType, int editorId) {

        // Takes the id that requestEditor issued for this editor; every callback below captures
        // this value.

        EditText edit = new EditText(AxmolActivity.getContext());
        edit.setText(initialText);
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Type 1 gives masked text, type 2 the email-address variation, and any other value plain
        // text; none of them show suggestions.
        if (keyboardType == 1) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (keyboardType == 2) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        edit.addTextChangedListener(new TextChangeListener(this, editorId, edit));

        edit.setOnEditorActionListener((v, actionId, event) ->
                onEditorAction(edit,
                        editorId,
                        v,
                        actionId,
                        event));

        KeyboardTouchLayout touchLayout = new KeyboardTouchLayout(AxmolActivity.getContext(), edit, editorId);
        touchLayout.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.setClickable(true);

        LinearLayout container = new LinearLayout(AxmolActivity.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Keeps the EditText from being drawn while it still takes focus and keyboard input.
        container.setVisibility(View.INVISIBLE);
        container.addView(edit);

        touchLayout.addView(container);
        // Registered before the layer is attached so that dismissEditor can look it up by its
        // EditText.
        overlays.put(edit, touchLayout);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        contentView.addView(touchLayout);

        // Focus must be on the EditText before showSoftInput is called.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) AxmolActivity.getContext().getSystemService(AxmolActivity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        Log.d("DISPLAY KEYBOARD", "NOW");
    }

    /**
     * Synchronized so that concurrent callers never receive the same id.
     */
    private synchronized
    int requestEditor(int keyboardType, String initialText) {
        nextId += 1;
        int editorId = nextId;
        activity.runOnUiThread(() -> {
            showEditor(initialText, keyboardType, editorId);
        });
        return editorId;
    }

    private boolean onEditorAction(EditText editText, int editorId,TextView v, int actionId, KeyEvent event) {
        boolean handled=false;
        if (actionId == EditorInfo.IME_ACTION_DONE)  {
            dismissEditor(editText, editorId);
            handled=true;
        }
        return handled;
    }

    /**
     * Tells native code at once, then after 200 ms hides the keyboard if the EditText still has
     * focus, and removes the layer and its map entry.
     */
    private void
    dismissEditor(EditText editText, int editorId) {
        
        cDH(editorId);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {

                if (editText.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) AxmolActivity.getContext().getSystemService(AxmolActivity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }

                ViewGroup parentView = activity.findViewById(android.R.id.content);
                View layout = overlays.get(editText);
                parentView.removeView(layout);
                overlays.remove(editText);

            }
        }, 200 ); // Millisecond 0 = instant | 1000 = 1 sec
    }

    public class KeyboardTouchLayout extends LinearLayout {

        private EditText editText;
        private int editorId;

        public KeyboardTouchLayout(Context context, EditText keyboardEditText, int id) {
            super(context);
            editText = keyboardEditText;
            editorId = id;
        }

        /**
         * Any touch that reaches this layer dismisses its editor.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            NKI.getInstance().dismissEditor(editText, editorId);
            return false; // other views can get touch events too
        }
    }

    /**
     * Creates the single instance on first use; its constructor reads the activity from
     * AxmolActivity.getContext, so that context must already be set.
     */
    static public NKI getInstance() {
        if (instance == null) {
            instance = new NKI();
        }
        return instance;
    }
}
