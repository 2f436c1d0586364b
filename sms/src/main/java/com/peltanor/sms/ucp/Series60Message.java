package com.peltanor.sms.ucp;

import com.peltanor.sms.SmsException;

/** This command is used to carry out provisioning on an SMS Service Centre.
 * If also used it allows GSM-users to withdraw SMS messages that they have already submitted with UCP operation 01, 51 or 52 from the SMS Service Centre.
 * The withdraw of SMS messages that have been transferred to a MS with UCP OPERATION 53 or SMPP Deliver_SM is not possible.
 */
public class Series60Message extends UcpMessage
{

	public static final String OTON_INTERNATIONAL = "1";
	public static final String OTON_NATIONAL = "2";
	public static final String OTON_ABBRREVIATED = "6";
	public static final String ONPI_E164 = "1";
	public static final String ONPI_X121 = "3";
	public static final String ONPI_PRIVATE = "5";

	// data
	/** The SME is always the originator (ATON = 5).
	 * ORCONT is left out (not used for outstanding reason).
	 */
	public String originator = "";
	public String originatorType = "";
	public String originatorNumberingPlan = "";
	/**
	 * 1 = open session (the following data is used: OADC, OTON, ONPI, STYP, OPR and NPWD)
	 * 2 = close session (only requestor and the trn, which is used for authentication)
	 * 3 = ordering of more capability features, e.g. concatenation (also NPWD)
	 */
	public String subtypeOperation = "";
	/* the requestor is authenticated by his PWDC */
	public String currentPassword = "";
	/**
	 * Change of password:
	 * transmit NPWC with OPR 1
	 * otherwise nPWC is ignored (field 14 is empty)
	 */
	public String newPassword = "";
	/**
	 * Sent when not set, and kept when a parsed message has no seventh field.
	 */
	public String versionNumber = "0100";
	public String VSMSCAddress = "";
	/**
	 * Type of number of the list address (see the OTON_ constants).
	 */
	public String typeNumerListAdd = "";
	/**
	 * 1: E.164 (ISDN/Telephony)
	 * 3: X.121
	 * 5: Private numebering plan
	 */
	public String numeringPlainListAdd = "";
	/**
	 * 1: UCP
	 * 2: SMPP
	 * 3: CIMD 2.X
	 * in case of a change of protocol NPWD and NPWC are ignored, at least two waiting calls for two different protocols are possible
	 * log off from old protocol possible
	 * numeric, 1 digit
	 */
	public String originatorProtocol = "";
	/**
	 * This field is reserved for future use.
	 */
	public String reserved1 = "";

	public Series60Message()
	{

	}

	public Series60Message(byte[] b) throws Exception
	{
		super(b);

		// Fields are read by position. A shorter message leaves the remaining fields at their
		// defaults: with 7 fields VSMSCAddress stays "", and with 6 fields versionNumber stays
		// "0100".
		if (super.getDataFieldsCount() > 0) originator = super.getField(0);
		if (super.getDataFieldsCount() > 1) originatorType = super.getField(1);
		if (super.getDataFieldsCount() > 2) originatorNumberingPlan = super.getField(2);
		if (super.getDataFieldsCount() > 3) subtypeOperation = super.getField(3);
		// Both passwords are held decoded; toBytes encodes them again with Ucp.convertIRA, so the
		// fields always hold plain text.
		if (super.getDataFieldsCount() > 4) currentPassword = Ucp.decodeIRA(super.getField(4));
		if (super.getDataFieldsCount() > 5) newPassword = Ucp.decodeIRA(super.getField(5));
		if (super.getDataFieldsCount() > 6) versionNumber = super.getField(6);
		if (super.getDataFieldsCount() > 7) VSMSCAddress = super.getField(7);
		if (super.getDataFieldsCount() > 8) typeNumerListAdd = super.getField(8);
		if (super.getDataFieldsCount() > 9) numeringPlainListAdd = super.getField(9);
		if (super.getDataFieldsCount() > 10) originatorProtocol = super.getField(10);
		if (super.getDataFieldsCount() > 11) reserved1 = super.getField(11);
	}

	public byte[] toBytes() throws SmsException
	{
		// Clearing first lets toBytes be called more than once without appending a second set of
		// twelve fields.
		data.removeAllElements();

		// The order must match the indexes read in the byte constructor, or a round trip shifts
		// every value.
		super.addField(originator);
		super.addField(originatorType);
		super.addField(originatorNumberingPlan);
		super.addField(subtypeOperation);
		super.addField(Ucp.convertIRA(currentPassword));
		super.addField(Ucp.convertIRA(newPassword));
		super.addField(versionNumber);
		super.addField(VSMSCAddress);
		super.addField(typeNumerListAdd);
		super.addField(numeringPlainListAdd);
		super.addField(originatorProtocol);
		super.addField(reserved1);

		return super.toBytes();
	}

}
