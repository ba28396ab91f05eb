package com.valsaro.selfhelp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * Host part: managed dialogs as the framework runs them. Android creates a managed dialog (its
 * onCreate runs) before Activity.onPrepareDialog; Robolectric's ShadowActivity shows it only
 * afterwards, so a prepare step that looks up the dialog's views finds none. An activity embedded
 * in an ActivityGroup (a tab's stack) has the group as its parent, as the framework attached it;
 * ShadowActivity answers only a parent set through the shadow.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;
    private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = (Dialog) call("onCreateDialog", new Class<?>[] {int.class, Bundle.class}, id, args);
            if (dialog == null) {
                return false;
            }
            dialog.create();
            dialogs.put(id, dialog);
        }
        call("onPrepareDialog", new Class<?>[] {int.class, Dialog.class, Bundle.class}, id, dialog, args);
        dialog.show();
        return true;
    }

    @Implementation
    protected void showDialog(int id) {
        showDialog(id, null);
    }

    @Implementation
    protected void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown");
        }
        dialog.dismiss();
    }

    @Implementation
    protected void removeDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog != null) {
            dialog.dismiss();
            dialogs.remove(id);
        }
    }

    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = Activity.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(activity, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
