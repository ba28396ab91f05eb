package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabbed app's message dialog: optional title, a message and a row of buttons described by
 * {@link Wildcard}s. Showing dialogs are tracked so that all can be closed at once, and a tagged
 * dialog is not shown twice.
 */
public class ConnectionDialog extends Dialog {
    private static final List<ConnectionDialog> sShowing = new ArrayList<ConnectionDialog>();

    private boolean prepared;
    private String dialogTag;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout buttonContainer;

    public ConnectionDialog(Context context) {
        super(context);
    }

    public ConnectionDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Shows the no-connection message with an OK button; OK also finishes the activity if asked. */
    public static ConnectionDialog show(Activity activity, boolean finish) {
        return show(activity, activity.getString(R.string.data_connection_no_data_connection), finish);
    }

    /** Shows a message with an OK button; OK also finishes the activity if asked. */
    public static ConnectionDialog show(final Activity activity, String message, final boolean finish) {
        final ConnectionDialog dialog = new ConnectionDialog(activity);
        View.OnClickListener ok = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finish) {
                    activity.finish();
                }
            }
        };
        build(dialog, message, !finish,
                new Wildcard[] { new Wildcard(null, activity.getString(R.string.ok), ok, Wildcard.DEFAULT_TYPE, null, 0) },
                null);
        dialog.show();
        return dialog;
    }

    /** Fills a dialog with a message, buttons and an optional title. */
    public static ConnectionDialog build(ConnectionDialog dialog, String message, boolean cancelable,
            Wildcard[] buttons, String title) {
        dialog.prepare();
        dialog.setCancelable(cancelable);
        dialog.setMessageText(message);
        dialog.setButtons(buttons);
        if (title != null) {
            dialog.setTitle(title);
        } else {
            dialog.titleView.setVisibility(View.GONE);
        }
        return dialog;
    }

    /** Closes every showing dialog. */
    public static void dismissAll() {
        List<ConnectionDialog> showing;
        synchronized (sShowing) {
            showing = new ArrayList<ConnectionDialog>(sShowing);
        }
        for (ConnectionDialog dialog : showing) {
            dialog.dismiss();
        }
    }

    public static boolean isAnyShowing() {
        synchronized (sShowing) {
            return !sShowing.isEmpty();
        }
    }

    /** Sets up the dialog's window and content; done once, before any content is set. */
    public void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connection_dialog);
        titleView = (TextView) findViewById(R.id.connection_dialog_title);
        messageView = (TextView) findViewById(R.id.connection_dialog_message);
        buttonContainer = (LinearLayout) findViewById(R.id.connection_dialog_buttons);
    }

    /** A dialog with a tag is not shown while another dialog with the same tag is showing. */
    public void setDialogTag(String tag) {
        this.dialogTag = tag;
    }

    public void setMessageText(String text) {
        prepare();
        messageView.setText(text);
    }

    /** Sets the message from HTML text; its links can be followed. */
    public void setBody(String html) {
        prepare();
        messageView.setText(Html.fromHtml(html == null ? "" : html));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setTitle(CharSequence title) {
        prepare();
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /** Replaces the buttons; each runs its Wildcard's click action. */
    public void setButtons(Wildcard[] buttons) {
        prepare();
        buttonContainer.removeAllViews();
        if (buttons == null) {
            return;
        }
        for (Wildcard button : buttons) {
            if (button == null) {
                continue;
            }
            View view = button.createView(getContext(), Wildcard.VIEW_LIST);
            buttonContainer.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void show() {
        prepare();
        synchronized (sShowing) {
            if (dialogTag != null) {
                for (ConnectionDialog other : sShowing) {
                    if (other != this && dialogTag.equals(other.dialogTag)) {
                        return;
                    }
                }
            }
            if (!sShowing.contains(this)) {
                sShowing.add(this);
            }
        }
        super.show();
    }

    @Override
    public void dismiss() {
        synchronized (sShowing) {
            sShowing.remove(this);
        }
        super.dismiss();
    }
}
