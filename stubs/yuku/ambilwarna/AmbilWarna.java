/*
 * Stand-in for the colour picker under the name Tanzimat calls: it hands on to AmbilWarnaDialog of
 * the served com.github.yukuku:ambilwarna 2.0.1, which does the picking.
 */
package yuku.ambilwarna;

import android.content.Context;

public class AmbilWarna {
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarna dialog);

        void onOk(AmbilWarna dialog, int color);
    }

    private final AmbilWarnaDialog dialog;

    public AmbilWarna(Context context, int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
        dialog = new AmbilWarnaDialog(context, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog picker) {
                listener.onCancel(AmbilWarna.this);
            }

            public void onOk(AmbilWarnaDialog picker, int color) {
                listener.onOk(AmbilWarna.this, color);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
