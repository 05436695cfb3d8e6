/*
 * A dialog whose content comes from one fixed layout, with chainable setters that fill its message
 * view and two buttons and return the same dialog. getInstance builds a new dialog on every call,
 * so settings never carry over between dialogs.
 */
package com.minetro.view.dialogeffects;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minetro.R;

/**
 * Stands in for the NiftyDialogBuilder of the NiftyDialogEffects library (no animations): a dialog
 * with a title, a message and two buttons.
 */
public class NiftyDialogBuilder extends Dialog
{
	private NiftyDialogBuilder(Context context)
	{
		super(context);
		setContentView(R.layout.dialog_nifty);
	}

	public static NiftyDialogBuilder getInstance(Context context)
	{
		return new NiftyDialogBuilder(context);
	}

	public NiftyDialogBuilder withMessage(CharSequence message)
	{
		((TextView) findViewById(R.id.nifty_message)).setText(message);
		return this;
	}

	public NiftyDialogBuilder setButton1(CharSequence text, View.OnClickListener listener)
	{
		return setButton(R.id.nifty_button1, text, listener);
	}

	public NiftyDialogBuilder setButton2(CharSequence text, View.OnClickListener listener)
	{
		return setButton(R.id.nifty_button2, text, listener);
	}

	/**
	 * Finds the button in the layout set by the constructor. The listener replaces any earlier
	 * one, and clicking does not dismiss the dialog by itself, so a listener that should close it
	 * must call dismiss.
	 */
	private NiftyDialogBuilder setButton(int id, CharSequence text, View.OnClickListener listener)
	{
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
		return this;
	}
}
