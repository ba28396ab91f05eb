package com.valsaro.selfhelp.layout.viewcontroller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;

import com.valsaro.selfhelp.layout.LayoutController;
import com.valsaro.selfhelp.layout.model.HtmlText;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.URL;

import java.util.HashMap;

/**
 * Base class of the view controllers. A controller builds the Android {@link View} for one
 * {@link LayoutElement} and handles the user's actions on it through its {@link LayoutController}.
 */
public abstract class AbstractViewController {

    /**
     * Links with this prefix name a help file in the assets folder, e.g.
     * "http://local/help_about_info.html". They are shown inside the help screen.
     */
    protected static final String LOCAL_PREFIX = "http://local/";

    private final LayoutElement layoutElement;
    private final LayoutController layoutController;
    /**
     * Built on the first call of getOrCreateView() and then reused.
     */
    private View view;

    public AbstractViewController(LayoutElement layoutElement, LayoutController layoutController) {
        this.layoutElement = layoutElement;
        this.layoutController = layoutController;
    }

    /**
     * Returns the view of this controller, building it on the first call.
     * 
     * @return The view that displays the layout element.
     */
    public View getOrCreateView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    /**
     * Builds the view for the layout element. Called once, by getOrCreateView().
     */
    protected abstract View createView();

    public LayoutElement getLayoutElement() {
        return layoutElement;
    }

    public LayoutController getLayoutController() {
        return layoutController;
    }

    protected Context getContext() {
        return layoutController.getContext();
    }

    /**
     * Opens the link of a URL element. A local help file is shown as a new help page. Any other
     * link is handed to the system, after the user has agreed to the confirmation text if the
     * element has one.
     * 
     * @param url
     */
    protected void openUrl(URL url) {
        String link = url.getURLasString();
        if (link.startsWith(LOCAL_PREFIX)) {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("file", link.substring(LOCAL_PREFIX.length()));
            HtmlText htmlElement = new HtmlText(attributes);
            HtmlTextViewController viewController = new HtmlTextViewController(htmlElement, layoutController);
            layoutController.show(viewController.getOrCreateView());
        } else if (url.hasConfirmation()) {
            // The dialog opens the URL when the user presses OK.
            layoutController.messageBox(url.getDisplayString(), url.getConfirmation(), url.getURLasURI());
        } else {
            try {
                layoutController.showUrl(url.getURLasURI());
            } catch (ActivityNotFoundException e) {
                // no installed app handles this link, so there is nothing to show
            }
        }
    }

}
