package com.brivitra.patientengagement.authentication.router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.DeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.twofactor.DeliveryMethodSelectionFragment;
import com.brivitra.patientengagement.authentication.twofactor.SingleDeliveryFragment;
import com.brivitra.patientengagement.authentication.twofactor.TwoFactorFallbackFragment;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;

public class TwoFactorFragmentFactory {
    /**
     * Creates and returns a fragment for 2FA workflow.
     *
     * @param userContext      The UserContext for the current user.
     * @param deliveryMethods  A list of {@link DeliveryMethod}s associated with the user.
     * @param isDeviceTrusted  Whether the current device is trusted by the user.
     * @param twoFactorWorkflow The active workflow (opt-in / opt-out / login / password reset).
     * @return The fragment to show for the given delivery methods.
     */
    public static Fragment createFragment(
            @Nullable UserContext userContext,
            @NonNull ArrayList<DeliveryMethod> deliveryMethods,
            boolean isDeviceTrusted,
            TwoFactorWorkflow twoFactorWorkflow) {

        Fragment fragment;

        // The workflow is remapped to suit the screen: with several methods,
        // LoginWithoutDeliverySelection becomes Login, because the user picks a method; with
        // exactly one, Login becomes LoginWithoutDeliverySelection. For example, 2 methods with
        // Login opens the selection screen, and 1 method with Login opens the single-delivery
        // screen.
        if (deliveryMethods.size() > 1) {
            if (twoFactorWorkflow == TwoFactorWorkflow.LoginWithoutDeliverySelection) {
                twoFactorWorkflow = TwoFactorWorkflow.Login;
            }

            fragment = DeliveryMethodSelectionFragment.newInstance(userContext, isDeviceTrusted, twoFactorWorkflow);
        } else if (deliveryMethods.size() == 1) {
            if (twoFactorWorkflow == TwoFactorWorkflow.Login) {
                twoFactorWorkflow = TwoFactorWorkflow.LoginWithoutDeliverySelection;
            }

            fragment = SingleDeliveryFragment.newInstance(userContext, deliveryMethods.get(0), isDeviceTrusted, twoFactorWorkflow);
        } else {
            fragment = TwoFactorFallbackFragment.newInstance(userContext, twoFactorWorkflow);
        }

        return fragment;
    }

    /**
     * Values that DeliveryMethod.fromValue does not recognize are dropped, so for example three
     * strings with one unknown give a two-item list; an empty input gives an empty list.
     */
    public static ArrayList<DeliveryMethod> parseDeliveryMethods(String[] methods) {
        ArrayList<DeliveryMethod> deliveryMethods = new ArrayList<>();
        for (String item : methods) {
            DeliveryMethod deliveryMethod = DeliveryMethod.fromValue(item);
            if (deliveryMethod != null) {
                deliveryMethods.add(deliveryMethod);
            }
        }

        return deliveryMethods;
    }

    /**
     * Checks whether the current user is allowed to update their address. Address changes are controlled via their security point.
     * @param userContext The UserContext for the current user.
     * @return Returns true if the current user is allowed to update their address. Otherwise false.
     */
    public static boolean isAddressChangeAllowed(@Nullable UserContext userContext) {
        // A missing context or user means the change is not allowed.
        if (userContext == null || userContext.getUser() == null) return false;

        return userContext.getUser().hasSecurityPoint("AddressChange");
    }
}
