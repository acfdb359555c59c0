/*
 * Reports whether the policy has been accepted, by delegating to EwPolicySDK.
 */
package policy;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public abstract class PolicyChecker {
    public static boolean isPolicyAccepted(Context context) {
        return EwPolicySDK.isPolicyAccepted(context);
    }
}
