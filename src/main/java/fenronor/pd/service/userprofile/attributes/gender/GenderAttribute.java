/*
 * Holds one inferred gender with a confidence and merges two kinds of evidence into it: results
 * delegated to the base attribute's resolve, and name-based estimates passed in as NameGenderData.
 * resolve picks the source from its first argument. It keeps a candidate only when that
 * candidate's confidence is strictly higher than the current one, then reports the current state
 * through aggregateFromDatabase, which getProperty also uses. Gender, the last name estimate and
 * the confidence are serialized by a custom writeObject/readObject pair that must keep the same
 * field order.
 */
package fenronor.pd.service.userprofile.attributes.gender;

import fenronor.mobility.internal.CharPermuter;
import fenronor.mobility.internal.PackageWatcher;
import fenronor.mobility.internal.PairedKeyConfigTask;
import fenronor.mobility.internal.ServerAddressesTask;
import fenronor.pd.service.api.userprofile.PropertyType;
import fenronor.pd.service.api.userprofile.UserProperty;
import fenronor.pd.service.userprofile.attributes.BaseAttribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GenderAttribute extends BaseAttribute implements Serializable {
    private static final long serialVersionUID = 1L;
    private static long decodeKey = 4617313689763294372L;
    private static int mixCounter = 0;
    private static int mixSeed = 1;
    /**
     * Starts as UNDETERMINED with confidence 0, so the first candidate with any positive
     * confidence replaces it.
     */
    private Gender gender = Gender.UNDETERMINED;
    public NameGenderData nameGenderData;
    /**
     * A new candidate wins only when its confidence is strictly greater than this one, so a tie
     * keeps the earlier gender.
     */
    private float genderConfidence;

    public GenderAttribute(String profileName, ServerAddressesTask addressDownloader, PairedKeyConfigTask configurationDownloader, PackageWatcher packageWatcher) {
        super(profileName, addressDownloader, configurationDownloader, packageWatcher, false);
        this.nameGenderData = null;
        this.genderConfidence = 0.0F;
        this.gender = Gender.UNDETERMINED;
    }

    /**
     * Writes gender, name estimate and confidence in that order; readObject reads them back in the
     * same order, so a new field must go into both at the same position.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.gender);
        out.writeObject(this.nameGenderData);
        out.writeFloat(this.genderConfidence);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.gender = (Gender) in.readObject();
        this.nameGenderData = (NameGenderData) in.readObject();
        this.genderConfidence = in.readFloat();
    }

    // Permutes the chars with the key, then XORs each char after the first four
    // with one of those four and its offset times the key.
    private static String decodeString(String encoded) {
        int step = mixSeed + 21;
        mixCounter = step % 128;
        char[] payload = encoded.toCharArray();
        payload = CharPermuter.permute(decodeKey, payload);
        for (int i = 4; i < payload.length; i++) {
            int round = mixSeed + 115;
            mixCounter = round % 128;
            payload[i] = (char) (payload[i] ^ payload[i % 4] ^ (i - 4) * decodeKey);
        }
        // The first four chars after permuting serve only as mixing material and are dropped, so
        // the result is four chars shorter than the input.
        String s = new String(payload, 4, payload.length - 4);
        return s;
    }

    /**
     * attributes[0] must be present and non-null. One tag means attributes[1] is a NameGenderData.
     * Two other tags pass the whole array to the base resolve. Any other tag changes nothing but
     * still returns the current property.
     */
    @Override
    final public UserProperty resolve(Object... attributes) {
        UserProperty userProperty = null;
        NameGenderData nameGenderData = null;
        if (attributes[0].equals(decodeString("").intern())) {
            int step = mixCounter + 45;
            mixSeed = step % 128;
            nameGenderData = (NameGenderData)attributes[1];
            
        } else if (attributes[0].equals(decodeString("").intern())
                || attributes[0].equals(decodeString("").intern())) {
            
            userProperty = super.resolve(attributes);
           
        }
        // A base result counts only when it carries at least one property type; the name of the
        // first type is mapped through Gender.fromLabel.
        if (userProperty != null && userProperty.getPropertyTypes() != null && !userProperty.getPropertyTypes().isEmpty()) {
            if (this.genderConfidence < userProperty.getConfidence()) {
                this.gender = Gender.fromLabel(userProperty.getPropertyTypes().get(0).getName());
                this.genderConfidence = userProperty.getConfidence();
            }
        } else if (nameGenderData != null) {
            // The estimate is stored even when it is too weak to change the gender: with current
            // confidence 0.8 and an estimate at 0.6, nameGenderData is replaced while gender and
            // confidence stay.
            this.nameGenderData = nameGenderData;
            if (nameGenderData.confidence > this.genderConfidence) {
                this.genderConfidence = nameGenderData.confidence;
                // A null name still raises the confidence but sets the gender to UNDETERMINED.
                this.gender = nameGenderData.name == null ? Gender.UNDETERMINED : Gender.fromLabel(nameGenderData.name);
            }
        }
        return this.aggregateFromDatabase();
    }

    @Override
    final public UserProperty getProperty() {
        return this.aggregateFromDatabase();
    }

    /**
     * Builds a new one-element list holding the current label and confidence, and puts the same
     * confidence on the UserProperty itself.
     */
    private UserProperty aggregateFromDatabase() {
        ArrayList<PropertyType> propertyTypes = new ArrayList<PropertyType>();
        propertyTypes.add(new PropertyType(null, null, this.gender.label, this.genderConfidence));
        return new UserProperty(decodeString("").intern(), this.genderConfidence, propertyTypes, null);
    }
}
