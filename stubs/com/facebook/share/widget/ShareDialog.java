// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): shows a link share on Facebook's share
// screen (an outside screen, action "com.facebook.SHARE", given the link's fields), started for a result that the
// activity gets in onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 7;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** The share screen takes links. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        mActivity.startActivityForResult(new Intent("com.facebook.SHARE").putExtras(content.toBundle()), REQUEST_CODE);
    }
}
