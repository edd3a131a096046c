/*
 * Sends Android broadcasts that carry a UserProfileData extra through the owning MobilityService,
 * with one action for profile updates and another for syncs, and sends nothing while disabled.
 * Action names and the extra key come from a private pair-wise table decoder. The enabled flag is
 * package-visible, so it can change after construction.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.userprofile.UserProfileData;

import android.content.Intent;

/**
 * Broadcasts user profile changes
 */
public final class ProfileBroadcaster {
    /**
	 * Local reference to the service
	 */
    private MobilityService service;
    /**
	 * Flag indicating whether to enable this broadcaster or not
	 */
    boolean enabled = false;

    /**
	 * Public ctor
	 */
    public ProfileBroadcaster(MobilityService svc, boolean enable) {
        service = svc;
        enabled = enable;
    }

    /**
	 * Broadcast userprofile changed event
	 */
    public final void broadcastProfileUpdate(UserProfileData profileUpdate) {
        if (enabled) {
            Intent profileBroadcast = new Intent();
            profileBroadcast.setAction(decode((byte) 0, "", 45).intern());
            // Update and sync broadcasts use the same extra key, so receivers read the payload the
            // same way for either action.
            profileBroadcast.putExtra(decode((byte) 74, "", 13).intern(), profileUpdate);
            service.sendBroadcast(profileBroadcast);
        }
    }

    /**
	 * Broadcast userprofile changed event
	 */
    public final void broadcastProfileSync(UserProfileData profileSync) {
        if (enabled) {
            Intent profileBroadcast = new Intent();
            profileBroadcast.setAction(decode((byte) 73, "", 44).intern());
            profileBroadcast.putExtra(decode((byte) 74, "", 13).intern(), profileSync);
            service.sendBroadcast(profileBroadcast);
        }
    }

    private static char decodeKey = '\006';

    /**
     * Builds a string of the given length: an odd final character is shifted down by stage, then
     * the rest is decoded two characters at a time against decodeTable, read as a grid decodeKey
     * columns wide.
     */
    private static String decode(byte stage, String cipherText, int length) {
        char[] in = cipherText.toCharArray();
        char[] keyword = decodeTable;

        char[] plain = new char[length];

        // an odd trailing character is only shifted
        if (length % 2 != 0) {
            // Shrinking length leaves an even count for the pair loop, while the last slot is
            // already filled.
            length--;
            plain[length] = (char) (in[length] - stage);
        }

        // the remaining characters are decoded in pairs
        if (length > 1)
        {
            for (int i = 0; i < length; i += 2) {
                char first = in[i];
                char second = in[i + 1];
                if (first != second) {
                    int a1 = first / decodeKey;
                    int a2 = first % decodeKey;
                    int b1 = second / decodeKey;
                    int b2 = second % decodeKey;
                    // With decodeKey 6, values 14 and 20 give rows 2 and 3, both in column 2, so
                    // they map to table indices 8 and 14.
                    if (a2 == b2) { // Same column
                        // Adding decodeKey - 1 before the modulo steps back one row and wraps row
                        // 0 to the last row without going negative.
                        a1 = (a1 + decodeKey - 1) % decodeKey;
                        b1 = (b1 + decodeKey - 1) % decodeKey;
                        plain[i] = keyword[a1 * decodeKey + a2];
                        plain[i + 1] = keyword[b1 * decodeKey + b2];
                    } else {
                        // Each character keeps its own row and takes the other's column.
                        if (a1 != b1) { // Rectangle case
                            plain[i] = keyword[a1 * decodeKey + b2];
                            plain[i + 1] = keyword[b1 * decodeKey + a2];
                        } else { // Same row
                            a2 = (a2 + decodeKey - 1) % decodeKey;
                            b2 = (b2 + decodeKey - 1) % decodeKey;
                            plain[i] = keyword[a2 + a1 * decodeKey];
                            plain[i + 1] = keyword[b2 + b1 * decodeKey];
                        }
                    }
                } else {
                    // Identical characters skip the table and are only shifted down by stage.
                    plain[i] = (char) (first - stage);
                    plain[i + 1] = (char) (second - stage);
                }
            }
        }
        return new String(plain);
    }

    private static char[] decodeTable = new char[]{};
}
