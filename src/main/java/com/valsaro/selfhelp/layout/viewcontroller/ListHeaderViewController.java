package com.valsaro.selfhelp.layout.viewcontroller;

import android.view.View;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.layout.LayoutController;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.ListHeader;

/**
 * Shows the text of a {@link ListHeader} as a title row of a list. The row cannot be clicked.
 */
public class ListHeaderViewController extends AbstractViewController {

    public ListHeaderViewController(LayoutElement layoutElement, LayoutController layoutController) {
        super(layoutElement, layoutController);
    }

    @Override
    protected View createView() {
        ListHeader listHeader = (ListHeader) getLayoutElement();
        // The look comes from the textTitle style of the current theme.
        TextView headerView = new TextView(getContext(), null, R.attr.textTitle);
        headerView.setText(listHeader.getText());
        return headerView;
    }

}
