/*
 * Builds a themed dialog from a fixed base layout. The Builder only stores a title, an icon, a
 * message or custom content view, and up to three button captions with listeners, so its setters
 * can be called in any order. create() then inflates the layout and fills it from those values.
 * Each button whose caption was never set is hidden, and a message takes precedence over a content
 * view.
 */
package com.calbevex.controlcentre.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.easycontroller.R;

/**
 * A plain Dialog subclass; create() uses the theme constructor so the dialog is styled with
 * R.style.DialogPlus.
 */
public class DialogPlus extends Dialog {

	public DialogPlus(Context context, int theme) {
		super(context, theme);
	}

	public DialogPlus(Context context) {
		super(context);
	}

	/**
	 * Each setter overwrites the previous value, so a later call wins. Nothing is built until
	 * create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		/**
		 * Stays 0 when setIcon is never called; create() passes it to setBackgroundResource, where
		 * 0 clears the background, so no icon is drawn.
		 */
		private int icon;
		OnClickListener positiveButtonClickListener;
		OnClickListener negativeButtonClickListener;
		private OnClickListener neutralButtonTextClickListener;
		/**
		 * Only used when no message is set; see create().
		 */
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The CharSequence from getText is cast to String, so the resource must resolve to
			// plain text for the cast to succeed. The same applies to the other int overloads.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public void setNeutralButton(int neutralButtonText,
				OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			this.neutralButtonTextClickListener = listener;
		}

		public void setNeutralButton(String neutralButtonText,
				OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonTextClickListener = listener;
		}

		/**
		 * Each call inflates a fresh layout and returns a new dialog, so one Builder can produce
		 * several independent dialogs.
		 */
		public DialogPlus create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DialogPlus dialog = new DialogPlus(context,
					R.style.DialogPlus);
			// The context is cast to Activity here, so the Builder must have been given an
			// Activity or create() throws ClassCastException.
			View layout = inflater.inflate(R.layout.dialog_base,
					(ViewGroup) ((Activity) context)
							.findViewById(R.id.parentPanel));

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.alertTitle)).setText(title);
			((ImageView) layout.findViewById(R.id.icon))
					.setBackgroundResource(icon);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(android.R.id.button1))
						.setText(positiveButtonText);
				// A caption with no listener leaves the button visible but inert. Clicks never
				// dismiss the dialog by themselves, so a listener that should close it must call
				// dismiss.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button1))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener receives the dialog itself and BUTTON_POSITIVE,
									// not the Button view, matching the DialogInterface contract.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(android.R.id.button1).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(android.R.id.button3))
						.setText(negativeButtonText);
				// The pairing is positive to button1, negative to button3 and neutral to button2.
				// Each listener gets the matching BUTTON_ constant rather than the view id.
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(android.R.id.button3))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(android.R.id.button3).setVisibility(
						View.GONE);
			}
			
			//neutral button
			if (neutralButtonText != null) {
				((Button) layout.findViewById(android.R.id.button2))
						.setText(neutralButtonText);
				if (neutralButtonTextClickListener != null) {
					((Button) layout.findViewById(android.R.id.button2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									neutralButtonTextClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				// if no neutral button just set the visibility to GONE
				layout.findViewById(android.R.id.button2).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.contentPanel))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.contentPanel))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// At this point the body shows the message if one was set. Otherwise a content view
			// replaces everything in contentPanel, and with neither the inflated body is left as
			// it was.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
