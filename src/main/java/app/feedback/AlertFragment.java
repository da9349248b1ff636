package app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AlertFragment extends DialogFragment {

    /**
     * Title and message go into the arguments bundle under the keys that onCreateDialog reads back.
     */
    public static AlertFragment newInstance(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString("title_key", title);
        arguments.putString("message_key", message);
        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A dialog that falls due while the screen is away, such as a level's end with the game left
     * running behind the home screen, is shown on return rather than thrown at the saved state.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The arguments must exist, so build instances through newInstance.
        if (args == null) throw new AssertionError();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title_key"))
                .setMessage(args.getString("message_key"))
                .setCancelable(false);

        // The dialog is not cancelable, so this OK button, with no click listener, is the only way
        // to close it.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
