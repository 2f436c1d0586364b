package com.peltanor.sms.ucp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peltanor.sms.SmsException;

import org.junit.Test;

/**
 * The evaluation version's limit: 50 text conversions in one run. Alone in its JVM.
 */
public class TrialLimitTest {

	@Test
	public void fiftyFirstConversionThrows() throws Exception {
		BasicSubmitMessage m = new BasicSubmitMessage();
		m.recipient = "5551234";
		m.alphaMessage = "counted";
		// Spends the 50 allowed conversions; any earlier toBytes in the same JVM would use some
		// up, hence a JVM of its own.
		for (int i = 1; i <= 50; i++)
			m.toBytes();
		try {
			m.toBytes();
			fail("the 51st conversion went through");
		} catch (SmsException e) {
			assertEquals("Unregistered version (www.sms-vendor.example)", e.getMessage());
		}
	}

}
