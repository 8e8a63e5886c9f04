package com.evsalio.lequan;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** A sharer's share board (the share stand-in's dialog): its last button, 图文分享, saves the share pictures and copies the text. */
public final class ShareBoard {
    private ShareBoard() {
    }

    /** Taps 图文分享 on the board that is up and returns the text copied once the pictures are saved. */
    public static String savePictures(MallRule mall) throws Exception {
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(board).clickOnItem(board.getListView().getCount() - 1);
        final ClipboardManager clipboard = (ClipboardManager) mall.app().getSystemService(Context.CLIPBOARD_SERVICE);
        mall.idleUntil("the text copied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clipboard.hasPrimaryClip();
            }
        });
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The pictures saved to the gallery so far. */
    public static int picturesSaved(MallRule mall) {
        int saved = 0;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(mall.app().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                saved++;
            }
        }
        return saved;
    }
}
