package com.valsaro.selfhelp.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.selfhelp.layout.model.HtmlText;
import com.valsaro.selfhelp.layout.model.Layout;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.viewcontroller.HtmlTextViewController;
import com.valsaro.selfhelp.layout.viewcontroller.ListViewController;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Stack;

/**
 * Special convenience class for referencing views.
 * <p>
 * This view defines a current view (sibling of the history stack). Method <code>forwardTo(View)</code> pushes the current view
 * onto the history stack and sets the given view as new current view. Method <code>back()</code> removes a current view from the
 * top of the history stack and sets it as new current view.
 * <p>
 * Each {@link LayoutElement} of a {@link Layout} has a {@link View} counterpart. These views can be referenced by calling <code>createView(<i>layoutElementId</i>)</code>.
 */
public class XmlLayoutView {
    
    private final LayoutController layoutController;
    private final ViewGroup mBaseLayout;
    private View currentView;
    private final Stack<View> history = new Stack<View>();

    public XmlLayoutView(Context context, ViewGroup baseLayout) {
        this.layoutController = new LayoutController(context, this);
        this.mBaseLayout = baseLayout;
    }

    /**
     * Creates a View-Controller that is prepared to display the given listId.
     * 
     * @param listId
     */
    public void createView(String listId) {
        Layout xmlLayout = layoutController.getXmlLayout();
        // An empty id falls back to the layout's start id.
        if (Utils.isEmpty(listId)) {
            listId = xmlLayout.getStartId();
        }
        LayoutElement layoutElement = xmlLayout.getElementById(listId);
        // An unknown id leaves the screen and history untouched.
        if (layoutElement == null) {
            return;
        }
        ListViewController viewController = new ListViewController(layoutElement, layoutController);
        View newView = viewController.getOrCreateView();
        forwardTo(newView);
    }

    public void createView(HtmlText htmlElement) {
        HtmlTextViewController viewController = new HtmlTextViewController(htmlElement, layoutController);

        View newView = viewController.getOrCreateView();
        forwardTo(newView);
    }

    /**
     * Pushes the current view onto the top of the history stack and sets the given view as new current view.
     * 
     * @param view
     */
    public void forwardTo(View view) {
        // The very first view has no predecessor, so history starts empty and back() then returns
        // false.
        if (currentView != null) {
            history.push(currentView);
        }
        setView(view);
    }

    /**
     * Removes a view from the top of the history stack and sets is as new current view.
     * 
     * @return true if a view could be removed, otherwise false if the history stack is empty.
     */
    public boolean back() {
        // Returns false at the root so the caller can handle Back itself.
        boolean goneBack;
        if (history.isEmpty()) {
            goneBack = false;
        } else {
            goneBack = true;
            setView(history.pop());
        }
        return goneBack;
    }

    public void setView(View view) {
        // Like cookie cutter panes:
        // MATCH_PARENT = FILL PARENT
        // FILL_PARENT = FILL PARENT
        currentView = view;
        mBaseLayout.removeAllViews();
        mBaseLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Set CUSTOM view. Empties history stack.
     * 
     * @param view
     */
    public void setCustomView(View view) {
        // Clears history but keeps the custom view as current, so the next forwardTo pushes it and
        // back() can return to it.
        clearHistory(false);
        currentView = view;
        mBaseLayout.removeAllViews();
        // This is added without layout params, unlike in setView, so the group's default params
        // apply.
        mBaseLayout.addView(view);
    }

    public View getView() {
        return currentView;
    }

    public LayoutController getController() {
        return layoutController;
    }

    /**
     * Clears the history.
     * 
     * @param jumpToFirstItem
     *            Jump directly to the element that was first put into history.
     */
    public void clearHistory(boolean jumpToFirstItem) {
        // The first element is the oldest entry, the first view that was replaced.
        if (jumpToFirstItem && !history.isEmpty()) {
            setView(history.firstElement());
        }
        history.clear();
    }

}
