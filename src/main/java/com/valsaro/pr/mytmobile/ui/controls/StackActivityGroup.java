/*
 * Hosts child activities in one window as a stack of ids, managed through the
 * LocalActivityManager. onCreate reads the child id and the default class name from the intent
 * extras, then pushes the default activity. pushActivity starts a child and shows its decor view.
 * popActivity, also run when a child finishes, removes the top entry and shows the one below.
 * Back, key and search events go to the current child, and initStack swaps in an empty stack.
 */
package com.valsaro.pr.mytmobile.ui.controls;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.Stack;

import com.valsaro.pr.mytmobile.base.util.debug.DebugLog;

/**
 * Controls an activity in a group of activities, whose execution is tracked and managed by this class, forming stack architecture.
 * <p>
 * Each push in the stack is displayed immediately on the screen.<p>
 * Each pop removes the top activity from the stack and from the screen while the next one is displayed instead of it.<p>
 * When only one activity remains(bottom of the stack) and the parent is a TabActivity, a pop passes the back press
 * to the parent and the activity is kept in the stack.
 */
public class StackActivityGroup extends ActivityGroup
{
    /**
     * Set in onCreate; before that, push and pop hit an exception that is only logged.
     */
    private LocalActivityManager localActivityManager;
    /**
     * Ids of the shown children, with the visible one on top; the same id can appear more than
     * once.
     */
    private Stack<String>        activityStack;
    /**
     * Class name read from the extra "default_class_name_key" and resolved with Class.forName.
     */
    private String                defaultClassName;
    /**
     * Child id read from the extra "activity_id_key"; while it is null, pushActivity does nothing.
     */
    private String                activityId;

    public void startDefaultActivity()
    {
        try {
            pushActivity(activityId, new Intent(this, Class.forName(defaultClassName)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        catch( ClassNotFoundException exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".startDefaultActivity(): Failed.");
        }
    }
    
    public void pushActivity(String activityId, Intent activityIntent)
    {
        try {
            // The guard tests the field set in onCreate, not the argument, so nothing is pushed
            // until onCreate has read the extras.
            if( this.activityId != null && activityIntent != null ) {
                Window wm = this.localActivityManager.startActivity(activityId, activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // The id is recorded only when a window came back, so the stack lists only
                // children that were shown.
                if( wm != null  ) {
                    this.activityStack.push(activityId);
                    this.setContentView(wm.getDecorView());
                }
            }
        } catch( Exception exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".push(): Failed.");
        }
    }
    
    public void initStack()
    {
        activityStack = new Stack<String>();
    }
    public int getStackSize()
    {
       return activityStack.size();
    }
    public void popActivity()
    {
        try {
            // At the bottom of the stack inside a TabActivity, back is handed to the tab host and
            // the last child stays on the stack.
            if( this.activityStack.size() == 1  ) {
                Activity parent = getParent();
                if( parent != null && parent instanceof TabActivity ) {
                    parent.onBackPressed();
                    return;
                }
            }
            String poppedId = this.activityStack.pop();
            // The activity is destroyed only if no lower entry still uses its id; popping [a,b,a]
            // leaves [a,b], so a stays alive.
            if( !this.activityStack.contains(poppedId) ) {
                this.localActivityManager.destroyActivity(poppedId, true);
            }
            // If the stack is now empty, nothing new is shown and the old content view remains.
            if( this.activityStack.size() > 0){
                Intent intent = this.localActivityManager.getActivity(this.activityStack.peek()).getIntent();
                // setFlags replaces every flag on the stored intent with SINGLE_TOP alone,
                // dropping the CLEAR_TOP added on push.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.setContentView(this.localActivityManager.startActivity(this.activityStack.peek(), intent).getDecorView());
            } 
        }
        catch( Exception exception ) {
            DebugLog.logError(exception, getClass().getSimpleName()+ ".pop(): Failed." );
        }
    }

    @Override
    public void finishFromChild(Activity child)
    {
        // A finishing child is popped, not passed on to finish the group.
        popActivity();
    }

    @Override
    public void onBackPressed()
    {
        // Back is handled only by the visible child; with no child the press is ignored.
        Activity wcurrentActivity = getCurrentActivity();
        if( wcurrentActivity != null) {
            wcurrentActivity.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if( this.localActivityManager == null ) {
           this.localActivityManager = getLocalActivityManager();
        }
        if( this.activityStack == null ) {
            this.activityStack = new Stack<String>();
        }
        Bundle wbundle = getIntent().getExtras();
        if( wbundle != null ) {
            this.activityId = wbundle.getString("activity_id_key");
            this.defaultClassName = wbundle.getString("default_class_name_key");
        }
        startDefaultActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Activity wcurrentActivity = getCurrentActivity();
        if( wcurrentActivity != null) {
            return wcurrentActivity.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested()
    {
        Activity wcurrentActivity = getCurrentActivity();
        if( wcurrentActivity != null) {
            return wcurrentActivity.onSearchRequested();
        }
        
        return super.onSearchRequested();
    }
}
