/*
 * Builds six single-digit number boxes side by side; typing a digit moves focus to the next box.
 * After every change in any box it joins the text of all the boxes and calls the listener when the
 * result is six characters long.
 */
package com.solmetor.eyudomesticsdk.sdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Boxes for an SMS code, one digit each; OnCompleteListener fires once every box is filled. */
public class VerCodeInputView extends LinearLayout {
    /**
     * The number of boxes, which is also the length the joined text must reach before the listener
     * fires.
     */
    public static final int LENGTH = 6;

    public interface OnCompleteListener {
        void onComplete(String content);
    }

    private final EditText[] boxes = new EditText[LENGTH];
    private OnCompleteListener listener;

    public VerCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            final int index = i;
            boxes[i] = new EditText(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            // Caps each box at one character, so six characters can only mean every box holds one.
            boxes[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            boxes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus only moves forward: deleting a digit leaves focus where it is, and the
                    // last box has no next box to move to.
                    if (s.length() == 1 && index + 1 < LENGTH) {
                        boxes[index + 1].requestFocus();
                    }
                    String content = getEditContent();
                    // Fires on every change that leaves all six boxes full, so changing one digit
                    // of a full code calls the listener again.
                    if (content.length() == LENGTH && listener != null) {
                        listener.onComplete(content);
                    }
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the six boxes.
            addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public String getEditContent() {
        StringBuilder content = new StringBuilder();
        for (EditText box : boxes) {
            // Empty boxes add nothing: with only the first and third boxes filled, 1 and 3 give
            // "13", length 2.
            content.append(box.getText().toString().trim());
        }
        return content.toString();
    }
}
