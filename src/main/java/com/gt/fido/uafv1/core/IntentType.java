/*
 * Intent kinds; DISCOVER, CHECK_POLICY and UAF_OPERATION each have a matching result kind.
 */
package com.gt.fido.uafv1.core;

public enum IntentType {
    DISCOVER, DISCOVER_RESULT, CHECK_POLICY, CHECK_POLICY_RESULT, UAF_OPERATION, UAF_OPERATION_RESULT, UAF_OPERATION_COMPLETION_STATUS
}
