/*
 * Connects the parsed help layout model to what is on screen. Each LayoutElement gets one view
 * controller, chosen by its model type and stored on the element so later shows reuse it. show
 * hands the resulting View to XmlLayoutView.forwardTo, which keeps the back history. The Layout is
 * parsed from XML by XMLHandler and held in a static SoftReference shared by all instances, so it
 * is reread only when the garbage collector has cleared it or the locale has changed. Info dialogs
 * and links leave the app's screens by starting an ACTION_VIEW activity.
 */
package com.valsaro.selfhelp.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.valsaro.selfhelp.DeviceConfig;
import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.layout.model.HtmlText;
import com.valsaro.selfhelp.layout.model.Layout;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.List;
import com.valsaro.selfhelp.layout.model.ListHeader;
import com.valsaro.selfhelp.layout.model.NavLink;
import com.valsaro.selfhelp.layout.viewcontroller.AbstractViewController;
import com.valsaro.selfhelp.layout.viewcontroller.HtmlTextViewController;
import com.valsaro.selfhelp.layout.viewcontroller.ListHeaderViewController;
import com.valsaro.selfhelp.layout.viewcontroller.ListViewController;
import com.valsaro.selfhelp.layout.viewcontroller.NavLinkViewController;
import com.valsaro.selfhelp.utils.Utils;

import java.io.InputStream;
import java.lang.ref.SoftReference;

public class LayoutController {

    /**
     * Static, so the parsed layout outlives any one controller; the soft reference lets the
     * garbage collector drop it under memory pressure, after which getXmlLayout parses again.
     */
    private static SoftReference<Layout> layoutCache;

    private final Context context;
    private final XmlLayoutView view;

    public LayoutController(Context aContext, XmlLayoutView view) {
        context = aContext;
        this.view = view;
    }

    /**
     * Creates a {@link AbstractViewController} for this particular
     * {@link LayoutElement}.
     * 
     * @param layoutElement
     * @return The respective View Controller.
     */
    public AbstractViewController createViewController(LayoutElement layoutElement) {
        AbstractViewController viewController;

        // Any element that is none of these four types is rejected with an
        // IllegalArgumentException.
        if (layoutElement instanceof List) {
            viewController = new ListViewController(layoutElement, this);
        } else if (layoutElement instanceof ListHeader) {
            viewController = new ListHeaderViewController(layoutElement, this);
        } else if (layoutElement instanceof HtmlText) {
            viewController = new HtmlTextViewController(layoutElement, this);
        } else if (layoutElement instanceof NavLink) {
            viewController = new NavLinkViewController(layoutElement, this);
        } else {
            throw new IllegalArgumentException("Cannot create a view for LayoutElement " + layoutElement);
        }

        return viewController;
    }

    public AbstractViewController getOrCreateViewFor(LayoutElement element) {
        // The controller is created once per element and cached on it, so showing the same element
        // twice reuses the same controller.
        if (element.getView() == null) {
            element.setView(createViewController(element));
        }
        return element.getView();
    }

    /**
     * Convenience method for showing an layout element. The prepared view is
     * therefore displayed.
     * 
     * @param layoutElement
     */
    public void show(LayoutElement layoutElement) {
        AbstractViewController viewController = getOrCreateViewFor(layoutElement);
        // forwardTo pushes the view that was on screen onto the history, so back() returns to it.
        view.forwardTo(viewController.getOrCreateView());
    }
    
    public void show(View view) {
        this.view.forwardTo(view);
    }

    /**
     * OK opens url through showUrl; Cancel has no listener and only dismisses the dialog.
     */
    public void messageBox(String title, String description, final Uri url) {
        // url must be final to be used in the
        // "on click listener" of the dialog button.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setIcon(R.drawable.icon_info).setTitle(title)
                .setMessage(description).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int buttonId) {
                        showUrl(url);
                    }
                }).setNegativeButton(R.string.cancel, null).create();

        // Blurs whatever lies behind the dialog while it is open.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        dialog.show();
    }

    public void showUrl(Uri url) {
        // Any app registered for the URI's scheme may handle it; startActivity throws
        // ActivityNotFoundException if none can.
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        getContext().startActivity(intent);
    }

    public Context getContext() {
        return context;
    }

    private Layout readLayout() {
        Layout layout = null;
        try {
            // default xml to use if can't use xml from assets
            int defaultXmlId = R.raw.help_layout_combo2;
            final String menuXmlName = DeviceConfig.getHelpLayoutXMLName();
            InputStream is = Utils.getRawResource(context, menuXmlName, defaultXmlId);
            try {
                layout = XMLHandler.parseLayout(is);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
        }

        return layout;
    }

    public Layout getXmlLayout() {
        Layout layout;
        // check if xml layout already in cache
        Layout cached = layoutCache != null ? layoutCache.get() : null;
        if (cached != null) {
            layout = cached;
            // A cached layout built under another locale is discarded and parsed again.
            if (!layout.localeIsSame()) {
                // recreate layout for new language setting
                layout = readLayout();
                layoutCache = new SoftReference<Layout>(layout);
            }
        } else {
            // A null result from readLayout is cached too, but get() then returns null, so the
            // next call tries parsing again.
            layout = readLayout();
            layoutCache = new SoftReference<Layout>(layout);
        }
        return layout;
    }
}
