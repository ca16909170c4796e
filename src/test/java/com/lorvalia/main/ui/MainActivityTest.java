package com.lorvalia.main.ui;

import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends UiTest {
    private MainApplication main;

    @Before
    public void signedIn() {
        main = (MainApplication) app;
        Globals.savePreference(app, "UserId", "ann@example.com");
        Globals.savePreference(app, "NOT_REMIND_DEPRECATED_ANNOUNCE", true);
        Globals.savePreference(app, "U2F_NEW_FEATURE_SHOWN", true);
    }

    @Test
    public void computerDeviceListDetailAndDelete() throws Exception {
        onDisk(() -> { main.getRepository().insertComputerDevice(new ComputerDeviceEntity("0a0b", "OFFICE", "ann", 1, 0)); return null; });
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.computer_device_list);
        until(() -> list.getChildCount() == 2); // the device and the footer
        View row = list.getChildAt(0);
        assertTrue(texts(row).contains("ann"));
        row.performClick();
        until(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ComputerDeviceDetailFragment));
        View detail = ((DialogFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ComputerDeviceDetailFragment).findFirst().get()).getDialog().findViewById(R.id.btn_delete);
        until(() -> text(detail.getRootView(), R.id.txt_user_name).equals("ann"));
        detail.performClick();
        until(() -> dialog() != null && dialog().isShowing());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> { try { return onDisk(() -> main.getRepository().loadComputerDevicesSync()).isEmpty(); } catch (Exception e) { throw new RuntimeException(e); } });
        until(() -> list.getChildCount() == 1);
    }
}
