package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.selfhelp.R;

/**
 * One clickable entry of the tabbed app (a Home tile, a list row, a dialog button): icon, text,
 * what a click does (a listener, a link or an activity), the analytics event a click records and
 * the indicator shown at its end.
 */
public class Wildcard implements View.OnClickListener {
    // What the target is.
    /** The target is a View.OnClickListener. */
    public static final int TYPE_LISTENER = 0;
    public static final int TYPE_ACTION = TYPE_LISTENER;
    public static final int MODE_ACTION = TYPE_LISTENER;
    public static final int DEFAULT_TYPE = TYPE_LISTENER;
    public static final int DEFAULT_STYLE = TYPE_LISTENER;
    public static final int styleFlag = TYPE_LISTENER;
    /** The target is a URI or URL (String), opened with ACTION_VIEW. */
    public static final int TYPE_URI = 1;
    public static final int TYPE_URL = TYPE_URI;
    public static final int MODE_LINK = TYPE_URI;
    public static final int MODE_EXTERNAL_LINK = TYPE_URI;
    /** The target is an Activity class, started in the clicking context. */
    public static final int TYPE_ACTIVITY = 2;

    // How the entry is drawn.
    /** A list row: icon, text and end indicator. */
    public static final int VIEW_LIST = 0;
    public static final int MODE_VIEW = VIEW_LIST;
    public static final int STYLE_DEFAULT = VIEW_LIST;
    public static final int DEFAULT_LAYOUT = VIEW_LIST;
    public static final int layoutFlag = VIEW_LIST;
    /** A Home screen tile: icon, text and alert badge. */
    public static final int VIEW_HOME = 1;

    // End indicators.
    public static final int INDICATOR_NONE = 0;
    public static final int INDICATOR_LINK = 1;
    public static final int INDICATOR_MORE = 2;

    private Drawable icon;
    private String text;
    private Object target;
    private final int type;
    private final String analyticsText;
    private final int indicator;
    private boolean active = true;
    private boolean alert;
    private View view;

    public Wildcard(Drawable icon, String text, Object target, int type, String analyticsText) {
        this(icon, text, target, type, analyticsText, INDICATOR_NONE);
    }

    public Wildcard(Drawable icon, String text, Object target, int type, String analyticsText, int indicator) {
        this.icon = icon;
        this.text = text;
        this.target = target;
        this.type = type;
        this.analyticsText = analyticsText;
        this.indicator = indicator;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasAlert() {
        return alert;
    }

    /** The view made by the last createView, inflate or build, or null. */
    public View getView() {
        return view;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        bind();
    }

    /** Replaces the click listener and the text. */
    public void setClickAction(View.OnClickListener listener, String text) {
        this.target = listener;
        this.text = text;
        bind();
    }

    /** An inactive entry (no alert for its feature) is drawn dimmed; it still opens its screen. */
    public void setActive(boolean active) {
        this.active = active;
        bind();
    }

    /** Shows or hides the alert badge of a Home tile. */
    public void setAlert(boolean alert) {
        this.alert = alert;
        bind();
    }

    /** Inflates the view of the given kind with the given context. */
    public View createView(Context context, int layout) {
        return makeView(LayoutInflater.from(context), null, layout);
    }

    /** Inflates the view of the given kind with the layout parameters of the given parent. */
    public View inflate(ViewGroup root, int layout) {
        return makeView(LayoutInflater.from(root.getContext()), root, layout);
    }

    /** Inflates the view of the given kind for the helper's activity. */
    public View build(ActivityHelper helper, int layout) {
        return createView(helper.getActivity(), layout);
    }

    private View makeView(LayoutInflater inflater, ViewGroup root, int layout) {
        int res = layout == VIEW_HOME ? R.layout.wildcard_home_item : R.layout.wildcard_list_item;
        view = inflater.inflate(res, root, false);
        view.setOnClickListener(this);
        bind();
        return view;
    }

    private void bind() {
        if (view == null) {
            return;
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        if (iconView != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(text);
        }
        ImageView indicatorView = (ImageView) view.findViewById(R.id.wildcard_indicator);
        if (indicatorView != null) {
            if (indicator == INDICATOR_LINK) {
                indicatorView.setImageResource(R.drawable.wildcard_indicator_link);
                indicatorView.setVisibility(View.VISIBLE);
            } else if (indicator == INDICATOR_MORE) {
                indicatorView.setImageResource(R.drawable.wildcard_indicator_more);
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
        }
        View alertView = view.findViewById(R.id.wildcard_alert);
        if (alertView != null) {
            alertView.setVisibility(alert ? View.VISIBLE : View.GONE);
        }
        view.setAlpha(active ? 1.0f : 0.5f);
    }

    /** Records the analytics event, then runs the listener, opens the link or starts the activity. */
    @Override
    public void onClick(View v) {
        try {
            if (analyticsText != null) {
                Analytics.logEvent(analyticsText);
            }
            if (type == TYPE_URI && target != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.toString()));
                startActivity(v.getContext(), intent);
            } else if (type == TYPE_ACTIVITY && target instanceof Class) {
                startActivity(v.getContext(), new Intent(v.getContext(), (Class<?>) target));
            } else if (target instanceof View.OnClickListener) {
                ((View.OnClickListener) target).onClick(v);
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.logException(e, getClass().getSimpleName() + ".onClick(): Failed.");
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
