/*
 * Enumerates the six client commands, from GetInfo through OpenSettings.
 */
package com.gt.fido.uafv1.core;

public enum  ClientCommand {
	GetInfo,
	Register,
	Authenticate,
	Deregister,
	GetRegistrations,
	OpenSettings
}
