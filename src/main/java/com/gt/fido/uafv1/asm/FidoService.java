/*
 * Entry point for one ASM message carried in an Intent's "message" extra. It parses the text into
 * an AsmRequest, sends it to the handler for its request type, and writes that handler's JSON
 * reply back into the same extra. The finally block always closes the ASM store and any token
 * session, so each message starts with a fresh store.
 */
package com.gt.fido.uafv1.asm;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.ClientCommand;
import com.gt.fido.uafv1.core.UafResponse;

public class FidoService {
	private final String TAG = FidoService.class.getSimpleName();

	public int handleMessage(Intent data) {
		String message = data.getStringExtra("message");

		// The request text is cleared here; the finally block always replaces it with a reply.
		data.putExtra("message", "");
		Log.d(TAG, "fido message received = " + message);

		// 1 on error, -1 (Activity.RESULT_OK) on success
		int resultCode = 1;
		String msg = null;		
		
		try {
			AsmRequest request = new AsmRequest().parse(message);
			switch (request.getRequestType()) {
				case GetInfo:
					msg = new GetInfoHandler().getAuthenticatorInfo()
							.toJsonString(ClientCommand.GetInfo);
					break;
				case GetRegistrations:
					msg = new GetRegistrationsHandler()
							.getRegistrations(request).toJsonString(
									ClientCommand.GetRegistrations);
					break;
				case Register:
					msg = new RegisterHandler().register(request).toJsonString(
							ClientCommand.Register);
					break;
				case Authenticate:
					msg = new AuthenticateHandler().authenticate(request)
							.toJsonString(ClientCommand.Authenticate);
					break;
				case Deregister:
					msg = new DeregisterHandler().deregister(request)
							.toJsonString(ClientCommand.Deregister);
					break;
				// Unknown request types leave msg null, which the finally block turns into an
				// error reply.
				default:

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// if no data to return, add error status
			if (msg == null) {
				// The error reply carries status 1 and is serialized as GetInfo, whatever the
				// request type was.
				msg = new UafResponse(1, null,
						null).toJsonString(ClientCommand.GetInfo);
				resultCode = 1;
			} else {
				// RESULT_OK only means a handler produced JSON; that JSON may still carry a
				// failure status.
				resultCode = -1;
			}
			AsmHelper.closeAsmStore();
			if (AsmHelper.getTokenApi() != null) {
				AsmHelper.getTokenApi().closeSession();

			}
			Log.d(TAG, "return Activity resultCode = " + resultCode);
			Log.d(TAG, "return fido messsage = " + msg);
			data.putExtra("message", msg);
			return resultCode;
		}
	}
	
	/**
	 * Names this class inside the running app's package.
	 */
	public ComponentName getComponentName(){
		
		return new ComponentName(AppContextHelper.getAppContext().getPackageName(), FidoService.class.getName());
	}
}
