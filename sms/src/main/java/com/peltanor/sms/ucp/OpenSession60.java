/*
 * Series-60 open-session operation (OP_SERIES60_OPEN) that defaults originatorProtocol to
 * OPID_MPC_APPLICATION, and names code values for session subtypes and originator identifiers.
 */
package com.peltanor.sms.ucp;

public class OpenSession60 extends Series60Message {
	public static final String STYP_OPEN_SESSION = "1";
	public static final String STYP_CHANGE_PASSWORD = "3";
	public static final String STYP_OPEN_PROVISIONING_SESSION = "4";
	public static final String STYP_CHANGE_PROVISIONING_PASSWORD = "6";
	public static final String OPID_MOBILE_STATION = "00";
	public static final String OPID_MPC_APPLICATION = "39";

	public OpenSession60() {
		super();
		headerOT = OP_SERIES60_OPEN;
		originatorProtocol = OPID_MPC_APPLICATION;
	}
}
