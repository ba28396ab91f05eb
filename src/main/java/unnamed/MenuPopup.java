package unnamed;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valsaro.pr.mytmobile.MyTMobileActivity;
import com.valsaro.selfhelp.R;

/**
 * The main menu as a popup from the header's menu button, for devices without a menu key; it
 * has the items of the options menu and hands their clicks to the activity.
 */
public class MenuPopup implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
    private final MyTMobileActivity activity;
    private final View anchor;
    private PopupMenu popup;

    public MenuPopup(MyTMobileActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        anchor.setOnClickListener(this);
    }

    public boolean isOpen() {
        return popup != null;
    }

    public void open() {
        try {
            close();
            PopupMenu menu = new PopupMenu(activity, anchor);
            menu.getMenuInflater().inflate(R.menu.main_activity_menu, menu.getMenu());
            // Like the options menu, Options is left out while the options tab is showing.
            menu.getMenu().findItem(R.id.options).setVisible(activity.getTabHost().getCurrentTab() != 5);
            menu.setOnMenuItemClickListener(this);
            menu.setOnDismissListener(this);
            popup = menu;
            menu.show();
        } catch (Exception ex) {
            DebugLog.logException(ex, getClass().getSimpleName() + ".open(): Failed.");
        }
    }

    public void close() {
        if (popup != null) {
            PopupMenu menu = popup;
            popup = null;
            menu.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        close();
        return activity.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        if (popup == menu) {
            popup = null;
        }
    }
}
