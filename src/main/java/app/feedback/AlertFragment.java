package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class AlertFragment extends a.h.a.c {

    /**
     * Title and message go into the arguments bundle under the keys that g reads back.
     */
    public static AlertFragment newInstance(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString("title_key", title);
        arguments.putString("message_key", message);
        AlertFragment fragment = new AlertFragment();
        fragment.f(arguments);
        return fragment;
    }

    @Override
    public Dialog g(Bundle savedInstanceState) {
        final Bundle args = h;
        // The arguments must exist, so build instances through newInstance.
        if (args == null) throw new AssertionError();
        AlertDialog.Builder builder = new AlertDialog.Builder(e())
                .setTitle(args.getString("title_key"))
                .setMessage(args.getString("message_key"))
                .setCancelable(false);

        // The dialog is not cancelable, so this OK button, with no click listener, is the only way
        // to close it.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
