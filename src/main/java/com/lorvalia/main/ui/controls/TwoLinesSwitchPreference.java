/*
 * A switch preference whose title can wrap onto several lines instead of being cut to one.
 */
package com.lorvalia.main.ui.controls;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * This Preference that render 2-lines setting text.
 * This preference makes the Preference which contain SwitchPreference that render 2-lines setting text.
 */
public class TwoLinesSwitchPreference extends SwitchPreference {

    /**
     * The four constructors match SwitchPreference's, so the class can be built in code or
     * inflated from preference XML with or without a style.
     */
    public TwoLinesSwitchPreference(Context context) {
        super(context);
    }

    public TwoLinesSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinesSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwoLinesSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        // The base class binds the title first, so clearing single-line afterwards lets long
        // titles wrap; the null check covers layouts without a title view.
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
        }
    }
}
