package me.calrolix.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.mobile.sdk.model.Shop;

/**
 * Dialog asking the user to confirm scheduling with a {@link Shop}.
 */
public class ShopBookConfirm extends CalrolixDialog
{
    public static final String TAG = ShopBookConfirm.class.getSimpleName();
    private static final String ARG_SHOP_NAME = ShopBookConfirm.class.getCanonicalName() + ".NAME";
    private String mMessage;

    /**
     * Creates a new {@link ShopBookConfirm} based on this {@link ShopBookConfirm} to the user.
     * Provide a {@link me.calrolix.mobile.sdk.model.Shop} object to use in the confirmation message.
     *
     * @param aShop {@link Shop} to be displayed as the dialog message.
     * @return a new {@link ShopBookConfirm}
     */
    public static ShopBookConfirm newInstance(Shop aShop)
    {
        // Only the shop name is kept, in the arguments, so aShop must be non-null. The arrow is
        // removed from the OK button.
        ShopBookConfirm dialog = new ShopBookConfirm();
        dialog.setContentView(R.layout.dialog_shop_schedule)
              .setPositiveText(R.string.ok)
              .setPositiveShowArrow(false)
              .getArguments().putString(ARG_SHOP_NAME, aShop.name);
        return dialog;
    }

    /**
     * Shows the {@link ShopBookConfirm} dialog to the user and sets the positive
     * action to the one passed as a parameter to this method.
     *
     * @param aMgr           {@link FragmentManager} used to show the dialog.
     * @param aConfirmAction {@link Runnable} run when the user confirms.
     */
    public void show(FragmentManager aMgr, Runnable aConfirmAction)
    {
        // The tag must be set before show(aMgr), which reads mTag to find and dismiss an earlier
        // dialog with the same tag.
        setTag(TAG);
        setPositiveAction(aConfirmAction);
        show(aMgr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Formatted in onCreate because the name comes from the arguments and getString needs an
        // attached context.
        mMessage = getString(R.string.shop_detail_schedule_confirm, getArguments().getString(ARG_SHOP_NAME));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_shop_schedule_message);
        message.setText(mMessage);
        return dialog;
    }
}
