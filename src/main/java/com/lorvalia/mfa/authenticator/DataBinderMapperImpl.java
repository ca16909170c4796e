/*
 * Resolves the androidx data binding lookups for this module's seventeen layouts and fifty-three
 * bindable property ids. getDataBinder turns a layout resource id into a dense index from 1 to 17
 * through layoutIndexes, then checks the root view's tag against the expected "layout/<name>_0"
 * string before building the matching binding class. getLayoutId goes the other way, from that tag
 * string back to the resource id, through LayoutIdMap, and convertBrIdToString names a BR id
 * through BrNameMap. All three tables are filled once in static initializers and only read
 * afterwards, so index, tag and case values must be kept in step when a layout is added.
 */
package com.lorvalia.mfa.authenticator;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.databinding.ClearDataDialogBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.CloudAccountDetailFragmentBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.CloudAccountItemBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.CloudAccountListFragmentBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.CloudAuthenticationActivityBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.ComputerDeviceDetailFragmentBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.ComputerDeviceItemBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.ComputerDeviceListFragmentBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.DevicePairingActivityBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.Fido2GuideActivityBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.LaptopRequiredFragmentBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.MailLoginActivityBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.ResetPasswordDialogBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.ResetPasswordSuccessDialogBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.SignInHistoryItemBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.SubscriptionActivityBindingImpl;
import com.lorvalia.mfa.authenticator.databinding.UnlockHistoryItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout resource ids and values are indexes 1 to 17; 0 is never stored because
   * SparseIntArray.get returns 0 for a missing key, which getDataBinder treats as a layout this
   * mapper does not handle.
   */
  private static final SparseIntArray layoutIndexes = new SparseIntArray(17);

  static {
// Each index here must equal the switch case in getDataBinder that checks this layout's tag;
// clear_data_dialog gets 1, so case 1 builds ClearDataDialogBindingImpl.
layoutIndexes.put(R.layout.clear_data_dialog, 1);

layoutIndexes.put(R.layout.cloud_account_detail_fragment, 2);

layoutIndexes.put(R.layout.cloud_account_item, 3);

layoutIndexes.put(R.layout.cloud_account_list_fragment, 4);

layoutIndexes.put(R.layout.cloud_authentication_activity, 5);

layoutIndexes.put(R.layout.computer_device_detail_fragment, 6);

layoutIndexes.put(R.layout.computer_device_item, 7);

layoutIndexes.put(R.layout.computer_device_list_fragment, 8);

layoutIndexes.put(R.layout.device_pairing_activity, 9);

layoutIndexes.put(R.layout.fido2_guide_activity, 10);

layoutIndexes.put(R.layout.laptop_required_fragment, 11);

layoutIndexes.put(R.layout.mail_login_activity, 12);

layoutIndexes.put(R.layout.reset_password_dialog, 13);

layoutIndexes.put(R.layout.reset_password_success_dialog, 14);

layoutIndexes.put(R.layout.sign_in_history_item, 15);

layoutIndexes.put(R.layout.subscription_activity, 16);

layoutIndexes.put(R.layout.unlock_history_item, 17);
  }

  /**
   * Returns a new one-element list holding the data binding library's base adapters mapper,
   * declared as a mapper this one depends on.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view inflated from one of the 17 layouts, returning null
   * for any other layout id and throwing when the view's tag is absent or does not match the
   * layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layout ids come back as 0, which skips straight to the null return without reading
    // the tag.
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be one of this module's, so views from
      // other layouts may be untagged without error.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Calling equals on the literal rather than on tag keeps the comparison working for a
          // tag of any type.
          if ("layout/clear_data_dialog_0".equals(tag)) {
            return new ClearDataDialogBindingImpl(component, view);
          }
          // A known layout with the wrong tag is an error rather than a null result, so the
          // mismatch surfaces at once.
          throw new IllegalArgumentException("The tag for clear_data_dialog is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/cloud_account_detail_fragment_0".equals(tag)) {
            return new CloudAccountDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cloud_account_detail_fragment is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/cloud_account_item_0".equals(tag)) {
            return new CloudAccountItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cloud_account_item is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/cloud_account_list_fragment_0".equals(tag)) {
            return new CloudAccountListFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cloud_account_list_fragment is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/cloud_authentication_activity_0".equals(tag)) {
            return new CloudAuthenticationActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for cloud_authentication_activity is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/computer_device_detail_fragment_0".equals(tag)) {
            return new ComputerDeviceDetailFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for computer_device_detail_fragment is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/computer_device_item_0".equals(tag)) {
            return new ComputerDeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for computer_device_item is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/computer_device_list_fragment_0".equals(tag)) {
            return new ComputerDeviceListFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for computer_device_list_fragment is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/device_pairing_activity_0".equals(tag)) {
            return new DevicePairingActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for device_pairing_activity is invalid. Received: " + tag);
        }
        case  10: {
          // Example: a view from fido2_guide_activity maps to index 10, and case 10 accepts only
          // "layout/fido2_guide_activity_0"; any other tag, or one that is not a String, fails the
          // equals test and throws.
          if ("layout/fido2_guide_activity_0".equals(tag)) {
            return new Fido2GuideActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fido2_guide_activity is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/laptop_required_fragment_0".equals(tag)) {
            return new LaptopRequiredFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for laptop_required_fragment is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/mail_login_activity_0".equals(tag)) {
            return new MailLoginActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mail_login_activity is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/reset_password_dialog_0".equals(tag)) {
            return new ResetPasswordDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reset_password_dialog is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/reset_password_success_dialog_0".equals(tag)) {
            return new ResetPasswordSuccessDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reset_password_success_dialog is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/sign_in_history_item_0".equals(tag)) {
            return new SignInHistoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sign_in_history_item is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/subscription_activity_0".equals(tag)) {
            return new SubscriptionActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for subscription_activity is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/unlock_history_item_0".equals(tag)) {
            return new UnlockHistoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for unlock_history_item is invalid. Received: " + tag);
        }
      }
    }
    // Every case from 1 to 17 either returns or throws, so this line is reached only when the
    // layout id is absent from layoutIndexes.
    return null;
  }

  /**
   * Multi-root overload: a null or empty array yields null, and a known layout with an untagged
   * first view throws; because the switch below has no cases, every other input also returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Maps a root-view tag string to its R.layout id, returning 0 for a null tag or one not in
   * LayoutIdMap; for example "layout/mail_login_activity_0" yields R.layout.mail_login_activity.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIdsByTag.get(tag);
    // Unboxing a null Integer would throw, so a missing tag is turned into 0 first.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the property name for a BR id, such as "viewModel" for 24, or null for any id outside
   * 0 to 52 because SparseArray.get returns null for missing keys.
   */
  @Override
  public String convertBrIdToString(int id) {
    String tmpVal = BrNameMap.brNames.get(id);
    return tmpVal;
  }

  /**
   * Holding the names in a nested class means the table is built when convertBrIdToString first
   * touches it, not when DataBinderMapperImpl itself is loaded.
   */
  private static class BrNameMap {
    /**
     * Sized for 54 although 53 ids, 0 through 52, are stored with no gaps.
     */
    static final SparseArray<String> brNames = new SparseArray<String>(54);
    static {
      // Each id and name here must match the same-named BR constant, for example BR.viewModel is
      // 24 and entry 24 is "viewModel"; a mismatch would make convertBrIdToString name the wrong
      // property.
      brNames.put(0, "_all");
      brNames.put(1, "showEULAText");
      brNames.put(2, "companyName");
      brNames.put(3, "currentDate");
      brNames.put(4, "deviceName");
      brNames.put(5, "enableSendBtn");
      brNames.put(6, "isSubscribed");
      brNames.put(7, "warning");
      brNames.put(8, "showServerError");
      brNames.put(9, "web_app_name");
      brNames.put(10, "enableSendGuide");
      brNames.put(11, "yearlyPrice");
      brNames.put(12, "isHistoryError");
      brNames.put(13, "unlockHistory");
      brNames.put(14, "ipAddress");
      brNames.put(15, "history");
      brNames.put(16, "monthlyPrice");
      brNames.put(17, "isLoading");
      brNames.put(18, "currentTime");
      // current_date (19) and currentDate (3) are separate entries, matching their separate BR
      // constants.
      brNames.put(19, "current_date");
      brNames.put(20, "queryPurchasesError");
      brNames.put(21, "isPasswordValid");
      brNames.put(22, "company_name");
      brNames.put(23, "enableNextBtn");
      brNames.put(24, "viewModel");
      brNames.put(25, "showForgetPassword");
      brNames.put(26, "subscribedPeriod");
      brNames.put(27, "description");
      brNames.put(28, "title");
      brNames.put(29, "error");
      brNames.put(30, "showCancelButton");
      brNames.put(31, "changeOptionText");
      brNames.put(32, "cloud_account");
      brNames.put(33, "passwordError");
      brNames.put(34, "computerDevice");
      brNames.put(35, "serverError");
      brNames.put(36, "current_time");
      brNames.put(37, "webAppName");
      brNames.put(38, "error_msg");
      brNames.put(39, "emailError");
      brNames.put(40, "nextBtnText");
      brNames.put(41, "ip_address");
      brNames.put(42, "subscribedPrice");
      brNames.put(43, "errorMsg");
      brNames.put(44, "cloudAccount");
      brNames.put(45, "showWarning");
      brNames.put(46, "isEmailValid");
      brNames.put(47, "progress");
      brNames.put(48, "callback");
      brNames.put(49, "location");
      brNames.put(50, "subscribedPriceUnit");
      brNames.put(51, "account");
      brNames.put(52, "isFirstItem");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder: each key is the exact tag string a case accepts
   * and each value is that layout's resource id, built on the first getLayoutId call with a
   * non-null tag.
   */
  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(17);
    static {
      // Keys end in "_0" just as the literals in getDataBinder do; changing one without the other
      // would make getLayoutId and getDataBinder disagree about a view.
      layoutIdsByTag.put("layout/clear_data_dialog_0", com.lorvalia.mfa.authenticator.R.layout.clear_data_dialog);
      layoutIdsByTag.put("layout/cloud_account_detail_fragment_0", com.lorvalia.mfa.authenticator.R.layout.cloud_account_detail_fragment);
      layoutIdsByTag.put("layout/cloud_account_item_0", com.lorvalia.mfa.authenticator.R.layout.cloud_account_item);
      layoutIdsByTag.put("layout/cloud_account_list_fragment_0", com.lorvalia.mfa.authenticator.R.layout.cloud_account_list_fragment);
      layoutIdsByTag.put("layout/cloud_authentication_activity_0", com.lorvalia.mfa.authenticator.R.layout.cloud_authentication_activity);
      layoutIdsByTag.put("layout/computer_device_detail_fragment_0", com.lorvalia.mfa.authenticator.R.layout.computer_device_detail_fragment);
      layoutIdsByTag.put("layout/computer_device_item_0", com.lorvalia.mfa.authenticator.R.layout.computer_device_item);
      layoutIdsByTag.put("layout/computer_device_list_fragment_0", com.lorvalia.mfa.authenticator.R.layout.computer_device_list_fragment);
      layoutIdsByTag.put("layout/device_pairing_activity_0", com.lorvalia.mfa.authenticator.R.layout.device_pairing_activity);
      layoutIdsByTag.put("layout/fido2_guide_activity_0", com.lorvalia.mfa.authenticator.R.layout.fido2_guide_activity);
      layoutIdsByTag.put("layout/laptop_required_fragment_0", com.lorvalia.mfa.authenticator.R.layout.laptop_required_fragment);
      layoutIdsByTag.put("layout/mail_login_activity_0", com.lorvalia.mfa.authenticator.R.layout.mail_login_activity);
      layoutIdsByTag.put("layout/reset_password_dialog_0", com.lorvalia.mfa.authenticator.R.layout.reset_password_dialog);
      layoutIdsByTag.put("layout/reset_password_success_dialog_0", com.lorvalia.mfa.authenticator.R.layout.reset_password_success_dialog);
      layoutIdsByTag.put("layout/sign_in_history_item_0", com.lorvalia.mfa.authenticator.R.layout.sign_in_history_item);
      layoutIdsByTag.put("layout/subscription_activity_0", com.lorvalia.mfa.authenticator.R.layout.subscription_activity);
      // Seventeen entries, one per layout in layoutIndexes, which is why the map is created with
      // capacity 17.
      layoutIdsByTag.put("layout/unlock_history_item_0", com.lorvalia.mfa.authenticator.R.layout.unlock_history_item);
    }
  }
}
