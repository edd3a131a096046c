package fenronor.pd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TermsAndConditions extends Activity
{
    private static char[] charTable;
    private static int counterA;
    private static int counterB;
    private final String text = decode(true, new int[] {}, "").intern();

    static
    {
        initCharTable();
        counterA = 0;
        counterB = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(decode(true, new int[] {}, "").intern());
        alertDialog.setMessage(decode(true, new int[] {}, "").intern());
        final TermsAndConditions activity = this;
        alertDialog.setButton(decode(true, new int[] {}, "").intern(), new DialogInterface.OnClickListener() {
            private static int offset = 7;
            private static int localCounterA = 0;
            private static int localCounterB = 1;

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                SharedPreferences preferences = activity.getSharedPreferences(decodeKey(78, 6, 1, "").intern(), MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(decodeKey(86, 10, 3, "").intern(), false);
                editor.commit();
                MobilityService.enabled = false;
                activity.finish();
            }

            // Shifts each char, rotates the result and returns it reversed
            private static String decodeKey(int shift, int length, int rotation, String encoded) {
                localCounterA = (localCounterB + 23) % 128;
                char[] source = encoded.toCharArray();
                char[] shifted = new char[length];
                for (int i = 0; i < length; i++)
                {
                    localCounterA = (localCounterB + 39) % 128;
                    shifted[i] = (char) (source[i] + shift);
                    shifted[i] -= offset;
                }
                if (rotation > 0)
                {
                    localCounterB = (localCounterA + 49) % 128;
                    char[] copy = new char[length];
                    System.arraycopy(shifted, 0, copy, 0, length);
                    System.arraycopy(copy, 0, shifted, length - rotation, rotation);
                    System.arraycopy(copy, rotation, shifted, 0, length - rotation);
                }
                localCounterB = (localCounterA + 97) % 128;
                char[] reversed = new char[length];
                for (int i = 0; i < length; i++)
                {
                    reversed[i] = shifted[length - i - 1];
                }
                return new String(reversed);
            }
        });
        alertDialog.setButton2(decode(false, new int[] {}, "").intern(), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        alertDialog.show();
    }

    private static void initCharTable()
    {
        charTable = new char[] {};
    }

    // params: table offset, length, value to subtract, rotation
    private static String decode(boolean reverse, int[] params, String flags)
    {
        try
        {
            counterB = counterA + 69;
            counterB = counterB % 128;
            final byte[] flagBytes = counterB % 2 == 0 ? flags.getBytes("") : flags.getBytes("");
            final int tableOffset = params[0];
            final int length = params[1];
            final int subtract = params[2];
            final int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(charTable, tableOffset, chars, 0, length);
            if (flagBytes != null)
            {
                char[] deltaDecoded = new char[length];
                int i = 0;
                char previousChar = 0;
                for (; i < length; i++)
                {
                    if (flagBytes[i] == 1)
                    {
                        counterA = counterB + 7;
                        counterA = counterA % 128;
                        deltaDecoded[i] = (char) ((chars[i] << 1) + 1 - previousChar);
                    }
                    else
                    {
                        deltaDecoded[i] = (char) ((chars[i] << 1) - previousChar);
                    }
                    previousChar = deltaDecoded[i];
                }
                chars = deltaDecoded;
            }
            if (rotation > 0)
            {
                counterA = counterB + 59;
                counterA = counterA % 128;
                char[] rotated = new char[length];
                System.arraycopy(chars, 0, rotated, 0, length);
                if (counterA % 2 != 0)
                {
                    System.arraycopy(rotated, 0, chars, length - rotation, rotation);
                    System.arraycopy(rotated, rotation, chars, 0, length - rotation);
                }
                else
                {
                    System.arraycopy(rotated, 0, chars, length - rotation, rotation);
                    System.arraycopy(rotated, rotation, chars, 0, length - rotation);
                }
            }
            if (reverse)
            {
                char[] reversed = new char[length];
                for (int i = 0; i < length; ++i)
                {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }
            if (subtract > 0)
            {
                for (int i = 0; i < length; i++)
                {
                    chars[i] -= params[2];
                }
            }
            return new String(chars);
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
