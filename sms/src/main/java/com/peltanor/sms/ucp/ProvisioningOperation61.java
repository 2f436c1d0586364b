/*
 * Series-60 provisioning operation tagged OP_SERIES60_PROVISIONING, with named code values for
 * numbering plan indicators (LNPI_*) and for the add, remove and verify subtypes on MO and MT.
 */
package com.peltanor.sms.ucp;

public class ProvisioningOperation61 extends Series60Message {
	public static final String LNPI_E164 = "1";
	public static final String LNPI_X121 = "3";
	public static final String LNPI_PRIVATE = "5";

	public static final String STYP_ADD_MO = "1";
	public static final String STYP_REMOVE_MO = "2";
	public static final String STYP_VERIFY_MO = "3";
	public static final String STYP_ADD_MT = "4";
	public static final String STYP_REMOVE_MT = "5";
	public static final String STYP_VERIFY_MT = "6";


	public ProvisioningOperation61() {
		super();
		headerOT = OP_SERIES60_PROVISIONING;
	}
}
