/*
 * Dialog-dismiss callback that also passes an album id and an artist id.
 */
package com.evtevan.faplusplayer.inter;

import android.content.DialogInterface;

public interface OnDismissListener {
    void onDismiss(DialogInterface dialog, long albumId, long artistId);
}
