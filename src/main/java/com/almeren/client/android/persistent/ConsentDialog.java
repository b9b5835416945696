/*
 * Builds and shows a consent dialog over the given activity with a notice, Terms of Service and
 * Privacy Policy links, an OK button and an underlined Cancel text. OK turns tracking on,
 * registers the app under the given key and marks the dialog as handled. Cancel turns tracking off
 * and marks the dialog as handled without registering. Every persistent effect goes through
 * PlacedPreferences and PlacedAgent with the application context. The dialog itself is bound to
 * the activity through its themed context.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConsentDialog {
	/**
	 * Applied to the notice, Cancel text and OK button only when the dialog uses the default dark
	 * dialog theme.
	 */
	private static final Integer textColor = Color.WHITE;
	private static final Integer dialogTheme = android.R.style.Theme_Dialog;

	public static void showDisclaimerDialog(final Activity activity, final String appKey,
			Integer theme) {
		final Context ctx = activity.getApplicationContext();
		// Converts 5 dp to pixels, rounding to nearest: density 1.5 gives 5*1.5+0.5 = 8.0, so 8
		// px; density 2 gives 10.5, truncated to 10 px.
		int padding = (int) (5 * activity.getResources().getDisplayMetrics().density + 0.5f);

		// A null theme falls back to the platform dialog theme. That also makes the white-text
		// branch below apply.
		if (theme == null)
			theme = dialogTheme;
		AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(activity,
				theme));
		ab.setTitle("Market Research");
		// The root vertical layout holds the notice, both links and the button block, in the order
		// they are added below.
		LinearLayout ll = new LinearLayout(new ContextThemeWrapper(activity, theme));
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(activity);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		text.setText("Aggregated device data, including location and apps, is measured for "
				+ "the purposes of market research by Example Research Co.");

		TextView linkPrivacy = new TextView(activity);
		linkPrivacy.setText(Html
				.fromHtml("<u><a href=\"http://www.examplepanel.example/privacy-policy\">Privacy Policy</a></u>"));
		// Without a link movement method the anchors render underlined but taps do nothing.
		linkPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		linkPrivacy.setPadding(0, padding, 0, 0);
		linkPrivacy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView linkTos = new TextView(activity);
		linkTos.setText(Html
				.fromHtml("<u><a href=\"http://www.examplepanel.example/terms-of-service-panelist\">Terms of Service</a></u>"));
		linkTos.setMovementMethod(LinkMovementMethod.getInstance());
		linkTos.setPadding(0, padding, 0, 0);
		linkTos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ll.addView(text);
		// Terms of Service is added before Privacy Policy, so it shows first even though it is
		// built second.
		ll.addView(linkTos);
		ll.addView(linkPrivacy);

		// button layout
		LinearLayout buttonLayout = new LinearLayout(new ContextThemeWrapper(activity, theme));
		buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		Button okButton = new Button(ctx);
		okButton.setText("OK");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, padding, 0, padding);
		okButton.setLayoutParams(lp);
		buttonLayout.addView(okButton);

		TextView cancel = new TextView(activity);
		cancel.setText(Html.fromHtml("<u>Cancel</u>"));
		cancel.setPadding(0, padding, 0, padding);
		// Uses FrameLayout params with centre gravity because the Cancel text sits inside a
		// FrameLayout, which centres it across the full width.
		cancel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		cancel.setGravity(Gravity.CENTER);
		FrameLayout fl = new FrameLayout(new ContextThemeWrapper(activity, theme));
		fl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		fl.addView(cancel);
		buttonLayout.addView(fl);

		ll.addView(buttonLayout);

		// A non-cancelable dialog ignores the back key and outside touches, so the user has to
		// choose OK or Cancel.
		ab.setCancelable(false);
		ab.setView(ll);
		// Only the dark dialog theme gets forced white text. Any other theme passed in keeps its
		// own text colours.
		if (dialogTheme.equals(theme)) {
			text.setTextColor(textColor);
			cancel.setTextColor(textColor);
			okButton.setTextColor(textColor);
		}

		// Runs only if the dialog is cancelled in code. It registers the app and marks the dialog
		// as handled but leaves the tracking flag unchanged.
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PlacedPreferences.setDialogEnabled(ctx, true);
				// register app
				PlacedAgent.registerApp(ctx, appKey);
				PlacedPreferences.setDialogEnabled(ctx, true);
			}
		});
		// show() returns the dialog, and the button listeners are attached after it so they can
		// dismiss it through this final reference.
		final AlertDialog dialog = ab.show();
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// turn on tracking
				PlacedPreferences.setTrackingEnabled(ctx, true);
				// register app
				PlacedAgent.registerApp(ctx, appKey);
				PlacedPreferences.setDialogEnabled(ctx, true);
				dialog.dismiss();
			}
		});
		// Cancel never registers the app. It only records that tracking is off and that the dialog
		// was answered.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// turn off tracking
				PlacedPreferences.setTrackingEnabled(ctx, false);
				PlacedPreferences.setDialogEnabled(ctx, true);
				dialog.dismiss();
			}
		});

	}
}
