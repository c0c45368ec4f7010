package me.calrolix.app;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.dialogs.CallHelpDialog;

/**
 * An abstract activity which provides header / footer functionality. The header is
 * created from application resources and static.
 */
public abstract class AbstractHeaderActivity extends AbstractLocationActivity {

    /**
     * The actionbar left text view
     */
    protected TextView mActionBarLeft;

    /**
     * The actionbar right text view
     */
    protected TextView mActionBarRight;

    /**
     * The actionbar title
     */
    protected TextView mActionBarTitle;

    /**
     *  The call help dialog screen transitions.
     */
    protected String mCallHelpScreen = "Unknown Screen";

    /**
     * Creates an actionbar and inflates the specified resourceId into our application
     * content
     *
     * @param aResourceId the resource id for the activity content
     */
    @Override
    public void setContentView(int aResourceId) {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; this header shell becomes the real root passed to
        // super.setContentView.
        ViewGroup content = (ViewGroup)inflater.inflate(R.layout.activity_calrolix, null);

        // When the shell inflates as null, the plain layout is used and none of the action bar
        // fields are assigned.
        if(content != null) {

            // setup our actionbar
            mActionBarTitle = (TextView)content.findViewById(R.id.actionbar_title);
            // Callers may touch mActionBarLeft and mActionBarRight only after setContentView has
            // run.
            mActionBarLeft  = (TextView)content.findViewById(R.id.actionbar_left_btn);
            mActionBarRight = (TextView)content.findViewById(R.id.actionbar_right_btn);

            // set the default properties of our actionbar
            mActionBarTitle.setText(getTitle());

            // Hidden by default. setLeftActionBarItem with a positive id is what makes it visible.
            mActionBarLeft.setVisibility(View.GONE);

            // For example, the title "Vehicle" gives "Vehicle Screen". With no title the "Unknown
            // Screen" default stays.
            if(!TextUtils.isEmpty(getTitle())) {
                mCallHelpScreen = getTitle().toString().concat(" Screen");
            }

            mActionBarRight.setText(R.string.call_help);
            mActionBarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallHelpDialog.newInstance(mCallHelpScreen).show(getSupportFragmentManager());
                }
            });

            // reference the content frame and blind inflate our content
            // and then add it to the parent, adding it to our view.
            final ViewGroup frame = (ViewGroup)content.findViewById(R.id.activity_content);
            // With attachToRoot true, inflate returns the frame rather than the child layout, so
            // view is the content frame.
            final View view = inflater.inflate(aResourceId, frame, true);

            // apply font to our new layouts
            CalrolixApp.applyFont(content);
            // Fonts are applied to the header and to the frame holding the inflated layout.
            CalrolixApp.applyFont(view);

            // pass it along
            super.setContentView(content);
        } else {
            // assume content is of a bad format
            // and just inflate it blindly
            super.setContentView(aResourceId);
        }
    }

    /**
     * Shows the left button on the actionbar if the string resource id
     * is greater than zero. Sets the text and onClick listener.
     *
     * @param aStringId the resource id for the view.
     * @param aClickListener the onClick listener to attach
     */
    public void setLeftActionBarItem(int aStringId, View.OnClickListener aClickListener) {
        // Zero or a negative id hides the button; text and listener then keep their earlier
        // values.
        if(aStringId > 0) {
            mActionBarLeft.setText(aStringId);
            mActionBarLeft.setOnClickListener(aClickListener);
            mActionBarLeft.setVisibility(View.VISIBLE);
        } else {
            mActionBarLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the right button on the actionbar if the string resource id
     * is greater than zero. Sets the text and onClick listener.
     *
     * @param aStringId the resource id for the view.
     * @param aClickListener the onClick listener to attach
     */
    public void setRightActionBarItem(int aStringId, View.OnClickListener aClickListener) {
        // Zero or a negative id hides the button; text and listener then keep their earlier
        // values.
        if(aStringId > 0) {
            mActionBarRight.setText(aStringId);
            mActionBarRight.setOnClickListener(aClickListener);
            mActionBarRight.setVisibility(View.VISIBLE);
        } else {
            mActionBarRight.setVisibility(View.GONE);
        }
    }
}
