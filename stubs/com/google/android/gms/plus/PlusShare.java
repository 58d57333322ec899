// Stand-in for Google+'s share dialog (com.google.android.gms.plus.PlusShare): its Builder makes the Intent of the
// Google+ app's share screen (an outside screen): the text, of its type, and the content URL, shared by the app of
// the launching activity.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare
{
	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
	public static final String EXTRA_SENDER = "com.google.android.apps.plus.SENDER";

	public static final class Builder
	{
		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		public Builder(Activity launchingActivity)
		{
			mIntent.putExtra(EXTRA_SENDER, launchingActivity.getPackageName());
		}

		public Builder setType(String mimeType)
		{
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri)
		{
			mIntent.putExtra(EXTRA_CONTENT_URL, uri.toString());
			return this;
		}

		public Intent getIntent()
		{
			return mIntent;
		}
	}
}
