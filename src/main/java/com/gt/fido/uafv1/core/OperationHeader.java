package com.gt.fido.uafv1.core;

import org.json.JSONObject;

/**
 * The operation header as RegistrationRequest and SignedAssertions hold it; the same JSON as AppId.
 */
public class OperationHeader extends AppId {
    @Override
    public OperationHeader fromJson(JSONObject jo) {
        return (OperationHeader) super.fromJson(jo);
    }
}
