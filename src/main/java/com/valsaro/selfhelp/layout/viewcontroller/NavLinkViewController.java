package com.valsaro.selfhelp.layout.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.layout.LayoutController;
import com.valsaro.selfhelp.layout.model.Custom;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.List;
import com.valsaro.selfhelp.layout.model.NavLink;
import com.valsaro.selfhelp.layout.model.URL;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Map;

/**
 * Shows a {@link NavLink} as a list row with its text, its description and, for links with
 * showmore, an arrow icon. {@link #navigate()} opens the target of the link: a sub list, a URL
 * or an activity described by a {@link Custom} element.
 */
public class NavLinkViewController extends AbstractViewController {

    /**
     * Custom type that starts an activity of this app. The "class" attribute names the activity,
     * either fully qualified or starting with "." relative to the app package. Every other
     * attribute is passed to it as a String extra.
     */
    private static final String CUSTOM_TYPE_ACTIVITY = "activity";
    /**
     * Custom type that starts an implicit intent with the "action" attribute and, if given, the
     * "data" attribute as URI.
     */
    private static final String CUSTOM_TYPE_INTENT = "intent";

    public NavLinkViewController(LayoutElement layoutElement, LayoutController layoutController) {
        super(layoutElement, layoutController);
    }

    @Override
    protected View createView() {
        NavLink navLink = (NavLink) getLayoutElement();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.help_navlink, null);

        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(navLink.getText());

        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        if (navLink.hasDescription()) {
            descriptionView.setText(navLink.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // The arrow tells the user that the link leads to more content.
        view.findViewById(R.id.icon).setVisibility(navLink.hasShowMore() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Opens the first child of the link that is a List, URL or Custom element. A link without
     * such a child does nothing.
     */
    public void navigate() {
        LayoutElement navLink = getLayoutElement();
        for (int i = 0; i < navLink.getChildrenCount(); i++) {
            LayoutElement target = navLink.getChild(i);
            if (target instanceof List) {
                // A new controller is built, as in XmlLayoutView.createView(String), so the view
                // belongs to the current screen.
                ListViewController viewController = new ListViewController(target, getLayoutController());
                getLayoutController().show(viewController.getOrCreateView());
                return;
            } else if (target instanceof URL) {
                openUrl((URL) target);
                return;
            } else if (target instanceof Custom) {
                startCustom((Custom) target);
                return;
            }
        }
    }

    /**
     * Starts the activity described by a Custom element. Unknown types are ignored.
     */
    private void startCustom(Custom custom) {
        Map<String, String> attributes = custom.getAttributes();
        Intent intent;

        if (CUSTOM_TYPE_ACTIVITY.equals(custom.getType())) {
            String packageName = getContext().getPackageName();
            String className = attributes.get("class");
            if (Utils.isEmpty(className)) {
                return;
            }
            if (className.startsWith(".")) {
                className = packageName + className;
            }
            intent = new Intent();
            intent.setClassName(packageName, className);
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                String key = attribute.getKey();
                if (!key.equals("id") && !key.equals("refId") && !key.equals("type") && !key.equals("class")) {
                    intent.putExtra(key, attribute.getValue());
                }
            }
        } else if (CUSTOM_TYPE_INTENT.equals(custom.getType())) {
            String action = attributes.get("action");
            if (Utils.isEmpty(action)) {
                return;
            }
            intent = new Intent(action);
            String data = attributes.get("data");
            if (Utils.isNotEmpty(data)) {
                intent.setData(Uri.parse(data));
            }
        } else {
            return;
        }

        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the activity is not available on this device
        }
    }

}
