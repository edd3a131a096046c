package fenronor.pd.service.userprofile.attributes.gender;

/**
 * Gender with the label the profile config and the name data use for it.
 */
public enum Gender {
	MALE("male"), FEMALE("female"), UNDETERMINED("undetermined");

	public final String label;

	Gender(String label) {
		this.label = label;
	}

	/** The gender with the given label, in any case; UNDETERMINED for any other label. */
	public static Gender fromLabel(String label) {
		for (Gender gender : values()) {
			if (gender.label.equalsIgnoreCase(label)) {
				return gender;
			}
		}
		return UNDETERMINED;
	}
}
