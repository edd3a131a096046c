/*
 * Runs a remote query around a point on a new background thread and broadcasts the count it yields
 * as an Intent. The thread gives the coordinates, radius and margin to HttpFetcher.fetch as
 * strings and parses the response with XmlDocument. It reads an integer from the first element
 * with a given tag and sends it as an Intent extra through the service. No response, an unparsed
 * document, a missing element or non-numeric text each give a count of 0, so those cases still
 * broadcast 0.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Node;

public final class RemoteQueryBroadcaster
{

    public RemoteQueryBroadcaster()
    {
    }

    /**
     * The method returns at once, before any network work; the result reaches callers only through
     * the broadcast.
     */
    public final void queryAndBroadcast(final MobilityService mobilityService, final double latitude, final double longitude, final double radius, final double margin)
    {
        Thread thread = new Thread(new Runnable() {

            private static char[] chars = {};
            private static int state = 0;
            private static int step = 1;

            @Override
            public final void run()
            {
                decode(true, new int[] {}, "").intern();
                String response = HttpFetcher.fetch(Double.toString(latitude), Double.toString(longitude),
                        Double.toString(radius), Double.toString(margin), decode(true, new int[] {}, "").intern());
                int count;
                if(response != null)
                {
                    XmlDocument xmldocument = new XmlDocument(response);
                    if(xmldocument.document != null)
                    {
                        Node node = xmldocument.document.getElementsByTagName(XmlDocument.decodePairs("").intern()).item(0);
                        try
                        {
                            // Integer.valueOf does not trim, so text "42" gives 42 but " 42"
                            // throws and falls back to 0, as does a missing node.
                            count = node != null ? Integer.valueOf(node.getTextContent()).intValue() : 0;
                        }
                        catch(NumberFormatException exception)
                        {
                            count = 0;
                        }
                    } else
                    {
                        count = 0;
                    }
                } else
                {
                    count = 0;
                }
                // The action and the extra name both come from decode, and receivers must use the
                // same strings.
                Intent intent = new Intent(decode(false, new int[] {}, "").intern());
                int k = state + 89;
                step = k % 128;
                intent.putExtra(decode(false, new int[] {}, "").intern(), count);
                mobilityService.sendBroadcast(intent);
            }

            // Decodes a slice of the character table; params holds offset, length, shift and rotation.
            private static String decode(boolean reverse, int[] params, String mask)
            {
                int index = 0;
                byte[] bits;
                try
                {
                    bits = mask.getBytes("");
                }
                catch(UnsupportedEncodingException exception)
                {
                    throw new IllegalStateException(exception);
                }
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] table = chars;
                char[] result = new char[length];
                // offset + length must lie within chars, or arraycopy throws.
                System.arraycopy(table, offset, result, 0, length);
                if(bits != null)
                {
                    int k = step + 47;
                    state = k % 128;
                    if(k % 2 != 0);
                    char[] expanded = new char[length];
                    char previous = '\0';
                    for(int n = 0; n < length; n++)
                    {
                        int m = state + 37;
                        step = m % 128;
                        if(m % 2 == 0);
                        if(bits[n] == 1)
                        {
                            // Each character is doubled, has its bit added and has the previous
                            // output subtracted. With result[0] = 5 and bit 1, expanded[0] = 11;
                            // then result[1] = 7 with bit 0 gives 14 - 11 = 3. bits needs at least
                            // length bytes.
                            expanded[n] = (char)((result[n] << 1) + 1 - previous);
                        } else
                        {
                            expanded[n] = (char)((result[n] << 1) - previous);
                        }
                        previous = expanded[n];
                    }
                    result = expanded;
                }
                if(rotation > 0)
                {
                    int k = step + 107;
                    state = k % 128;
                    char[] copy = new char[length];
                    System.arraycopy(result, 0, copy, 0, length);
                    // This is a left rotation: with length 5 and rotation 2, "abcde" becomes
                    // "cdeab". rotation must not exceed length.
                    System.arraycopy(copy, 0, result, length - rotation, rotation);
                    System.arraycopy(copy, rotation, result, 0, length - rotation);
                }
                if(reverse)
                {
                    int k = state + 49;
                    step = k % 128;
                    if(k % 2 == 0);
                    char[] reversed = new char[length];
                    for(int n = 0; n < length; n++)
                    {
                        // Position n takes the character from the mirrored position, so "abc"
                        // becomes "cba".
                        reversed[n] = result[length - n - 1];
                    }
                    result = reversed;
                }
                if(shift > 0)
                {
                    int k = step + 25;
                    state = k % 128;
                    if(k % 2 != 0);
                    while(index < length)
                    {
                        // index is still 0 here, so every character drops by the shift; with shift
                        // 3, 'd' becomes 'a'.
                        result[index] -= params[2];
                        index++;
                    }
                }
                return new String(result);
            }
        }
);
        thread.start();
    }


}
