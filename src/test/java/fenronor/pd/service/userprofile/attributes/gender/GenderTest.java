package fenronor.pd.service.userprofile.attributes.gender;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenderTest {

	@Test
	public void labelsMatchInAnyCaseAndOthersAreUndetermined() {
		assertEquals(Gender.FEMALE, Gender.fromLabel("Female"));
		assertEquals(Gender.MALE, Gender.fromLabel("MALE"));
		assertEquals(Gender.UNDETERMINED, Gender.fromLabel("unknown"));
		assertEquals(Gender.UNDETERMINED, Gender.fromLabel(null));
	}
}
