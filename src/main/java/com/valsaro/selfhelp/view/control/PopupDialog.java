/*
 * Shows an AlertDialog with its own popup_dialog layout: a header with an optional left icon, a
 * message or custom content view, and up to three labelled buttons. Setters mostly just store
 * values. onCreate inflates the layout, and setupContent and setupButtons copy the values into the
 * views, so most setters must run before the dialog is first shown. A click sends a copy of that
 * button's stored Message to ButtonHandler, which runs the caller's listener and dismisses; a
 * second dismiss message is queued after it. The static factories configure a dialog in one call
 * and return null if any step throws.
 */
package com.valsaro.selfhelp.view.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * 'quick' Alert dialog with support for:
 * header labels (with optional left icon)
 * content message
 * bottom action buttons
 */
public class PopupDialog extends AlertDialog implements DialogInterface, View.OnClickListener {

	//the header textview and the id of the left icon
	private TextView mHeaderView;
	/**
	 * -1 means no icon; setupContent applies the icon only when the id is greater than 0.
	 */
	private int mIconId = -1;
	
	//the header text
	private CharSequence mHeaderText;
			
	/**
	 * Caller-chosen tag; the class only stores it and returns it from getId.
	 */
	private int mId;
	
	private TextView mMessageView;
	private CharSequence mCustomMessage;
	
	//the three buttons & their labels:
	protected Button mButton1;
	private CharSequence mButton1Text;
	private Button mButton2;
	private CharSequence mButton2Text;
	private Button mButton3;
	private CharSequence mButton3Text;
	
	//custom content
	private View mCustomContentView;	

	/*
	 *  On click listeners for the popup buttons
	 */
	private DialogInterface.OnClickListener mButton1Listener;
	private DialogInterface.OnClickListener mButton2Listener;
	private DialogInterface.OnClickListener mButton3Listener;
	
	/**
	 * Set to this in onCreate, then handed to ButtonHandler and sent as the object of each dismiss
	 * message.
	 */
	private DialogInterface mDialogInterface;
	
	/**
	 * Created in onCreate, so setButton with a listener and no message needs onCreate to have run
	 * first.
	 */
	private Handler mHandler;
	private LinearLayout mNavBar;
	
	/**
	 * Template message built by setButton; each click sends a copy, so this one can be reused.
	 */
	private Message mButton1Message;
	
	private Message mButton2Message;
	
	private Message mButton3Message;
	
	public PopupDialog(Context context) {
		super(context, R.style.Theme_TMobile_PopupDialog);		
	}
	
	/**
	 * Before onCreate the listener is only stored. Afterwards setupButtons rebuilds all the button
	 * messages, so the new listener takes effect at once.
	 */
	public void setButton1Listener(OnClickListener button1Listener) {
		this.mButton1Listener = button1Listener;
		if (mButton1 != null) {
			setupButtons();
		}
	}
	
	public void setButton2Listener(OnClickListener button2Listener) {
		this.mButton2Listener = button2Listener;
		if (mButton2 != null) {
			setupButtons();
		}		
	}
	
	public void setButton3Listener(OnClickListener button3Listener) {
		this.mButton3Listener = button3Listener;
		if (mButton3 != null) {
			setupButtons();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mDialogInterface = this;
		// Created before setupContent, because setupButtons calls setButton, which obtains its
		// messages from this handler.
		mHandler = new ButtonHandler(mDialogInterface);
				
		View view = LayoutInflater.from(getContext()).inflate( R.layout.popup_dialog, null );
		setContentView( view );
				
		mHeaderView = (TextView)view.findViewById( R.id.headerId );
		mMessageView = (TextView)view.findViewById(R.id.message);
				
		mButton1 = (Button)view.findViewById( R.id.button1 );
		mButton2 = (Button)view.findViewById( R.id.button2 );
		mButton3 = (Button)view.findViewById( R.id.button3 );
		mNavBar = (LinearLayout)view.findViewById(R.id.navbar);
		// The button bar is hidden only if all three labels are empty at creation; setupButtons
		// never shows it again.
		if (TextUtils.isEmpty(mButton1Text) && TextUtils.isEmpty(mButton2Text) && TextUtils.isEmpty(mButton3Text)) {
			mNavBar.setVisibility(View.GONE);
		}
		setupContent();
			
	}
	
	/**
	 * Sets up the dialog.  You can override this method to customize the popup dialog
	 */
	protected void setupContent()
	{
		
		// setIcon only stores the id; the header drawable is applied below.
		setIcon( this.mIconId );	
		
		if( this.mHeaderText != null )
		{
			mHeaderView.setText( this.mHeaderText);
		}
		
		//update the header view to use the icon
		if( this.mIconId > 0 )
		{
			//set the default icon styling for the header
			mHeaderView.setCompoundDrawablesWithIntrinsicBounds( this.mIconId, 0,0,0);
			mHeaderView.setPadding(5, 5, 0, 5);
		}
		// A custom view replaces everything in the scroll view, so a message set alongside it is
		// not shown.
		if (mCustomContentView != null) {
			final ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
			sv.removeAllViews();
			sv.addView(mCustomContentView, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		} else if (mCustomMessage != null) {			
			mMessageView.setText(mCustomMessage);
		}
		setupButtons();
		
	}
	
	protected boolean setupButtons() {

		// A listener is wired only for a button with a non-null label, and setButton wraps it only
		// when it is non-null.
		if (mButton1Text != null) {
			setButton(BUTTON_POSITIVE, mButton1Text, this.mButton1Listener, null);
		}
		
		if (mButton2Text != null) {
			setButton(BUTTON_NEGATIVE, mButton2Text, this.mButton2Listener, null);
		}
		
		if (mButton3Text != null) {
			setButton(BUTTON_NEUTRAL, mButton3Text, this.mButton3Listener, null);
		}
		
		int BIT_BUTTON_POSITIVE = 1;
		int BIT_BUTTON_NEGATIVE = 2;
		int BIT_BUTTON_NEUTRAL = 3;
		int whichButtons = 0;
		View defaultButton = null;

		// Every button is routed through mButtonHandler and hidden when its label is null or
		// empty.
		mButton1.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mButton1Text)) {
			mButton1.setVisibility(View.GONE);
		} else {
			mButton1.setText(mButton1Text);
			mButton1.setVisibility(View.VISIBLE);
			whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
			defaultButton = mButton1;
		}

		mButton2.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mButton2Text)) {
			mButton2.setVisibility(View.GONE);
		} else {
			mButton2.setText(mButton2Text);
			mButton2.setVisibility(View.VISIBLE);
			if (defaultButton == null) {
				defaultButton = mButton2;
			}
			whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
		}

		mButton3.setOnClickListener(mButtonHandler);
		if (TextUtils.isEmpty(mButton3Text)) {
			mButton3.setVisibility(View.GONE);
		} else {
			mButton3.setText(mButton3Text);
			mButton3.setVisibility(View.VISIBLE);
			if (defaultButton == null) {
				defaultButton = mButton3;
			}
			whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
		}

		// True when at least one button is visible.
		return whichButtons != 0;
	}
	
	/**
	 * Stores the label and click message for the given button position.
	 */
	public void setButton(int whichButton, CharSequence text,
            OnClickListener listener, Message msg) {

        // Wraps the listener in a Message whose what is the button constant; a caller-supplied msg
        // is stored as is instead.
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case BUTTON_POSITIVE:
                mButton1Text = text;
                mButton1Message = msg;
                break;

            case BUTTON_NEGATIVE:
                mButton2Text = text;
                mButton2Message = msg;
                break;

            case BUTTON_NEUTRAL:
                mButton3Text = text;
                mButton3Message = msg;
                break;
            default:
                // Only BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL map to the three
                // buttons.
                throw new IllegalArgumentException("Button does not exist");
        }
    }
	@Override
    public void cancel() {
		// Cancelling, including with the back key, ends as a plain dismiss, so the base cancel
		// path is skipped.
		this.dismiss();
	}
	
	/**
	 * Static convenience method so you dont have to set up the popup dialog object
	 */
	public static PopupDialog create( Context context, CharSequence headerText, int iconId,
			CharSequence customMessage, CharSequence button1Text, CharSequence button2Text, 
			DialogInterface.OnClickListener onClickListener0, DialogInterface.OnClickListener onClickListener1,
			DialogInterface.OnDismissListener onDismissListener, boolean autoShow)
	{
		// Two-button form: passes null for the third label and listener.
		return createThreeButton(context, headerText, iconId, customMessage, button1Text, button2Text, null,
				onClickListener0, onClickListener1, null, onDismissListener, autoShow);
	}

	/**
	 * @param autoShow show the dialog after creation if true
	 */
	public static PopupDialog createThreeButton( Context context, CharSequence headerText, int iconId,
			CharSequence customMessage, CharSequence button1Text, CharSequence button2Text, CharSequence button3Text,
			DialogInterface.OnClickListener onClickListener0, DialogInterface.OnClickListener onClickListener1,
			DialogInterface.OnClickListener onClickListener2, DialogInterface.OnDismissListener dismissListener, boolean autoShow)
	{
		PopupDialog popDialog;
		try {
			popDialog = new PopupDialog( context );

			// without any buttons, fall back to a single close button
			if (Utils.isEmpty(button1Text) && Utils.isEmpty(button2Text) && Utils.isEmpty(button3Text)) {
				// The fallback Close button's listener replaces onClickListener0 and only
				// dismisses the dialog.
				button1Text = context.getString(R.string.close);
				onClickListener0 = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}

			// All values are stored before show() triggers onCreate, which reads them.
			popDialog.setIcon( iconId );
			popDialog.setHeaderText(headerText);
			popDialog.setButton1Text(button1Text);
			popDialog.setButton2Text(button2Text);
			popDialog.setButton3Text(button3Text);
			popDialog.setButton1Listener( onClickListener0 );
			popDialog.setButton2Listener( onClickListener1 );
			popDialog.setButton3Listener( onClickListener2 );
			popDialog.setMessage(customMessage);

			if (dismissListener != null) {
				popDialog.setOnDismissListener( dismissListener );
			}

			if (autoShow) {
				popDialog.show();
			}
		} catch (Exception e) {
			// Any exception is swallowed and null returned, so callers must check the result.
			popDialog = null;
		}
		return popDialog;
	}
	
	/**
	 * convenience method for creating a PopupDialog with a custom view
	 */
	public static PopupDialog createCustomView( Context context, CharSequence headerText, int iconId, View contentView,
			String button1Text, CharSequence button2Text,
			DialogInterface.OnClickListener onClickListener0, DialogInterface.OnClickListener onClickListener1,
			DialogInterface.OnDismissListener dismissListener, boolean showCloseButton)
	{
		// Two-button form of createThreeButtonCustomView, with no third label or listener.
		return createThreeButtonCustomView(context, headerText, iconId, contentView, button1Text, button2Text, null,
				onClickListener0, onClickListener1, null, dismissListener, showCloseButton);
	}

	public static PopupDialog createThreeButtonCustomView( Context context, CharSequence headerText, int iconId, View contentView,
			String button1Text, CharSequence button2Text, CharSequence button3Text,
			DialogInterface.OnClickListener onClickListener0, DialogInterface.OnClickListener onClickListener1,
			DialogInterface.OnClickListener onClickListener2, DialogInterface.OnDismissListener dismissListener, boolean showCloseButton)
	{
		PopupDialog popDialog;
		try {
			// Unlike createThreeButton, this never shows the dialog and adds no fallback button
			// when all labels are empty.
			popDialog = new PopupDialog( context );
			popDialog.setIcon( iconId );
			popDialog.setHeaderText(headerText);
			popDialog.setButton1Text(button1Text);
			popDialog.setButton2Text(button2Text);
			popDialog.setButton3Text(button3Text);
			popDialog.setCustomContentView(contentView);
			popDialog.setButton1Listener( onClickListener0 );
			popDialog.setButton2Listener( onClickListener1 );
			popDialog.setButton3Listener( onClickListener2 );

			if (dismissListener != null) {
				popDialog.setOnDismissListener( dismissListener );
			}
		} catch (Exception e) {
			popDialog = null;
		}
		return popDialog;
	}
	
	
	/**
	 * click handler for the button actions
	 */
	View.OnClickListener mButtonHandler = new View.OnClickListener() {
        // Copies the template with Message.obtain because a Message can be sent only once. A
        // button without a stored message sends nothing to a listener but still gets the dismiss
        // below.
        public void onClick(View v) {
            Message m = null;
            if (v == mButton1 && mButton1Message != null) {
                m = Message.obtain(mButton1Message);
            } else if (v == mButton2 && mButton2Message != null) {
                m = Message.obtain(mButton2Message);
            } else if (v == mButton3 && mButton3Message != null) {
                m = Message.obtain(mButton3Message);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                    .sendToTarget();
        }
    };

	/**
	 * default click handler (to dismiss the dialog)
	 */
	public void onClick(View arg0) {
		
		// Dismisses the dialog for any view that has it as its click listener; the three buttons
		// use mButtonHandler instead.
		this.dismiss();
		
	}

	
	/**
	 * Needs onCreate to have run, since mMessageView is assigned there; unlike setMessage, it
	 * changes the visible text.
	 */
	public void updateMessage(CharSequence newMessage) {
		mMessageView.setText(newMessage);
		mMessageView.invalidate();
	}
	
	/**
	 * Before creation the text is kept for setupContent; afterwards the header view is updated
	 * directly.
	 */
	public void setHeaderText(CharSequence headerLabel) {
		mHeaderText = headerLabel;
		
		if( this.mHeaderView != null)
		{
			mHeaderView.setText(headerLabel);
			mHeaderView.invalidate();
		}
	}
	
	/**
	 * Replaces AlertDialog's icon handling: only the id is stored, and it takes effect when
	 * setupContent runs in onCreate.
	 */
	@Override
	public void setIcon(int resId) {
		mIconId = resId;
	}
	
	/**
	 * Returns this so the call can be chained.
	 */
	public PopupDialog setId(int id) {
		mId = id;
		return this;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Sets the message text.  Has no effect if a customView is passed so keep these 
	 * mutually exclusive!
	 * @param message to display
	 */
	public void setMessage(CharSequence message) {
		// Read only in setupContent, so a change after the dialog is created is not shown; use
		// updateMessage then.
		mCustomMessage = message;
	}
	
	/**
	 * set the text for button1
	 */
	public void setButton1Text(CharSequence button1Text) {
		// Applied when setupButtons runs, either in onCreate or from a listener setter after
		// creation.
		mButton1Text = button1Text;
	}
	
	public CharSequence getButton1Text() {
		return mButton1Text;
	}
	
	public void setButton2Text(CharSequence button2Text) {
		mButton2Text = button2Text;
	}
	
	public CharSequence getButton2Text() {
		return mButton2Text;
	}
	
	public void setButton3Text(CharSequence button3Text) {
		mButton3Text = button3Text;
	}
	
	public CharSequence getButton3Text() {
		return mButton3Text;
	}
	
    public void setCustomContentView(View view) {
        mCustomContentView = view;
    }
    /**
     * Dispatches button messages: what selects the button and obj carries its listener.
     */
    private final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON_{POSITIVE,NEGATIVE,NEUTRAL} constant
        private static final int MSG_DISMISS_DIALOG = 1;
        
        /**
         * Weak, so queued messages do not keep the dialog reachable through this reference.
         */
        private final WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // DialogInterface button constants are negative, so MSG_DISMISS_DIALOG with the value
            // 1 cannot be mistaken for a button.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    // The outer dialog is dismissed right after the listener, before the queued
                    // dismiss message arrives.
                    dismiss();
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
