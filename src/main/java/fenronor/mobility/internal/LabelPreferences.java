/*
 * Keeps a flag for each label in a private SharedPreferences file and, as a LabelFilter, reports
 * whether a label's flag is set. The file name comes from decrypt when the object is built.
 * LabelingManager reads and edits the same prefs: it sets a label's flag after that label is
 * recorded and clears every flag on reset.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.accelerometerlabeling.Label;

import android.content.Context;
import android.content.SharedPreferences;

public final class LabelPreferences
    implements LabelFilter
{

    /**
     * XORed into every output character of decrypt after the key-stream character.
     */
    private static char width = 6692;
    private static int state = 0;
    private static int step = 1;
    /**
     * Package-visible so LabelingManager can edit and clear this same file.
     */
    SharedPreferences prefs;

    public LabelPreferences(MobilityService mobilityservice)
    {
        prefs = mobilityservice.getSharedPreferences(decrypt("", "", "").intern(), Context.MODE_PRIVATE);
    }

    @Override
    public final boolean accepts(Label label)
    {
        // A label whose flag was never stored reads as false, so a new or cleared store accepts no
        // label.
        return prefs.getBoolean(label.name(), false);
    }

    // Decrypts the text with a key stream derived from the seed and key characters.
    private static String decrypt(String cipherText, String seed, String keyText)
    {
        int k = step + 63;
        state = k % 128;
        char keyChars[];
        if(k % 2 != 0)
        {
            keyChars = keyText.toCharArray();
        } else
        {
            keyChars = keyText.toCharArray();
        }
        char seedChars[] = seed.toCharArray();
        int m = state + 99;
        step = m % 128;
        char textChars[];
        if(m % 2 == 0)
        {
            textChars = cipherText.toCharArray();
        } else
        {
            textChars = cipherText.toCharArray();
        }
        // The output reads slot (index + 3) % 4 of seedCopy after each mixStep call, so seed needs
        // at least four characters.
        char seedCopy[] = (char[])seedChars.clone();
        char keyCopy[] = (char[])keyChars.clone();
        seedCopy[0] = (char)seedCopy[0];
        keyCopy[2] = (char)keyCopy[2];
        int length = textChars.length;
        char result[] = new char[length];
        for(int index = 0; index < length; index++)
        {
            CipherMix.mixStep(seedCopy, keyCopy, index);
            // For example, index 0 reads seedCopy[3], index 1 reads seedCopy[0] and index 5 reads
            // seedCopy[0] again; the result is as long as cipherText.
            result[index] = (char)(int)((long)(textChars[index] ^ seedCopy[(index + 3) % 4]) ^ width);
        }
        return new String(result);
    }

}
