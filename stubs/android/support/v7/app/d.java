package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the support library's alert dialog and its builder, handing on to the platform's.
 */
public class d extends AlertDialog {

    d(Context context) {
        super(context);
    }

    public static class a_2 {
        private final d dialog;

        public a_2(Context context) {
            dialog = new d(context);
        }

        public a_2 a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public a_2 b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public d a() {
            return dialog;
        }
    }
}
